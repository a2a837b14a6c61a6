/*
 * Keeps one network receiver and the context it was registered with in static fields shared by all
 * instances; unregisterReceiver_net unregisters it, prints any exception, then clears both so
 * later calls do nothing.
 */
package com.galvevo.chdhd.common.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 网络监听控件
 */
public class NetListenerView extends LinearLayout {

	/**
	 * 注册的网络广播及其注册时的Context
	 */
	private static BroadcastReceiver netReceiver;
	private static Context receiverContext;

	public NetListenerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 解除网络广播注册(没有注册时不做处理)
	 */
	public static void unregisterReceiver_net() {
		if (netReceiver != null && receiverContext != null) {
			try {
				receiverContext.unregisterReceiver(netReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		netReceiver = null;
		receiverContext = null;
	}
}
