/*
 * Listener for session lifecycle events such as connect and login results.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.net.SessionEvents;

/**
 * 会话事件的回调
 */
public interface IOnSessionEvent {
	void onEvent(SessionEvents event, Object data, IH5Session session);
}
