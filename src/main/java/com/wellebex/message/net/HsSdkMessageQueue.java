/*
 * Tracks sent requests awaiting replies, keyed by sequence number. A LinkedList keeps send order,
 * and a HashMap keyed by the sequence number as a decimal string gives lookup. Both are changed
 * together under this object's monitor so they hold the same messages. addSdkMessage ignores
 * duplicates and evicts the oldest when full. removeMessage takes out a matched reply, and
 * checkMessageTimeout, called from outside, reports expired requests to the session and drops
 * them.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class HsSdkMessageQueue {

	private HsH5SessionBase mSession;
	private final LinkedList<HsSdkMessage> mQueue;
	private final HashMap<String, HsSdkMessage> mSdkMessageMap;

	private static final int SEND_TIMES = 1; // 重复发起的次数

	private int mMaxQueueSize = 30;// 默认的队列的大小

	private int mTimeOutTimes = 0;

	public HsSdkMessageQueue(HsH5SessionBase session) {
		mSession = session;
		mQueue = new LinkedList<HsSdkMessage>();
		mSdkMessageMap = new HashMap<String, HsSdkMessage>();
	}

	public void addSdkMessage(HsSdkMessage sdkMessage) {

		if (sdkMessage != null) {
			synchronized (this) {
				// A message whose sequence number is already pending is dropped silently, and the
				// first one stays.
				String key = String.valueOf(sdkMessage.getSequenceNo());
				if (!mSdkMessageMap.containsKey(key)) {
					// Evicts the oldest request once more than mMaxQueueSize (30) are pending.
					if (mQueue.size() > mMaxQueueSize) {
						// Because the check is size > 30, the list grows to 31 entries. Adding a
						// 32nd then evicts the head first, so the size stays at 31.
						long tmpkey = mQueue.removeFirst().getSequenceNo();
						mSdkMessageMap.remove(String.valueOf(tmpkey));
					}
					mQueue.add(sdkMessage);
					mSdkMessageMap.put(key, sdkMessage);
				}
			}
		}

	}

	public void cleanSdkMessageInfo() {
		synchronized (this) {
			int size = mQueue.size();
			for (int i = 0; i < size; i++) {
				// Every pending request gets its send count reset and its send time restamped to
				// now.
				mQueue.get(i).sendedTimes = 0;
				mQueue.get(i).setSendTime(System.currentTimeMillis());
			}
		}
	}

	// 删除一个请求
	public HsSdkMessage removeMessage(HsSdkMessage sdkMessage) {
		synchronized (this) {
			HsSdkMessage message = null;
			String key = String.valueOf(sdkMessage.getSequenceNo());
			if (mSdkMessageMap.containsKey(key)) {
				message = mSdkMessageMap.get(key);
				// With no comm message on the argument, the sequence number alone matches.
				// Otherwise the funcId must match too, and on a mismatch nothing is removed but
				// the stored message is still returned.
				if (sdkMessage.getCommMessage()==null || message.getCommMessage().getFuncId() == sdkMessage.getCommMessage().getFuncId()) {
					mSdkMessageMap.remove(key);
					mQueue.remove(message);
				}
			}
			return message;
		}
	}

	public boolean isEmpty() {// 队列是否为空
		return mQueue.isEmpty();
	}

	// 去除消息超时
	protected void checkMessageTimeout() {
		synchronized (this) {
			// The early return under the lock skips allocating the removal list when nothing is
			// pending.
			if (mQueue.isEmpty()) {
				return;
			}
		}

		ArrayList<HsSdkMessage> messagesToRemove = new ArrayList<HsSdkMessage>();
		// 延迟删除由超时引起的数据

		synchronized (this) {
			mSession.getSessionSettings();

			for (HsSdkMessage hsSdkMessage : mQueue) {
				// 功能号1003的消息不做超时处理
				if (hsSdkMessage.getCommMessage().getFuncId() != 1003) {
					// 如果未超时
					long intervaltime = hsSdkMessage.getIntervalTime();
					// An interval equal to the message's timeout counts as expired, for example
					// 180 against 180.
					if (intervaltime < hsSdkMessage.timeout) {
						continue;
					} else {
						System.out
								.println(LogUtils.getInstance().getNowTimer() + " HsSdkMessageQueue 请求超时=>"
										+ hsSdkMessage.getCommMessage().getFuncId());
					}

					// Only message and sync requests get a session callback. An expired request of
					// any other kind is still removed, without notice.
					if (hsSdkMessage.isMessage()) {
						mSession.onMessageTimeout(hsSdkMessage);
					} else if (hsSdkMessage.isSyn()) {
						mSession.onSyncTimeout(hsSdkMessage);
					}
					messagesToRemove.add(hsSdkMessage);
					// The map entry can go at once because only the list is being iterated.
					mSdkMessageMap.remove(String.valueOf(hsSdkMessage.getSequenceNo()));

				}
			}
			// 删除数据
			if (!messagesToRemove.isEmpty()) {
				// Timed-out messages are collected first and removed after the loop, because
				// removing inside the for-each would throw ConcurrentModificationException.
				mQueue.removeAll(messagesToRemove);
			}
		}

	}

	public synchronized HsSdkMessage getLast() {

		// mQueue is final and set in the constructor, so only the empty case returns null here.
		if (mQueue == null || mQueue.isEmpty()) {
			return null;
		}

		HsSdkMessage message = mQueue.getLast();
		return message;
	}

	/**
	 * This takes the queue's lock, like the other mutators.
	 */
	public synchronized void removeMessageByType(int type) {

		Iterator<HsSdkMessage> iterator = mQueue.iterator();
		while (iterator.hasNext()) {
			HsSdkMessage tmp = iterator.next();
			if (tmp.getCommMessage().getPackageType() == type) {
				mSdkMessageMap.remove(String.valueOf(tmp.getSequenceNo()));
				// Removing through the iterator keeps the walk valid. The map entry is dropped by
				// the same key so both collections stay in step.
				iterator.remove();
			}
		}

	}

}
