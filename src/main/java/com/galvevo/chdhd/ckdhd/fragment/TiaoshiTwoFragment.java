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
import android.widget.TextView;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.PreferencesUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd.common.view.EditTextWithDelete;

import java.net.HttpURLConnection;
import java.net.URL;

public class TiaoshiTwoFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Rebuilt from the text fields on every click, so it holds whatever is typed at that moment.
	 */
	private String cur_url_sys;
	private TextView cur_four_url_tv;
	private EditTextWithDelete ip_four_EditTextWithDelete;
	private EditTextWithDelete port_four_EditTextWithDelete;
	private Button ceshi_btn;
	private Button submit_btn;
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate (R.layout.layout_fragment_tiaoshitwo, null);
		initView(view);
		return view;
	}
	
	private void initView(View v) {
		cur_four_url_tv = (TextView) v.findViewById(R.id.cur_four_url_tv);
		cur_four_url_tv.setText(ConstantValue.SERVER_ADDRESS_SYS);
		ip_four_EditTextWithDelete = (EditTextWithDelete) v.findViewById(R.id.ip_four_EditTextWithDelete);
		ip_four_EditTextWithDelete.setOnFocusChangeListener(ipFocusChangeListener);
		port_four_EditTextWithDelete = (EditTextWithDelete) v.findViewById(R.id.port_four_EditTextWithDelete);
		ceshi_btn = (Button) v.findViewById(R.id.ceshi_btn);
		submit_btn = (Button) v.findViewById(R.id.submit_btn);
		ceshi_btn.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		try {
			cur_url_sys = "http://" + ip_four_EditTextWithDelete.getText() + ":" + port_four_EditTextWithDelete.getText() + "/ckdhd/";
			switch (v.getId()) {
				case R.id.submit_btn:
					cur_four_url_tv.setText(cur_url_sys);
					PreferencesUtil.setPreferences(getActivity(), "SERVER_ADDRESS_SYS", cur_url_sys);
					ConstantValue.SERVER_ADDRESS_SYS =cur_url_sys;
					showMessage("已更改");
					break;
				case R.id.ceshi_btn:
					createLoadingDialog(getActivity(),"正在连接",true);
					ThreadPoolManager.getInstance().addTask(Runnable_sys);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes the label whenever the page becomes visible, since TiaoshiOneFragment can change
	 * the shared address. The catch covers calls made before the view exists.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			try {
				cur_four_url_tv.setText(ConstantValue.SERVER_ADDRESS_SYS);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Each time the IP field gains focus, its text is replaced with a fixed prefix, discarding
	 * whatever was typed before. The port field has no such listener.
	 */
	private View.OnFocusChangeListener ipFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				ip_four_EditTextWithDelete.setText ("192.168.0.");
			}
		}
	};
	
	private String connectMethod = "GET";
	private int connectTimeOut = 3000;
	
	/**
	 * Set only by Runnable_sys on an HTTP 200, and cleared by handler after each result is shown.
	 */
	private boolean is_sys_connect = false;
	private Runnable Runnable_sys = new Runnable() {
		@Override
		public void run() {
			String path = TiaoshiTwoFragment.this.cur_url_sys + "quicklogin_quicklogin.action";
			try {
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(connectTimeOut);
				conn.setReadTimeout(connectTimeOut);
				conn.setRequestMethod(connectMethod);
				
				// Any non-200 code, timeout or exception leaves the flag false, which handler
				// reports as a failure.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					TiaoshiTwoFragment.this.is_sys_connect = true;
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Sent in finally so the loading dialog opened in onClick always closes.
				TiaoshiTwoFragment.this.handler.sendEmptyMessage(10);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the loading dialog for any message before the result is shown.
			dismisProgressDialog();
			try {
				switch (msg.what) {
					
					
					case 10:
						String tipStr = "";
						if (TiaoshiTwoFragment.this.is_sys_connect) {
							tipStr += "sys连接成功√";
						} else {
							tipStr += "sys连接失败×";
						}
						// Reset before the dialog so the next test starts from false.
						TiaoshiTwoFragment.this.is_sys_connect = false;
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
