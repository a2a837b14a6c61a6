/*
 * Flat, serializable carrier of user login and profile fields plus assorted codes, amounts and
 * time values. Each field is a String with a plain getter and setter, so money amounts, dates and
 * codes arrive unparsed and unchecked, and any field a caller never sets stays null. A few fields
 * (user_realname, fylb, fyje) are declared between the methods rather than at the top. Java allows
 * this, and they behave like the others.
 */
package com.galvevo.chdhd_App_interface.quicklogin;

import java.io.Serializable;

/**
 * 快速登录验证信息
 *
 */
public class QuickloginFormBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private String user_id;

	private String user_name;

	/**
	 * The password is held as a plain String field. Because it is not transient, it is written out
	 * whenever an instance is serialized.
	 */
	private String user_password;

	private String user_type;

	private String user_phone;

	private String url;

	/**
	 * Stored as text, so its format is whatever the code that sets it writes.
	 */
	private String create_time;
	
	//用户类型名称
	private String yhname;
	
	//性别
	private String yhsex;
	
	//电话
	private String yhdh;
	
	//家庭地址
	private String yhjtzz;
	
	//出生年月
	private String yhcsrq;
	
	private String m_user_id;
	
	private String area_id;
	
	private String yzm;
	
	private String lsh;
	
	private String ztm;
	
	//费用类型代码
	private String fylxdm;

	private String fyxqdm;
	
	/**
	 * list and list1 are single Strings rather than collections, so any multi-item content has to
	 * be packed into one text value.
	 */
	private String list;
	
	private String list1;
	
	 private String csdm;
	 //公告标题
	 private String csmc;
	 
	 //订单号
	 private String ddcdm;
	 //商家名称
	 private String yhmc;
	    //账户
	 private String yj;
	 //金额
	 private String zj;
	 //只存时间
	 private String jssj;
	 
	 private String sjlx;
	 
	 private String dcdm;
	 
	 //是否为默认的0不是默认的1是默认的
	 private String sfmr;
	 //口令消费金额
	 private String ddcyj;
	 //口令储值金额
	 private String ddczj;
	 //口令黑名单
	 private String ddcFyje;
	 private String yhkh;
	 //用户是否使用口令的状态字段
	 private String sfddc;
	 
	 private String ddc_lock_type;
	 
	 private String ckrxm;
	 
	 /**
	  * Like the password, the ID card number is a non-transient String, so it is included in
	  * serialized output.
	  */
	 private String idcard;
	 
	 public String getCkrxm() {
		return ckrxm;
	}
	public void setCkrxm(String ckrxm) {
		this.ckrxm = ckrxm;
	}
	public String getDdcFyje() {
		return ddcFyje;
	}
	public void setDdcFyje(String ddcFyje) {
		this.ddcFyje = ddcFyje;
	}
	public String getSfddc() {
		return sfddc;
	}
	public void setSfddc(String sfddc) {
		this.sfddc = sfddc;
	}
	public String getDdc_lock_type() {
		return ddc_lock_type;
	}
	public void setDdc_lock_type(String ddc_lock_type) {
		this.ddc_lock_type = ddc_lock_type;
	}
	public String getDcdm() {
		return dcdm;
	}
	public void setDcdm(String dcdm) {
		this.dcdm = dcdm;
	}
	/**
	 * The matching setter for lsh sits further down, after getSerialversionuid. Both read and
	 * write the same field.
	 */
	public String getLsh() {
		return lsh;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_password() {
		return user_password;
	}
	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}
	public String getUser_type() {
		return user_type;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
	public String getUser_phone() {
		return user_phone;
	}
	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getYhname() {
		return yhname;
	}
	public void setYhname(String yhname) {
		this.yhname = yhname;
	}
	public String getYhsex() {
		return yhsex;
	}
	public void setYhsex(String yhsex) {
		this.yhsex = yhsex;
	}
	public String getYhdh() {
		return yhdh;
	}
	public void setYhdh(String yhdh) {
		this.yhdh = yhdh;
	}
	public String getYhjtzz() {
		return yhjtzz;
	}
	public void setYhjtzz(String yhjtzz) {
		this.yhjtzz = yhjtzz;
	}
	public String getYhcsrq() {
		return yhcsrq;
	}
	public void setYhcsrq(String yhcsrq) {
		this.yhcsrq = yhcsrq;
	}
	public String getM_user_id() {
		return m_user_id;
	}
	public void setM_user_id(String m_user_id) {
		this.m_user_id = m_user_id;
	}
	
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	/**
	 * Static accessor that always returns the fixed serialization version 1L. Changing that
	 * constant makes data serialized under the old value fail to deserialize.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public void setLsh(String lsh) {
		this.lsh = lsh;
	}
	
	public String getCsdm() {
		return csdm;
	}
	public void setCsdm(String csdm) {
		this.csdm = csdm;
	}
	public String getCsmc() {
		return csmc;
	}
	public void setCsmc(String csmc) {
		this.csmc = csmc;
	}
	public String getArea_id() {
		return area_id;
	}
	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}
	public String getYzm() {
		return yzm;
	}
	public void setYzm(String yzm) {
		this.yzm = yzm;
	}
	public String getZtm() {
		return ztm;
	}
	public void setZtm(String ztm) {
		this.ztm = ztm;
	}
	
	public String getFyxqdm() {
		return fyxqdm;
	}
	public void setFyxqdm(String fyxqdm) {
		this.fyxqdm = fyxqdm;
	}
	public String getFylxdm() {
		return fylxdm;
	}
	public void setFylxdm(String fylxdm) {
		this.fylxdm = fylxdm;
	}
	public String getList() {
		return list;
	}
	public void setList(String list) {
		this.list = list;
	}
	
    public String getUser_realname() {
		return user_realname;
	}
	public void setUser_realname(String user_realname) {
		this.user_realname = user_realname;
	}
	/**
	 * Declared after its accessors. Java resolves fields regardless of their position in the class
	 * body, so this still backs getUser_realname and setUser_realname.
	 */
	private String user_realname;
	public String getDdcyj() {
		return ddcyj;
	}
	public void setDdcyj(String ddcyj) {
		this.ddcyj = ddcyj;
	}
	public String getDdczj() {
		return ddczj;
	}
	public void setDdczj(String ddczj) {
		this.ddczj = ddczj;
	}
	public String getYj() {
		return yj;
	}
	public void setYj(String yj) {
		this.yj = yj;
	}
	/**
	 * Amounts such as zj, ddcyj and ddczj come back as raw text. Callers must parse them, and get
	 * null when they were never set.
	 */
	public String getZj() {
		return zj;
	}
	public void setZj(String zj) {
		this.zj = zj;
	}
	public String getJssj() {
		return jssj;
	}
	public void setJssj(String jssj) {
		this.jssj = jssj;
	}
	public String getFylb() {
		return fylb;
	}
	public void setFylb(String fylb) {
		this.fylb = fylb;
	}
	public String getFyje() {
		return fyje;
	}
	public void setFyje(String fyje) {
		this.fyje = fyje;
	}
	/**
	 * Backs the getFylb and setFylb accessors above, and fyje below it backs getFyje and setFyje.
	 * Both start as null.
	 */
	private String fylb;
    private String fyje;
	public String getList1() {
		return list1;
	}
	public void setList1(String list1) {
		this.list1 = list1;
	}
	public String getDdcdm() {
		return ddcdm;
	}
	public void setDdcdm(String ddcdm) {
		this.ddcdm = ddcdm;
	}
	public String getSjlx() {
		return sjlx;
	}
	public void setSjlx(String sjlx) {
		this.sjlx = sjlx;
	}
	/**
	 * Returns the default marker as text. The field comment names "0" and "1", but nothing here
	 * limits the value to those two.
	 */
	public String getSfmr() {
		return sfmr;
	}
	public void setSfmr(String sfmr) {
		this.sfmr = sfmr;
	}
	public String getYhmc() {
		return yhmc;
	}
	public void setYhmc(String yhmc) {
		this.yhmc = yhmc;
	}
	public String getYhkh() {
		return yhkh;
	}
	public void setYhkh(String yhkh) {
		this.yhkh = yhkh;
	}

}
