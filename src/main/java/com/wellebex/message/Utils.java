/*
 * Static helpers for integer encoding and empty-string checks.
 */
package com.wellebex.message;

public class Utils {
	/**
	 * 整数转成4字节的小端字节序
	 */
	public static byte[] intToLittleEndianBytes(int value) {
		// For example, 0x01020304 becomes 04 03 02 01.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
