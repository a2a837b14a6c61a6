/*
 * Declares a service that cannot be bound; onBind returns null and nothing else is defined here.
 */
package com.galvevo.chdhd.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推消息接收服务(交给PushManager注册)
 */
public class GeTuiIntentService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
