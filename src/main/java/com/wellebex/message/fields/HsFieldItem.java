/*
 * Base for typed field values. The base accessors only track existence, and subclasses override
 * them and supply the encoding and copying.
 */
package com.wellebex.message.fields;

import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldPresence;

/**
 * 字段的基类。从缓冲区解析的构造函数置 mIsExist 和 TotalBytes（占用的字节数）。
 */
public abstract class HsFieldItem {
	public HsFieldFixedAttr.FieldType fieldType;
	protected boolean mIsExist;
	public int TotalBytes;

	public HsFieldItem() {
	}

	/**
	 * Copies only the type here; subclasses read the bytes and set mIsExist and TotalBytes.
	 * HsRecord passes null attributes when reading counts and field ids.
	 */
	public HsFieldItem(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		if (fixeAttr != null) {
			fieldType = fixeAttr.getType();
		}
	}

	public boolean isExist() {
		return mIsExist;
	}

	public void setExist(boolean exist) {
		mIsExist = exist;
	}

	public byte[] getRawData() {
		return null;
	}

	public void setRawData(byte[] raw) {
		// A null value marks the field absent.
		setExist(raw != null);
	}

	public String getString() {
		return null;
	}

	public void setString(String str) {
		setExist(true);
	}

	public abstract byte[] serialize(HsFieldPresence presence);

	public abstract HsFieldItem cloneField();
}
