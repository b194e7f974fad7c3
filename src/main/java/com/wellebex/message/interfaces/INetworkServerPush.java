/*
 * Receives messages the server pushes, together with the session they arrived on.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.net.MessageErrors;

/**
 * 服务器推送（包类型4）的回调
 */
public interface INetworkServerPush {
	void handleMessage(MessageErrors errors, HsCommMessage message, IH5Session session);
}
