/*
 * Adds the query's string result flag to the inherited upgrade fields, keeping the class
 * serializable.
 */
package com.green.qbkjApp_interface.upgrade;

import com.galvevo.chdhd_App_interface.upgrade.UpgradeFormBean;

/**
 * 版本升级查询结果(升级信息同UpgradeFormBean)
 */
public class UpgradeDto extends UpgradeFormBean {

	private static final long serialVersionUID = 1L;

	// "1"为查询成功
	private String result_flag;

	public String getResult_flag() {
		return result_flag;
	}
}
