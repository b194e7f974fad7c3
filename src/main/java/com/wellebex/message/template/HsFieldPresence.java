/*
 * How a field may appear in a message.
 */
package com.wellebex.message.template;

/**
 * 字段的出现方式
 */
public enum HsFieldPresence {
	mandatory,
	optional,
}
