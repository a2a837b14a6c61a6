/*
 * Shows the signed-in user's activity records. onCreate opens a loading dialog and queues a
 * request for the current user's records on a pool thread. handler then either fills the
 * adapter-backed list or shows a tip for an empty or failed result.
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
import com.galvevo.chdhd.ckdhd.adapter.HdjlAdapter;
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

/**
 * 我的活动记录界面
 * 
 *
 */
public class MyHdjlActivity extends BaseActivity
{
	private static final String TAG = "com.galvevo.chdhd.MyHdjlActivity";
	private LinearLayout back_ll;										//返回操作按钮
	private RelativeLayout no_data_tip_rl;								//无数据时的提示布局
	private ImageView no_content_iv;									//空数据页面显示的图片
	private TextView no_content_tip_tv;									//空数据时提示文字
	private ListView listview;
	private HdjlAdapter mHdjlAdapter = null;
	/**
	 * Owned by this activity and shared with mHdjlAdapter; handler replaces its contents in place,
	 * so notifyDataSetChanged shows the new rows.
	 */
	private List<HdlcFormBean> list_HdlcFormBean = new ArrayList<HdlcFormBean>();	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_hdjl);
		initParameter();
		initView();
		
		createLoadingDialog(this, "正在加载", true);
		// Queued after initView, so the adapter and tip views exist by the time handler runs.
		ThreadPoolManager.getInstance().addTask(Runnable_query_hdkl);
	}

	private void initParameter() {}
	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		
		no_data_tip_rl = (RelativeLayout) findViewById(R.id.no_data_tip_rl);
		no_content_iv = (ImageView) findViewById(R.id.no_content_iv);
		no_content_tip_tv = (TextView) findViewById(R.id.no_content_tip_tv);
		listview = (ListView) findViewById(R.id.listview);
		mHdjlAdapter = new HdjlAdapter(this,list_HdlcFormBean);
		listview.setAdapter(mHdjlAdapter);
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
				case R.id.back_ll:
					finish();
					break;
				default:
					break;
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			try
			{
				// Default key handling still runs after finish, because super is called below.
				finish();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	}
	private Runnable Runnable_query_hdkl = new Runnable() {
		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			// Starts at 0, so server error codes and exceptions alike show the network-failure
			// tip.
			msg.what = 0;
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS+"Hdcjl.action";
			
			HdlcFormBean mHdlcFormBean = new HdlcFormBean();
			// The user id comes from the user info stored by CommonUtils.
			mHdlcFormBean.setUser_id(CommonUtils.getUserInfo(MyHdjlActivity.this).getUser_id());
			try {
				formBody.add("inputParameter",mGson.toJson(mHdlcFormBean));
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto mBaseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
				if("1".equals(mBaseAppDto.getCode()))
				{
					// The "list" entry of data is cast to String and parsed as a JSON array. Any
					// cast or parse exception is caught below, so what stays 0.
					List<HdlcFormBean> list = mGson.fromJson((String) mBaseAppDto.getData().get("list"),
							  new TypeToken<List<HdlcFormBean>>(){}.getType());
					
					msg.what = 1;
					msg.obj = list;
				}else
				{
					msg.what = 0;
				}

				
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				// The finally block always sends a message, so the dialog is dismissed.
				handler.sendMessage(msg);
			}
			
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
	     @Override  
	     public void handleMessage(Message msg) {  
	    	 super.handleMessage(msg);
	    	 dismisProgressDialog();
    		 try {
				switch (msg.what) {
				case 1:
					List<HdlcFormBean> list = (List<HdlcFormBean>) msg.obj;
					// A null or empty list shows the empty tip rather than the error tip.
					if(list!=null&&list.size()>0)
					{
						no_data_tip_rl.setVisibility(View.GONE);
						// Clearing first makes a repeated load replace the rows instead of
						// appending to them.
						list_HdlcFormBean.clear();
						list_HdlcFormBean.addAll(list);
						mHdjlAdapter.notifyDataSetChanged();
					}else
					{
						no_data_tip_rl.setVisibility(View.VISIBLE);
						no_content_tip_tv.setText("空空如也，啥也没有");
						// The empty case and the network case use different images: pic_no_content
						// here, pic_no_net below.
						no_content_iv.setBackgroundResource(R.drawable.pic_no_content);
					}
					
					break;
				case 0:
					no_data_tip_rl.setVisibility(View.VISIBLE);
					no_content_tip_tv.setText("网络连接失败,请检查网络");
					no_content_iv.setBackgroundResource(R.drawable.pic_no_net);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	     }  
	};
}
