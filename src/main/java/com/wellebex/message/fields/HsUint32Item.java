/*
 * Marks a 32-bit field as unsigned. Parsing and encoding are inherited, so getInt32 returns the
 * same bits as a signed int.
 */
package com.wellebex.message.fields;

import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;

/**
 * 无符号32位整数字段，编码同 HsInt32Item
 */
public class HsUint32Item extends HsInt32Item {
	public HsUint32Item() {
		super();
		fieldType = HsFieldFixedAttr.FieldType.UINT32;
	}

	public HsUint32Item(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		super(buffer, offset, fixeAttr, extAttr);
		// Overrides the INT32 type that the superclass constructor set.
		fieldType = HsFieldFixedAttr.FieldType.UINT32;
	}
}
