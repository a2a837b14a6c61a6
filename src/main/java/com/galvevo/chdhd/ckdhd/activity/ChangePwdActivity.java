/*
 * Lets a logged-in user change their password. Watchers on the three text fields reject emoji
 * input, and a button click checks the values before handing the request to a pool thread that
 * posts them to the server as JSON. The worker reads old_pwd and new_pwd, which onClick stores in
 * shared fields, so they must be set before the task is queued. The result comes back to the main
 * thread as a Message to handler, which dismisses the loading dialog and then either shows the
 * failure tip or opens LoginActivity and finishes.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.green.qbkjApp_interface.password.PasswordDto;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ChangePwdActivity extends BaseActivity{
	

	private LinearLayout change_pwd_ll;
	private RelativeLayout change_pwd_rl;
	
	private EditText old_pwd_edt,new_pwd_edt,sure_pwd_edt;
	
	private Button btn_change_pwd;
	
	/**
	 * Selection end saved just before each edit; onTextChanged uses it as the start index of the
	 * inserted characters.
	 */
	private int cursorPos;
	/**
	 * Set while the watcher restores the text itself, so the callbacks fired by that setText skip
	 * the emoji check and only clear the flag.
	 */
	private boolean resetText;
	/**
	 * inputAfterText is the field's content before the latest edit; old_pwd and new_pwd are
	 * written on the UI thread in onClick and read later by the worker thread.
	 */
	private String inputAfterText,old_pwd,new_pwd,sure_pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_change_pwd);
		initView();
	}
	
	private void initView(){
		
		old_pwd_edt=(EditText) findViewById(R.id.old_pwd_edt);
		old_pwd_edt.addTextChangedListener(myTextWatcher(old_pwd_edt));
		
		new_pwd_edt=(EditText) findViewById(R.id.new_pwd_edt);
		new_pwd_edt.addTextChangedListener(myTextWatcher(new_pwd_edt));
		
		sure_pwd_edt=(EditText) findViewById(R.id.sure_pwd_edt);
		sure_pwd_edt.addTextChangedListener(myTextWatcher(sure_pwd_edt));
		
		btn_change_pwd=(Button) findViewById(R.id.btn_change_pwd);
		btn_change_pwd.setOnClickListener(this);
		// Drawable alpha runs from 0 to 255, so 125 draws the button background at about half
		// opacity.
		btn_change_pwd.getBackground().setAlpha(125);
		
		change_pwd_ll=(LinearLayout) findViewById(R.id.change_pwd_ll);
		change_pwd_ll.setOnClickListener(this);
		
		change_pwd_rl=(RelativeLayout) findViewById(R.id.change_pwd_rl);
		change_pwd_rl.getBackground().setAlpha(100);
		
	}
	
	/**
	 * The watcher closes over et, so restoring text and moving the cursor always act on the field
	 * it is attached to.
	 */
	private TextWatcher myTextWatcher(final EditText et){
		TextWatcher watcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if (!resetText) {
						if (count >= 2) {//表情符号的字符长度最小为2
							// Takes the inserted characters starting at the saved cursor; for
							// example, with the cursor at 3 and a 2-char emoji typed, this is
							// subSequence(3, 5).
							CharSequence input = s.subSequence(cursorPos, cursorPos + count);
			               if (CommonUtils.containsEmoji(input.toString())) {
			                   // The flag must be set before setText, because setText calls these
			                   // callbacks again synchronously and would otherwise re-check the
			                   // restored text.
			                   resetText = true;
			                   showMessage("不允许输入表情");
			                   //是表情符号就将文本还原为输入表情符号之前的内容
			                   et.setText(inputAfterText);
			                   // After setText the cursor is moved to the end of the restored
			                   // text.
			                   CharSequence text = et.getText();
			                   if (text instanceof Spannable) {
			               		Spannable spanText = (Spannable)text;
			               		Selection.setSelection(spanText, text.length());
			                   }
			               }
			           }
	               } else {
	            	   // Reached by the restore's own onTextChanged; clearing the flag here means
	            	   // the next real edit is checked again.
	            	   resetText = false;
	               }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               try {
				if (!resetText) {
				       // The selection end before the change is where the new characters will be
				       // inserted.
				       cursorPos = et.getSelectionEnd();
				       // 这里用s.toString()而不直接用s是因为如果用s，
				       // 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
				       // inputAfterText也就改变了，那么表情过滤就失败了
				       inputAfterText = s.toString();
				   }
			} catch (Exception e) {
				e.printStackTrace();
			}
               }
			
			public void afterTextChanged(Editable s) {
               try {
  				// Runs after each change, including a restore, and moves the cursor to the end so
  				// that text is added at the tail.
  				Editable e = et.getText();
  				int position = e.length();  				
  				Selection.setSelection(e, position); //设置光标在文字末端
  			} catch (Exception e) {
				e.printStackTrace();
			}
               }
		};
		return watcher;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_pwd_ll:
			finish();
			break;
			
		case R.id.btn_change_pwd:
			
			old_pwd=old_pwd_edt.getText().toString();
			new_pwd=new_pwd_edt.getText().toString();
			sure_pwd=sure_pwd_edt.getText().toString();
			
			// Checks run in order: any empty field, then new equal to old, then a confirmation
			// mismatch. The request starts only if all three pass.
			if (CommonUtils.isEmpty(old_pwd)||CommonUtils.isEmpty(new_pwd)||CommonUtils.isEmpty(sure_pwd)) {

				showMessage("密码不能为空");
				
			}else if (new_pwd.equals(old_pwd)) {
								
				showMessage("新密码不能与原密码相同");
				
			}else if (!sure_pwd.equals(new_pwd)) {
				
				showMessage("新密码与确认密码不一致");
				
			}else {
				
				// The dialog is shown before the task is queued so that handler's
				// dismisProgressDialog has something to close.
				createLoadingDialog(ChangePwdActivity.this, "正在修改密码...", true);
				ThreadPoolManager.getInstance().addTask(Runnable_changePwdRequest);
			}

			break;

		default:
			break;
		}
	}
	
	
	
	private Runnable Runnable_changePwdRequest=new Runnable() {
		
		@Override
		public void run() {
			changePwdRequest();
		}
	};
	
	/**
	 * Runs on a pool thread because OkHttpUtil.execute is called synchronously here and blocks
	 * until the reply arrives.
	 */
	private void changePwdRequest(){
		Gson mGson=new Gson();
		Message msg=new Message();
		String url=ConstantValue.SERVER_ADDRESS_SYS+"password_changePassword.action";
		
		FormBody.Builder builder=new FormBody.Builder();
		
		PasswordDto passwordDto=new PasswordDto();
		passwordDto.setOld_password(old_pwd);
		passwordDto.setNew_password(new_pwd);
		
		// Stored login info supplies the user id; null means no user is logged in and no request
		// is sent.
		QuickloginFormBean mQuickloginFormBean=CommonUtils.getUserInfo(this);
		if (mQuickloginFormBean!=null) {

			passwordDto.setUser_id(mQuickloginFormBean.getUser_id());
			try {
				
				//form表单提交，key为inputParameter
				builder.add("inputParameter", mGson.toJson(passwordDto));
				
				//这里只是利用了传递参数，所以，不需要设置mediatype类型
		        Request request=new Request.Builder().url(url).post(builder.build()).build();
		        Response response=OkHttpUtil.execute(request);
		        
		        // The reply is parsed back into PasswordDto. A resultFlag of "1" counts as
		        // success; anything else passes the server's resultTip to handler.
		        PasswordDto pwd=mGson.fromJson(response.body().string(), PasswordDto.class);
		        if ("1".equals(pwd.getResultFlag())) {
					
		        	msg.what=1;
					
				}else {
					
					msg.what=0;
					msg.obj=pwd.getResultTip();
				}
		        
			} catch (Exception e) {
				// Network, parse or body errors leave obj null, so handler shows its default
				// failure text.
				msg.what=0;
				e.printStackTrace();
			}finally{
				
				// Sending in finally means every path through the try reaches handler, which
				// dismisses the loading dialog.
				handler.sendMessage(msg);
			}
			
		}else {
			
			showMessage("请先登录");
			dismisProgressDialog();
		}
		
	}
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			dismisProgressDialog();
			switch (msg.what) {
			case 0://失败
								
				// A failure with no tip (obj null) shows the default text.
				String msgString=(String)msg.obj;
				if (!CommonUtils.isEmpty(msgString)) {
						
					showMessage(msgString);
					
				}else {
					
					showMessage("密码修改失败,请重试");

				}

				break;
				
			case 1:	//成功
					
					// After success the user is sent to LoginActivity and this screen is closed so
					// the new password is used to log in again.
					showMessage("密码修改成功,请使用新密码重新登陆");
					
					Intent intent=new Intent(ChangePwdActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				break;

			default:
				break;
			}
			
		}
		
	};

}
