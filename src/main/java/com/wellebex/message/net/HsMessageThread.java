/*
 * Runs one daemon worker thread that takes messages from an unbounded blocking queue in arrival
 * order and passes each to the Callback. sendMessage drops null and otherwise enqueues without
 * blocking. The worker loops on take() until stop() sets the volatile flag, printing any exception
 * and carrying on. restart() builds a fresh Thread, because a finished one cannot be started
 * again.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsSdkMessage;

import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class HsMessageThread {
	Callback mCallback;
	MessageRunnable mMessageRunnable;
	Thread mThread;
	Object mLock;
	Object mSyncLock;
	LinkedList<HsSdkMessage> mMessagesQueue;
	LinkedList<HsSdkMessage> mMessagesProcessingQueue;
	/**
	 * This is the only queue the worker reads. It is unbounded, so offer() never blocks or refuses
	 * a message.
	 */
	private BlockingQueue<HsSdkMessage> cacheQueue;
	private String mMarkName = "";
	/**
	 * It is volatile so that a stop() call made on another thread is seen by the worker's loop
	 * check.
	 */
	private volatile boolean mStopped;

	public HsMessageThread(String markName, Callback callback) {
		mThread = new Thread(new MessageRunnable(), markName);
		mThread.setDaemon(true);
		mLock = new Object();
		mSyncLock = new Object();
		mMessagesQueue = new LinkedList<HsSdkMessage>();
		mMessagesProcessingQueue = new LinkedList<HsSdkMessage>();
		cacheQueue = new LinkedBlockingQueue<HsSdkMessage>();
		mCallback = callback;
		mMarkName = markName;
	}

	public synchronized void start() {
		mStopped = false;
		// Thread.start throws IllegalThreadStateException on a second call for the same Thread, so
		// later runs must go through restart().
		mThread.start();
	}
	
	/**
	 * A stopped Thread cannot be started again, so a new one is built here. A worker still blocked
	 * in take() is interrupted and waited for before the new one starts.
	 */
	public synchronized void restart() {
		if (mThread != null && mThread.isAlive()) {
			stop();
			mThread.interrupt();
			if (mThread != Thread.currentThread()) {
				try {
					mThread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			mThread = null;
		}
		
		mThread = new Thread(new MessageRunnable(), mMarkName);
		mThread.setDaemon(true);
		start();
	}

	class MessageRunnable implements Runnable {
		public void run() {
			// The flag is tested only between messages. A worker blocked in take() keeps waiting
			// until a message arrives or it is interrupted.
			while (!mStopped) {
				try {
					handMessage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	void handMessage() throws InterruptedException {
		HsSdkMessage sdkMessage = cacheQueue.take();
		// The callback's boolean result is ignored.
		mCallback.handleMessage(sdkMessage);
	}

	public void sendMessage(HsSdkMessage msg) {
		if (msg == null) {
			return;
		}

		cacheQueue.offer(msg);
	}

	public void stop() {
		mStopped = true;
	}

	interface Callback {
		boolean handleMessage(HsSdkMessage message);
	}
}
