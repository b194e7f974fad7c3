/*
 * Describes one function's fields in two maps keyed by field id, kept in step by addField.
 * LinkedHashMap keeps template order, which HsRecord uses when writing fields.
 */
package com.wellebex.message.template;

import java.util.LinkedHashMap;

/**
 * 一个功能号的模板：按模板顺序排列的字段
 */
public class HsFunctionTemplate {
	private final int mBizId;
	private final int mFuncId;
	private final LinkedHashMap<Integer, HsFieldFixedAttr> mFixedAttrs = new LinkedHashMap<Integer, HsFieldFixedAttr>();
	private final LinkedHashMap<Integer, HsFieldExtAttr> mExtAttrs = new LinkedHashMap<Integer, HsFieldExtAttr>();

	public HsFunctionTemplate(int bizId, int funcId) {
		mBizId = bizId;
		mFuncId = funcId;
	}

	public void addField(HsFieldFixedAttr fixedAttr, HsFieldExtAttr extAttr) {
		mFixedAttrs.put(fixedAttr.getId(), fixedAttr);
		// Adding an id again replaces both attributes but keeps the field's first position in the
		// order.
		mExtAttrs.put(fixedAttr.getId(), extAttr);
	}

	public int getBizId() {
		return mBizId;
	}

	public int getFuncId() {
		return mFuncId;
	}

	/**
	 * @return 字段的固定属性，模板里没有该字段时返回null
	 */
	public HsFieldFixedAttr getFixedAttr(int fieldId) {
		return mFixedAttrs.get(fieldId);
	}

	public HsFieldExtAttr getExtAttr(int fieldId) {
		return mExtAttrs.get(fieldId);
	}

	/**
	 * 字段号，按模板顺序
	 */
	public Iterable<Integer> getFieldIds() {
		// A live view of the keys, in first-insertion order.
		return mFixedAttrs.keySet();
	}
}
