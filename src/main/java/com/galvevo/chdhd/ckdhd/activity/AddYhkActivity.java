/*
 * Shows a form for adding a bank card or editing an existing one, then submits it to the server in
 * the background. Edit mode is chosen when the launching intent carries a QuickloginFormBean with
 * a non-empty lsh; that bean pre-fills the three fields and supplies the lsh for the update
 * request. Saving checks that all three fields are filled, then queues the Runnable on the thread
 * pool. The Runnable posts its JSON form and hands the outcome to the handler as message 40 or 41.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.bean.BaseAppDto;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class AddYhkActivity extends BaseActivity {

	private static final String TAG = "com.galvevo.chdhd.AddYhkActivity";
	private LinearLayout back_ll;
	private TextView title_tv;
	/**
	 * Bean passed in by the caller; null or lacking an lsh means a new card is being added.
	 */
	private QuickloginFormBean mQuickloginFormBean;
	private EditText ckrxm_et;
	private EditText yhkh_et;
	private EditText khh_et;
	private Button save_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_addyhk);
		initParameter();
		initView();
	}

	private void initParameter() {
		mQuickloginFormBean=(QuickloginFormBean)getIntent().getSerializableExtra("mQuickloginFormBean");
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		ckrxm_et=(EditText)findViewById(R.id.ckrxm_et);
		yhkh_et=(EditText)findViewById(R.id.yhkh_et);
		khh_et=(EditText)findViewById(R.id.khh_et);
		title_tv = (TextView) findViewById(R.id.title_tv);
		//如果 mQuickloginFormBean 不为空 说明是更新
		if(mQuickloginFormBean!=null&&!CommonUtils.isEmpty(mQuickloginFormBean.getLsh())){
			title_tv.setText("更改银行卡");
			ckrxm_et.setText(mQuickloginFormBean.getCkrxm());
			yhkh_et.setText(mQuickloginFormBean.getYhkh());
			khh_et.setText(mQuickloginFormBean.getYhmc());
		}
		save_btn=(Button)findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		try{
			switch(v.getId()){
				case R.id.back_ll:
					AddYhkActivity.this.finish();
					break;
				case R.id.save_btn:
					// Each check returns early at the first empty field, so only one message is
					// shown and nothing is sent.
					if(CommonUtils.isEmpty(ckrxm_et.getText()+"")){
						showMessage("持卡人姓名不能为空");
						return;
					}
					if(CommonUtils.isEmpty(yhkh_et.getText()+"")){
						showMessage("银行卡号不能为空");
						return;
					}
					if(CommonUtils.isEmpty(khh_et.getText()+"")){
						showMessage("开户行不能为空");
						return;
					}
					ThreadPoolManager.getInstance().addTask(Runnable_add_yhk);
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message closes the progress dialog before the outcome message is shown.
			dismisProgressDialog();
			switch (msg.what) {

				case 40:
					showMessage("保存失败");
					break;
				case 41:
					showMessage("保存成功");
					break;
			}
		};
	};


	/**添加或更新银行卡
	 */
	private Runnable Runnable_add_yhk = new Runnable() {

		public void run() {
			Gson mGson = new Gson();

			Message msg = new Message();
			// Defaults to failure, so an exception, a null response body or a code other than "1"
			// all end as 40.
			msg.what = 40;
			Request request;
			FormBody.Builder formBody=new FormBody.Builder();
			String url=null;
			// The request is built from the stored user info rather than the passed bean, which
			// only contributes its lsh in edit mode.
			QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(AddYhkActivity.this);
			// The update URL is chosen in edit mode only, as in initView.
			if(AddYhkActivity.this.mQuickloginFormBean!=null&&!CommonUtils.isEmpty(AddYhkActivity.this.mQuickloginFormBean.getLsh())){
				url=ConstantValue.SERVER_ADDRESS_SYS + "updateyhk.action";
				mQuickloginFormBean.setLsh(AddYhkActivity.this.mQuickloginFormBean.getLsh());
			}else{
				url=ConstantValue.SERVER_ADDRESS_SYS+"insertyhk.action";
			}
			mQuickloginFormBean.setCkrxm(ckrxm_et.getText()+"");
			mQuickloginFormBean.setYhkh(yhkh_et.getText()+"");
			mQuickloginFormBean.setYhmc(khh_et.getText()+"");
			mQuickloginFormBean.setSfmr("1");//设置为默认
			try{
				formBody.add("inputParameter",mGson.toJson(mQuickloginFormBean));
				request=new Request.Builder().url(url).post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto mBaseAppDto=mGson.fromJson(response.body().string(),BaseAppDto.class);
				if("1".equals(mBaseAppDto.getCode())){
					msg.what=41;
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Sent in finally so the handler always gets a result, even after an exception.
				handler.sendMessage(msg);
			}
		}
	};

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes explicitly, then still passes the key to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				AddYhkActivity.this.finish();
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
}
