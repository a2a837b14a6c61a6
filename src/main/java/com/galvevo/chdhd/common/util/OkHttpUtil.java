/*
 * Sends requests through one shared OkHttpClient, either blocking on the caller's thread with
 * execute or queued with a callback via enqueue. execute blocks, so it belongs on a worker thread,
 * as in the thread pool tasks.
 */
package com.galvevo.chdhd.common.util;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求(共用一个OkHttpClient)
 */
public class OkHttpUtil {

	private static final OkHttpClient mOkHttpClient = new OkHttpClient();

	/**
	 * 同步请求
	 */
	public static Response execute(Request request) throws IOException {
		return mOkHttpClient.newCall(request).execute();
	}

	/**
	 * 异步请求
	 */
	public static void enqueue(Request request, Callback responseCallback) {
		mOkHttpClient.newCall(request).enqueue(responseCallback);
	}
}
