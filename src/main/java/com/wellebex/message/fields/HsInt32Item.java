/*
 * A 32-bit field parsed from and written as 4 little-endian bytes. HsRecord also uses it to read
 * raw counts and field ids.
 */
package com.wellebex.message.fields;

import com.wellebex.message.Utils;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldPresence;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 32位整数字段，4字节小端
 */
public class HsInt32Item extends HsFieldItem {
	public HsInt32Item() {
		super();
		fieldType = HsFieldFixedAttr.FieldType.INT32;
	}

	public HsInt32Item(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		super(buffer, offset, fixeAttr, extAttr);
		fieldType = HsFieldFixedAttr.FieldType.INT32;
		// 缓冲区不足4字节时字段不存在
		if (buffer != null && offset >= 0 && buffer.length - offset >= 4) {
			// For example, the bytes 04 03 02 01 give 0x01020304.
			mValue = ByteBuffer.wrap(buffer, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			mIsExist = true;
			// Tells the caller how far to advance the offset.
			TotalBytes = 4;
		}
	}

	public void setInt32(int value) {
		mValue = value;
		setExist(true);
	}

	public int getInt32() {
		return mValue;
	}

	@Override
	public byte[] serialize(HsFieldPresence presence) {
		// Presence is ignored; the value is written as it is, 0 if it was never set.
		return Utils.intToLittleEndianBytes(mValue);
	}

	@Override
	public HsFieldItem cloneField() {
		HsInt32Item cloneItem = new HsInt32Item();
		cloneItem.fieldType = fieldType;
		cloneItem.mIsExist = mIsExist;
		cloneItem.mValue = mValue;
		cloneItem.TotalBytes = TotalBytes;
		return cloneItem;
	}

	/**
	 * Stays 0 until it is set or parsed.
	 */
	protected int mValue;
}
