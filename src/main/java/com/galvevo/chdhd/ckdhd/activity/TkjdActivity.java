/*
 * Screen that loads the current user's refund progress records from the server and shows them in a
 * list. On creation it sets up the adapter over a shared list and queues Runnable_query_tuiYj on
 * ThreadPoolManager. The Runnable posts code 41 with the parsed records on success, or 40
 * otherwise. The main-thread Handler then either refills the shared list and refreshes the
 * adapter, or shows a failure message.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.adapter.TkjdAdapter;
import com.galvevo.chdhd.ckdhd.bean.BaseAppDto;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd_App_interface.bljl.BljlFormBean;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

//押金界面
public class TkjdActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "com.galvevo.chdhd.TkjdActivity";
	//退桨进度
	private ListView listView;
	private LinearLayout back_ll;
	/**
	 * Backing list shared with TkjdAdapter; the handler refills this same instance instead of
	 * replacing it, so the adapter keeps seeing the current data.
	 */
	private List<BljlFormBean> list_BljlFormBean = new ArrayList<BljlFormBean>();
	private TkjdAdapter mTkjdAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tkjd);
		initParameter();
		initView();
		ThreadPoolManager.getInstance().addTask(Runnable_query_tuiYj);
	}

	private void initParameter() {
		
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		mTkjdAdapter = new TkjdAdapter(this,list_BljlFormBean);
		listView.setAdapter(mTkjdAdapter);
	}
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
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
		// Back closes the screen; super.onKeyDown still runs afterwards.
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
	}

	/**
	 * 请求网络，获取押金进度信息
	 */
	private Runnable Runnable_query_tuiYj = new Runnable() {

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			// Starts out as failure code 40, so a non-1 response code, a null parsed list or any
			// exception all end up reported as failure.
			msg.what = 40;
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS + "queryTklcjl.action";
			QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(TkjdActivity.this);
			BljlFormBean mBljlFormBean = new BljlFormBean();
			mBljlFormBean.setUser_id(mQuickloginFormBean.getUser_id());

			try {
				formBody.add("inputParameter", mGson.toJson(mBljlFormBean));
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);

				if ("1".equals(baseAppDto.getCode())) {
					// The records arrive as a JSON string under the list key of the data map and
					// are parsed into BljlFormBean objects.
					List<BljlFormBean> list = mGson.fromJson((String) baseAppDto.getData().get("list") , new TypeToken<List<BljlFormBean>>() {
					}.getType());
					if (list != null) {
						msg.what = 41;
						msg.obj = list;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Posting in finally guarantees the handler receives exactly one result per
				// request.
				handler.sendMessage(msg);
			}
		}

	};
	/***************************************************************************
	 * Handler
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Called on every message even though this screen opens no loading dialog itself.
			dismisProgressDialog();
			switch (msg.what) {
			case 40:
				//查询押金进度信息失败
				showMessage("查询退款进度失败");
				break;
			case 41:
				//查询押金进度信息成功，刷新页面
				List<BljlFormBean> list =(List<BljlFormBean>)msg.obj;
				// Clears and refills the list, then notifies the adapter; this runs on the main
				// thread, where the adapter is allowed to be changed.
				list_BljlFormBean.clear();
				list_BljlFormBean.addAll(list);
				mTkjdAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	
}
