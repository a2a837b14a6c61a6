/*
 * Carries a latitude and longitude pair; Serializable so it can travel as an intent extra, as
 * LocationService sends it.
 */
package com.galvevo.chdhd.ckdhd.bean;

import java.io.Serializable;

/**
 * 定位信息
 */
public class BDLocationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 纬度
	private double latitude;

	// 经度
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
