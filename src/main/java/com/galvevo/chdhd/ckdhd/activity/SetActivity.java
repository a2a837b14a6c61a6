/*
 * Settings screen that routes each row and button click to one of three kinds of action: web info
 * pages, local actions (logout, QR dialog) or server calls. Server work runs in two Runnables on
 * ThreadPoolManager, and each Runnable reports back through a single main-thread Handler using
 * Message codes: 0, 1 and 2 for the battery-return scan, 10 and 11 for the version check. The
 * battery-return flow goes from the identity check to the scanner, then through onActivityResult,
 * which fills content_code_scan, then to Runnable_scan, and the handler clears the code
 * afterwards. A successful version check saves the upgrade URL to preferences, and the QR button
 * later reads it from there.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltaren.CaptureZbarActivity;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.bean.BaseAppDto;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.FileUtil;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.PreferencesUtil;
import com.galvevo.chdhd.common.util.QrCodeUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd_App_interface.hdlc.HdlcFormBean;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;
import com.galvevo.chdhd_App_interface.upgrade.UpgradeFormBean;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

// 设置主界面
public class SetActivity extends BaseActivity {
	private LinearLayout side_pull_ll; // 右侧滑序垃圾桶样式
	private Dialog dia; // 二维码生成的分享
	private Button btn_checkUpdate, // 检查更新
			btn_createQrcode, // 生成二维码
			btn_aboutUs, // 关于我们
			btn_advice, // 意见反馈
			btn_logout; // 退出登录
	private ImageView iv_back // 返回按钮
			, iv_set_logo // 当前的logo图标
			, img_qrcode ////////////二维码生成的图标
	;
	private RelativeLayout check_version_rl // 版本更新选项
			, change_phone_rl // 修改手机号码
			, about_us_rl // 关于我们
			, yhxy_rl // 用户协议
			, gmsm_rl // 购买说明
			, yjsm_rl // 押金说明
			, qchc_rl // 清除缓存选项
			, tui_dc_rl ///////////退出电池操作
	;

	private TextView version_name_tv // 版本显示框
			, hc_tv// 当前的缓存内容
	;
	/**
	 * Written only by the handler's version-check branch; it holds the installed version code at
	 * the time of the last comparison.
	 */
	private int oldVercode; // 旧版本号，在最后版本号比较的时候需要
	/**
	 * Scanned code shared across threads: set in onActivityResult, read by Runnable_scan on a
	 * worker thread, and reset to an empty string by the handler after every scan outcome (codes
	 * 0, 1 or 2).
	 */
	private String content_code_scan;
	/**
	 * Request code for the scanner activity, matched again in onActivityResult.
	 */
	final private static int CODE_SCAN = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set);
		initView();
	}

	private void initView() {
		side_pull_ll = (LinearLayout) findViewById(R.id.side_pull_ll);

		side_pull_ll.setOnClickListener(this);
		btn_checkUpdate = (Button) findViewById(R.id.btn_checkUpdate);
		btn_createQrcode = (Button) findViewById(R.id.btn_createQrcode);
		btn_aboutUs = (Button) findViewById(R.id.btn_aboutUs);
		iv_back = (ImageView) findViewById(R.id.back_to_main);
		// 意见反馈
		btn_advice = (Button) findViewById(R.id.btn_advice);
		btn_logout = (Button) findViewById(R.id.btn_logout);

		btn_checkUpdate.setOnClickListener(this);
		btn_createQrcode.setOnClickListener(this);
		btn_aboutUs.setOnClickListener(this);

		btn_advice.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		iv_set_logo = (ImageView) findViewById(R.id.iv_set_logo);
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) iv_set_logo
				.getLayoutParams();
		// Sizes the logo as a square 30% of the screen width, e.g. a Screen_width of 1080 gives
		// 324 by 324 pixels.
		lp.width = (int) (Screen_width * 0.3);
		lp.height = (int) (Screen_width * 0.3);
		iv_set_logo.setLayoutParams(lp);

		// An alpha of 125 out of 255 makes these button backgrounds roughly half transparent.
		btn_checkUpdate.getBackground().setAlpha(125);
		btn_createQrcode.getBackground().setAlpha(125);
		btn_aboutUs.getBackground().setAlpha(125);

		version_name_tv = (TextView) findViewById(R.id.version_name_tv);
		version_name_tv.setText("版本v " + CommonUtils.getVerName(this));

		check_version_rl = (RelativeLayout) findViewById(R.id.check_version_rl);
		check_version_rl.setOnClickListener(this);

		change_phone_rl = (RelativeLayout) findViewById(R.id.change_phone_rl);
		change_phone_rl.setOnClickListener(this);

		tui_dc_rl = (RelativeLayout) findViewById(R.id.tui_dc_rl);
		tui_dc_rl.setOnClickListener(this);

		about_us_rl = (RelativeLayout) findViewById(R.id.about_us_rl);
		about_us_rl.setOnClickListener(this);

		yhxy_rl = (RelativeLayout) findViewById(R.id.yhxy_rl);
		yhxy_rl.setOnClickListener(this);

		gmsm_rl = (RelativeLayout) findViewById(R.id.gmsm_rl);
		gmsm_rl.setOnClickListener(this);

		yjsm_rl = (RelativeLayout) findViewById(R.id.yjsm_rl);
		yjsm_rl.setOnClickListener(this);

		hc_tv = (TextView) findViewById(R.id.hc_tv);
		// Fixed text; nothing in this class measures the cache.
		hc_tv.setText("0.0 MB");

		qchc_rl = (RelativeLayout) findViewById(R.id.qchc_rl);
		qchc_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_to_main:
		case R.id.side_pull_ll:
			finish();
			break;
		case R.id.check_version_rl:
		case R.id.btn_checkUpdate:
			// 版本更新
			createLoadingDialog(SetActivity.this, "正在检查版本", true);
			ThreadPoolManager.getInstance().addTask(findVersionRunnable);
			break;
		case R.id.about_us_rl:
		case R.id.btn_aboutUs:
			// 关于我们
			Intent it = new Intent(this, WebActivity.class);
			it.putExtra("title", "关于我们");
			it.putExtra("url", ConstantValue.SERVER_ADDRESS_SYS
					+ "portal/pages/gywm/gywm.jsp");
			startActivity(it);
			break;
		case R.id.yhxy_rl:
			// 用户协议
			Intent it_yhxy = new Intent(this, WebActivity.class);
			it_yhxy.putExtra("title", "用户协议");
			it_yhxy.putExtra("url", ConstantValue.SERVER_ADDRESS_SYS
					+ "portal/pages/yhxy/yhxy.jsp");
			startActivity(it_yhxy);
			break;
		case R.id.gmsm_rl:
			// 购买说明
			Intent it_gmsm = new Intent(this, WebActivity.class);
			it_gmsm.putExtra("title", "购买说明");
			it_gmsm.putExtra("url", ConstantValue.SERVER_ADDRESS_SYS
					+ "portal/pages/gmsm/gmsm.jsp");
			startActivity(it_gmsm);
			break;
		case R.id.yjsm_rl:
			// 押金说明
			Intent it_yjsm = new Intent(this, WebActivity.class);
			it_yjsm.putExtra("title", "押金说明");
			it_yjsm.putExtra("url", ConstantValue.SERVER_ADDRESS_SYS
					+ "portal/pages/yjsm/yjsm.jsp");
			startActivity(it_yjsm);
			break;
		case R.id.qchc_rl:
			// 清楚缓存
			this.showMessage("清除缓存成功");
			break;
		case R.id.change_phone_rl:
			// 修改手机号码
			Intent it_change_phone = new Intent(this, ChangePhoneActivity.class);
			startActivity(it_change_phone);
			break;
		case R.id.tui_dc_rl:
			// 退出电池
			if (CommonUtils.isEmpty(CommonUtils.getUserInfo(this).getIdcard())) {
				Toast.makeText(this, "请先认证", Toast.LENGTH_SHORT).show();
				Intent it_ws = new Intent(this, WsxxActivity.class);
				startActivity(it_ws);
			} else {
				// 跳转到扫一扫界面开始操作
				Intent it_scan = new Intent(this, CaptureZbarActivity.class);
				// The scan result comes back through onActivityResult under CODE_SCAN.
				startActivityForResult(it_scan, CODE_SCAN);
			}
			break;
		case R.id.btn_createQrcode:
			// 生成下载二维码

			String url_upgrade = PreferencesUtil.getStringPreferences(this,
					"url_upgrade");
			if (!CommonUtils.isEmpty(url_upgrade)) {
				showQrcodeDialog(url_upgrade);
			} else {
				// 当不存在想要生成的二维码内容时，做一个错误提醒
				showQrcodeDialog("error");
			}
			break;
		case R.id.btn_logout:
			// 退出登录
			exitLogin();
			break;
		default:
			break;
		}
	}

	private void exitLogin() {
		try {
			// Logout clears the userinfo preferences, then overwrites the cached user_info file
			// with an empty QuickloginFormBean so no stale user data stays on disk.
			SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.clear();
			edit.commit();
			//删除用户信息缓存信息
			FileUtil.saveFile(this, "user_info", new QuickloginFormBean());
			Intent it = new Intent(this, LoginActivity.class);
			// CLEAR_TASK together with NEW_TASK drops the whole existing back stack, so Back from
			// the login screen cannot return to logged-in screens.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showQrcodeDialog(String content) {
		// A new Dialog is created on each call and kept in dia, replacing the previous reference.
		dia = new Dialog(this, R.style.show_QRCode_dialog);
		dia.setContentView(R.layout.layout_dia_qrcode);
		img_qrcode = (ImageView) dia.findViewById(R.id.img_dia_qrcode);

		// Builds a 500 by 500 QR bitmap of the content, passing the launcher icon as the extra
		// bitmap argument.
		Bitmap bitmap = QrCodeUtil
				.create2DCoderBitmap(
						content,
						500,
						500,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_launcher));

		img_qrcode.setImageBitmap(bitmap);
		dia.show();
	}

	/**
	 * 版本比较并检查更新
	 */
	private Runnable findVersionRunnable = new Runnable() {

		@Override
		public void run() {
			// Any failure (a non-1 code, a parse error or a network error) is reported as 10, and
			// the finally block always posts the message so the loading dialog gets dismissed.
			Message msg = new Message();
			Gson mGson = new Gson();
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS + "queryUpgrade.action";
			try {
				UpgradeFormBean mUpgradeFormBean = new UpgradeFormBean();
				// The request asks for upgrade data with app id 1, sent as JSON in the
				// inputParameter form field.
				mUpgradeFormBean.setApp_id("1");
				formBody.add("inputParameter", mGson.toJson(mUpgradeFormBean));
				Request request = new Request.Builder().url(url)
						.post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto baseAppDto = mGson.fromJson(response.body()
						.string(), BaseAppDto.class);
				// 1.如果服务器返回数据正常，获取服务器版本号
				if ("1".equals(baseAppDto.getCode())) {
					// Serializes the generic data payload back to JSON and parses it again to turn
					// it into a typed UpgradeFormBean.
					UpgradeFormBean dto = mGson.fromJson(
							mGson.toJson(baseAppDto.getData()),
							UpgradeFormBean.class);
					msg.what = 11;
					msg.obj = dto;
				} else {
					msg.what = 10;
				}
			} catch (Exception e) {
				msg.what = 10;
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}

	};

	/**
	 * 扫码退电池
	 */
	private Runnable Runnable_scan = new Runnable() {
		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS + "HdlcCz.action";
			HdlcFormBean mHdlcFormBean = new HdlcFormBean();
			// 准备数据
			mHdlcFormBean.setUser_id(CommonUtils.getUserInfo(SetActivity.this)
					.getUser_id());
			// Sends the code taken from the scan result, read here on the worker thread.
			mHdlcFormBean.setZlbj(content_code_scan);
			mHdlcFormBean.setHdcbj("1");
			try {
				formBody.add("inputParameter", mGson.toJson(mHdlcFormBean));
				Request request = new Request.Builder().url(url)
						.post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto baseAppDto = mGson.fromJson(response.body()
						.string(), BaseAppDto.class);
				// Both the success and failure branches attach the DTO so the handler can show the
				// server message; only an exception (code 2) carries no object.
				if ("1".equals(baseAppDto.getCode())) {
					msg.what = 1;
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

	/***************************************************************************
	 * Handler
	 **************************************************************************/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Every message closes the loading dialog first, including code 10 from the
				// version check.
				dismisProgressDialog();
				switch (msg.what) {
				case 0:
					// 主动扫的退桨操作失败，返回还车
					String message_fail = ((BaseAppDto) msg.obj).getMessage();
					if (!CommonUtils.isEmpty(message_fail)) {
						showMessage(message_fail);
					} else {
						showMessage("扫码失败，请重试");
					}
					content_code_scan = "";
					break;
				case 1:
					// 主动扫的退桨操作成功
					String message_success = ((BaseAppDto) msg.obj)
							.getMessage();
					if (!CommonUtils.isEmpty(message_success)) {
						showMessage(message_success);
					} else {
						showMessage("退电池成功");
					}
					content_code_scan = "";
					break;
				case 2:
					showMessage("网络连接失败，请检查网络");
					content_code_scan = "";
					break;
				case 10:
					showMessage("获取版本信息失败");
					break;
				case 11:
					// Separate try block: if the server version code is not numeric,
					// Integer.valueOf throws, and the error is only logged with no toast shown.
					try {
						String url_upgrade = ((UpgradeFormBean) msg.obj)
								.getUpgrade_url();
						// 将网址写入缓存，在分享二维码的时候使用
						PreferencesUtil.setPreferences(getApplicationContext(),
								"url_upgrade", url_upgrade);
						String version = ((UpgradeFormBean) msg.obj)
								.getApp_version_code();
						oldVercode = CommonUtils.getVerCode(SetActivity.this);// 旧版本号
						int newVercode = Integer.valueOf(version);
						// A strictly greater server code triggers the update screen: server 12
						// against installed 11 opens VAutoUpdateActivity, while 11 against 11
						// shows already-latest.
						if (newVercode > oldVercode) {
							Intent it = new Intent(getApplicationContext(),
									VAutoUpdateActivity.class);
							// NEW_TASK is set because the activity is started from the application
							// context instead of this activity.
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Bundle bundle = new Bundle();
							bundle.putSerializable("appUpdateInfo",
									(UpgradeFormBean) msg.obj);
							it.putExtras(bundle);
							startActivity(it);
						} else {
							showMessage("已经是最新版本");
						}
					} catch (Exception e) {
						Log.e("SetActivity", "获取升级信息异常");
						e.printStackTrace();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CODE_SCAN:
			try {
				if (resultCode != RESULT_CANCELED) {
					Gson mGson = new Gson();
					// The scanner may return JSON such as {"code":"X1"}, giving X1; if parsing or
					// the lookup throws, the raw result string is used as the code instead.
					String result = data.getStringExtra("result");
					Map<String, String> map_scanCode = null;
					try {
						map_scanCode = mGson.fromJson(result,
								new TypeToken<Map<String, String>>() {
								}.getType());
						content_code_scan = map_scanCode.get("code");
					} catch (Exception e) {
						e.printStackTrace();
						content_code_scan = result;
					}
					//主动扫退桨操作
					createLoadingDialog(SetActivity.this, "正在处理", true);
					ThreadPoolManager.getInstance().addTask(Runnable_scan);
				} else {
					// A cancelled scan only shows a retry message, and no request is sent.
					showMessage("扫码失败，请重试");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}
}
