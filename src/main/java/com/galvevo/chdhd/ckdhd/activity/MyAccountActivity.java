/*
 * Shows the user's deposit and rent status for two kinds of item, fee category "1" (battery) and
 * "0" (electric vehicle), and lets the user pay or ask for a deposit refund. onCreate queues two
 * background queries: one for refund status, whose reply (41) is kept in thzt and ddcthzt, and one
 * for the user record, whose reply (31) is saved locally and drawn by updateUserInfo. A pay click
 * fills the shared mBljlFormBean and queues Runnable_query_fee, and a successful reply starts a
 * Weixin payment. Because the activity is registered in Weixin.clList, onChangeLayout can later
 * mark the item paid locally and redraw. Each worker thread reports to the single handler through
 * msg.what codes.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.bean.BaseAppDto;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.FileUtil;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd.common.util.WeixinUtil.Weixin;
import com.galvevo.chdhd_App_interface.bljl.BljlFormBean;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * “我的账户”页面
 */

public class MyAccountActivity extends BaseActivity implements Weixin.changeLayoutWeixin{

	private static final String TAG = "com.galvevo.chdhd.MyAccountActivity";
	private LinearLayout back_ll;
	/**
	 * The two deposit buttons either pay or refund, depending on the stored deposit flag, and
	 * updateUserInfo relabels them to match.
	 */
	private Button tuikuan_btn,xufei_btn,jiaona_yajin_btn,xufei_car_btn,jiaona_yajin_car_btn;
	private TextView zujin_tip_tv,yajin_tip_tv,yajin_money_tv,fee_detail_tv,zujin_tip_car_tv,
			yajin_tip_car_tv,yajin_tkxq_tv;
	private LinearLayout ddc_ll;
	/**
	 * Shared payment request: onClick sets fylb (1 battery, 0 vehicle) and fylxdm (1 deposit, 2
	 * rent), Runnable_query_fee adds user_id, and handler case 1 reads fylb and fylxdm back before
	 * replacing the bean with a fresh one.
	 */
	private BljlFormBean mBljlFormBean = new BljlFormBean();
	private String ddcthzt; //电电车押金退款状态，0申请退款 1已完成退款
	/**
	 * Stays null until message 41 is handled. In the screen text, 0, 2 and 3 mean refunding, 1
	 * means refunded and 4 means refund review failed.
	 */
	private String thzt;    //电池押金退款状态
	/**
	 * Set to "dc" or "ddc" just before tuikuan_action; read by the dialog title, by
	 * Runnable_tuikuan and by handler case 11.
	 */
	private String flag_tuiyj;
	/**
	 * Fee item code of the battery deposit entry (fylb 1, fylxdm 1), filled by updateUserInfo and
	 * sent with a battery refund request.
	 */
	private String fyxqdm_tuikuan;
	/**
	 * Vehicle counterpart of fyxqdm_tuikuan, taken from the entry with fylb 0 and fylxdm 1.
	 */
	private String fyxqdm_tuikuan_ddc;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_account);
		// Registers this activity in Weixin.clList so a finished payment can call onChangeLayout;
		// onDestroy removes it.
		initParameter();
		// Views must be bound before the queries below are queued, because the handler writes to
		// them.
		initView();

		// 查询退押金申请状态
		ThreadPoolManager.getInstance().addTask(Runnable_query_tuiYj);
		// Its reply (31) saves the record and runs updateUserInfo. If the lookup fails it sends
		// -1, which the handler only uses to dismiss the dialog, so the status texts are not
		// filled from the stored record in that case.
		ThreadPoolManager.getInstance().addTask(Runnable_query_user_info);
		
	}

	private void initParameter() {
		Weixin.clList.add(this);
	}
	

	private void initView() {
		back_ll = (LinearLayout)findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		xufei_btn = (Button)findViewById(R.id.xufei_btn);//续租金
		xufei_btn.setOnClickListener(this);
		jiaona_yajin_btn = (Button)findViewById(R.id.jiaona_yajin_btn);//退押金
		jiaona_yajin_btn.setOnClickListener(this);
		tuikuan_btn = (Button)findViewById(R.id.tuikuan_btn);
		tuikuan_btn.setOnClickListener(this);
		zujin_tip_tv = (TextView)findViewById(R.id.zujin_tip_tv);
		yajin_tip_tv = (TextView)findViewById(R.id.yajin_tip_tv);
		yajin_money_tv = (TextView)findViewById(R.id.yajin_money_tv);
		fee_detail_tv = (TextView)findViewById(R.id.fee_detail_tv);
		fee_detail_tv.setOnClickListener(this);

		zujin_tip_car_tv = (TextView)findViewById(R.id.zujin_tip_car_tv);
		yajin_tip_car_tv = (TextView)findViewById(R.id.yajin_tip_car_tv);
		xufei_car_btn = (Button)findViewById(R.id.xufei_car_btn);
		jiaona_yajin_car_btn = (Button)findViewById(R.id.jiaona_yajin_car_btn);
		xufei_car_btn.setOnClickListener(this);
		jiaona_yajin_car_btn.setOnClickListener(this);
		// 根据用户信息决定是否显示电动车一栏
		ddc_ll = (LinearLayout)findViewById(R.id.ddc_ll);
		// The vehicle section is shown only when the stored flag is exactly "1"; any other value,
		// null included, hides it.
		String sfddc = CommonUtils.getUserInfo(this).getSfddc();
		if("1".equals(sfddc)){
			ddc_ll.setVisibility(View.VISIBLE);
		}else{
			ddc_ll.setVisibility(View.GONE);
		}
		yajin_tkxq_tv = (TextView)findViewById(R.id.yajin_tkxq_tv);
		yajin_tkxq_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any exception in a click branch is printed and the click is dropped.
		try{
			String dcyjFlag="";
			String ddcyjFlag="";
			switch (v.getId()) {
			case R.id.back_ll: //返回
				finish();
				break;
			case R.id.fee_detail_tv:  // 查看费用详情
				startActivity(new Intent(this,FeeDetailActivity.class));
				break;
			// Rent can be paid only after the deposit flag is "1"; this branch requests battery
			// rent (fylb 1, fylxdm 2).
			case R.id.xufei_btn:  // 续租金 电池
				dcyjFlag = CommonUtils.getUserInfo(this).getYj();
				if(!"1".equals(dcyjFlag)){
					showMessage("请先缴纳押金");
				}else{
					mBljlFormBean.setFylb("1");
					mBljlFormBean.setFylxdm("2");
					createLoadingDialog(this, "正在处理", true);
					ThreadPoolManager.getInstance().addTask(Runnable_query_fee);
				}
				break;
			case R.id.jiaona_yajin_btn: // 退款单车的押金和支付单车电池的押金
				/**
				 * 1、如果已经交了押金，点击按钮申请退款；2、没有交押金，则实名认证
				 */
				dcyjFlag = CommonUtils.getUserInfo(this).getYj();
				// The same button asks for a refund once the deposit is paid; flag_tuiyj must be
				// set first because the dialog and Runnable_tuikuan read it.
				if("1".equals(dcyjFlag)){ // 退押金
					flag_tuiyj = "dc";
					tuikuan_action();
				}else{// 交押金
					// Without a stored ID card number the user is sent to WsxxActivity to verify
					// first; otherwise the battery deposit fee is queried (fylb 1, fylxdm 1).
					if(CommonUtils.isEmpty(CommonUtils.getUserInfo(this).getIdcard())){ 
						startActivity(new Intent(this,WsxxActivity.class));
						showMessage("请先认证");
					}else{
						mBljlFormBean.setFylb("1");
						mBljlFormBean.setFylxdm("1");
						createLoadingDialog(this, "正在处理", true);
						ThreadPoolManager.getInstance().addTask(Runnable_query_fee);
					}
				}
				break;
				
			case R.id.yajin_tkxq_tv: // 退款详情
				startActivity(new Intent(this,TkjdActivity.class));
				
				break;
			case R.id.tuikuan_btn:  //提交退款请求
				tuikuan_action();
				break;
			// Vehicle rent (fylb 0, fylxdm 2), allowed only after the vehicle deposit flag is "1".
			case R.id.xufei_car_btn: // 续租金 电动车
				ddcyjFlag = CommonUtils.getUserInfo(this).getDdcyj();
				if(!"1".equals(ddcyjFlag)){
					showMessage("请先缴纳押金");
				}else{
					mBljlFormBean.setFylb("0");
					mBljlFormBean.setFylxdm("2");
					createLoadingDialog(this, "正在处理", true);
					ThreadPoolManager.getInstance().addTask(Runnable_query_fee);
				}
				break;
			case R.id.jiaona_yajin_car_btn :// 退款电动车的押金和支付电动车的押金
				
				// Mirrors the battery deposit branch, with flag "ddc" and fylb 0.
				ddcyjFlag = CommonUtils.getUserInfo(this).getDdcyj();
				if("1".equals(ddcyjFlag)){ // 退押金
					flag_tuiyj = "ddc";
					tuikuan_action();
				}else{// 交押金
					if(CommonUtils.isEmpty(CommonUtils.getUserInfo(this).getIdcard())){ 
						startActivity(new Intent(this,WsxxActivity.class));
						showMessage("请先认证");
					}else{
						mBljlFormBean.setFylb("0");
						mBljlFormBean.setFylxdm("1");
						createLoadingDialog(this, "正在处理", true);
						ThreadPoolManager.getInstance().addTask(Runnable_query_fee);
					}
				}
				break;
			default:
				break;
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the user to confirm, titling the dialog by flag_tuiyj. Confirm shows the loading dialog
	 * and queues Runnable_tuikuan; cancel only closes the dialog.
	 */
	private void tuikuan_action(){
		try{
			String title = "";
			if("dc".equals(flag_tuiyj)){   // 如果退单车电池押金
				title = "退押金后您将不能租赁电池？";
			}else if("ddc".equals(flag_tuiyj)){ // 退电动车押金
				title = "退押金后您将不能租赁电电动车？";
			}
			new AlertDialog.Builder(this).setTitle("提示").setMessage(title)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This loading dialog is dismissed by the handler whatever message
					// Runnable_tuikuan sends back.
					createLoadingDialog(MyAccountActivity.this, "正在处理", true);
					ThreadPoolManager.getInstance().addTask(Runnable_tuikuan);
				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	///查询 缴费详情
	private Runnable Runnable_query_fee = new Runnable() {

		@Override
		public void run() {
			// msg.what starts at 0, so a network exception or a non-"1" code reaches the handler
			// as 0 ("payment failed"); the finally block always sends, so the loading dialog is
			// always dismissed.
			Gson mGson = new Gson();
			Message msg = new Message();
			msg.what = 0;
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS + "queryFyxx.action";
			QuickloginFormBean mQuickloginFormBean = CommonUtils
					.getUserInfo(MyAccountActivity.this);
			// user_id is written into the shared bean, which already carries fylb and fylxdm from
			// onClick.
			mBljlFormBean.setUser_id(mQuickloginFormBean.getUser_id());					
			try {
				formBody.add("inputParameter", mGson.toJson(mBljlFormBean));
				Request request = new Request.Builder().url(url)
						.post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				
				BaseAppDto baseAppDto = mGson.fromJson(response.body()
						.string(), BaseAppDto.class);
				if ("1".equals(baseAppDto.getCode())) {
					// getData() yields a generic map, so it is written back to JSON and parsed
					// again to get a typed bean carrying fyje and fyxqdm.
					BljlFormBean b = mGson.fromJson(
							mGson.toJson(baseAppDto.getData()),
							BljlFormBean.class);
					
					msg.what = 1;
					msg.obj = b;
				}

			} catch (Exception e) {
				
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}

		}
	};
	
	///申请退款
	private Runnable Runnable_tuikuan = new Runnable() {

		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			// Starts as 10, so an exception reaches the handler as a failure with a null obj,
			// which selects the generic failure text.
			msg.what = 10;
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS + "tksq.action";
			BljlFormBean nBljlFormBean = new BljlFormBean();
			nBljlFormBean.setUser_id(CommonUtils.getUserInfo(MyAccountActivity.this).getUser_id());
			// Sends the record number and fee item code that updateUserInfo found for the chosen
			// deposit; lsh stays "" and fyxqdm stays null until a matching entry is found.
			if("dc".equals(flag_tuiyj)){
				nBljlFormBean.setFyxqdm(fyxqdm_tuikuan); // 单车电池押金
				nBljlFormBean.setBljl_lsh(lsh_bljl);
			}else if("ddc".equals(flag_tuiyj)){
				nBljlFormBean.setFyxqdm(fyxqdm_tuikuan_ddc); // 电电车押金
				nBljlFormBean.setBljl_lsh(lsh_bljl_ddc);
			}
			try {
				formBody.add("inputParameter", mGson.toJson(nBljlFormBean));
				Request request = new Request.Builder().url(url)
						.post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto baseAppDto = mGson.fromJson(response.body()
						.string(), BaseAppDto.class);
				if ("1".equals(baseAppDto.getCode())) {
					
					msg.what = 11;
					msg.obj = baseAppDto;
				}else{
					msg.what = 10;
					msg.obj = baseAppDto;
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
	
	///查询账户到期时间
	private Runnable Runnable_query_timeOut = new Runnable() {

		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS + "queryDqsj.action";
			BljlFormBean nBljlFormBean = new BljlFormBean();
			nBljlFormBean.setUser_id(CommonUtils.getUserInfo(MyAccountActivity.this).getUser_id());
			try {
				formBody.add("inputParameter", mGson.toJson(nBljlFormBean));
				Request request = new Request.Builder().url(url)
						.post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto baseAppDto = mGson.fromJson(response.body()
						.string(), BaseAppDto.class);
				if ("1".equals(baseAppDto.getCode())) {
					List<BljlFormBean> list = mGson.fromJson((String) baseAppDto.getData().get("list"), 
							new TypeToken<List<BljlFormBean>>(){}.getType());
					msg.obj = list;
					msg.what = 21;
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
	
	//消息更新
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Bound to the main thread's looper when the activity is built, so every case here may
			// touch views.
			super.handleMessage(msg);

			// Dismissed for every message, including -1 from the background queries, when no
			// dialog is showing.
			dismisProgressDialog();
			switch (msg.what) {
			
			case 0:
				showMessage("支付失败，请重试");
				break;
			case 1: // 发起支付
				// The amount and fee item code come from the server reply, while fylxdm and fylb
				// come from the request bean; the bean is then reset so the next click starts
				// blank.
				Weixin wx = new Weixin(MyAccountActivity.this,
						((BljlFormBean) msg.obj).getFyje(),mBljlFormBean.getFylxdm(),
						mBljlFormBean.getFylb(),((BljlFormBean) msg.obj).getFyxqdm());
				wx.doPay();
				mBljlFormBean = new BljlFormBean();
				break;
			case 10://退款申请失败
				String message = "";
				// The server message is preferred; a null obj (exception) or an empty message
				// falls back to the generic text.
				if(((BaseAppDto) msg.obj)!=null){
					message = ((BaseAppDto) msg.obj).getMessage();
				}
				if(!CommonUtils.isEmpty(message)){
					showMessage(message);
				}else{
					showMessage("申请退款失败，请重试");
				}
				break;
			case 11://退款申请成功
				showMessage("申请退款成功，我们将在7个工作日处理您的请求");
				// After a successful request the chosen deposit button is disabled and greyed;
				// only the battery branch also shows the refund details link.
				if("dc".equals(flag_tuiyj)){
					jiaona_yajin_btn.setEnabled(false);
					jiaona_yajin_btn.setBackgroundResource(R.drawable.shape_square_select_sys3);
					yajin_tkxq_tv.setVisibility(View.VISIBLE);
				}else if("ddc".equals(flag_tuiyj)){
					jiaona_yajin_car_btn.setEnabled(false);
					jiaona_yajin_car_btn.setBackgroundResource(R.drawable.shape_square_select_sys3);
				}
				break;
				
			case 21: ////查询账户的到期时间
				List<BljlFormBean> list = (List<BljlFormBean>)msg.obj;
				for(int i =0;i<list.size();i++){
					if("1".equals(list.get(i).getFylb())){ // 电池租金到期时间
						zujin_tip_tv.setText("到期时间: "+list.get(i).getJssj());
						break;
					}
				}
				break;
				
			case 31: // 查询用户信息的返回
				
				// Saving must come first because updateUserInfo reads the record back through
				// CommonUtils.getUserInfo.
				FileUtil.saveFile(MyAccountActivity.this, "user_info", (QuickloginFormBean)msg.obj); //保存用户信息
				updateUserInfo();
				break;
			case 41:
				try{ //查询退押金状态的返回
					// Kept in fields, not just drawn, so a later updateUserInfo pass shows the
					// refund state again instead of the deposit text.
					thzt = ((BljlFormBean)msg.obj).getThzt();
					if("0".equals(thzt) || "2".equals(thzt) || "3".equals(thzt)){// 押金：0申请退款中  1已退款
						yajin_tip_tv.setText("退款中");
						yajin_tkxq_tv.setVisibility(View.VISIBLE);
					}else if("1".equals(thzt)){
						yajin_tip_tv.setText("已退款");
						yajin_tkxq_tv.setVisibility(View.VISIBLE);
					}else if("4".equals(thzt)){
						yajin_tip_tv.setText("退款审核失败");
						yajin_tkxq_tv.setVisibility(View.VISIBLE);
					}
					
					ddcthzt = ((BljlFormBean)msg.obj).getDdcthzt();// 押金：0申请退款中  1已退款
					// For the vehicle deposit only states 0 and 1 change the label.
					if("0".equals(ddcthzt)){
						yajin_tip_car_tv.setText("退款中");
					}else if("1".equals(ddcthzt)){
						yajin_tip_car_tv.setText("已退款");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

    ///查询用户信息
    private Runnable Runnable_query_user_info = new Runnable() {
        @Override
        public void run() {
            Gson mGson = new Gson();
            Message msg = new Message();
            msg.what = -1;
            FormBody.Builder formBody = new FormBody.Builder();
            String url = ConstantValue.SERVER_ADDRESS_SYS + "qLogin.action";
            // The stored record itself is posted to qLogin.action; a code "1" reply becomes
            // message 31 with the fresh record, anything else stays -1.
            QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(MyAccountActivity.this);
            try {
                formBody.add("inputParameter", mGson.toJson(mQuickloginFormBean));
                Request request = new Request.Builder().url(url).post(formBody.build()).build();
                Response response = OkHttpUtil.execute(request);
                BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
                if ("1".equals(baseAppDto.getCode())) {
                    QuickloginFormBean q = mGson.fromJson(mGson.toJson(baseAppDto.getData()),
                            QuickloginFormBean.class);
                    msg.what = 31;
                    msg.obj = q;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                handler.sendMessage(msg);
            }
        }
    };
	
	//查询押金状态
	private Runnable Runnable_query_tuiYj = new Runnable() {
	    
	    @Override
	    public void run() {
	        Gson mGson = new Gson();
	        Message msg = new Message();
	        msg.what =-1;
	        FormBody.Builder formBody = new FormBody.Builder();
	        String url = ConstantValue.SERVER_ADDRESS_SYS + "queryYjzt.action";
	        QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(MyAccountActivity.this);
	        // A local bean shadows the field, so this query leaves the shared payment bean
	        // untouched.
	        BljlFormBean mBljlFormBean = new BljlFormBean();
	        mBljlFormBean.setUser_id(mQuickloginFormBean.getUser_id());
	        try {
	            formBody.add("inputParameter", mGson.toJson(mBljlFormBean));
	            Request request = new Request.Builder().url(url).post(formBody.build()).build();
	            Response response = OkHttpUtil.execute(request);
	            BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
	            // Only a code "1" reply produces message 41; otherwise -1 leaves thzt and ddcthzt
	            // null.
	            if ("1".equals(baseAppDto.getCode())) {
	                BljlFormBean q = mGson.fromJson(mGson.toJson(baseAppDto.getData()),
	                        BljlFormBean.class);
	                msg.what = 41;
	                msg.obj = q;
	            }
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            handler.sendMessage(msg);
	        }
	    }
	};
	    
	  
    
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
        // The back key finishes the activity, and the event is still passed to super.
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
		try {
			// Removed so payment callbacks stop reaching this instance after it is destroyed.
			Weixin.clList.remove(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void checkuserInfo() {
	    updateUserInfo();
	}
	
	/**
	 * Record numbers of the battery and vehicle deposit entries, sent by Runnable_tuikuan; empty
	 * until updateUserInfo finds a match.
	 */
	private String lsh_bljl = "";
	private String lsh_bljl_ddc = "";
	/**
	 * Redraws both sections from the locally stored record and captures the deposit identifiers
	 * that refunds need. Any exception, such as a null record, is printed, and the views stay as
	 * they were.
	 */
	private void updateUserInfo() {
	    try {
			QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(this);
			
			// 更新单车信息
			String battery_yj = mQuickloginFormBean.getYj(); // 电池押金
			String battery_zj = mQuickloginFormBean.getZj(); // 电池租金
			String time_out_dc = "";
			Gson mGson = new Gson();
			String dcyj = mQuickloginFormBean.getFyje();
		
			// The fee list is a JSON string parsed into maps; if it parses to null the loop is
			// skipped. Later matches overwrite earlier ones, so with two battery rent entries the
			// second one's jssj is shown.
			List<Map<String, String>> list = mGson.fromJson(mQuickloginFormBean.getList(),
					new TypeToken<List<Map<String,String>>>(){}.getType());
			if(list !=null){
				for(int i =0;i<list.size();i++){
					if("1".equals(list.get(i).get("fylb")) && "2".equals(list.get(i).get("fylxdm"))){ // 租金
						time_out_dc = list.get(i).get("jssj");
					}
					if("1".equals(list.get(i).get("fylb")) && "1".equals(list.get(i).get("fylxdm"))){ // 押金
						lsh_bljl = list.get(i).get("lsh");
						fyxqdm_tuikuan = list.get(i).get("fyxqdm");
					}
				}
			}
				
			// A paid deposit shows the amount (e.g. "99 元") or generic text when no amount is
			// stored, and the button switches to refund.
			if("1".equals(battery_yj)){ // 已缴纳过押金
				if(CommonUtils.isEmpty(dcyj)){
					yajin_tip_tv.setText("已缴纳押金");
				}else{
					yajin_tip_tv.setText(dcyj+" 元");
				}
				
				jiaona_yajin_btn.setText("退押金");
				
			}else{
				yajin_tip_tv.setText("未缴纳押金");
				jiaona_yajin_btn.setText("缴纳押金");
			}
			// The rent label shows the end time found above, or generic text when no rent entry
			// had jssj.
			if("1".equals(battery_zj)){ // 已缴纳过租金
				if(CommonUtils.isEmpty(time_out_dc)){
					zujin_tip_tv.setText("已缴纳租金");
				}else{
					zujin_tip_tv.setText("到期时间："+time_out_dc);
				}	
			}else{
				zujin_tip_tv.setText("未缴纳租金");
			}
			
			// If message 31 is handled after 41, the deposit text above would replace the refund
			// state, so the state saved by case 41 is applied again here.
			if("0".equals(thzt) || "2".equals(thzt) || "3".equals(thzt)){// 押金：0申请退款中  1已退款
				yajin_tip_tv.setText("退款中");
				yajin_tkxq_tv.setVisibility(View.VISIBLE);
			}else if("1".equals(thzt)){
				yajin_tip_tv.setText("已退款");
				yajin_tkxq_tv.setVisibility(View.VISIBLE);
			}else if("4".equals(thzt)){
				yajin_tip_tv.setText("退款审核失败");
				yajin_tkxq_tv.setVisibility(View.VISIBLE);
			}
				
			
			// 更新电电车信息

			String ddc_yj = mQuickloginFormBean.getDdcyj();		// 动车押金
			String ddc_zj = mQuickloginFormBean.getDdczj();		// 动车租金
			String time_out_ddc = "";
			
			String ddcyj = mQuickloginFormBean.getDdcFyje();
			
			// The same list is parsed again and scanned for fylb 0 entries to fill the vehicle
			// section.
			List<Map<String, String>> list_ddc = mGson.fromJson(mQuickloginFormBean.getList(),
					new TypeToken<List<Map<String,String>>>(){}.getType());
			if(list_ddc !=null){
				for(int i =0;i<list_ddc.size();i++){
					if("0".equals(list_ddc.get(i).get("fylb")) && "2".equals(list_ddc.get(i).get("fylxdm"))){ // 租金
						time_out_ddc = list_ddc.get(i).get("jssj");
					}
					if("0".equals(list_ddc.get(i).get("fylb")) && "1".equals(list_ddc.get(i).get("fylxdm"))){ // 押金
						lsh_bljl_ddc = list_ddc.get(i).get("lsh");
						fyxqdm_tuikuan_ddc = list_ddc.get(i).get("fyxqdm");
						
					}
				}
			}			
				
			// Same deposit and rent logic as the battery section, using the vehicle flags and
			// amount.
			if("1".equals(ddc_yj)){ // 已缴纳过押金
				if(CommonUtils.isEmpty(ddcyj)){
					yajin_tip_car_tv.setText("已缴纳押金");
				}else{
					yajin_tip_car_tv.setText(ddcyj+" 元");
				}
				
				jiaona_yajin_car_btn.setText("退押金");
				
			}else{
				yajin_tip_car_tv.setText("未缴纳押金");
				jiaona_yajin_car_btn.setText("缴纳押金");
			}
			if("1".equals(ddc_zj)){ // 已缴纳过租金
				if(CommonUtils.isEmpty(time_out_ddc)){
					zujin_tip_car_tv.setText("已缴纳租金");
				}else{
					zujin_tip_car_tv.setText("到期时间："+time_out_ddc);
				}	
			}else{
				zujin_tip_car_tv.setText("未缴纳租金");
			}
			
			// Reapplies the vehicle refund state saved by case 41, for the same ordering reason as
			// the battery section.
			if("0".equals(ddcthzt)){ //电电车退款状态，0申请退款 1已完成退款
				yajin_tip_car_tv.setText("退款中");
			}else if("1".equals(ddcthzt)){
				yajin_tip_car_tv.setText("已退款");
			}
				
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	}
	
    @Override
    // 更新缴款信息 
    public void onChangeLayout(String fylxdm,String fylb,String fyxqdm) {
        
        try{ 	    	
        	// Marks the paid item in the stored record. For example, fylb "0" with fylxdm "1" sets
        	// ddcyj, and fylb "1" with fylxdm "2" sets zj. Any other fylb changes nothing but
        	// still saves and redraws, and a null fylb throws inside the switch, which is caught.
        	QuickloginFormBean q = CommonUtils.getUserInfo(this);
            switch(fylb){
            case "0":
                if("1".equals(fylxdm)){                        	
                    q.setDdcyj("1");
                }else{
                    q.setDdczj("1");
                }
            	break;
            case "1":
                if("1".equals(fylxdm)){
                    q.setYj("1");
                }else{
                    q.setZj("1");
                }
            	break;
            }
            // Saved before the redraw because updateUserInfo reads the record from storage.
            FileUtil.saveFile(this, "user_info", q);
            updateUserInfo();
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
