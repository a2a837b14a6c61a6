/*
 * Lists the user's bank cards from the server and opens AddYhkActivity either without data (add)
 * or with a tapped card. Each onResume submits a query task to the shared thread pool; the task
 * posts the user id as JSON, parses the card list from the reply and sends a Message to the
 * handler on the main thread, which refills the adapter's list or shows a network error. Because
 * the query reruns on every resume, returning from AddYhkActivity reloads the list.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.adapter.YhkAdapter;
import com.galvevo.chdhd.ckdhd.bean.BaseAppDto;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 我的银行卡界面: 列出银行卡, 添加或更改
 */
public class YhkActivity extends BaseActivity {

	private View no_data_tip_rl;
	private YhkAdapter mYhkAdapter;
	/**
	 * Shared with the adapter by reference, so the handler changes this list in place and notifies
	 * rather than replacing it.
	 */
	private List<QuickloginFormBean> list_QuickloginFormBean = new ArrayList<QuickloginFormBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yhk);
		findViewById(R.id.back_ll).setOnClickListener(this);
		findViewById(R.id.add_tv).setOnClickListener(this);
		no_data_tip_rl = findViewById(R.id.no_data_tip_rl);
		ListView listview = (ListView) findViewById(R.id.listview);
		mYhkAdapter = new YhkAdapter(this, list_QuickloginFormBean);
		listview.setAdapter(mYhkAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(YhkActivity.this, AddYhkActivity.class);
				// The tapped card is passed under the key mQuickloginFormBean; the add button
				// starts the same screen without this extra.
				it.putExtra("mQuickloginFormBean", mYhkAdapter.getItem(position));
				startActivity(it);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the list is reloaded after returning from
		// another screen.
		ThreadPoolManager.getInstance().addTask(Runnable_query_yhk);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.add_tv:
			startActivity(new Intent(this, AddYhkActivity.class));
			break;
		default:
			break;
		}
	}

	private Runnable Runnable_query_yhk = new Runnable() {
		@Override
		public void run() {
			Gson mGson = new Gson();
			// what starts at 0 and becomes 1 only when the reply code is "1"; the finally block
			// sends the message on every path, so an exception or any other code ends in the
			// failure branch.
			Message msg = new Message();
			msg.what = 0;
			FormBody.Builder formBody = new FormBody.Builder();
			QuickloginFormBean mQuickloginFormBean = new QuickloginFormBean();
			// The request body is the form field inputParameter holding this bean as JSON, with
			// only the user id set.
			mQuickloginFormBean.setUser_id(CommonUtils.getUserInfo(YhkActivity.this).getUser_id());
			try {
				formBody.add("inputParameter", mGson.toJson(mQuickloginFormBean));
				Request request = new Request.Builder().url(ConstantValue.SERVER_ADDRESS_SYS + "queryyhk.action")
						.post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto mBaseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
				if ("1".equals(mBaseAppDto.getCode())) {
					// The list arrives as a JSON string inside data, so it is parsed a second time
					// into a typed list; a missing or null list leaves msg.obj null.
					msg.obj = mGson.fromJson((String) mBaseAppDto.getData().get("list"),
							new TypeToken<List<QuickloginFormBean>>() {}.getType());
					msg.what = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A success with a null list still clears the cards and shows the empty tip.
			if (msg.what == 1) {
				list_QuickloginFormBean.clear();
				if (msg.obj != null) {
					list_QuickloginFormBean.addAll((List<QuickloginFormBean>) msg.obj);
				}
				mYhkAdapter.notifyDataSetChanged();
				// The no-data tip shows only when the server returned zero cards.
				no_data_tip_rl.setVisibility(list_QuickloginFormBean.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				// Reached for any code other than "1" as well as for network or parse errors.
				showMessage("网络连接失败,请检查网络");
			}
		}
	};
}
