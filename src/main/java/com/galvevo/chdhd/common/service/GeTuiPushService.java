/*
 * Declares a service that cannot be bound; onBind returns null and nothing else is defined here.
 */
package com.galvevo.chdhd.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务(交给PushManager初始化)
 */
public class GeTuiPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
