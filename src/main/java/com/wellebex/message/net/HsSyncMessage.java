/*
 * Pairs a blocking send's result code with a message; on MSG_SUCCESS the message is the reply.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsCommMessage;

/**
 * 同步请求的结果
 */
public class HsSyncMessage {
	private MessageErrors mErrors;
	private HsCommMessage mMessage;

	public void setErrors(MessageErrors errors) {
		mErrors = errors;
	}

	public MessageErrors getErrors() {
		return mErrors;
	}

	public void setMessage(HsCommMessage message) {
		mMessage = message;
	}

	/**
	 * @return 应答；超时时为请求本身
	 */
	public HsCommMessage getMessage() {
		return mMessage;
	}
}
