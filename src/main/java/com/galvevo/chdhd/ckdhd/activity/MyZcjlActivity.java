/*
 * Shows a list of records for the signed-in user, fetched from the server once when the screen
 * opens. onCreate shows a loading dialog and queues Runnable_query_zcjk on the shared thread pool.
 * That task posts the user id as JSON in the form field "inputParameter" and hands its outcome to
 * handler in a Message: what 0 for any failure, or what 1 with the parsed list. The handler
 * dismisses the dialog and either refills list_HdlcFormBean for the adapter or shows the
 * placeholder panel. The back view and the back key both finish the activity.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.adapter.ZcjlAdapter;
import com.galvevo.chdhd.ckdhd.bean.BaseAppDto;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd_App_interface.hdlc.HdlcFormBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class MyZcjlActivity extends BaseActivity {

	private static final String TAG = "com.galvevo.chdhd.MyZcjlActivity";
	private LinearLayout back_ll;
	private ListView listview;
	/**
	 * The handler refills this same instance in place and then calls notifyDataSetChanged, so it
	 * stays the object handed to the adapter in initView; replacing the reference would leave the
	 * adapter showing the old list.
	 */
	private List<HdlcFormBean> list_HdlcFormBean = new ArrayList<HdlcFormBean>();
	private ZcjlAdapter mZcjlAdapter;
	/**
	 * Placeholder panel, shown with a network or empty message for what 0 or an empty result, and
	 * hidden once rows arrive.
	 */
	private RelativeLayout no_data_tip_rl;
	private ImageView no_content_iv;
	private TextView no_content_tip_tv;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加入本视图
		setContentView(R.layout.layout_my_zcjl);
		initParameter();
		initView();
		// The dialog is created before the task is queued; handleMessage dismisses it first for
		// every message it receives.
		this.createLoadingDialog(MyZcjlActivity.this, "正在加载", true);
		// The network call runs on a pool thread because the response is read straight from
		// OkHttpUtil.execute's return value, so the call blocks its thread.
		ThreadPoolManager.getInstance().addTask(Runnable_query_zcjk);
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
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		// The only click handled here is back_ll, which finishes the activity.
		back_ll.setOnClickListener(this);	
		no_data_tip_rl = (RelativeLayout) findViewById(R.id.no_data_tip_rl);
		no_content_iv = (ImageView) findViewById(R.id.no_content_iv);
		no_content_tip_tv = (TextView) findViewById(R.id.no_content_tip_tv);
		listview = (ListView) findViewById(R.id.listview);
		mZcjlAdapter = new ZcjlAdapter(MyZcjlActivity.this, list_HdlcFormBean);
		listview.setAdapter(mZcjlAdapter);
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
				case R.id.back_ll:
					//返回
					finish();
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
	}
	
	/**
	 * <p> 查询
	 *
	 */
	private Runnable Runnable_query_zcjk = new Runnable() {
		
        @Override  
        public void run() {
            // msg.what starts at 0, so an exception or any response code other than "1" reaches
            // the handler as the network-failure case.
            Gson mGson = new Gson();
            Message msg = new Message();
            msg.what = 0;
            FormBody.Builder formBody = new FormBody.Builder(); 
    		String url = ConstantValue.SERVER_ADDRESS_SYS + "Hddcjl.action";
            HdlcFormBean mHdlcFormBean = new HdlcFormBean();
            mHdlcFormBean.setUser_id(CommonUtils.getUserInfo(MyZcjlActivity.this).getUser_id());
            try {
                // Only user_id is set on the bean; the whole bean is serialized to JSON and sent
                // as the single form field inputParameter.
                formBody.add("inputParameter", mGson.toJson(mHdlcFormBean));
                Request request = new Request.Builder().url(url).post(formBody.build()).build();
                Response response = OkHttpUtil.execute(request);
        		BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
        		if("1".equals(baseAppDto.getCode())){
        			//将data中list的json解析为列表
        			List<HdlcFormBean> list = mGson.fromJson((String) baseAppDto.getData().get("list"), new TypeToken<List<HdlcFormBean>>(){}.getType());
        			msg.what = 1;
        			msg.obj = list;
        		}
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                // Sent in finally, so once the try is entered exactly one message goes out per run
                // and the dialog is dismissed even when parsing throws.
                handler.sendMessage(msg);
            }
        }
    };
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismisProgressDialog();
			try {
				switch (msg.what) {
					case 0: {
						// Case 0 covers every failure of the task, not only connection errors, yet
						// always shows the network text and image.
						no_data_tip_rl.setVisibility(View.VISIBLE);
						no_content_tip_tv.setText("网络连接失败,请检查网络");
						no_content_iv.setBackgroundResource(R.drawable.pic_no_net);
						break;
					}
					case 1: {
						List<HdlcFormBean> list = (List<HdlcFormBean>) msg.obj;
						// A null or empty list takes the same path as no data.
						if(list != null && list.size() > 0){
							//不显示占位图
							no_data_tip_rl.setVisibility(View.GONE);
							// Clearing before addAll replaces any earlier rows instead of
							// appending to them.
							list_HdlcFormBean.clear();
							list_HdlcFormBean.addAll(list);
							mZcjlAdapter.notifyDataSetChanged();
						}else{
							//显示占位图
							no_data_tip_rl.setVisibility(View.VISIBLE);
							no_content_tip_tv.setText("空空如也，啥也没有");
							no_content_iv.setBackgroundResource(R.drawable.pic_no_content);
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
