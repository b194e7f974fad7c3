/*
 * Configuration a session reads: server addresses and the default index, timeouts, heartbeat,
 * queue size, template path, and the client identity sent at login.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.net.NetworkAddr;

import java.util.List;

/**
 * 会话设置
 */
public interface IH5SessionSettings {
	int getHeartbeatTime();

	void setTimeout(int timeout);

	/**
	 * HsH5Session passes this as the login's synchronous timeout.
	 */
	int getTimeout();

	void setTemplatePath(String path);

	String getTemplatePath();

	void setQueueSize(int size);

	int getQueueSize();

	void setAppKey(String clientID);

	void setAppSecret(String clientSecret);

	void setAppVersion(String clientVersion);

	void setNetworkAddr(NetworkAddr address);

	void setNetworkAddrList(List<NetworkAddr> address);

	/**
	 * HsH5Session passes its current address index and connects without an address when this is
	 * null.
	 */
	NetworkAddr getNetworkAddr(int index);

	void setDefaultNetworkAddr(int index);

	List<NetworkAddr> getNetworkAddrList();

	void setClientType(String clientType);

	String getClientType();

	void setOSType(String ostype);

	String getOSType();

	String getAppKey();

	String getAppSecret();

	String getAppVersion();

	int getDefaultNetworkAddr();
}
