/*
 * Static helpers for string and phone-number checks, the cached user, device and package info,
 * dialing, toasts and free storage. The package and storage lookups catch their failures and
 * return fallback values: an empty name, -1 or 0.
 */
package com.galvevo.chdhd.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import java.util.regex.Pattern;

/**
 * 公共方法
 */
public class CommonUtils {

	/**
	 * 字符串是否为空
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, e.g. "  " is empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 数组是否为空
	 */
	public static boolean isEmpty(Object[] objs) {
		return objs == null || objs.length == 0;
	}

	/**
	 * 获取缓存的用户信息, 没有时返回空的用户信息
	 */
	public static QuickloginFormBean getUserInfo(Context context) {
		// Anything other than a QuickloginFormBean in the cache file, including null when the file
		// is missing or unreadable, gives a new empty bean, so callers never get null.
		Object obj = FileUtil.readFile(context, "user_info");
		if (obj instanceof QuickloginFormBean) {
			return (QuickloginFormBean) obj;
		}
		return new QuickloginFormBean();
	}

	/**
	 * 是否为手机号码
	 */
	public static boolean isMobilePhoneNum(String phone) {
		if (phone == null) {
			return false;
		}
		// Accepts exactly 11 digits starting with 1 and a second digit from 3 to 9; an 11-digit
		// string starting 15 matches, one starting 12 or a 10-digit string does not.
		return Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	/**
	 * 是否含有表情符号
	 */
	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		// Checks each UTF-16 char: an emoji outside the BMP is a surrogate pair in 0xD800 to
		// 0xDFFF, which isNormalCharacter rejects, so the method returns true; control characters
		// such as 0x1F also count.
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			if (!isNormalCharacter(c)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isNormalCharacter(char c) {
		// Allowed are NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD; surrogates, 0xFFFE
		// and 0xFFFF fall outside.
		return (c == 0x0) || (c == 0x9) || (c == 0xA) || (c == 0xD)
				|| ((c >= 0x20) && (c <= 0xD7FF))
				|| ((c >= 0xE000) && (c <= 0xFFFD));
	}

	/**
	 * 手机型号
	 */
	public static String getSystemModel() {
		return Build.MODEL;
	}

	/**
	 * 拨打电话(打开拨号界面)
	 */
	public static void callPhone(Context context, String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still presses
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/**
	 * 当前版本名称
	 */
	public static String getVerName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 当前版本号
	 */
	public static int getVerCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static void showToastLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * SD卡可用空间(字节)
	 */
	public static long getSdcardFreeSize() {
		return getFreeSize(Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * 手机内部存储可用空间(字节)
	 */
	public static long getInternalFreeSize() {
		return getFreeSize(Environment.getDataDirectory().getPath());
	}

	private static long getFreeSize(String path) {
		try {
			StatFs stat = new StatFs(path);
			// Available blocks times block size, both long, e.g. 1000 blocks of 4096 bytes gives
			// 4096000; any failure returns 0.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
