/*
 * Immutable server host and port; HsH5Session builds an InetSocketAddress from it.
 */
package com.wellebex.message.net;

/**
 * 服务器地址
 */
public class NetworkAddr {
	private final String mServerIP;
	private final int mServerPort;

	public NetworkAddr(String ip, int port) {
		mServerIP = ip;
		mServerPort = port;
	}

	public String getServerIP() {
		return mServerIP;
	}

	public int getServerPort() {
		return mServerPort;
	}
}
