/*
 * Serializable upgrade information read through getters: download URL, new version code,
 * description and force flag, all held as strings; app_id is only written.
 */
package com.galvevo.chdhd_App_interface.upgrade;

import java.io.Serializable;

/**
 * 版本升级信息
 */
public class UpgradeFormBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String app_id;

	// 新版本下载地址
	private String upgrade_url;

	// 新版本号
	private String app_version_code;

	// 升级说明
	private String upgrade_describe;

	// 是否强制升级 "1"为强制
	private String is_force_upgrade;

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getUpgrade_url() {
		return upgrade_url;
	}

	public String getApp_version_code() {
		return app_version_code;
	}

	public String getUpgrade_describe() {
		return upgrade_describe;
	}

	public String getIs_force_upgrade() {
		return is_force_upgrade;
	}
}
