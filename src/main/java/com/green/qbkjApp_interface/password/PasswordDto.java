/*
 * Serves as both request and answer: user id and old and new passwords are only set for sending,
 * while the result flag and tip are only read back.
 */
package com.green.qbkjApp_interface.password;

/**
 * 修改密码请求及结果
 */
public class PasswordDto {

	private String user_id;

	private String old_password;

	private String new_password;

	// "1"为修改成功
	private String resultFlag;

	// 结果提示
	private String resultTip;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setOld_password(String old_password) {
		this.old_password = old_password;
	}

	public void setNew_password(String new_password) {
		this.new_password = new_password;
	}

	public String getResultFlag() {
		return resultFlag;
	}

	public String getResultTip() {
		return resultTip;
	}
}
