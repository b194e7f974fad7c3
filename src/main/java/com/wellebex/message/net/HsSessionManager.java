/*
 * Registry of live sessions: each new session gets an id "session1", "session2"… from a counter
 * guarded by the class lock, and stays in the map until removeSession.
 */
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
	public static IH5Session createSession(SessionSettings settings) {
		// 会话构造时向计时器注册，放在管理器的锁外，免得与计时器线程(超时回调里 destroy 会移除会话)互相等待
		HsH5Session session = new HsH5Session(settings);
		add(session);
		// Templates are read after registration, also outside the lock.
		session.init();
		return session;
	}

	private static synchronized void add(HsH5Session session) {
		session.setSessionId("session" + (++sSessionCount));
		sSessions.put(session.getSessionId(), session);
	}

	static synchronized void removeSession(String sessionId) {
		sSessions.remove(sessionId);
	}
}
