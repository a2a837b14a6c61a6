/*
 * At process start, replaces the default server base URL in ConstantValue with the one saved in
 * preferences, keeping the default when nothing or only whitespace was saved.
 */
package com.galvevo.chdhd;

import android.app.Application;

import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.PreferencesUtil;

/**
 * 应用入口: 读取调试界面保存的服务器地址(SERVER_ADDRESS_SYS)
 */
public class ChdhdApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		String address = PreferencesUtil.getStringPreferences(this, "SERVER_ADDRESS_SYS");
		if (!CommonUtils.isEmpty(address)) {
			ConstantValue.SERVER_ADDRESS_SYS = address;
		}
	}
}
