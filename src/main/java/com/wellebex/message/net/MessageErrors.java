/*
 * Result codes passed to response callbacks and sync results.
 */
package com.wellebex.message.net;

/**
 * 消息结果
 */
public enum MessageErrors {
	MSG_SUCCESS,
	MSG_PARSE_FAIL,
	MSG_TIMEOUT,
}
