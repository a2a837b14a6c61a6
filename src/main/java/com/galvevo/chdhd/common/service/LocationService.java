/*
 * Registers one listener with the GPS and network providers when the device has them, and
 * rebroadcasts every fix as a BDLocationBean extra. Each start command requests updates again for
 * the same listener, and onDestroy removes them.
 */
package com.galvevo.chdhd.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.galvevo.chdhd.ckdhd.bean.BDLocationBean;

/**
 * 定位服务: 每次定位结果以广播"service_baidu_location"发出
 */
public class LocationService extends Service {

	/**
	 * Used both as the broadcast action and as the extra key, so receivers read the bean with this
	 * same string.
	 */
	private static final String ACTION_LOCATION = "service_baidu_location";

	private LocationManager mLocationManager;

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Only latitude and longitude are copied; accuracy, provider and fix time are dropped.
			BDLocationBean mBDLocationBean = new BDLocationBean();
			mBDLocationBean.setLatitude(location.getLatitude());
			mBDLocationBean.setLongitude(location.getLongitude());
			Intent intent = new Intent(ACTION_LOCATION);
			intent.putExtra(ACTION_LOCATION, mBDLocationBean);
			sendBroadcast(intent);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// The manager is fetched once and kept so onDestroy can unregister the same listener.
			if (mLocationManager == null) {
				mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			}
			// GPS和网络定位(有则注册)
			if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
				// Minimum interval 5000 ms and minimum distance 0, so fixes can come about every
				// five seconds even when standing still; both providers feed one listener, so
				// receivers may get GPS and network fixes interleaved.
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, mLocationListener);
			}
			if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, mLocationListener);
			}
		} catch (Exception e) {
			// A missing location permission or provider error ends here and is only logged,
			// leaving the service running without updates.
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mLocationManager != null) {
				// One call removes the listener from both providers.
				mLocationManager.removeUpdates(mLocationListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
