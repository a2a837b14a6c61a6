/*
 * Computes the great-circle distance between two latitude/longitude points with the haversine
 * formula on a sphere of radius 6378.137 km.
 */
package com.galvevo.chdhd.common.util;

/**
 * 地图计算
 */
public class MapUtil {

	public static class GeoHasher {

		/**
		 * 地球半径(千米)
		 */
		private static final double EARTH_RADIUS = 6378.137;

		private static double rad(double d) {
			return d * Math.PI / 180.0;
		}

		/**
		 * 两点间的距离(千米)
		 */
		public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
			double radLat1 = rad(lat1);
			double radLat2 = rad(lat2);
			double a = radLat1 - radLat2;
			double b = rad(lng1) - rad(lng2);
			// For two points one degree of latitude apart on the same meridian, s is about
			// 0.017453 rad, giving about 111.32 km.
			double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
					+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
			return s * EARTH_RADIUS;
		}
	}
}
