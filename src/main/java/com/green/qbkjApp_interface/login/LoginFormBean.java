/*
 * Login request carrying just the user's phone number, settable only.
 */
package com.green.qbkjApp_interface.login;

/**
 * 登录请求信息
 */
public class LoginFormBean {

	private String user_phone;

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}
}
