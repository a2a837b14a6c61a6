/*
 * Carries three String fields through plain getters and setters, with no checks. Because the class
 * is Serializable and none of the fields is transient, all three are written out with an instance.
 */
package com.galvevo.chdhd_App_interface.problemphone;

import java.io.Serializable;

/**
 * 有问题手机前
 *
 */
public class ProblemPhoneBean implements Serializable{
	

	private static final long serialVersionUID = 1L;

	private String lsh;
	
	private String phoneType;
	
	/**
	 * This is a single String, not a collection, so several items have to be packed into one text
	 * value.
	 */
	private String list;

	public String getLsh() {
		return lsh;
	}

	public void setLsh(String lsh) {
		this.lsh = lsh;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
	
}
