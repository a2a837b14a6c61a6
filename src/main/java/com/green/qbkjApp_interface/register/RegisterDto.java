/*
 * Registration answer holding only a string result flag, read-only here.
 */
package com.green.qbkjApp_interface.register;

/**
 * 注册结果
 */
public class RegisterDto {

	// "1"为注册成功
	private String resultFlag;

	public String getResultFlag() {
		return resultFlag;
	}
}
