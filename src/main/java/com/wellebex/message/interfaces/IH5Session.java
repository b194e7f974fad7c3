/*
 * Contract for a server session: init loads templates, initiate connects and logs in, and messages
 * are then created and sent with a callback or synchronously with a blocking result. pause, resume
 * and destroy control the connection's lifetime.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.net.HsSyncMessage;
import com.wellebex.message.net.SessionErrors;
import com.wellebex.message.net.SessionStatus;

/**
 * 与行情服务器的会话，由 HsSessionManager 创建
 */
public interface IH5Session {
	/**
	 * 读取协议模板
	 */
	void init();

	/**
	 * 连接服务器并登录，结果经 resp 通知
	 */
	void initiate(IOnSessionEvent resp);

	SessionErrors pause();

	SessionErrors resume();

	SessionErrors destroy();

	SessionStatus getStatus();

	IH5SessionSettings getSessionSettings();

	String getSessionId();

	HsCommMessage createMessage(int bizId, int funcId, int packageType);

	/**
	 * The reply or failure arrives at resp asynchronously.
	 */
	void sendMessage(HsCommMessage msg, INetworkResponse resp);

	void sendMessage(HsCommMessage msg, INetworkResponse resp, Object userinfo);

	/**
	 * @param timeout 超时，秒
	 * @param resendTimes 重发次数
	 */
	void sendMessage(HsCommMessage msg, INetworkResponse resp, Object userinfo, int timeout, int resendTimes);

	/**
	 * 发送并等待应答（超时，秒）
	 */
	HsSyncMessage sendMessagesync(HsCommMessage msg, Object userinfo, int timeout, int resendTimes);

	boolean setPushCallback(INetworkServerPush handler);
}
