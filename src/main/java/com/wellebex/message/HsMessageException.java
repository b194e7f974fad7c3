/*
 * Checked exception thrown when header or body bytes do not fit the protocol.
 */
package com.wellebex.message;

/**
 * 消息解析异常：包头或包体不合协议时抛出
 */
public class HsMessageException extends Exception {
	public HsMessageException(String message) {
		super(message);
	}
}
