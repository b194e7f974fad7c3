/*
 * Carries a field's presence rule for serialization.
 */
package com.wellebex.message.template;

/**
 * 字段的扩展属性：出现方式
 */
public class HsFieldExtAttr {
	private final HsFieldPresence mPresence;

	public HsFieldExtAttr(HsFieldPresence presence) {
		mPresence = presence;
	}

	public HsFieldPresence getPresence() {
		return mPresence;
	}
}
