/*
 * Receives WeChat payment results: onCreate shows the layout_pay_result screen, creates an IWXAPI
 * with the app id held by the WxPayConfigBean singleton and passes the launching intent to the
 * SDK, which then calls onResp. A pay-type response is relayed to Weixin.handler, so the owner of
 * that handler decides what each error code means, and the activity then closes.
 */
package com.galvevo.chdhd.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.activity.BaseActivity;
import com.galvevo.chdhd.common.util.WeixinUtil.Weixin;
import com.galvevo.chdhd.common.util.WeixinUtil.WxPayConfigBean;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
    private TextView tip_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pay_result);
        api = WXAPIFactory.createWXAPI(this, WxPayConfigBean.getInstance().getAPP_ID());
        api.handleIntent(getIntent(), this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		try {
			tip_tv = (TextView) findViewById(R.id.tip_tv);
			// resp.getType()这是个int值，当resp.getType()==5的时候也就是支付
			if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
				// sendEmptyMessage puts the raw errCode in Message.what, so the receiving handler
				// switches on the SDK's result code directly.
				Weixin.handler.sendEmptyMessage(resp.errCode);
			}
			// Skipped if anything above throws; the exception is printed and the activity stays
			// open.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
