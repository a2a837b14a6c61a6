/*
 * On each connectivity change broadcast, tells every handler in the static ehList, as a Chinese
 * status text, whether the network is now connected.
 */
package com.galvevo.chdhd.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galvevo.chdhd.common.util.NetUtil;

import java.util.ArrayList;

/**
 * 网络状态变化广播
 */
public class NetBroadCastReciver extends BroadcastReceiver {

	/**
	 * 网络状态变化的回调
	 */
	public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			String message = NetUtil.isNetConnected(context) ? "网络已连接" : "网络不可用";
			// Iterates over a copy so a handler may add or remove itself from ehList during its
			// callback without a ConcurrentModificationException.
			for (EventHandler handler : new ArrayList<EventHandler>(ehList)) {
				handler.onMessage(message);
			}
		}
	}

	public interface EventHandler {
		void onMessage(String message);
	}
}
