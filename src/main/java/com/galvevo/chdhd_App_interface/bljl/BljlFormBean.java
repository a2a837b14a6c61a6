/*
 * Holds one record as plain text fields: every property is a String with a getter and setter, so
 * amounts, times and status codes arrive unparsed and callers convert them. No setter checks its
 * input, and every field stays null until set. It is Serializable, so instances can be passed
 * whole between components or stored.
 */
package com.galvevo.chdhd_App_interface.bljl;

import java.io.Serializable;

public class BljlFormBean implements Serializable {
	
	/**
	 * Kept at 1 so that serialized copies stay readable when fields change; Java serialization
	 * matches fields by name, skips unknown ones and leaves missing ones null.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Amounts here and in thje and fyje are text; summing them needs parsing first, and
	 * Double.parseDouble throws on null or empty text.
	 */
	private String thzjje;// 退货总价钱
	private String thzt;// 退货状态
	private String fylb;// 费用类别
	private String thje;// 退货的
	private String bljl_lsh;// 办理记录流水号
	private String ddcthzt;// 订单的退货状态
	private String fxqmc ;//副校区名称
	private String lsh;// 预约流水号
	private String fyxqdm;// 校区代码
	private String user_id;// 用户ID
	private String blsj;// 创建时间
	private String yxbj;// 标识是否删除
	private String jssj;// 领取时间
	private String fylxdm;// 费用类型代码
	private String orderid;// 订单编号
	private String fyje;// 费用金额
	private String jfsj;// 缴费时间
	/**
	 * The codes are text, so compare with "1".equals(getJffs()) rather than as a number; a null
	 * field then simply gives false.
	 */
	private String jffs;// 缴费方式代码(0:无法线上支付，1：线上支付)
	private String zjcr;// 最近操作时间
	private String wjlsh;// 文件流水号
	/**
	 * A single String, not a collection, so any nested rows must be parsed by the caller.
	 */
	private String list;

	private String yxsj;
	private String thsj;// 退回时间
	private String hxflag;// 核销标识
	

	public String getKfdh() {
		return kfdh;
	}

	public void setKfdh(String kfdh) {
		this.kfdh = kfdh;
	}

	/**
	 * Declared after its accessors; Java field order changes neither access nor default
	 * serialization, which goes by field name.
	 */
	private String kfdh;// 快递号码

	public String getDdcthzt() {
		return ddcthzt;
	}

	public void setDdcthzt(String ddcthzt) {
		this.ddcthzt = ddcthzt;
	}

	public String getFxqmc() {
		return fxqmc;
	}

	public void setFxqmc(String fxqmc) {
		this.fxqmc = fxqmc;
	}

	public String getLsh() {
		return lsh;
	}

	public void setLsh(String lsh) {
		this.lsh = lsh;
	}

	public String getFyxqdm() {
		return fyxqdm;
	}

	public void setFyxqdm(String fyxqdm) {
		this.fyxqdm = fyxqdm;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getBlsj() {
		return blsj;
	}

	public void setBlsj(String blsj) {
		this.blsj = blsj;
	}

	public String getYxbj() {
		return yxbj;
	}

	public void setYxbj(String yxbj) {
		this.yxbj = yxbj;
	}

	public String getJssj() {
		return jssj;
	}

	public void setJssj(String jssj) {
		this.jssj = jssj;
	}

	public String getFylxdm() {
		return fylxdm;
	}

	public void setFylxdm(String fylxdm) {
		this.fylxdm = fylxdm;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getFyje() {
		return fyje;
	}

	public void setFyje(String fyje) {
		this.fyje = fyje;
	}

	public String getJfsj() {
		return jfsj;
	}

	public void setJfsj(String jfsj) {
		this.jfsj = jfsj;
	}

	public String getJffs() {
		return jffs;
	}

	public void setJffs(String jffs) {
		this.jffs = jffs;
	}

	public String getZjcr() {
		return zjcr;
	}

	public void setZjcr(String zjcr) {
		this.zjcr = zjcr;
	}

	public String getWjlsh() {
		return wjlsh;
	}

	public void setWjlsh(String wjlsh) {
		this.wjlsh = wjlsh;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	/**
	 * Static, so it is not an instance property; it only returns the constant 1L.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getYxsj() {
		return yxsj;
	}

	public void setYxsj(String yxsj) {
		this.yxsj = yxsj;
	}

	public String getThsj() {
		return thsj;
	}

	public void setThsj(String thsj) {
		this.thsj = thsj;
	}

	public String getBljl_lsh() {
		return bljl_lsh;
	}

	public void setBljl_lsh(String bljl_lsh) {
		this.bljl_lsh = bljl_lsh;
	}

	public String getThje() {
		return thje;
	}

	public void setThje(String thje) {
		this.thje = thje;
	}

	public String getFylb() {
		return fylb;
	}

	public void setFylb(String fylb) {
		this.fylb = fylb;
	}

	public String getThzt() {
		return thzt;
	}

	public void setThzt(String thzt) {
		this.thzt = thzt;
	}

	public String getThzjje() {
		return thzjje;
	}

	public void setThzjje(String thzjje) {
		this.thzjje = thzjje;
	}

	public String getHxflag() {
		return hxflag;
	}

	public void setHxflag(String hxflag) {
		this.hxflag = hxflag;
	}
	
	
	
}
