package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

// Stand-in for the WeChat SDK's API factory and the WeChat app behind it: a pay request comes back
// to the app's <package>.wxapi.WXPayEntryActivity as cancelled (errCode -2), unless a test has
// called setNextPayPaid(true) (then errCode 0, once).
public class WXAPIFactory {

    private static final String EXTRA_COMMAND = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";
    private static final String EXTRA_EXT_DATA = "_wxapi_payresp_extdata";

    private static boolean nextPayPaid = false;

    /**
     * Ignores appId, unlike the SDK.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    // Tests only: the next pay request is answered paid instead of cancelled.
    public static synchronized void setNextPayPaid(boolean paid) {
        nextPayPaid = paid;
    }

    private static synchronized int takePayErrCode() {
        int errCode = nextPayPaid ? 0 : -2;
        nextPayPaid = false;
        return errCode;
    }

    private static class StandInApi implements IWXAPI {

        private final Context mContext;

        StandInApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true and registers nothing, unlike the SDK.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only pay requests pass; the SDK also sends other requests, such as sign-in, to
            // WeChat.
            if (!(req instanceof PayReq)) {
                return false;
            }
            String pkg = mContext.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
            intent.putExtra(EXTRA_ERR_CODE, takePayErrCode());
            intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
            intent.putExtra(EXTRA_EXT_DATA, ((PayReq) req).extData);
            // Opens the app's own activity, not WeChat.
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
            handler.onResp(resp);
            return true;
        }
    }
}
