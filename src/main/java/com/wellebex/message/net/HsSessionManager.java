package com.wellebex.message.net;

import com.wellebex.message.interfaces.IH5Session;

import java.util.HashMap;

/**
 * 会话管理：创建会话并按会话号保存，会话 destroy 时移除
 */
public class HsSessionManager {
	private static final HashMap<String, IH5Session> sSessions = new HashMap<String, IH5Session>();
	private static int sSessionCount;

	/**
	 * 按设置创建会话并读取协议模板；连接在 initiate 或第一个请求时进行
	 */
	public static synchronized IH5Session createSession(SessionSettings settings) {
		HsH5Session session = new HsH5Session(settings);
		session.setSessionId("session" + (++sSessionCount));
		session.init();
		sSessions.put(session.getSessionId(), session);
		return session;
	}

	public static synchronized IH5Session getSession(String sessionId) {
		return sSessions.get(sessionId);
	}

	static synchronized void removeSession(String sessionId) {
		sSessions.remove(sessionId);
	}
}
