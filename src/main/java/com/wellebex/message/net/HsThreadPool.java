/*
 * Pool of threads named h5sdk_send. It creates threads as needed and reuses idle ones.
 */
package com.wellebex.message.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步发送用的线程池
 */
class HsThreadPool {
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "h5sdk_send");
			// Daemon threads do not keep the JVM alive when only sends remain.
			thread.setDaemon(true);
			return thread;
		}
	});

	public ExecutorService getThreadPoolInstance() {
		return mExecutor;
	}

	public void shutdownNow() {
		mExecutor.shutdownNow();
	}
}
