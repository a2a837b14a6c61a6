/*
 * Login screen that signs a user in with a phone number and an SMS code. Button clicks and the
 * keyboard's done action validate input on the UI thread, then hand a blocking request to
 * ThreadPoolManager. validateCode and login run on a pool thread and post a Message to handler,
 * which shows the result on the UI thread. The message codes are 0, 1 and 2 for login and 11 and
 * 12 for the SMS request. A successful login stores preferences and the returned bean, opens
 * MainActivity and closes this screen. A successful SMS request starts a 60-second countdown on
 * the SMS button.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.bean.BaseAppDto;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.FileUtil;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;
import com.galvevo.chdhd_App_interface.sms.SmsFormBean;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** 
 * 登陆界面 
 *
 */  
public class LoginActivity extends BaseActivity implements View.OnClickListener {  
  
	/**
	 * Name of the private preferences file that initData reads and remember writes.
	 */
	public static String FILE = "userinfo";
	/**
	 * Holds YES or NO as loaded from the "isMemory" preference.
	 */
	private String isMemory = "";
	private static String YES = "yes";
	private static String NO = "no";
	private SharedPreferences sp = null;
	
	private EditText user_phone_et,sms_code_et;
	private Button get_sms_btn,login_btn;
	private CheckBox cb_remember;
	private ImageView tiaoshi_iv;
	
	/**
	 * loginAction sets these on the UI thread, and login reads them on a pool thread, so login
	 * must be queued only after loginAction has filled them.
	 */
	private String uname, upass;
	
	private CheckBox yhxy_cb;
	private TextView yhxy_tv;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    sp = getSharedPreferences(FILE, MODE_PRIVATE);
	    setContentView(R.layout.layout_login);  
  
	    // initView must run first, because initData writes into the EditTexts it looks up.
	    initView();
	    initData();
	}  
  
	
	
  private void initData() {
	  sp = getSharedPreferences(FILE, MODE_PRIVATE);
	  // Falls back to NO when the key is absent, so on a first launch both fields stay empty.
	  isMemory = sp.getString("isMemory", NO);
		  if (isMemory.equals(YES)) {
		   String name = sp.getString("name", "");
		   String pass = sp.getString("pass", "");
		   user_phone_et.setText(name);
		   sms_code_et.setText(pass);
		  }
  }

private void initView() {
	user_phone_et = (EditText)findViewById(R.id.user_phone_et);
	sms_code_et = (EditText)findViewById(R.id.sms_code_et);
	// Passes the watcher field named TextWatcher, not the interface type.
	sms_code_et.addTextChangedListener(TextWatcher);
	sms_code_et.setOnEditorActionListener(oecal);
	get_sms_btn = (Button)findViewById(R.id.get_sms_btn);
	get_sms_btn.setOnClickListener(this);
	login_btn = (Button)findViewById(R.id.login_btn);
	login_btn.setOnClickListener(this);
	cb_remember = (CheckBox)findViewById(R.id.cb_remember);
	// Starts checked on every launch, so remember stores the fields unless the user unticks it.
	cb_remember.setChecked(true);
	tiaoshi_iv = (ImageView) findViewById(R.id.tiaoshi_iv);
	tiaoshi_iv.setOnClickListener(this);
	// The debug icon is hidden, so its click case runs only if its visibility is changed.
	tiaoshi_iv.setVisibility(View.GONE);
	
	 yhxy_cb = (CheckBox) findViewById(R.id.yhxy_cb);

	 yhxy_tv = (TextView) findViewById(R.id.yhxy_tv);
	 yhxy_tv.setOnClickListener(this);
}

	@Override  
	public void onClick(View v) {  
		
		try {
			switch (v.getId()) {
			case R.id.get_sms_btn:
				
				// Concatenating with "" turns the Editable into a String for the CommonUtils
				// checks.
				if (CommonUtils.isEmpty(""+ user_phone_et.getText())) {
						showMessage("请输入手机号");
				} else {
					if(!CommonUtils.isMobilePhoneNum(""+ user_phone_et.getText()))
					{
						showMessage("手机号码格式有误，请重新输入");
						// Leaves onClick early, so no loading dialog is opened for a malformed
						// number.
						return;
					}
					
					createLoadingDialog(this, "正在获取验证码", true);
					// Runs the blocking SMS request on a pool thread; handler dismisses the dialog
					// opened above.
					ThreadPoolManager.getInstance().addTask(validateCode_Runnable);
				}
				
				break;
			case R.id.login_btn:
				loginAction();
				break;
			case R.id.yhxy_tv:
				Intent it = new Intent(this,WebActivity.class);
				it.putExtra("title", "用户协议");
				it.putExtra("url",ConstantValue.SERVER_ADDRESS_SYS
						+ "portal/pages/yhxy/yhxy.jsp");
				startActivity(it);
				
				break;
			case R.id.tiaoshi_iv:
				Intent intent = new Intent(LoginActivity.this,TiaoshiActivity.class);
				startActivity(intent);
				
				break;
			default:
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	private Runnable validateCode_Runnable = new Runnable() {
		@Override
		public void run() {
			validateCode();
		}
	};
	private void validateCode() {
		Gson mGson = new Gson();
		Message msg = new Message();
		// Starts at 12, the failure code. Only a server code of "1" switches it to 11, so
		// exceptions and other codes all report that sending failed.
		msg.what = 12;
		FormBody.Builder formBody = new FormBody.Builder();
		String url = ConstantValue.SERVER_ADDRESS_SYS+"sendShortMessage.action";
		
		SmsFormBean mSmsFormBean = new SmsFormBean();
		mSmsFormBean.setUser_phone(""+user_phone_et.getText());
		try {
			// The server receives a single form field, "inputParameter", holding the bean as JSON.
			formBody.add("inputParameter",mGson.toJson(mSmsFormBean));
			Request request = new Request.Builder().url(url).post(formBody.build()).build();
			Response response = OkHttpUtil.execute(request);
            BaseAppDto mBaseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
			if("1".equals(mBaseAppDto.getCode()))
			{
				msg.what = 11;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// The finally block makes handler always receive a message, so the loading dialog is
			// dismissed even after an exception.
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Reverts the code field when an insertion contains emoji, using the fields resetText,
	 * cursorPos and inputAfterText declared below.
	 */
	private TextWatcher TextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				// While the watcher's own setText runs, resetText is true; that nested change is
				// skipped and the flag is cleared.
				if (!resetText)
				{
			        // Insertions shorter than two characters are not checked.
			        if (count >= 2){
			            // cursorPos (the selection start) was taken in beforeTextChanged, so this
			            // slice covers exactly the inserted text, also when it replaced a selection.
			            // For example, with the cursor at 3 and count 2, it covers indexes 3 to 4.
			            CharSequence input = s.subSequence(cursorPos, cursorPos + count);
			            if(CommonUtils.containsEmoji(input.toString())){
			                resetText = true;
			                showMessage("不允许输入表情");
			                // Restores the text captured in beforeTextChanged. This fires the
			                // watcher again, and resetText makes that pass skip the check.
			                sms_code_et.setText(inputAfterText);
			                CharSequence text = sms_code_et.getText();
			                if (text instanceof Spannable) {
			                    Spannable spanText = (Spannable)text;
			                    // Puts the cursor at the end of the restored text.
			                    Selection.setSelection(spanText, text.length());
			                }
			            }
			        }
				}
			    else
			    {
			        resetText = false;
			    }
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			try {
			    if (!resetText) {
			        // Taken before the change, so it marks where the inserted text begins.
			        cursorPos = sms_code_et.getSelectionStart();
			        // 这里用s.toString()而不直接用s是因为如果用s，
			        // 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
			        // inputAfterText也就改变了，那么表情过滤就失败了
			        inputAfterText = s.toString();
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void afterTextChanged(Editable editable) {
			
			try {
				Editable etable = sms_code_et.getText();  
			    int len = etable.length();  
			    // Runs after every change, so the cursor always ends at the end of the field, even
			    // after an edit in the middle.
			    Selection.setSelection(etable, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	
    /**
     * True only between the watcher's own setText and the onTextChanged call that follows it.
     */
    private boolean resetText;
    private int cursorPos;
    private String inputAfterText;
	
  //回车键监听
	private TextView.OnEditorActionListener oecal = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean result = false;
			try {
				// The || short-circuits, so event is read only when actionId is neither DONE nor
				// GO.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_GO
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) v.getContext() .getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					// Takes the same path as the login button.
					loginAction();
					// Returning true consumes the editor action.
					result = true;
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
	};
	
	/** 
	 * 登录操作前处理
	 */  
	  
	private void loginAction() {
		try {
			uname = user_phone_et.getText().toString();
			upass = sms_code_et.getText().toString();
			// The agreement box is checked before the fields, so only one message is shown per
			// attempt.
			if(!yhxy_cb.isChecked())
			{
				showMessage("必须同意协议才可以登录", Toast.LENGTH_SHORT);
			}else if(CommonUtils.isEmpty(uname)||CommonUtils.isEmpty(upass))
			{
				showMessage("手机号或验证码不能为空", Toast.LENGTH_SHORT);
			}else
			{
				createLoadingDialog(this, "正在登录", true);
				// uname and upass were assigned above, before login runs on the pool thread.
				ThreadPoolManager.getInstance().addTask(Runnable_login);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 
	 * 记住登录信息
	 */  
	private void remember()
	{
		SharedPreferences.Editor edit = sp.edit();
		// When unchecked, only the flag changes to NO; the old name and pass stay stored, but
		// initData will not load them.
		if (cb_remember.isChecked()) {
		 edit.putString("name", user_phone_et.getText().toString());
		 edit.putString("pass", sms_code_et.getText().toString());
		 edit.putString("isMemory", YES);
		 edit.putBoolean("AUTO_ISCHECK", true);
		 // commit writes synchronously on the UI thread.
		 edit.commit();
		} else {
		 edit.putString("isMemory", NO);
		 edit.commit();
		}
	}
	  
	 @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {  
		     @Override  
		     public void handleMessage(Message msg) {  
		    	 // Every message dismisses the dialog first, whichever request sent it.
		    	 dismisProgressDialog();
		    	 try {
		    		 switch (msg.what) {
						case 2:
							showMessage("网络连接失败,请重试");
							break;
						case 0:
							showMessage("用户名或验证码不正确,请重试");
							break;
						case 1:						
							showMessage("登录成功",Toast.LENGTH_SHORT);
							remember();
							// login sets obj only together with what = 1, so this cast applies to
							// that case alone.
							QuickloginFormBean mQuickloginFormBean = (QuickloginFormBean)msg.obj;
							FileUtil.saveFile(LoginActivity.this, "user_info", mQuickloginFormBean);
							Intent it = new Intent(LoginActivity.this,MainActivity.class);
							startActivity(it);
							finish();
							break;
						case 11:
							showMessage("短信发送成功,请注意查收");
							// second is above zero while a countdown runs, so a repeated success
							// does not start a second timer.
							if(second<=0)
							{
								// 60,000 ms in all with a tick every 1,000 ms, so the label counts
								// down from about 59.
								mc = new MyCount(1000*60, 1000 * 1);
								mc.start();
							}
							break;
						case 12:
							showMessage("短信发送失败,请重试");
							break;
						default:
							break;
						}
				} catch (Exception e) {
					e.printStackTrace();
				}	

		    	 
		     }  
	 };
	 
	private Runnable Runnable_login = new Runnable() {
		@Override
		public void run() {
			login();
		}
	};
	public void login() {
		Gson mGson = new Gson();
		Message msg = new Message();
		
		FormBody.Builder formBody = new FormBody.Builder();
		String url = ConstantValue.SERVER_ADDRESS_SYS+"quicklogin_quicklogin.action";
		// The phone number is sent as both the user name and the phone.
		QuickloginFormBean mQuickloginFormBean = new QuickloginFormBean();
		mQuickloginFormBean.setUser_name(uname);
		mQuickloginFormBean.setUser_phone(uname);
		mQuickloginFormBean.setYzm(upass);
		mQuickloginFormBean.setSjlx(CommonUtils.getSystemModel());
		try {
			formBody.add("inputParameter",mGson.toJson(mQuickloginFormBean));
			Request request = new Request.Builder().url(url).post(formBody.build()).build();
			Response response = OkHttpUtil.execute(request);
            BaseAppDto mBaseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
			if("1".equals(mBaseAppDto.getCode()))
			{
				msg.what = 1;
				// Round-trips the data through JSON to convert it into a QuickloginFormBean.
				msg.obj = mGson.fromJson(mGson.toJson(mBaseAppDto.getData()), QuickloginFormBean.class);
				
			}else
			{
				// A reply code other than "1" gives 0, the wrong-code message; a thrown exception
				// gives 2 instead.
				msg.what = 0;
			}

			
		} catch (Exception e) {
			// Any exception, parsing errors included, is reported as a network failure.
			msg.what = 2;
			e.printStackTrace();
		}finally {
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * A new timer is created for each countdown and cancelled in onDestroy.
	 */
	private MyCount mc;
	/**
	 * Seconds left in the current countdown, and 0 when none is running.
	 */
	private long second = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mc != null) {
			// Stops the ticks so they no longer reach the button after the activity is destroyed.
			mc.cancel();
		}
	}

    /*定义一个倒计时的内部类*/
    class MyCount extends CountDownTimer {            
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }       
        @Override
        public void onFinish() {
        	get_sms_btn.setEnabled(true);
            // Resetting to 0 lets the next successful SMS request start a new countdown.
            second = 0;
            get_sms_btn.setText("获取验证码");    
        }       
        @Override
        public void onTick(long millisUntilFinished) {
        	get_sms_btn.setEnabled(false);
            // Integer division: 59,999 ms left gives 59.
            second = millisUntilFinished / 1000;
            get_sms_btn.setText("获取验证码("+millisUntilFinished / 1000+")");            
        }
    }
    
}
