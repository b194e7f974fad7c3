/*
 * Fixed 13-byte little-endian frame header. The parsing constructor checks the magic bytes, reads
 * flag, attribute, id and body length, and rejects an unknown flag or a negative length. The
 * setters and serialize build the same layout for sending.
 */
package com.wellebex.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 协议包头，定长 HEADER_LENGTH 字节，小端字节序：
 * <pre>
 * 0  2  magic "H5"
 * 2  1  proto flag (HsSdkMessage.SDK_MSG / SYN_MSG)
 * 3  2  message attr (short)
 * 5  4  message id (= 功能号)
 * 9  4  body length
 * </pre>
 */
public class HsProtoHeader {
	public static final int HEADER_LENGTH = 13;
	private static final byte MAGIC_0 = 'H';
	private static final byte MAGIC_1 = '5';

	private byte mProtoFlag;
	private short mMessageAttr;
	private int mMessageId;
	private int mBodyLength;

	public HsProtoHeader() {
	}

	/**
	 * 从收到的包头字节解析，不合协议时抛出 HsMessageException
	 */
	public HsProtoHeader(byte[] head) throws HsMessageException {
		// Bytes past the first 13 are ignored.
		if (head == null || head.length < HEADER_LENGTH || head[0] != MAGIC_0 || head[1] != MAGIC_1) {
			throw new HsMessageException("bad protocol header");
		}
		// Wrapping from offset 2 skips the magic; the reads then advance 1, 2, 4 and 4 bytes,
		// ending exactly at 13.
		ByteBuffer buffer = ByteBuffer.wrap(head, 2, HEADER_LENGTH - 2).order(ByteOrder.LITTLE_ENDIAN);
		mProtoFlag = buffer.get();
		mMessageAttr = buffer.getShort();
		mMessageId = buffer.getInt();
		mBodyLength = buffer.getInt();
		// In little-endian order the sign of the length comes from its last byte, so any value
		// there of 0x80 or more is rejected.
		if ((mProtoFlag != HsSdkMessage.SDK_MSG && mProtoFlag != HsSdkMessage.SYN_MSG) || mBodyLength < 0) {
			throw new HsMessageException("bad protocol header: flag " + mProtoFlag + ", body length " + mBodyLength);
		}
	}

	public void setProtoFlag(byte flag) {
		mProtoFlag = flag;
	}

	public byte getProtoFlag() {
		return mProtoFlag;
	}

	public void setmBodyLength(int length) {
		mBodyLength = length;
	}

	public int getBodyLength() {
		return mBodyLength;
	}

	public void setMessageAttr(short attr) {
		mMessageAttr = attr;
	}

	public void setMessageId(int id) {
		mMessageId = id;
	}

	public byte[] serialize() {
		ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
		// Field order and widths must match the parsing constructor: 2 + 1 + 2 + 4 + 4 = 13 bytes.
		buffer.put(MAGIC_0).put(MAGIC_1).put(mProtoFlag).putShort(mMessageAttr).putInt(mMessageId).putInt(mBodyLength);
		// allocate gives a backing array of exactly HEADER_LENGTH bytes, all of which the puts
		// above fill.
		return buffer.array();
	}
}
