/*
 * Identity and wire type of one template field; the type selects which item class HsRecord
 * creates.
 */
package com.wellebex.message.template;

/**
 * 字段的固定属性：字段号、名称、类型
 */
public class HsFieldFixedAttr {
	public enum FieldType {
		INT32,
		UINT32,
		BYTEVECTOR,
	}

	private final int mId;
	private final String mName;
	private final FieldType mType;

	public HsFieldFixedAttr(int id, String name, FieldType type) {
		mId = id;
		mName = name;
		mType = type;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public FieldType getType() {
		return mType;
	}
}
