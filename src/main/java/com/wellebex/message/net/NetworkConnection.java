/*
 * A transport channel that sends serialized frames and reports received messages, timeouts and
 * connection changes to its IConnectResponse. Subclasses implement connecting and sending. The
 * timeout field is in milliseconds.
 */
package com.wellebex.message.net;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;

import java.net.InetSocketAddress;

/**
 * 网络连接通道
 */
public abstract class NetworkConnection {
	protected HSMessageFoctory mFoctory;
	protected IConnectResponse mHandler;
	/**
	 * Defaults to the protocol header length for framing.
	 */
	protected int mHeaderSize = HsProtoHeader.HEADER_LENGTH;
	/**
	 * 连接超时，毫秒
	 */
	protected int mTimeout = 10 * 1000;

	public NetworkConnection(HSMessageFoctory foctory) {
		mFoctory = foctory;
	}

	/**
	 * Passing null stops callbacks, as HsH5Session.pause does before shutdown.
	 */
	public void setHandler(IConnectResponse handler) {
		mHandler = handler;
	}

	public abstract boolean connect();

	public abstract boolean shutdown();

	public abstract boolean reConnect();

	public abstract boolean isConnected();

	public abstract void setAddress(InetSocketAddress addr);

	public abstract void send(byte[] bytes);

	/**
	 * 连接上收到的消息和连接状态的回调
	 */
	public interface IConnectResponse {
		void handleTimeout(HsSdkMessage msg);

		void handleMessage(HsSdkMessage msg);

		void handleConnectClosed();

		void handleConnected();
	}
}
