/*
 * Mutable holder for SMS-related data tied to a user and a phone number. Each field is a String
 * with a plain getter and setter, nothing is validated, and unset fields stay null. The class does
 * not implement Serializable.
 */
package com.galvevo.chdhd_App_interface.sms;

public class SmsFormBean {
	private String user_id;
	
	private String fssj;

	private String user_phone;

	private String yzm;

	private String bs;

	private String lsh;
	
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getFssj() {
		return fssj;
	}

	public void setFssj(String fssj) {
		this.fssj = fssj;
	}
	
	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getYzm() {
		return yzm;
	}

	public void setYzm(String yzm) {
		this.yzm = yzm;
	}

	public String getBs() {
		return bs;
	}

	public void setBs(String bs) {
		this.bs = bs;
	}

	public String getLsh() {
		return lsh;
	}

	public void setLsh(String lsh) {
		this.lsh = lsh;
	}
	
	
}
