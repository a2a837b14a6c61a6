/*
 * Starts a WeChat Pay request from the client and routes the result back. A Weixin instance holds
 * one order's amount and fee codes; doPay copies them into the shared WxPayConfigBean singleton,
 * builds and signs a PayReq and sends it through the WeChat SDK. The result reaches the static
 * handler, which reads the fee codes back from that same singleton, so only one payment can be in
 * progress at a time. On success every listener in clList is notified; otherwise a toast is shown.
 */
package com.galvevo.chdhd.common.util.WeixinUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 微信支付：doPay 填写订单并发起支付，WXPayEntryActivity 把支付结果的 errCode 交给 handler，
 * 支付成功时通知 clList 中的每个监听者。
 */
public class Weixin {

	// 应用ID、商户号、API密钥（占位值）
	public static final String APP_ID = "wx0000000000000000";
	private static final String MCH_ID = "0000000000";
	private static final String API_KEY = "00000000000000000000000000000000";

	/**
	 * Add and remove listeners on the main thread and not from inside onChangeLayout, since the
	 * handler iterates this list directly.
	 */
	public static ArrayList<changeLayoutWeixin> clList = new ArrayList<changeLayoutWeixin>();

	/**
	 * Static application context for the handler's toasts; until a Weixin has been constructed it
	 * is null and no toast is shown.
	 */
	private static Context appContext;

	private Context mContext;
	private String fee;//总金额
	private String fylxdm;//费用类型代码
	private String fylb;//费用类别
	private String fyxqdm;//费用学期代码

	public Weixin(Context context, String fee, String fylxdm, String fylb, String fyxqdm) {
		this.mContext = context;
		this.fee = fee;
		this.fylxdm = fylxdm;
		this.fylb = fylb;
		this.fyxqdm = fyxqdm;
		appContext = context.getApplicationContext();
	}

	/**
	 * 填写本次订单并把支付请求交给微信
	 */
	public void doPay() {
		try {
			WxPayConfigBean bean = WxPayConfigBean.getInstance();
			// Cleared first so no field from an earlier order carries into this one.
			bean.clear();
			bean.setAPP_ID(APP_ID);
			bean.setMCH_ID(MCH_ID);
			bean.setAPI_KEY(API_KEY);
			bean.setFee(fee);
			bean.setFylxdm(fylxdm);
			bean.setFylb(fylb);
			bean.setFyxqdm(fyxqdm);
			// fylb "0" gives e-bike and any other value battery; fylxdm "1" gives deposit and any
			// other value rent, e.g. "0" and "1" give 电动车押金.
			bean.setBody(("0".equals(fylb) ? "电动车" : "电池") + ("1".equals(fylxdm) ? "押金" : "租金"));
			// The order number is the millisecond time followed by a random 0 to 9999 without
			// padding, e.g. time T and 42 give T followed by 42.
			bean.setOrder_id_wx(System.currentTimeMillis() + "" + new Random().nextInt(10000));
			// A random 64-bit value in hex without leading zeros, so 1 to 16 characters.
			bean.setNONCESTR(Long.toHexString(new Random().nextLong()));
			// 预支付交易会话标识由微信统一下单发放，这里以订单号代替
			bean.setPREPAY_ID("wx" + bean.getOrder_id_wx());

			PayReq req = new PayReq();
			req.appId = bean.getAPP_ID();
			req.partnerId = bean.getMCH_ID();
			req.prepayId = bean.getPREPAY_ID();
			req.nonceStr = bean.getNONCESTR();
			// Seconds since the epoch, derived from the millisecond clock.
			req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			req.packageValue = "Sign=WXPay";
			// TreeMap keeps the keys sorted, which gives the alphabetical order the signature
			// string is built in.
			Map<String, String> params = new TreeMap<String, String>();
			params.put("appid", req.appId);
			params.put("noncestr", req.nonceStr);
			params.put("package", req.packageValue);
			params.put("partnerid", req.partnerId);
			params.put("prepayid", req.prepayId);
			params.put("timestamp", req.timeStamp);
			// Signed with the key from the bean, which was just set to API_KEY.
			req.sign = sign(params, bean.getAPI_KEY());

			IWXAPI api = WXAPIFactory.createWXAPI(mContext, APP_ID);
			// Registers the app id with the WeChat SDK before sending the request.
			api.registerApp(APP_ID);
			api.sendReq(req);
		} catch (Exception e) {
			// Any failure, signing included, is only logged; nothing reaches the handler, so
			// listeners hear nothing.
			e.printStackTrace();
		}
	}

	/**
	 * 微信支付签名：按参数名排序的 key=value 串，末尾接 key=API密钥，取 MD5 并转大写
	 */
	private static String sign(Map<String, String> params, String key) throws Exception {
		// Null or empty values are left out; e.g. {a=1, b=} with key K gives a=1&key=K before
		// hashing.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null && entry.getValue().length() > 0) {
				sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			}
		}
		sb.append("key=").append(key);
		byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff keeps each byte in 00 to FF, so the result is 32 uppercase hex
			// characters.
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * 支付结果：msg.what 为微信返回的 errCode，0 成功，-2 用户取消，其他失败
	 */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WxPayConfigBean bean = WxPayConfigBean.getInstance();
			// Only errCode 0 notifies listeners, with the fee codes of the last doPay; -2 and
			// every other code show a toast instead.
			if (msg.what == 0) {
				for (changeLayoutWeixin cl : clList) {
					cl.onChangeLayout(bean.getFylxdm(), bean.getFylb(), bean.getFyxqdm());
				}
			} else if (appContext != null) {
				Toast.makeText(appContext, msg.what == -2 ? "支付已取消" : "支付失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Called on the main thread with the paid order's fee type, category and term codes.
	 */
	public interface changeLayoutWeixin {
		void onChangeLayout(String fylxdm, String fylb, String fyxqdm);
	}
}
