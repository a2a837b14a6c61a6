package com.galvevo.chdhd.wxapi;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives callbacks from the WeChat SDK. No case in onResp acts on the error code, so every
 * response simply closes this activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onResp(BaseResp resp) {
		
		switch (resp.errCode) {
		}
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		// Shows the request's openId in a toast before the type switch, which has no cases.
		Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();
		switch (req.getType()) {
		 
		}
		
	}

}
