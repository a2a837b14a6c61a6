/*
 * Registers or signs in with a phone number and an SMS code. Tapping getmsg_tv checks the phone
 * number and queues validateCode, which asks the server to send a code and reports what 1 on
 * success or 3 on failure. Tapping regist_btn checks the phone, the code and the agreement
 * checkbox and then queues regist, which reports what 2 on success or 0 otherwise. The handler
 * dismisses the loading dialog and shows a message. On what 1 it starts a 90-second MyCount that
 * disables getmsg_tv and keeps second current. On what 2 it opens MainActivity. onDestroy cancels
 * any running countdown.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.green.qbkjApp_interface.login.LoginFormBean;
import com.green.qbkjApp_interface.register.RegisterDto;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.bean.BaseAppDto;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd.common.view.EditTextWithDelete;
import com.galvevo.chdhd_App_interface.base.BaseDto;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 注册页面
 */
public class RegistActivity extends BaseActivity {

	private static final String TAG = "com.galvevo.chdhd.RegistActivity";
	private TextView getmsg_tv;
	private EditTextWithDelete phoneNum_et;
	private EditTextWithDelete sms_et;
	private Button regist_btn;
	/**
	 * Seconds left on the current countdown, written by MyCount. It is 0 when no countdown has run
	 * or after onFinish, and the handler starts a new timer only when it is at most 0.
	 */
	private long second = 0;
	/**
	 * Null until the first successful code request; onDestroy cancels it when it is set.
	 */
	private MyCount mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加入本视图
		setContentView(R.layout.layout_regist);
		initParameter();
		initView();
	}

	/**
	 * <p> 初始化参数
	 */
	private void initParameter(){

	}
	
	/**
	 * <p> 初始化视图控件
	 */
	private void initView(){
		getmsg_tv = (TextView) findViewById(R.id.getmsg_tv);
		getmsg_tv.setOnClickListener(this);	
		//手机号输入框
		phoneNum_et = (EditTextWithDelete) findViewById(R.id.phoneNum_et);
		//注册
		regist_btn = (Button) findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(this);
		//短信验证码输入框
		sms_et = (EditTextWithDelete) findViewById(R.id.sms_et);
	}

	
	/*
	 * (非 Javadoc)
	 * <p>Title: onClick</p>
	 * <p>Description: 事件处理</p>
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		try{
			int viewId = v.getId();
			switch (viewId) {
				case R.id.back_iv:
					//返回
					finish();
					break;
				// Checks run in order: empty first, then format. Only a number passing both queues
				// the request, so the server is never called with a blank phone.
				case R.id.getmsg_tv:// 获取验证码
					if(CommonUtils.isEmpty(phoneNum_et.getText() + "")){
						showMessage("请输入手机号");
					}else if(!CommonUtils.isMobilePhoneNum(phoneNum_et.getText() + "")){
						showMessage("手机号码格式有误，请重新输入");
					}else{
						ThreadPoolManager.getInstance().addTask(validateCode_Runnable);
					}
					break;
				case R.id.regist_btn:// 注册
					
					// Checks run in order: phone, code, then the agreement checkbox. The first
					// that fails shows its message and nothing is queued.
					if(CommonUtils.isEmpty(phoneNum_et.getText() + "")){
						showMessage("请输入手机号");
					}else if(CommonUtils.isEmpty(sms_et.getText() + "")){
						showMessage("请输入短信验证码");
					}else{
						CheckBox isAgree = (CheckBox) findViewById(R.id.yhxy_cb);
						if (!isAgree.isChecked()) {
							showMessage("只有同意协议才可以注册！");
						} else {
							ThreadPoolManager.getInstance().addTask(regist_Runnable);
						}
					}
					break;
	
				default:
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	/*
	 * (非 Javadoc)
	 * <p>Title: onResume</p>
	 * @see android.app.Activity#onResume()
	 */
	protected void onResume() {
		super.onResume();
	}

	/*
	 * (非 Javadoc)
	 * <p>Title: onNewIntent</p>
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/*
	 * (非 Javadoc)
	 * <p>Title: onKeyDown</p>
	 * @param keyCode
	 * @param event
	 * @return
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try{
				//返回
				finish();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (非 Javadoc)
	 * <p>Title: onDestroy</p>
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
		// getmsg_tv after the activity is destroyed.
		if (mc != null) {
			mc.cancel();
		}
	}
	
	/**
	 * <p> 注册
	 *
	 */
	private Runnable regist_Runnable = new Runnable() {
		
        @Override  
        public void run() {
            regist();
        }
    };
	
	/**
	 * <p> 验证码
	 *
	 */
	private Runnable validateCode_Runnable = new Runnable() {
		
        @Override  
        public void run() {
            validateCode();
        }
    };
    
	/**
	 * <p> 注册
	 */
	private void regist() {
		// The phone number is used as both user_phone and user_name.
		QuickloginFormBean mQuickloginFormBean = new QuickloginFormBean();
	    mQuickloginFormBean.setUser_phone(phoneNum_et.getText() + "");
	    mQuickloginFormBean.setUser_name(phoneNum_et.getText() + "");
	    mQuickloginFormBean.setYzm(sms_et.getText() + "");
	    this.createLoadingDialog(RegistActivity.this, "正在注册", true);
        Gson mGson = new Gson();
        // A new Message has what 0, so any exception, a null RegisterDto or a resultFlag other
        // than "1" reaches the handler as the registration-failed case.
        Message msg = new Message();
        FormBody.Builder formBody = new FormBody.Builder(); 
		String url = ConstantValue.SERVER_ADDRESS_SYS + "quicklogin_quicklogin.action";
        try {
            formBody.add("inputParameter", mGson.toJson(mQuickloginFormBean));
            Request request = new Request.Builder().url(url).post(formBody.build()).build();
            Response response = OkHttpUtil.execute(request);
    		BaseDto baseDto = mGson.fromJson(response.body().string(), BaseDto.class);
    		// The response is parsed in two stages. data's toString() text is parsed again as
    		// RegisterDto, and only its resultFlag decides success.
    		RegisterDto registerDto = mGson.fromJson(baseDto.getData().toString(), RegisterDto.class);
    		if(registerDto != null){
    			if("1".equals(registerDto.getResultFlag())){
    				msg.what = 2;
    			}
    		}
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // Sent in finally, so each attempt produces exactly one message and the loading dialog
            // is dismissed.
            handler.sendMessage(msg);
        }
	}
	
	/**
	 * <p> 验证码
	 */
	private void validateCode() {
		this.createLoadingDialog(RegistActivity.this, "正在获取验证码", true);
		
		Gson mGson = new Gson();
		Message msg = new Message();
		// Starts as the failure code; only a response code of "1" changes it.
		msg.what = 3;
		FormBody.Builder formBody = new FormBody.Builder(); 
		String url = ConstantValue.SERVER_ADDRESS_SYS + "Login_loginforLzApp.action";
		LoginFormBean loginFormBean = new LoginFormBean();
		loginFormBean.setUser_phone(phoneNum_et.getText() + "");
		try {
			formBody.add("inputParameter", mGson.toJson(loginFormBean));
			Request request = new Request.Builder().url(url).post(formBody.build()).build();
			Response response = OkHttpUtil.execute(request);
			BaseAppDto mBaseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
			if ("1".equals(mBaseAppDto.getCode())) {
				msg.what = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Sent in finally, so the handler receives what 1 on success and 3 otherwise.
			handler.sendMessage(msg);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs before the switch, so the dialog closes for every result, including what values
			// with no case.
			dismisProgressDialog();
			try {
				switch (msg.what) {
					case 0: {
						showMessage("注册失败，请重试");
						break;
					}
					case 1: {
						showMessage("短信发送成功,请注意查收");
						//没有正在进行的倒计时则开始90s倒计时
						if(second <= 0 ){
							// Runs for 90000 ms in steps of 1000 ms, so the label counts down from
							// about 90 seconds one second at a time.
							mc = new MyCount(90000, 1000);
							mc.start();
						}
						break;
					}
					case 3: {
						showMessage("短信发送失败,请重试");
						break;
					}
					case 2: {
						//进入主页
						Intent intent = new Intent(RegistActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Countdown that locks the code button and shows the seconds left. It uses the activity's
	 * getmsg_tv and second, so it must only run while those views exist.
	 */
	class MyCount extends CountDownTimer {  
	    public MyCount(long millisInFuture, long countDownInterval) {  
	        super(millisInFuture, countDownInterval);  
	    }  
	    @Override 
	    public void onFinish() {  
	        // Re-enables the button and resets second to 0, so the next successful code request
	        // can start a fresh countdown.
	        getmsg_tv.setEnabled(true);
	        second = 0;
	        getmsg_tv.setText("获取验证码");
	    }  
	    @Override 
	    public void onTick(long millisUntilFinished){
	    	getmsg_tv.setEnabled(false);
	    	// Integer division truncates, so 89500 ms left becomes 89, which is also the number
	    	// shown in the label.
	    	second = millisUntilFinished/1000;
	    	getmsg_tv.setText("获取验证码(" + (millisUntilFinished/1000) + ")");
	    }

	}
}
