/*
 * Pairs a protocol header with a body kept either as raw bytes or as a parsed message. Each setter
 * keeps only one form, and getCommMessage parses raw bytes through the factory once, on demand.
 * The public fields hold the sender's retry count, timeout and callback, and mSendTime with
 * getIntervalTime gives the elapsed milliseconds.
 */
package com.wellebex.message;

import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.utils.LogUtils;

/**
 * 线路上的一帧：协议包头 + 包体（HsCommMessage 的字节），以及发送方记下的回调和计时。
 */
public class HsSdkMessage {
	/**
	 * 包头标志：普通消息
	 */
	public static final byte SDK_MSG = 1;
	/**
	 * 包头标志：同步消息
	 */
	public static final byte SYN_MSG = 2;

	public Object extra;
	public int maxSendTimes;
	/**
	 * 超时，毫秒
	 */
	public long timeout;
	public INetworkResponse callback;
	public int sendedTimes;

	private final HSMessageFoctory mFoctory;
	private HsProtoHeader mHeader;
	private byte[] mBody;
	private HsCommMessage mCommMessage;
	// 未发送的消息从生成时起计时
	private long mSendTime = System.currentTimeMillis();

	public HsSdkMessage(HSMessageFoctory foctory) {
		mFoctory = foctory;
	}

	public void setHeader(HsProtoHeader header) {
		mHeader = header;
	}

	public void setMessage(byte[] body) {
		mBody = body;
		mCommMessage = null;
	}

	public void setMessage(HsCommMessage message) {
		mCommMessage = message;
		mBody = null;
	}

	public byte[] serialize() {
		byte[] header = mHeader.serialize();
		// The parsed form wins; with no body at all, only the header is sent.
		byte[] body = mCommMessage != null ? mCommMessage.serialize() : mBody != null ? mBody : new byte[0];
		byte[] bytes = new byte[header.length + body.length];
		System.arraycopy(header, 0, bytes, 0, header.length);
		System.arraycopy(body, 0, bytes, header.length, body.length);
		return bytes;
	}

	public void setSendTime(long time) {
		mSendTime = time;
	}

	public long getIntervalTime() {
		return System.currentTimeMillis() - mSendTime;
	}

	public boolean isMessage() {
		// A message with no header is neither kind.
		return mHeader != null && mHeader.getProtoFlag() == SDK_MSG;
	}

	public boolean isSyn() {
		return mHeader != null && mHeader.getProtoFlag() == SYN_MSG;
	}

	/**
	 * @return 包体解析成的消息，没有包体或解析失败时为null
	 */
	public synchronized HsCommMessage getCommMessage() {
		if (mCommMessage == null && mBody != null) {
			try {
				mCommMessage = mFoctory.parseMessage(mBody);
			} catch (HsMessageException e) {
				System.out.println(LogUtils.getInstance().getNowTimer() + " HsSdkMessage " + e.getMessage());
				// Drops the body so a failed parse is not retried; later calls return null.
				mBody = null;
			}
		}
		return mCommMessage;
	}

	/**
	 * @return 流水号，没有消息时为-1
	 */
	public long getSequenceNo() {
		HsCommMessage message = getCommMessage();
		return message != null ? message.getSequenceNo() : -1;
	}
}
