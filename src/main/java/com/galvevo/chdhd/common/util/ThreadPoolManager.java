/*
 * Lazily creates one shared cached thread pool of daemon threads and keeps the Futures of
 * submitted tasks so all of them can be cancelled at once.
 */
package com.galvevo.chdhd.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 线程池管理
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;

	private final ExecutorService pool;

	/**
	 * 已提交的任务
	 */
	private final List<Future<?>> futures = new ArrayList<Future<?>>();

	private ThreadPoolManager() {
		// A cached pool reuses idle threads and starts new ones when none is free; daemon threads
		// do not keep the JVM alive.
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ThreadPoolManager");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/**
	 * 添加任务
	 */
	public synchronized void addTask(Runnable runnable) {
		// Finished futures are pruned on each submit, so the list holds only tasks still queued or
		// running plus the new one.
		Iterator<Future<?>> it = futures.iterator();
		while (it.hasNext()) {
			if (it.next().isDone()) {
				it.remove();
			}
		}
		futures.add(pool.submit(runnable));
	}

	/**
	 * 取消正在执行和等待执行的任务
	 */
	public synchronized void cancelTask() {
		for (Future<?> f : futures) {
			// cancel(true) interrupts tasks already running and keeps queued ones from starting.
			f.cancel(true);
		}
		futures.clear();
	}
}
