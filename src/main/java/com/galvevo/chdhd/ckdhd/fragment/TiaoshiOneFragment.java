/*
 * Lets a debug screen pick one of five preset server base addresses with radio buttons, then save
 * it or test it. Checking a radio button only stores the preset in cur_url_sys. The submit button
 * copies it into the label, the SERVER_ADDRESS_SYS preference and
 * ConstantValue.SERVER_ADDRESS_SYS. The test button shows a loading dialog and queues Runnable_sys
 * on the thread pool, which requests the quicklogin action under the chosen base and records an
 * HTTP 200 in is_sys_connect. The runnable always ends by sending message 10 to handler, which
 * closes the loading dialog, shows the result in an alert and resets the flag.
 */
package com.galvevo.chdhd.ckdhd.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.PreferencesUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 调试Fragment one
 */
public class TiaoshiOneFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Base address picked by the radio group. It stays null until a preset is checked, and both
	 * submit and the connection test read it.
	 */
	private String cur_url_sys;
	private TextView cur_four_url_tv;
	private RadioGroup RadioGroup;
	private RadioButton rb_zs;
	private RadioButton rb_cs;
	private RadioButton rb_local;
	private RadioButton rb_other;
	private RadioButton rb_cs51;
	private Button ceshi_btn;
	private Button submit_btn;
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_tiaoshione, null);
		initView(view);
		return view;
	}
	
	/**
	 * The label starts with the address currently in effect rather than any preset, because no
	 * radio selection has been stored yet.
	 */
	private void initView(View v) {
		cur_four_url_tv = (TextView) v.findViewById(R.id.cur_four_url_tv);
		cur_four_url_tv.setText(ConstantValue.SERVER_ADDRESS_SYS);
		RadioGroup = (RadioGroup) v.findViewById(R.id.RadioGroup);
		RadioGroup.setOnCheckedChangeListener(OnCheckedChangeListener);
		ceshi_btn = (Button) v.findViewById(R.id.ceshi_btn);
		submit_btn = (Button) v.findViewById(R.id.submit_btn);
		ceshi_btn.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.submit_btn:
					// Saving updates three places: the label, the stored preference, and the
					// static field that the rest of the app reads. With no preset chosen yet, the
					// address in use is kept.
					String url = this.cur_url_sys != null ? this.cur_url_sys : ConstantValue.SERVER_ADDRESS_SYS;
					cur_four_url_tv.setText(url);
					PreferencesUtil.setPreferences(getActivity(), "SERVER_ADDRESS_SYS", url);
					ConstantValue.SERVER_ADDRESS_SYS = url;
					showMessage("已更改");
					break;
				case R.id.ceshi_btn:
					createLoadingDialog(getActivity(),"正在连接",true);
					// The request runs on a pool thread, and the loading dialog stays up until
					// handler receives message 10.
					ThreadPoolManager.getInstance().addTask(Runnable_sys);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes the label whenever the page becomes visible, since TiaoshiTwoFragment can also
	 * change ConstantValue.SERVER_ADDRESS_SYS. The catch covers calls made before onCreateView,
	 * when cur_four_url_tv is still null.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			try {
				cur_four_url_tv.setText(ConstantValue.SERVER_ADDRESS_SYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps each radio id to a fixed base address, and an unmatched id leaves cur_url_sys
	 * unchanged. Nothing is saved here; saving happens only on submit.
	 */
	private RadioGroup.OnCheckedChangeListener OnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// 获取变更后的选中项的ID
			try {
				if (checkedId == R.id.rb_zs) {
					TiaoshiOneFragment.this.cur_url_sys = "http://203.0.113.10:18070/ckdhd/";
				} else if (checkedId == R.id.rb_cs) {
					TiaoshiOneFragment.this.cur_url_sys = "http://192.168.0.104:8090/ckdhd/";
				} else if (checkedId == R.id.rb_local) {
					TiaoshiOneFragment.this.cur_url_sys = "http://192.168.0.166:1111/ckdhd/";
				} else if (checkedId == R.id.rb_other) {
					TiaoshiOneFragment.this.cur_url_sys = "http://devserver.example:21571/ckdhd/";
				} else if (checkedId == R.id.rb_cs51) {
					TiaoshiOneFragment.this.cur_url_sys = "http://203.0.113.20:18070/ckdhd/";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	private String connectMethod = "GET";
	private int connectTimeOut = 3000;
	
	/**
	 * Set to true only by Runnable_sys on an HTTP 200, then read and cleared by handler, so each
	 * test starts from false.
	 */
	private boolean is_sys_connect = false;
	private Runnable Runnable_sys = new Runnable() {
		@Override
		public void run() {
			// If no preset was checked, cur_url_sys is null and the path becomes "null" followed
			// by the action name. new URL then throws for lack of a protocol, and the finally
			// block still reports a failure.
			String path = TiaoshiOneFragment.this.cur_url_sys + "quicklogin_quicklogin.action";
			try {
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Connecting and reading the response are each capped at 3000 ms.
				conn.setConnectTimeout(connectTimeOut);
				conn.setReadTimeout(connectTimeOut);
				conn.setRequestMethod(connectMethod);
				
				// Only status 200 counts as success. Any other code, a timeout or an I/O error
				// leaves the flag false.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					TiaoshiOneFragment.this.is_sys_connect = true;
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Sent in finally so the loading dialog is dismissed in every case: on success, on
				// another status, or when an exception is thrown.
				TiaoshiOneFragment.this.handler.sendEmptyMessage(10);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so the loading dialog closes for any message.
			dismisProgressDialog();
			try {
				switch (msg.what) {
					
					
					case 10:
						String tipStr = "";
						if (TiaoshiOneFragment.this.is_sys_connect) {
							tipStr += "sys连接成功√";
						} else {
							tipStr += "sys连接失败×";
						}
						// Cleared before the dialog is shown, so the next test does not reuse this
						// result.
						TiaoshiOneFragment.this.is_sys_connect = false;
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
								.setTitle("温馨提示")
								.setMessage(tipStr)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.setCancelable(true);
						builder.show();
						
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
