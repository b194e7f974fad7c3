package com.wellebex.message.net;

/**
 * 会话状态
 */
public enum SessionStatus {
	/**
	 * 未连接
	 */
	NEW,
	/**
	 * 已连接，正在登录
	 */
	CONNECTED,
	/**
	 * 已登录，可收发消息
	 */
	INITIATED,
	/**
	 * 已销毁
	 */
	DESTROY,
}
