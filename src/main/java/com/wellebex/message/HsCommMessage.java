/*
 * Message made of two HsRecords: a header built from the shared HEADER_TEMPLATE and a body whose
 * template the factory picks by business and function number. The static block fills the header
 * template once with seven optional fields. The getters read ids, type, sequence and error fields
 * from the header record, and serialize joins the two records' bytes.
 */
package com.wellebex.message;

import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldPresence;
import com.wellebex.message.template.HsFunctionTemplate;

/**
 * 通讯消息：包头记录（固定字段）加包体记录（字段由功能号的模板决定），包体字节 = 包头记录 + 包体记录。
 */
public class HsCommMessage {
	// 包头记录的字段号
	public static final int FIELD_SEQUENCE_NO = 1;
	public static final int FIELD_PACKAGE_TYPE = 2;
	public static final int FIELD_BIZ_ID = 3;
	public static final int FIELD_FUNC_ID = 4;
	public static final int FIELD_ERROR_NO = 5;
	public static final int FIELD_ERROR_INFO = 6;
	/**
	 * Numbers jump from 6 to 8; no header field uses 7.
	 */
	public static final int FIELD_SESSION_ID = 8;

	/**
	 * Shared by every header record; class initialization finishes the static block's addField
	 * calls before any record can use it.
	 */
	static final HsFunctionTemplate HEADER_TEMPLATE = new HsFunctionTemplate(0, 0);
	static {
		addHeaderField(FIELD_SEQUENCE_NO, "sequence_no", HsFieldFixedAttr.FieldType.UINT32);
		addHeaderField(FIELD_PACKAGE_TYPE, "package_type", HsFieldFixedAttr.FieldType.INT32);
		addHeaderField(FIELD_BIZ_ID, "biz_id", HsFieldFixedAttr.FieldType.INT32);
		addHeaderField(FIELD_FUNC_ID, "function_id", HsFieldFixedAttr.FieldType.INT32);
		addHeaderField(FIELD_ERROR_NO, "error_no", HsFieldFixedAttr.FieldType.INT32);
		addHeaderField(FIELD_ERROR_INFO, "error_info", HsFieldFixedAttr.FieldType.BYTEVECTOR);
		addHeaderField(FIELD_SESSION_ID, "session_id", HsFieldFixedAttr.FieldType.BYTEVECTOR);
	}

	private static void addHeaderField(int id, String name, HsFieldFixedAttr.FieldType type) {
		// Every header field is optional, so a header record may leave any of them out, such as
		// the error fields of a request.
		HEADER_TEMPLATE.addField(new HsFieldFixedAttr(id, name, type), new HsFieldExtAttr(HsFieldPresence.optional));
	}

	private final HsRecord mHeaderRecord;
	private final HsRecord mBodyRecord;

	HsCommMessage(HsRecord headerRecord, HsRecord bodyRecord) {
		mHeaderRecord = headerRecord;
		mBodyRecord = bodyRecord;
	}

	public HsRecord getHeaderRecord() {
		return mHeaderRecord;
	}

	public HsRecord getBodyRecord() {
		return mBodyRecord;
	}

	public int getBizId() {
		return mHeaderRecord.getInt32(FIELD_BIZ_ID);
	}

	public int getFuncId() {
		return mHeaderRecord.getInt32(FIELD_FUNC_ID);
	}

	/**
	 * @return 0 请求，1 应答，4 推送
	 */
	public int getPackageType() {
		return mHeaderRecord.getInt32(FIELD_PACKAGE_TYPE);
	}

	public long getSequenceNo() {
		// The mask reads the stored int as unsigned; for example, -1 reads as 4294967295.
		return mHeaderRecord.getInt32(FIELD_SEQUENCE_NO) & 0xffffffffL;
	}

	public void setSequenceNo(long sequenceNo) {
		// Keeps only the low 32 bits of the value.
		mHeaderRecord.setInt32(FIELD_SEQUENCE_NO, (int) sequenceNo);
	}

	/**
	 * @return 错误号，没有错误号字段时为 Integer.MIN_VALUE
	 */
	public long getErrorNo() {
		// Presence is checked first because the error field is optional.
		return mHeaderRecord.isExist(FIELD_ERROR_NO) ? mHeaderRecord.getInt32(FIELD_ERROR_NO) : Integer.MIN_VALUE;
	}

	public String getErrorInfo() {
		return mHeaderRecord.getString(FIELD_ERROR_INFO);
	}

	public byte[] serialize() {
		byte[] header = mHeaderRecord.serialize();
		byte[] body = mBodyRecord.serialize();
		// For example, a 20-byte header and a 30-byte body give 50 bytes, header first, which is
		// the order parseMessage reads them.
		byte[] bytes = new byte[header.length + body.length];
		System.arraycopy(header, 0, bytes, 0, header.length);
		System.arraycopy(body, 0, bytes, header.length, body.length);
		return bytes;
	}
}
