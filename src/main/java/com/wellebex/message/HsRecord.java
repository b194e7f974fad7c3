/*
 * Holds one record's field values by field id, checked against a function template. Setters go
 * through field(), which creates an item of the template's type on first use; getters return null
 * or 0 when a field is absent. serialize writes only the fields that exist, in template order,
 * after a count of them. parse does the reverse, building items from the buffer and moving the
 * offset forward by each item's TotalBytes.
 */
package com.wellebex.message;

import com.wellebex.message.fields.HsBytevectorItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.fields.HsInt32Item;
import com.wellebex.message.fields.HsUint32Item;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFunctionTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 一条记录：按功能模板取值的字段。字节形式为 [uint32 字段个数] 后接每个存在的字段 [int32 字段号][字段值]，
 * 字段值的类型由模板决定（int32/uint32 为4字节小端，bytevector 为 [uint32 长度][字节]）。
 */
public class HsRecord {
	private final HsFunctionTemplate mTemplate;
	/**
	 * Holds only fields that were set or parsed; an entry can still be absent, e.g. after
	 * setFieldValue(id, null).
	 */
	private final HashMap<Integer, HsFieldItem> mFields = new HashMap<Integer, HsFieldItem>();

	HsRecord(HsFunctionTemplate template) {
		mTemplate = template;
	}

	public void setFieldValue(int fieldId, byte[] value) {
		field(fieldId, true).setRawData(value);
	}

	public byte[] getFieldValue(int fieldId) {
		return isExist(fieldId) ? mFields.get(fieldId).getRawData() : null;
	}

	public void setString(int fieldId, String value) {
		field(fieldId, true).setString(value);
	}

	public String getString(int fieldId) {
		return isExist(fieldId) ? mFields.get(fieldId).getString() : null;
	}

	/**
	 * Works for both INT32 and UINT32 fields, since HsUint32Item extends HsInt32Item.
	 */
	public void setInt32(int fieldId, int value) {
		((HsInt32Item) field(fieldId, false)).setInt32(value);
	}

	/**
	 * @return 字段的值，字段不存在时为0
	 */
	public int getInt32(int fieldId) {
		// Returns 0 both for a missing field and for a bytevector field.
		return isExist(fieldId) && mFields.get(fieldId) instanceof HsInt32Item ? ((HsInt32Item) mFields.get(fieldId)).getInt32() : 0;
	}

	public boolean isExist(int fieldId) {
		HsFieldItem item = mFields.get(fieldId);
		// The map entry alone is not enough, because an item can exist in the map with isExist
		// false.
		return item != null && item.isExist();
	}

	/**
	 * Rejects ids that are not in the template or are of the other kind: setString on an int32
	 * field throws IllegalArgumentException. The item is created once and reused on later sets.
	 */
	private HsFieldItem field(int fieldId, boolean bytevector) {
		HsFieldFixedAttr attr = mTemplate.getFixedAttr(fieldId);
		if (attr == null || (attr.getType() == HsFieldFixedAttr.FieldType.BYTEVECTOR) != bytevector) {
			throw new IllegalArgumentException("function " + mTemplate.getFuncId() + " has no "
					+ (bytevector ? "bytevector" : "integer") + " field " + fieldId + " in its template");
		}
		HsFieldItem item = mFields.get(fieldId);
		if (item == null) {
			item = attr.getType() == HsFieldFixedAttr.FieldType.BYTEVECTOR ? new HsBytevectorItem()
					: attr.getType() == HsFieldFixedAttr.FieldType.UINT32 ? new HsUint32Item() : new HsInt32Item();
			mFields.put(fieldId, item);
		}
		return item;
	}

	byte[] serialize() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int count = 0;
		// The count is computed in a separate pass because it has to precede the fields in the
		// output.
		for (int fieldId : mTemplate.getFieldIds()) {
			if (isExist(fieldId)) {
				count++;
			}
		}
		try {
			bos.write(Utils.intToLittleEndianBytes(count));
			for (int fieldId : mTemplate.getFieldIds()) {
				if (isExist(fieldId)) {
					bos.write(Utils.intToLittleEndianBytes(fieldId));
					// getExtAttr is non-null for every template id because addField stores both
					// attributes together.
					bos.write(mFields.get(fieldId).serialize(mTemplate.getExtAttr(fieldId).getPresence()));
				}
			}
		} catch (IOException e) {
			// The writes go to memory, so this path is not expected to run.
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	/**
	 * 从 buffer 的 offset 处解析记录
	 * 
	 * @return 记录之后的偏移
	 */
	int parse(byte[] buffer, int offset) throws HsMessageException {
		// The count is signed once read, so 0xFFFFFFFF comes out as -1 and is rejected below.
		HsInt32Item count = new HsUint32Item(buffer, offset, null, null);
		if (!count.isExist() || count.getInt32() < 0) {
			throw new HsMessageException("no field count at " + offset);
		}
		offset += count.TotalBytes;
		for (int i = 0; i < count.getInt32(); i++) {
			HsInt32Item fieldId = new HsInt32Item(buffer, offset, null, null);
			// A buffer too short for the 4-byte id, or an id missing from the template, both end
			// here.
			HsFieldFixedAttr attr = fieldId.isExist() ? mTemplate.getFixedAttr(fieldId.getInt32()) : null;
			if (attr == null) {
				throw new HsMessageException("unknown field at " + offset + " of function " + mTemplate.getFuncId());
			}
			offset += fieldId.TotalBytes;
			HsFieldExtAttr extAttr = mTemplate.getExtAttr(attr.getId());
			// The item's type comes from the template, not from the bytes.
			HsFieldItem item = attr.getType() == HsFieldFixedAttr.FieldType.BYTEVECTOR ? new HsBytevectorItem(buffer, offset, attr, extAttr)
					: attr.getType() == HsFieldFixedAttr.FieldType.UINT32 ? new HsUint32Item(buffer, offset, attr, extAttr)
					: new HsInt32Item(buffer, offset, attr, extAttr);
			// A non-positive size would leave the offset in place, so it is treated as bad data.
			if (!item.isExist() || item.TotalBytes <= 0) {
				throw new HsMessageException("bad field " + attr.getName() + " of function " + mTemplate.getFuncId());
			}
			// If an id appears twice in the buffer, the later value replaces the earlier one.
			mFields.put(attr.getId(), item);
			offset += item.TotalBytes;
		}
		// With count 2 and two int32 fields, this returns the start offset + 4 + 2×(4+4), i.e.
		// start + 20.
		return offset;
	}
}
