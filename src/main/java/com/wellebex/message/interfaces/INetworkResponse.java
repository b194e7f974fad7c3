/*
 * Callback receiving each request's result code and reply message.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.net.MessageErrors;

/**
 * 请求的应答回调，在会话的 Dispatcher 线程（超时在 h5sdk_timer 线程）上调用
 */
public interface INetworkResponse {
	void handleMessage(MessageErrors errors, HsCommMessage message);
}
