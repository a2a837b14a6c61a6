package com.galvevo.chdhd.common.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 地图导航
 */
public class MapNaviUtils {

	private static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";

	/**
	 * 百度地图是否已安装
	 */
	public static boolean isBaiduMapInstalled() {
		try {
			// Gets the package manager from the process's Application via ActivityThread, so no
			// context parameter is needed; any exception, including package not found, counts as
			// not installed.
			ActivityThread.currentApplication().getPackageManager().getPackageInfo(PN_BAIDU_MAP, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 打开百度地图驾车路线, 起点坐标为0时从当前位置出发
	 *
	 * @param context
	 * @param slat  起点纬度
	 * @param slon  起点经度
	 * @param sname 起点名称
	 * @param dlat  终点纬度
	 * @param dlon  终点经度
	 * @param dname 终点名称
	 */
	public static void openBaiDuNavi(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
		StringBuilder builder = new StringBuilder("baidumap://map/direction?");
		// An origin of exactly 0,0 is left out, so the route starts from the map app's current
		// location; e.g. slat 30.5, slon 114.3 gives origin=latlng:30.5,114.3|name:...&.
		if (slat != 0 || slon != 0) {
			builder.append("origin=latlng:").append(slat).append(",").append(slon).append("|name:").append(sname == null ? "" : sname).append("&");
		}
		builder.append("destination=latlng:").append(dlat).append(",").append(dlon).append("|name:").append(dname == null ? "" : dname);
		builder.append("&mode=driving");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString()));
		// Restricted to that package, so startActivity throws ActivityNotFoundException when the
		// app is absent.
		intent.setPackage(PN_BAIDU_MAP);
		context.startActivity(intent);
	}
}
