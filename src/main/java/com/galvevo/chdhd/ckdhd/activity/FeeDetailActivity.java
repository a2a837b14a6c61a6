/*
 * Shows the current user's payment records in a list. onCreate shows a loading dialog and queues
 * Runnable_query_jfjl on the thread pool. That task posts the user id as JSON, parses the reply
 * and hands a what code and the parsed list to handler. On the main thread the handler dismisses
 * the dialog and then either fills the list shared with the adapter or shows the no-data panel
 * with a network-failure or empty message.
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
import com.galvevo.chdhd.ckdhd.adapter.FeeDetailAdapter;
import com.galvevo.chdhd.ckdhd.bean.BaseAppDto;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd_App_interface.bljl.BljlFormBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 缴费明细界面
 *
 */
public class FeeDetailActivity extends BaseActivity {

	private static final String TAG = "com.galvevo.chdhd.FeeDetailActivity" ;

	private LinearLayout back_ll;
	
	/**
	 * The adapter holds this same list object, so handler changes its contents in place and then
	 * notifies the adapter; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<BljlFormBean> list_BljlFormBean=new ArrayList<BljlFormBean>();
	private FeeDetailAdapter mFeeDetailAdapter;
	private ListView listview;
	
	private RelativeLayout no_data_tip_rl;
	private ImageView no_content_iv;
	private TextView no_content_tip_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fee_detail);
		initParameter();
		initView();
		// The dialog is shown before the query starts; handler dismisses it whatever the result.
		createLoadingDialog(this, "正在加载", true);
		ThreadPoolManager.getInstance().addTask(Runnable_query_jfjl);
	}

	private void initParameter(){
		
	}
	private void initView(){
		back_ll=(LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		
		no_data_tip_rl=(RelativeLayout) findViewById(R.id.no_data_tip_rl);
		no_content_iv=(ImageView) findViewById(R.id.no_content_iv);
		no_content_tip_tv=(TextView) findViewById(R.id.no_content_tip_tv);
		
		//列表
		listview=(ListView) findViewById(R.id.listview);		
		mFeeDetailAdapter=new FeeDetailAdapter(this, list_BljlFormBean);	
		listview.setAdapter(mFeeDetailAdapter);
	}
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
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
		// The screen finishes and the key is still passed to super.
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
	
//	通过网络，获取服务器数据	
	private Runnable Runnable_query_jfjl=new Runnable() {
		
		@Override
		public void run() {
			Gson mGson=new Gson();
			Message msg=new Message();
			// Starts as 0, so an exception or any code other than "1" reaches handler as a failure
			// and shows the network-error panel.
			msg.what=0;
			
			FormBody.Builder formBody=new FormBody.Builder();
			String url=ConstantValue.SERVER_ADDRESS_SYS+"queryJfjl.action";
			
			BljlFormBean mBljlFormBean=new BljlFormBean();
			mBljlFormBean.setUser_id(CommonUtils.getUserInfo(FeeDetailActivity.this).getUser_id());
			
			try {
				
				formBody.add("inputParameter", mGson.toJson(mBljlFormBean));
				Request request = new Request.Builder()
						.url(url)
						.post(formBody.build())
						.build();
				Response response = OkHttpUtil.execute(request);
				// A code of "1" marks success; the payload sits under data.
				BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
				
				if ("1".equals(baseAppDto.getCode())) {
					
					// The "list" entry of data is itself a JSON string, so it is parsed a second
					// time, with a TypeToken to keep the BljlFormBean element type.
					List<BljlFormBean> list = mGson.fromJson((String) baseAppDto.getData().get("list"), 
			                new TypeToken<List<BljlFormBean>>() {}.getType());
					
					msg.what=1;
					msg.obj=list;
				}				
							
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				
				handler.sendMessage(msg);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismisProgressDialog();
			try {
				switch (msg.what) {
				case 0://失败
					// Failure shows the no-network image and text in the shared tip panel.
					no_data_tip_rl.setVisibility(View.VISIBLE);
					no_content_tip_tv.setText("网络连接失败,请检查网络");
					no_content_iv.setBackgroundResource(R.drawable.pic_no_net);
					break;
					
				case 1:	//成功
					List<BljlFormBean> list = (List<BljlFormBean>) msg.obj;
					// A null or empty list shows the "nothing here" panel, which is kept separate
					// from the network-failure case.
					if (list != null && list.size()>0) {					
						no_data_tip_rl.setVisibility(View.GONE);
						
						// Clearing before addAll replaces the rows instead of adding to earlier
						// results.
						list_BljlFormBean.clear();
						list_BljlFormBean.addAll(list);						
						mFeeDetailAdapter.notifyDataSetChanged();
						
					}else {

						no_data_tip_rl.setVisibility(View.VISIBLE);
						no_content_tip_tv.setText("空空如也，啥也没有");
						no_content_iv.setBackgroundResource(R.drawable.pic_no_content);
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
	
}
