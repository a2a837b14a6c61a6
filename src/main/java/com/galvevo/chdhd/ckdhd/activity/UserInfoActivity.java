/*
 * Shows the logged-in user's profile and lets the user change city, open the phone and bank-card
 * screens, scan a code to return a battery, or return a vehicle. Each server call is a Runnable
 * queued on ThreadPoolManager. It posts one form field, "inputParameter", holding a JSON bean, and
 * always ends by sending a Message to handler. handler updates the views on the thread that
 * created the activity. onCreate queues the city-list load and the profile query, while clicks and
 * the scan result queue the city update and the return call. content_code_scan and flag_dgOrdc
 * must be set before Runnable_scan is queued, because both the runnable and handler's reply text
 * read them.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltaren.CaptureZbarActivity;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.bean.BaseAppDto;
import com.galvevo.chdhd.ckdhd.dialog.CitySelDialog;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.FileUtil;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.PreferencesUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd_App_interface.hdlc.HdlcFormBean;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class UserInfoActivity extends BaseActivity {
	private static final String TAG = "com.galvevo.chdhd.UserInfoActivity";
	
	private TextView name_tv,id_card_tv,phone_tv,city_tv;
	private RelativeLayout phone_rl,city_rl,thk_rl;
	private LinearLayout back_ll;
	private TextView dc_tv;
	private Button tdc_btn;
	private RelativeLayout ddc_rl;
	private TextView ddc_tv;
	private Button hc_btn;
	
	private String content_code_scan;
	private String flag_dgOrdc;
	/**
	 * Request code passed to startActivityForResult for the scanner and matched again in
	 * onActivityResult.
	 */
	private static final int CODE_SCAN = 1000;
	
	private QuickloginFormBean mQuickloginFormBean;
	/**
	 * "获取所在市"
	 */
	private Runnable Runnable_city_Sel = new Runnable() {
		
		@Override
		public void run() {
			// Loads the selectable cities with an empty bean and hands them to handler as what 11.
			// A reply code other than "1" gives 10, and any exception gives 12.
			Gson mGson = new Gson();
			Message msg = new Message();
			FormBody.Builder formBody = new FormBody.Builder(); // 创建表单请求体
			String url = ConstantValue.SERVER_ADDRESS_SYS + "quickCs.action"; // 创建请求的url地址

			QuickloginFormBean mQuickloginFormBean = new QuickloginFormBean();

			try {
				formBody.add("inputParameter", mGson.toJson(mQuickloginFormBean));
				// 创建请求的请求体
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				// 发送请求获取响应
				Response response = OkHttpUtil.execute(request);
				// 返回响应的消息体
				BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
				if ("1".equals(baseAppDto.getCode())) {
					// The "list" entry arrives as a JSON string rather than a nested object, so it
					// is cast to String and parsed a second time with a TypeToken.
					String list_str = (String) baseAppDto.getData().get("list");

					List<QuickloginFormBean> list = mGson.fromJson(list_str, new TypeToken<List<QuickloginFormBean>>(){}.getType());

					msg.what = 11;
					msg.obj = list;
				} else {
					msg.what = 10;
				}
			} catch (Exception e) {
				msg.what = 12;
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * City chosen in the city dialog; the dialog callback replaces this object before
	 * submit_data_runnable is queued.
	 */
	private QuickloginFormBean QuickloginFormBean_perfect = new QuickloginFormBean();
	
	private Runnable submit_data_runnable = new Runnable() {
		
		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			FormBody.Builder formBody = new FormBody.Builder(); // 创建表单请求体
			String url = ConstantValue.SERVER_ADDRESS_SYS + "updateUser.action"; // 创建请求的url地址

			// user_id comes from the locally saved user info, and area_id is copied from the
			// chosen city's csdm so the server receives the new area.
			QuickloginFormBean_perfect.setUser_id(CommonUtils.getUserInfo(UserInfoActivity.this).getUser_id());
			QuickloginFormBean_perfect.setArea_id(QuickloginFormBean_perfect.getCsdm());
			
			try {
				formBody.add("inputParameter", mGson.toJson(QuickloginFormBean_perfect));
				// 创建请求的请求体
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				// 发送请求获取响应
				Response response = OkHttpUtil.execute(request);
				// 返回响应的消息体
				BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
				if ("1".equals(baseAppDto.getCode())) {
					msg.what = 1;
					
					// The data map is turned back into JSON and parsed as a QuickloginFormBean, a
					// round trip that maps its keys onto the bean's fields.
					msg.obj = mGson.fromJson(mGson.toJson(baseAppDto.getData()),QuickloginFormBean.class);
				} else {
					msg.what = 0;
				}
			} catch (Exception e) {
				msg.what = 2;
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Filled by handler case 11 and passed to CitySelDialog, so the dialog offers whatever the
	 * city load has returned so far.
	 */
	private List<QuickloginFormBean> list_QuickloginFormBean = new ArrayList<>();
	
	private Runnable Runnable_scan = new Runnable() {
		
		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			FormBody.Builder formBody = new FormBody.Builder(); // 创建表单请求体
			String url = ConstantValue.SERVER_ADDRESS_SYS + "HdlcCz.action"; // 创建请求的url地址

			// zlbj carries the scanned or stored code and hdcbj the operation flag: "1" from a
			// scan, "4" for returning the vehicle.
			HdlcFormBean mHdlcFormBean = new HdlcFormBean();
			mHdlcFormBean.setUser_id(CommonUtils.getUserInfo(UserInfoActivity.this).getUser_id());
			mHdlcFormBean.setZlbj(content_code_scan);
			mHdlcFormBean.setHdcbj(flag_dgOrdc);
			
			try {
				formBody.add("inputParameter", mGson.toJson(mHdlcFormBean));
				// 创建请求的请求体
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				// 发送请求获取响应
				Response response = OkHttpUtil.execute(request);
				// 返回响应的消息体
				BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
				if ("1".equals(baseAppDto.getCode())) {
					msg.what = 1;
					// The whole BaseAppDto is passed on both success and failure, but handler
					// reads only msg.what for these replies.
					msg.obj = baseAppDto;
				} else {
					msg.what = 0;
					msg.obj = baseAppDto;
				}
			} catch (Exception e) {
				msg.what = 2;
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
	
	private Runnable Runnable_query_user_info = new Runnable() {
		
		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			// Starts at -1 so a failed query or a code other than "1" falls into handler's default
			// case, which only closes the progress dialog.
			msg.what = -1;

			FormBody.Builder formBody = new FormBody.Builder(); // 创建表单请求体
			String url = ConstantValue.SERVER_ADDRESS_SYS + "qLogin.action"; // 创建请求的url地址

			QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(UserInfoActivity.this);

			try {
				formBody.add("inputParameter", mGson.toJson(mQuickloginFormBean));
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
				if ("1".equals(baseAppDto.getCode())) {
					QuickloginFormBean q = mGson.fromJson(mGson.toJson(baseAppDto.getData()), QuickloginFormBean.class);
					msg.what = 31;
					msg.obj = q;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created during activity construction, so the no-argument Handler binds to the main thread's
	 * looper and every case may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, so each finished request closes the loading dialog whether
			// it succeeded or failed.
			dismisProgressDialog();
			try {
				switch (msg.what) {
				case 1:
					// Codes 0, 1 and 2 come from both Runnable_scan and submit_data_runnable, and
					// the text shown is chosen only by flag_dgOrdc.
					if ("1".equals(flag_dgOrdc)) {
						showMessage("退电池成功");
					} else if ("4".equals(flag_dgOrdc)) {
						showMessage("还车成功");
						
						// A successful vehicle return clears the vehicle code in the saved user
						// file and in preferences, and resets ddc_lock_type to "0". Together with
						// hiding hc_btn, this stops another return from being started.
						QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(UserInfoActivity.this);
						mQuickloginFormBean.setDdcdm("");
						FileUtil.saveFile(UserInfoActivity.this, "user_info", mQuickloginFormBean);
						PreferencesUtil.setPreferences(UserInfoActivity.this, "curDdcdm", "");
						PreferencesUtil.setPreferences(UserInfoActivity.this, "ddc_lock_type", "0");
						ddc_tv.setText("");
						hc_btn.setVisibility(View.GONE);
					}
					
					// Cleared after every reply so the next request starts without a stale code.
					content_code_scan = "";
					break;
				case 0:
					if ("1".equals(flag_dgOrdc)) {
						showMessage("退电池失败,请重试");
					} else if ("4".equals(flag_dgOrdc)) {
						showMessage("还车失败,请重试");
					}
					
					content_code_scan = "";
					break;
				case 2:
					showMessage("扫码失败，请重试");
					content_code_scan = "";
					break;
				case 11:
					List<QuickloginFormBean> list = (List<QuickloginFormBean>) msg.obj;
					list_QuickloginFormBean.clear();
					list_QuickloginFormBean.addAll(list);
					
					break;
				case 31:
					// Keeps the fresh profile in the field; later steps still read the saved file
					// through CommonUtils.getUserInfo.
					mQuickloginFormBean = (QuickloginFormBean) msg.obj;
					name_tv.setText(mQuickloginFormBean.getUser_realname());
					String idcard = mQuickloginFormBean.getIdcard();
					// 身份证号中间部分打码显示
					if (idcard != null && idcard.length() >= 18) {
						// An ID of 18 or more characters shows its first six and its characters 15
						// to 18 around eight stars, so "123456789012345678" becomes
						// "123456********5678". A null or shorter value shows nothing.
						id_card_tv.setText(idcard.substring(0, 6) 
											+ "********" 
											+ idcard.substring(14, 18));
					} else {
						id_card_tv.setText("");
					}
					phone_tv.setText(mQuickloginFormBean.getUser_phone());
					city_tv.setText(mQuickloginFormBean.getCsmc());
					
					String dcdm = mQuickloginFormBean.getDcdm();
					// The return-battery button is shown only when a battery code is bound; the
					// same rule is applied to the vehicle code and hc_btn below.
					if (!CommonUtils.isEmpty(dcdm)) {
						dc_tv.setText(dcdm);
						tdc_btn.setVisibility(View.VISIBLE);
					} else {
						dc_tv.setText("");
						tdc_btn.setVisibility(View.GONE);
					}
					String ddcdm = mQuickloginFormBean.getDdcdm();
					if (!CommonUtils.isEmpty(ddcdm)) {
						ddc_tv.setText(ddcdm);
						hc_btn.setVisibility(View.VISIBLE);
					} else {
						ddc_tv.setText("");
						hc_btn.setVisibility(View.GONE);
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

	// ---------------------------生命周期---------------------begin----
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_info);

		initParameter();
		initView();
		
		// The two tasks run on the pool independently, so they may finish in either order; cases
		// 11 and 31 touch separate state.
		ThreadPoolManager.getInstance().addTask(Runnable_city_Sel);
		ThreadPoolManager.getInstance().addTask(Runnable_query_user_info);
	}

	private void initParameter() {
	}

	private void initView() {
		name_tv = (TextView) findViewById(R.id.name_tv);
		id_card_tv = (TextView) findViewById(R.id.id_card_tv);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		city_tv = (TextView) findViewById(R.id.city_tv);
		
		phone_rl = (RelativeLayout) findViewById(R.id.phone_rl);
		phone_rl.setOnClickListener(this);
		
		thk_rl = (RelativeLayout) findViewById(R.id.thk_rl);
		thk_rl.setOnClickListener(this);
		
		city_rl = (RelativeLayout) findViewById(R.id.city_rl);
		city_rl.setOnClickListener(this);
		// The city row starts disabled, so its click case runs only after it has been enabled.
		city_rl.setEnabled(false);
		
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		
		dc_tv = (TextView) findViewById(R.id.dc_tv);
		tdc_btn = (Button) findViewById(R.id.tdc_btn);
		tdc_btn.setOnClickListener(this);
		
		ddc_rl = (RelativeLayout) findViewById(R.id.ddc_rl);
		// The vehicle row is shown only when the saved user's sfddc is "1".
		String sfddc = CommonUtils.getUserInfo(UserInfoActivity.this).getSfddc();
		if ("1".equals(sfddc)) {
			ddc_rl.setVisibility(View.VISIBLE);
		} else {
			ddc_rl.setVisibility(View.GONE);
		}
		ddc_tv = (TextView) findViewById(R.id.ddc_tv);
		
		hc_btn = (Button) findViewById(R.id.hc_btn);
		hc_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			case R.id.phone_rl:
				Intent intent_phone = new Intent(UserInfoActivity.this,ChangePhoneActivity.class);
				startActivity(intent_phone);
				break;
			case R.id.city_rl:
				CitySelDialog.Builder citySelBuilder = 
					  new CitySelDialog.Builder(this,new CitySelDialog.Builder.PriorityListener() {
							@Override
							public void refreshPriorityUI(QuickloginFormBean mQuickloginFormBean) {
								
								city_tv.setText(mQuickloginFormBean.getCsmc());
								// The chosen city is shown and written into the saved user file
								// before the server update is queued. The local copy therefore
								// changes even if updateUser fails.
								QuickloginFormBean_perfect = mQuickloginFormBean;

								QuickloginFormBean q = CommonUtils.getUserInfo(UserInfoActivity.this);
								q.setArea_id(mQuickloginFormBean.getCsdm());
								q.setCsdm(mQuickloginFormBean.getCsdm());
								q.setCsmc(mQuickloginFormBean.getCsmc());
								FileUtil.saveFile(UserInfoActivity.this, "user_info", q);
								
								ThreadPoolManager.getInstance().addTask(submit_data_runnable);
							}
						}, list_QuickloginFormBean, "1");
				citySelBuilder.create().show();
				break;
			case R.id.thk_rl:
				Intent intent_thk = new Intent(UserInfoActivity.this,YhkActivity.class);
				startActivity(intent_thk);
				break;
			case R.id.tdc_btn:
				// A battery return needs an ID number on the saved profile; without one the user
				// is sent to WsxxActivity instead of the scanner.
				if (CommonUtils.isEmpty(CommonUtils.getUserInfo(UserInfoActivity.this).getIdcard())) {
					Toast.makeText(UserInfoActivity.this, "请先认证", Toast.LENGTH_SHORT).show();
					Intent intent_wsxx = new Intent(UserInfoActivity.this,WsxxActivity.class);
					startActivity(intent_wsxx);
				} else {
					Intent intentOpenCamera = new Intent(this,CaptureZbarActivity.class);
					startActivityForResult(intentOpenCamera, CODE_SCAN);
				}
				break;
			case R.id.hc_btn:
				new AlertDialog.Builder(UserInfoActivity.this)
			    .setTitle("提示")
			    .setMessage("确定还车？")
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	// The vehicle code is read from the "curDdcdm" preference rather than
			        	// scanned, and flag "4" makes handler show the vehicle-return texts.
			        	content_code_scan = PreferencesUtil.getStringPreferences(UserInfoActivity.this, "curDdcdm");
						flag_dgOrdc = "4";
						createLoadingDialog(UserInfoActivity.this, "正在处理", true);
						
						ThreadPoolManager.getInstance().addTask(Runnable_scan);
			        }
			    }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            dialog.dismiss();
			        }
			    }).create().show();
				
				break;
			default:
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
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case CODE_SCAN:
			// Any result other than cancel is handled. A null data Intent throws here and is
			// caught below, so no request is sent.
			if(resultCode != RESULT_CANCELED){
				try {
					Gson mGson = new Gson();
					String result = data.getStringExtra("result");
					
					try {
						// A JSON object result gives its "code" entry, which is null if absent. A
						// non-JSON result makes Gson throw, and the catch falls back to the raw
						// string.
						Map<String, String> map = mGson.fromJson(result, new TypeToken<Map<String, String>>(){}.getType());
						content_code_scan = map.get("code");
						flag_dgOrdc = "1";
					} catch (Exception e) {
						e.printStackTrace();
						
						content_code_scan = result;
						flag_dgOrdc = "1";
					}
					
					createLoadingDialog(this, "正在处理", true);
					ThreadPoolManager.getInstance().addTask(Runnable_scan);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
