/*
 * Holds a variable-length byte field, encoded as a 32-bit length prefix followed by that many raw
 * bytes. The parsing constructor reads the prefix at offset, checks it against size limits and the
 * buffer bounds, and then copies the payload out. serialize writes the same layout back. getString
 * and setString convert the bytes to and from text as UTF-8.
 */
package com.wellebex.message.fields;

import com.wellebex.message.Utils;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldPresence;
import com.wellebex.message.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class HsBytevectorItem extends HsFieldItem {
	public HsBytevectorItem() {
		super();
		fieldType = HsFieldFixedAttr.FieldType.BYTEVECTOR;
	}
	
	public HsBytevectorItem(byte[] buffer, int offset
			, HsFieldFixedAttr fixeAttr
			, HsFieldExtAttr extAttr) {
		super(buffer, offset, fixeAttr, extAttr);
		
		// The prefix is read as an unsigned 32-bit item. If it is absent, the field stays
		// non-existent and TotalBytes keeps its initial value.
		HsInt32Item lengthItem = new HsUint32Item(buffer, offset, null, null);
		if (lengthItem.isExist()) {
			mIsExist = true;
		} else {
			return;
		}
		
		// offset now points at the payload, just past the prefix's own bytes.
		offset += lengthItem.TotalBytes;
		
		// 防止包内容有问题导致一下子就占用超多的内存
		if (lengthItem.getInt32() < 0 || lengthItem.getInt32() > 1024 * 1024 || lengthItem.TotalBytes > 1024 * 1024 * 16
				|| offset < 0 || offset > buffer.length || lengthItem.getInt32() > buffer.length - offset) {
			// A payload is accepted only if it is at most 1 MiB, its prefix encoding is at most 16
			// MiB, and it fits in the bytes left after offset. Otherwise the constructor logs and
			// returns without copying.
			System.out.println(LogUtils.getInstance().getNowTimer()+"field id="+fixeAttr.getId()+",fiedl name="
					+ fixeAttr.getName() + ",size="
					+ lengthItem.getInt32() + ",filed total=" + lengthItem.TotalBytes + "too big!");
			return;
		}
		// Copying means the field does not alias the caller's receive buffer.
		mValue = new byte[lengthItem.getInt32()];
		System.arraycopy(buffer, offset, mValue, 0, lengthItem.getInt32());
		
		// Covers prefix plus payload, so the caller can step to the next field. For example, a
		// 4-byte prefix and a 5-byte payload give 9.
		TotalBytes = lengthItem.getInt32() + lengthItem.TotalBytes;
	}
	
	@Override
	public byte[] getRawData() {
		return mValue;
	}
	
	@Override
	public void setRawData(byte[] raw) {
		// Null and empty input are treated alike: the field is marked missing but holds an empty
		// array. A non-empty array is kept by reference, not copied.
		if (raw == null || raw.length == 0) {
			setExist(false);
			mValue = new byte[0];
		} else {
			setExist(true);
			mValue = raw;
		}
	}
	
	@Override
	public String getString() {
		// Decodes as UTF-8, the encoding setString uses.
		return mIsExist ? new String(mValue, Charset.forName("UTF-8")) : null;
	}

	@Override
	public void setString(String str) {
		if (Utils.isEmpty(str)) {
			setExist(false);
			mValue = new byte[0];
		} else {
			super.setString(str);
			// Encodes as UTF-8 to match getString's decoding.
			mValue = str.getBytes(Charset.forName("UTF-8"));
		}
	}
	
	@Override
	public byte[] serialize(HsFieldPresence presence) {
		// With an empty array this still writes a prefix carrying length 0. Only a null value
		// yields an empty result.
		if (mValue != null) {
			// 生成长度字段
			HsInt32Item lengthItem = new HsInt32Item();
			lengthItem.setInt32(mValue.length);
			byte[] length = lengthItem.serialize(HsFieldPresence.mandatory);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(length);
				bos.write(mValue);
				return bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return new byte[0];
	}

	@Override
	public HsFieldItem cloneField() {
		// The byte array is cloned, so edits to the copy do not reach this item.
		HsBytevectorItem cloneItem = new HsBytevectorItem();
		cloneItem.fieldType = fieldType;
		cloneItem.mIsExist = mIsExist;
		if (mValue != null) {
			cloneItem.mValue = mValue.clone();
		}
		cloneItem.TotalBytes = TotalBytes;
		return cloneItem;
	}
	
	protected byte[] mValue;
}
