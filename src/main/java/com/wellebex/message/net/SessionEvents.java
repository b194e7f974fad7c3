package com.wellebex.message.net;

/**
 * 枚举类：Session事件 
 *
 */
public enum  SessionEvents
{
	/**
	 * 连接失败
	 */
	CONNECTED_FAIL,
	
	/**
	 * 连接成功
	 */
	CONNECTED_SUCCESS,	
	
	/**
	 * 网络未连接
	 */
	NETWORK_UNAVAILABLE,
	
	/**
	 * 访问文件权限被拒绝
	 */
	FILE_PERMISSION_DENIED,
	
	/**
	 * 访问网络权限被拒绝
	 */
	NET_PERMISSION_DENIED,
	
	/**
	 * 配置同步失败
	 */
	TEMPLATE_SYNC_FAILED,
	
	/**
	 * 配置同步成功
	 */
	TEMPLATE_SYNC_SUCCESS,
	
	/**
	 * 登录失败
	 */
	LOGIN_FAILED,
	
	/**
	 * 登录成功
	 */
	LOGIN_SUCCESS,
	
	/**
	 * 用户名/密码错误
	 */
	UNAME_OR_PWD_ERROR,

	/**
	 * 用户被踢出
	 */
	USER_KICK_OFF,
}
