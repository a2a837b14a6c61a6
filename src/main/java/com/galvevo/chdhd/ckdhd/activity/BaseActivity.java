/*
 * Base screen that the app's activities extend. onCreate hides the title bar, locks portrait
 * orientation, records the display size and registers a receiver for the SYSTEM_EXIT broadcast;
 * onDestroy unregisters it. A shared popup window, a wake lock, SharedPreferences access and
 * toasts are offered as helpers. Three dialog helpers are also offered: a loading dialog, a
 * ProgressDialog and an AlertDialog. Each keeps its dialog in its own field so later calls can
 * update or dismiss it. NFC foreground dispatch is switched on in onResume only after a subclass
 * has filled nfcAdapter, pendingIntent, mFilters and mTechLists.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ThreadPoolManager;

public class BaseActivity extends FragmentActivity implements View.OnClickListener, PopupWindow.OnDismissListener {

	private static final String TAG = "com.galvevo.ckdhd.BaseActivity";

	/**
	 * 系统退出入口ACTION,其他页面调用此ACTION退出系统
	 */
	public final static String SYSTEM_EXIT = "com.qirunzhilian.lzsw.system_exit";
	/**
	 * Passed unchanged to enableForegroundDispatch in onResume; nothing here assigns them, so they
	 * stay null unless a subclass sets them.
	 */
	protected IntentFilter[] mFilters;
	protected String[][] mTechLists;
	/**
	 * 用于接收退出系统广播消息的实例
	 */
	private MyReceiver receiver;
	/**
	 * 屏幕类型 :宽
	 */
	protected float Screen_width;
	/**
	 * 屏幕类型 :高
	 */
	protected float Screen_height;

	protected boolean isFirstLoad = true;
	protected PendingIntent pendingIntent;
	protected NfcAdapter nfcAdapter;

	/**
	 * Finishes the enclosing activity on any SYSTEM_EXIT broadcast, so one broadcast closes every
	 * registered screen built on this class.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				BaseActivity.this.finish();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, getClass() + "---------onCreat");
		// requestWindowFeature must run before a content view is set; subclasses call
		// setContentView after super.onCreate, which keeps that order.
		try {
			// 取消标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			WindowManager wm = this.getWindowManager();
			Display mDisplay = wm.getDefaultDisplay();
			Screen_width = mDisplay.getWidth();
			Screen_height = mDisplay.getHeight();

			IntentFilter filter = new IntentFilter();
			filter.addAction(SYSTEM_EXIT);

			receiver = new MyReceiver();
			// Registered once per instance; the matching unregisterReceiver is in onDestroy.
			registerReceiver(receiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, getClass() + "---------onResume");
		try {
			// Skipped while nfcAdapter is null; when set, dispatch is re-enabled on every resume.
			if (nfcAdapter != null) {
				nfcAdapter.enableForegroundDispatch(this, pendingIntent, mFilters, mTechLists);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, getClass() + "---------onPause");
	}

	protected ViewGroup popupContainer;
	protected PopupWindow popupWindow;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the popup shows, any key only dismisses it and returns false without reaching
		// super, so back does not also finish the activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			Log.i(TAG, getClass() + "---------onDestroy");
			// If registration failed in onCreate, unregistering throws; the catch only prints the
			// stack trace.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only btn_back is acted on; other ids, including the popup backdrop views wired in
	 * initPopupWindow, do nothing unless a subclass overrides this method.
	 */
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			// 返回图片点击事件
			case R.id.btn_back:
				// 执行finish操作
				finish();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 申请wakeLock电源锁
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * 申请电源锁
	 * 
	 */
	public void acquireWakeLock(Context context) {
		// A lock is created and acquired only while the field is null, so repeated calls hold at
		// most one lock.
		if (null == wakeLock) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyWakeLockTag");
			wakeLock.acquire();
		}
	}

	/**
	 * 释放电源锁
	 * 
	 */
	public void releaseWakeLock() {
		// Clearing the field after release lets the next acquireWakeLock create a fresh lock.
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@SuppressLint("InflateParams")
	protected void initPopupWindow(View parent, View content) {
		// The window is built once and reused; later calls only swap its content.
		if (popupWindow == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_container, null);
			popupContainer = (ViewGroup) view.findViewById(R.id.popup_content);

			view.findViewById(R.id.popup_null_mobile).setOnClickListener(this);
			view.findViewById(R.id.popup_null).setOnClickListener(this);

			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ColorDrawable dw = new ColorDrawable(0x85000000);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(false);
			popupWindow.setAnimationStyle(R.style.popup_animation);
			// Returning true for ACTION_OUTSIDE consumes outside touches before the popup's own
			// handling, so a tap outside does not reach it.
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});
			popupWindow.setOnDismissListener(this);
		}

		// Clearing first keeps exactly one content view in the container, even when the same popup
		// is shown again with different content.
		popupContainer.removeAllViews();
		popupContainer.addView(content);
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(parent);
		}
	}

	public void finish(int resultCode, Intent data) {
		if (data == null) {
			// With no data, only the result code is set.
			setResult(resultCode);
		} else {
			setResult(resultCode, data);
		}
		finish();
	}

	public void finishWithAnim(int animID1, int animID2) {
		finish();
		// Called right after finish so the given animations replace the default exit transition.
		overridePendingTransition(animID1, animID2);
	}

	public void finish(String msg) {
		showMessage(msg);
		finish();
	}

	// 读SharePrefrences值
	// 参数：pre_name是要读的sharedpreferences 名称
	// Para:pre_name:getSharedPreferences(String preferencesName,
	// int open_mode)函数中的preferencesName字符串
	protected String readPreferences(String pre_name, String name) {
		SharedPreferences pre;
		String value = null;
		pre = getSharedPreferences(pre_name, Context.MODE_PRIVATE);
		// Returns null when the key has never been written.
		value = pre.getString(name, null);
		return value;
	}

	protected void writePreferences(String pre_name, String name, String value) {
		SharedPreferences pre;
		pre = getSharedPreferences(pre_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(name, value);
		// commit writes synchronously on the calling thread and returns only after the write.
		editor.commit();
	}

	/* 显示消息 */
	public void showMessage(String s) {
		showMessage(s, Toast.LENGTH_SHORT);
	}

	/* 显示消息 */

	public void showMessage(String s, int duration) {
		Toast.makeText(BaseActivity.this, s, duration).show();
	}

	@Override
	public void onDismiss() {

	}

	@SuppressLint("InflateParams")
	protected View createEmptyView() {
		final View view = LayoutInflater.from(this).inflate(R.layout.layout_view_empty, null);
		// Returned hidden; a caller has to make it visible.
		view.setVisibility(View.GONE);
		return view;
	}

	private Dialog loadingDialog;
	private long mPreClickTime;

	@SuppressLint("InflateParams")
	public Dialog createLoadingDialog(Context context, String msg, final boolean cancelable) {
		try {
			// 得到自定义Dialog布局
			View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view); // 加载布局
			TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView); // 提示文字
			tipTextView.setText(msg);// 设置加载信息
			// The new dialog replaces the field, so dismisProgressDialog only dismisses the most
			// recent loading dialog.
			loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

			loadingDialog.setCancelable(cancelable);// 是否可以用“返回键”取消
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));// 设置布局
			loadingDialog.show();
			// Start time for the 60-second unlock check in the key listener below.
			mPreClickTime = System.currentTimeMillis();
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (cancelable) {
						// For a cancelable dialog, any key event cancels pending thread-pool tasks
						// and finishes the activity.
						ThreadPoolManager.getInstance().cancelTask();
						finish();
					} else {
						long currTime = System.currentTimeMillis();
						// Whole seconds since show must exceed 60: shown at 0 ms, a key at 61,500
						// ms gives 61 and unlocks; at 60,900 ms it gives 60 and does not.
						// Resetting mPreClickTime to 0 makes every later key pass the check.
						if ((currTime - mPreClickTime) / 1000 > 60 && loadingDialog != null) {
							loadingDialog.setCancelable(true);
							mPreClickTime = 0;
							// 取消任务
							ThreadPoolManager.getInstance().cancelTask();
						}
					}
					// Returning false keeps the dialog's default key handling, e.g. back cancels
					// once it is cancelable.
					return false;
				}
			});
		} catch (Throwable e) {
			Log.e("dailog", "create dailog fail");
		}
		// After a failure this is still whatever the field held before, possibly null or an older
		// dialog.
		return loadingDialog;
	}

	public void loadDataFail(int type) {
		dismisProgressDialog();
	}

	/**
	 * 关闭加载对话框
	 */
	public void dismisProgressDialog() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e("BaseActivity", "dismis progress dialog fail");
		}
	}

	private ProgressDialog progressDialog = null;

	protected void endProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void showProgressDialog(int msgId, boolean cancelabel, DialogInterface.OnKeyListener listener,
			int style, int progNum) {
		// Title comes from msgId and no message is set; the max is applied only after the dialog
		// exists.
		showProgressDialog(getString(msgId), null, cancelabel, listener, style);
		if (null != progressDialog) {
			progressDialog.setMax(progNum);
		}

	}

	protected void updateProgressMax(int size) {
		if (null != progressDialog) {
			// Leaves indeterminate mode so progress against the new max is drawn, and drops the
			// message.
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage(null);
			progressDialog.setMax(size);
		}
	}

	private void showProgressDialog(String title, String msg, boolean cancelabel,
			DialogInterface.OnKeyListener listener, int style) {
		// A new dialog replaces the field each time; earlier ones are no longer reachable through
		// endProgressDialog.
		progressDialog = new ProgressDialog(this);
		if (!CommonUtils.isEmpty(title)) {
			progressDialog.setTitle(title);
		}
		progressDialog.setIndeterminate(true);
		if (!CommonUtils.isEmpty(msg)) {
			progressDialog.setMessage(msg);
		}
		progressDialog.setCancelable(cancelabel);
		progressDialog.setOnKeyListener(listener);
		progressDialog.setProgressStyle(style);
		// Outside touches never cancel it; only the cancelable flag and the key listener control
		// closing.
		progressDialog.setCanceledOnTouchOutside(false);
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	protected void updateProgressIncrement(int diff) {
		if (null != progressDialog) {
			progressDialog.incrementProgressBy(diff);
		}
	}

	private AlertDialog alertDialog;

	protected void showAlertDialog(int icon, int title, int positiveButton,
			DialogInterface.OnClickListener positiveListener, int positiveMessage) {
		// positiveMessage serves as both the negative-button id and the message; with a null
		// negative listener no negative button is added.
		showAlertDialog(icon, title, positiveButton, positiveListener, positiveMessage, null, positiveMessage);
	}

	@SuppressLint("InflateParams")
	protected void showAlertDialog(int icon, int title, int positiveButton,
			DialogInterface.OnClickListener positiveListener, int negtiveButton, DialogInterface.OnClickListener negtiveListener, int message,
			Object... parms) {
		AlertDialog.Builder builder = (new AlertDialog.Builder(this)).setIcon(icon).setTitle(title);

		// A negative message id skips the message; with parms it is formatted through getString.
		if (message >= 0) {
			if (CommonUtils.isEmpty(parms)) {
				builder = builder.setMessage(message);
			} else {
				builder = builder.setMessage(getString(message, parms));
			}
		}
		if (null != positiveListener) {
			// A negative button is added only if there is a positive one.
			builder = builder.setPositiveButton(positiveButton, positiveListener);
			if (null != negtiveListener) {
				builder = builder.setNegativeButton(negtiveButton, negtiveListener);
			}
		}
		alertDialog = builder.create();
		// Any dismissal, whichever button or back, finishes the activity.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				BaseActivity.this.finish();
			}
		});
		alertDialog.show();
	}
}
