/*
 * Screen for moving the logged-in account to a new phone number. The get-code button checks the
 * number, shows a loading dialog and runs validateCode on the thread pool to request an SMS code.
 * Submit posts the number, the code and the stored user id. Both background jobs read the
 * EditTexts and report through handler by message code. handler closes the loading dialog, shows a
 * toast and, on success, either starts the 60-second resend countdown or saves the new number into
 * stored user info and finishes. The fields second and mc hold the countdown state and are shared
 * by handler, MyCount and onDestroy.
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
import android.widget.EditText;
import android.widget.LinearLayout;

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
 * 更换手机号页面
 * 
 */
public class ChangePhoneActivity extends BaseActivity {
	private static final String TAG = "com.galvevo.chdhd.ChangePhoneActivity";

	private LinearLayout back_ll;// 返回
	private EditText new_phone_et;// 手机号文本框
	private EditText sms_et;// 验证码文本框
	private Button get_sms_btn;// 获取验证码按钮
	private Button submit_btn;// 确认按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_change_phone);
		initParameter();
		initView();
	}

	private void initParameter() {

	}

	/** **************初始化View********* */
	private void initView() {
		back_ll = (LinearLayout) this.findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		new_phone_et = (EditText) this.findViewById(R.id.new_phone_et);
		sms_et = (EditText) this.findViewById(R.id.sms_et);
		get_sms_btn = (Button) this.findViewById(R.id.get_sms_btn);
		submit_btn = (Button) this.findViewById(R.id.submit_btn);
		get_sms_btn.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// 返回
			case R.id.back_ll:
				finish();
				break;
			// 短信验证码
			case R.id.get_sms_btn:
				// Prefixing "" turns the Editable into a String for the empty and format checks.
				if (CommonUtils.isEmpty("" + new_phone_et.getText())) {
					showMessage("请输入手机号");
				} else if (!CommonUtils.isMobilePhoneNum("" + new_phone_et.getText())) {
					showMessage("手机号码格式有误，请重新输入");
				} else {
					// Cancelable, so a key press during the request cancels pool tasks and closes
					// the screen.
					createLoadingDialog(ChangePhoneActivity.this, "正在获取验证码",	true);
					ThreadPoolManager.getInstance().addTask(validateCode_Runnable);
				}
				break;
			// 提交
			case R.id.submit_btn:
				if (CommonUtils.isEmpty("" + new_phone_et.getText())) {
					showMessage("请输入手机号");
				} else if (CommonUtils.isEmpty("" + sms_et.getText())) {
					showMessage("验证码");
				} else {
					createLoadingDialog(ChangePhoneActivity.this, "正在修改", true);
					ThreadPoolManager.getInstance().addTask(Runnable_submit);
				}
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes right away; the key then still goes through BaseActivity.onKeyDown.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so MyCount no longer updates the button after the screen is gone.
		if (mc != null) {
			mc.cancel();
		}
	}

	// 获取验证码点击显示60s
	private long second = 0;

	/********************************************* 多线程消息处理机制 ********* ********** ********** ********** Start */

	/** 多线程消息处理机制 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message code ends a request, so the loading dialog closes first.
			dismisProgressDialog(); // 关闭等待界面
			try {
				String msg_temp;
				switch (msg.what) {
				// Code 0 comes only from submit with a parsed reply whose code is not "1", so obj
				// is set.
				case 0:
					msg_temp = ((BaseAppDto) msg.obj).getMessage();
					if (!CommonUtils.isEmpty(msg_temp)) {
						showMessage(msg_temp);
					} else {
						showMessage("修改失败，请重试");
					}
					break;
				case 1:
					msg_temp = ((BaseAppDto) msg.obj).getMessage();
					if (!CommonUtils.isEmpty(msg_temp)) {
						showMessage(msg_temp);
					} else {
						showMessage("修改成功");
					}
					// Writes the new number as both user name and phone into the stored user_info
					// object before closing.
					QuickloginFormBean q = CommonUtils.getUserInfo(ChangePhoneActivity.this);
					q.setUser_name(new_phone_et.getText()+"");
					q.setUser_phone(new_phone_et.getText()+"");
					FileUtil.saveFile(ChangePhoneActivity.this, "user_info", q);
					finish();
					break;
				// Code 2 means submit hit an exception, so obj is null.
				case 2:
					showMessage("网络连接失败，请重试");
					break;
					
				case 11:
					showMessage("短信发送成功,请注意查收");
					// A new timer starts only when none is running, so a repeat success does not
					// stack countdowns.
					if (second <= 0) {
						mc = new MyCount(60 * 1000, 1000);
						mc.start();
					}
					break;
				case 12:
					// 请求异常时没有返回结果
					msg_temp = msg.obj != null ? ((BaseAppDto) msg.obj).getMessage() : null;
					if (!CommonUtils.isEmpty(msg_temp)) {
						showMessage(msg_temp);
					} else {
						showMessage("短信发送失败,请重试");
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	private MyCount mc;

	// 更换手机号验证码
	private Runnable validateCode_Runnable = new Runnable() {
		@Override
		public void run() {
			validateCode();
		}
	};

	// 更换手机号提交
	private Runnable Runnable_submit = new Runnable() {
		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			FormBody.Builder formBody = new FormBody.Builder();
			// The bean goes to the server as JSON in the single form field inputParameter.
			String url = ConstantValue.SERVER_ADDRESS_SYS + "updateUserPhone.action";
			QuickloginFormBean mQuickloginFormBean = new QuickloginFormBean();
			mQuickloginFormBean.setUser_phone(new_phone_et.getText()+ "");
			mQuickloginFormBean.setYzm(sms_et.getText()+"");
			mQuickloginFormBean.setUser_id(CommonUtils.getUserInfo(ChangePhoneActivity.this).getUser_id());
			try {
				formBody.add("inputParameter", mGson.toJson(mQuickloginFormBean));
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
		        Response response = OkHttpUtil.execute(request);
				BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
				// Only the reply code "1" counts as success; any other parsed reply becomes code 0
				// with its message.
				if("1".equals(baseAppDto.getCode())){
					msg.obj = baseAppDto;
					msg.what = 1;
				}else{
					msg.obj = baseAppDto;
					msg.what = 0;
				}
			} catch (Exception e) {
				msg.what = 2;
				e.printStackTrace();
			} finally{
				// Sent in finally, so the UI always gets exactly one message and the dialog
				// closes.
				handler.sendMessage(msg);
			}
		}
	};

	private void validateCode() {
		Gson mGson = new Gson();
		Message msg = new Message();
		// Preset to the failure code so exceptions and non-"1" replies all report 12.
		msg.what = 12;
		FormBody.Builder formBody = new FormBody.Builder();
		String url = ConstantValue.SERVER_ADDRESS_SYS + "sendShortMessageU.action";
		SmsFormBean mSmsFormBean = new SmsFormBean();
		mSmsFormBean.setUser_phone(new_phone_et.getText()+"");
		try {
			formBody.add("inputParameter", mGson.toJson(mSmsFormBean));
			Request request = new Request.Builder().url(url).post(formBody.build()).build();
	        Response response = OkHttpUtil.execute(request);
			BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
			msg.obj = baseAppDto;
			if("1".equals(baseAppDto.getCode())){
				msg.what = 11;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			handler.sendMessage(msg);
		}
		

	}

	/********************************************* 多线程消息处理机制 ********* ********** ********** ********** End */

	/** 获取短信验证码显示秒数 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Countdown over: the button is enabled again and second returns to 0, allowing a new
			// timer.
			get_sms_btn.setEnabled(true);
			second = 0;
			get_sms_btn.setText("获取验证码");
			get_sms_btn.setBackgroundResource(R.drawable.shape_square_select_sys);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			get_sms_btn.setEnabled(false);
			// Whole seconds left, e.g. 59,400 ms gives 59, shown in the button label.
			second = millisUntilFinished / 1000;
			get_sms_btn.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
			
			get_sms_btn.setBackgroundResource(R.drawable.shape_square_select_sys3);
		}
	}

}
