/*
 * Carries one record as text: each of its properties is a String reached through a plain getter
 * and setter, with no checks, conversion or derived values. Flags, times, amounts and hardware
 * readings all stay as the text they were set with, so any comparison or arithmetic is left to
 * callers. Fields start null, and the class is Serializable so a whole record can be passed or
 * stored in one piece.
 */
package com.galvevo.chdhd_App_interface.hdlc;

import java.io.Serializable;

public class HdlcFormBean implements Serializable {
	
	/**
	 * Fixed at 1, so serialized records stay readable after fields are added or removed; unmatched
	 * fields are skipped and missing ones read as null.
	 */
	private static final long serialVersionUID = 1L;

	private String lsh;// 流水号
	private String fyxqdm;//校区代码
	private String user_id;//用户ID
	private String bdsj;//绑定时间
	private String yxbj;//有效标记
	private String ghsj;//挂号时间
	private String fylxdm;//费用类型代码
	private String orderid;//订单编码
	private String fyje;//费用金额
	private String jfsj;//缴费时间
	/**
	 * Code fields like this one are compared as text: "1".equals(getBdbs()) is true only for
	 * exactly "1", so " 1" or a null field gives false.
	 */
	private String bdbs;//绑卡标识（0：线下  1：线上）
	private String jqsj;//借期时间
	private String dcdm;//读者代码
	private String yxsj;//有效时间
	/**
	 * Only a String, so any list it carries is encoded text that callers parse.
	 */
	private String list;
	private String csdm;//城市代码
	private String jgdm;//机构代码
	private String zddm;//站点代码
	private String dqsj;//到期时间
	private String dqzt;//到期状态（0：过期  1：在有效期）
	private String ccrq;//硬件厂家
	/**
	 * These readings are text; Double.parseDouble throws on null or non-numeric content, so
	 * callers guard before arithmetic.
	 */
	private String dcrl;//电池容量
	private String dcdy;//电池电压
	private String scbj;//分辨硬件(1：老3014 2:新3014)
	private String zlbj;//区分资料类型(7:有效期内  8 :有效期外第一批  9：有效期外第二批)
	private String hdcbj;//是否存在hdc(需要再此在进行绑定)
	private String zdmc;//站点名称
	/**
	 * Holds the words as text: Boolean.parseBoolean gives true only for "true" in any letter case
	 * and false for null or anything else.
	 */
	private String kyzt;//可用状态(true：可用  false：不可用)
	private String hdcs;//login 调整下载硬件
	private String qjgdm;//前机柜代码
	private String fjgdm;//后机柜代码
	private String qjgmc;//前机柜名称
	private String fjgmc;//后机柜名称
	private String ddcdm;//地点唯一码
	/**
	 * Codes of different widths are kept as given, so "00" and "0" are different values here;
	 * compare the exact text.
	 */
	private String scbs;//判断是否是使用默认密码（ff）且槽是否存在电池（00：否   1：是）
	private String ddczt;//当前状态(0是去还  1是去借)
	private String bjw;//报警位
	
	
	
	
	
	/**
	 * Accessors follow no field order; each pair only reads or writes its one field.
	 */
	public String getFjgmc() {
		return fjgmc;
	}
	public void setFjgmc(String fjgmc) {
		this.fjgmc = fjgmc;
	}
	public String getBjw() {
		return bjw;
	}
	public void setBjw(String bjw) {
		this.bjw = bjw;
	}
	public String getDdczt() {
		return ddczt;
	}
	public void setDdczt(String ddczt) {
		this.ddczt = ddczt;
	}
	public String getScbs() {
		return scbs;
	}
	public void setScbs(String scbs) {
		this.scbs = scbs;
	}
	public String getDdcdm() {
		return ddcdm;
	}
	public void setDdcdm(String ddcdm) {
		this.ddcdm = ddcdm;
	}
	public String getFjgdm() {
		return fjgdm;
	}
	public void setFjgdm(String fjgdm) {
		this.fjgdm = fjgdm;
	}
	public String getQjgmc() {
		return qjgmc;
	}
	public void setQjgmc(String qjgmc) {
		this.qjgmc = qjgmc;
	}
	public String getQjgdm() {
		return qjgdm;
	}
	public void setQjgdm(String qjgdm) {
		this.qjgdm = qjgdm;
	}
	public String getHdcs() {
		return hdcs;
	}
	public void setHdcs(String hdcs) {
		this.hdcs = hdcs;
	}
	public String getKyzt() {
		return kyzt;
	}
	public void setKyzt(String kyzt) {
		this.kyzt = kyzt;
	}
	public String getZdmc() {
		return zdmc;
	}
	public void setZdmc(String zdmc) {
		this.zdmc = zdmc;
	}
	public String getHdcbj() {
		return hdcbj;
	}
	public void setHdcbj(String hdcbj) {
		this.hdcbj = hdcbj;
	}
	public String getZlbj() {
		return zlbj;
	}
	public void setZlbj(String zlbj) {
		this.zlbj = zlbj;
	}
	public String getScbj() {
		return scbj;
	}
	public void setScbj(String scbj) {
		this.scbj = scbj;
	}
	public String getDcdy() {
		return dcdy;
	}
	public void setDcdy(String dcdy) {
		this.dcdy = dcdy;
	}
	public String getDcrl() {
		return dcrl;
	}
	public void setDcrl(String dcrl) {
		this.dcrl = dcrl;
	}
	public String getCcrq() {
		return ccrq;
	}
	public void setCcrq(String ccrq) {
		this.ccrq = ccrq;
	}
	public String getBdsj() {
		return bdsj;
	}
	public void setBdsj(String bdsj) {
		this.bdsj = bdsj;
	}
	public String getZddm() {
		return zddm;
	}
	public void setZddm(String zddm) {
		this.zddm = zddm;
	}
	public String getDqsj() {
		return dqsj;
	}
	public void setDqsj(String dqsj) {
		this.dqsj = dqsj;
	}
	public String getDqzt() {
		return dqzt;
	}
	public void setDqzt(String dqzt) {
		this.dqzt = dqzt;
	}
	public String getJgdm() {
		return jgdm;
	}
	public void setJgdm(String jgdm) {
		this.jgdm = jgdm;
	}
	public String getCsdm() {
		return csdm;
	}
	public void setCsdm(String csdm) {
		this.csdm = csdm;
	}
	public String getList() {
		return list;
	}
	public void setList(String list) {
		this.list = list;
	}
	public String getYxsj() {
		return yxsj;
	}
	public void setYxsj(String yxsj) {
		this.yxsj = yxsj;
	}
	public String getDcdm() {
		return dcdm;
	}
	public void setDcdm(String dcdm) {
		this.dcdm = dcdm;
	}
	public String getJqsj() {
		return jqsj;
	}
	public void setJqsj(String jqsj) {
		this.jqsj = jqsj;
	}
	public String getBdbs() {
		return bdbs;
	}
	public void setBdbs(String bdbs) {
		this.bdbs = bdbs;
	}
	public String getJfsj() {
		return jfsj;
	}
	public void setJfsj(String jfsj) {
		this.jfsj = jfsj;
	}
	public String getFyje() {
		return fyje;
	}
	public void setFyje(String fyje) {
		this.fyje = fyje;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getFylxdm() {
		return fylxdm;
	}
	public void setFylxdm(String fylxdm) {
		this.fylxdm = fylxdm;
	}
	public String getGhsj() {
		return ghsj;
	}
	public void setGhsj(String ghsj) {
		this.ghsj = ghsj;
	}
	public String getYxbj() {
		return yxbj;
	}
	public void setYxbj(String yxbj) {
		this.yxbj = yxbj;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getFyxqdm() {
		return fyxqdm;
	}
	public void setFyxqdm(String fyxqdm) {
		this.fyxqdm = fyxqdm;
	}
	public String getLsh() {
		return lsh;
	}
	public void setLsh(String lsh) {
		this.lsh = lsh;
	}
	
	
	
}
