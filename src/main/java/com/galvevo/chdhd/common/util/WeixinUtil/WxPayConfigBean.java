/*
 * Holds the settings and order details of one payment request as string fields with plain getters
 * and setters, shared through a single lazily created instance from getInstance. The six
 * credential and prepay fields start as empty strings, while the order and fee fields start as
 * null until set. clear resets all of them, and the static wxPayType, to empty strings so the
 * shared instance can be filled for the next payment.
 */
package com.galvevo.chdhd.common.util.WeixinUtil;

public class WxPayConfigBean {


	private String  APP_ID="";// 应用ID
	private String  MCH_ID="";// 商户号
	private String  API_KEY="";// API密钥
	private String  PREPAY_ID="";//预支付交易会话标识
	private String  NONCESTR="";//随机字符串
	private String  XML="";// 生成的xml
	/**
	 * Static, so it belongs to the class rather than to the instance from getInstance; clear
	 * empties it too.
	 */
	public static String   wxPayType;          //支付类型---电子卡  or 机构

	private String  order_id_wx;//订单ID
	private String  notify_url;//回调地址
	private String  body;//订单内容
	private String  spbill_create_ip;//终端ip
	private String  fee;//总金额
	private String fylb;//费用类别
	private String fylxdm;//费用类型代码
	private String fyxqdm;//费用学期代码


	/**
	 * Created on the first getInstance call and never replaced, so every caller reads and writes
	 * the same field values.
	 */
	private static WxPayConfigBean instance = null;

	 public String getNotify_url() {
		return notify_url;
	}
	public String getFylb() {
		return fylb;
	}

	public void setFylb(String fylb) {
		this.fylb = fylb;
	}

	public String getFylxdm() {
		return fylxdm;
	}

	public void setFylxdm(String fylxdm) {
		this.fylxdm = fylxdm;
	}

	public String getFyxqdm() {
		return fyxqdm;
	}

	public void setFyxqdm(String fyxqdm) {
		this.fyxqdm = fyxqdm;
	}
	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getSpbill_create_ip() {
		return spbill_create_ip;
	}
	public void setSpbill_create_ip(String spbill_create_ip) {
		this.spbill_create_ip = spbill_create_ip;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public String getOrder_id_wx() {
		return order_id_wx;
	}
	public void setOrder_id_wx(String order_id_wx) {
		this.order_id_wx = order_id_wx;
	}

    public String getAPP_ID() {
		return APP_ID;
	}
	public void setAPP_ID(String aPP_ID) {
		APP_ID = aPP_ID;
	}
	public String getMCH_ID() {
		return MCH_ID;
	}
	public void setMCH_ID(String mCH_ID) {
		MCH_ID = mCH_ID;
	}
	public String getAPI_KEY() {
		return API_KEY;
	}
	public void setAPI_KEY(String aPI_KEY) {
		API_KEY = aPI_KEY;
	}
	public String getPREPAY_ID() {
		return PREPAY_ID;
	}
	public void setPREPAY_ID(String pREPAY_ID) {
		PREPAY_ID = pREPAY_ID;
	}
	public String getNONCESTR() {
		return NONCESTR;
	}
	public void setNONCESTR(String nONCESTR) {
		NONCESTR = nONCESTR;
	}
	public String getXML() {
		return XML;
	}
	public void setXML(String xML) {
		XML = xML;
	}

    /**
     * synchronized makes the null check and the creation one step, so concurrent first calls still
     * receive one instance.
     */
    public synchronized static WxPayConfigBean getInstance() {
        try {
            if (instance == null) {
                instance = new WxPayConfigBean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Values set for one order stay in the shared instance until this runs; afterwards, getters
     * that would have returned null return empty strings.
     */
    public void clear() {
        try {
            this.APP_ID = "";
            this.MCH_ID = "";
            this.API_KEY = "";
            this.PREPAY_ID = "";
            this.NONCESTR = "";
            this.XML = "";
            wxPayType = "";

            this.order_id_wx="";//订单ID
            this.notify_url="";//回调地址
            this.body="";//订单内容
            this.spbill_create_ip="";//终端ip
            this.fee="";//总金额
            this.fylb="";//费用类别
            this.fylxdm="";//费用类型代码
            this.fyxqdm="";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
