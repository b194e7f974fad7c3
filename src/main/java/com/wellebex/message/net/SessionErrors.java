/*
 * Results of session control calls.
 */
package com.wellebex.message.net;

/**
 * 会话操作的结果
 */
public enum SessionErrors {
	SUCCESS,
	CONNECT_FAILED,
}
