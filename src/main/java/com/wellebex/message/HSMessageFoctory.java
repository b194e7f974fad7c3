/*
 * Builds and parses HsCommMessage objects from function templates looked up by business and
 * function number. createMessage fills a fresh header with a process-wide sequence number and
 * pairs it with an empty body record. parseMessage reads the header first, uses its ids to pick
 * the body template, and requires the body record to consume the rest of the bytes. Unknown ids
 * fall back to a new empty template.
 */
package com.wellebex.message;

import com.wellebex.message.template.HsFunctionTemplate;
import com.wellebex.message.template.TemplateParser;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按协议模板生成和解析消息
 */
public class HSMessageFoctory {
	// 流水号在进程内唯一，重连后也不重复
	private static final AtomicInteger sSequenceNo = new AtomicInteger();

	/**
	 * 业务号 -> (功能号 -> 功能模板)
	 */
	protected HashMap<Integer, HashMap<Integer, HsFunctionTemplate>> mBizs;

	/**
	 * Leaves mBizs null, so every message gets an empty template.
	 */
	public HSMessageFoctory() {
	}

	/**
	 * @param templatePath 模板文件，见 TemplateParser
	 */
	public HSMessageFoctory(String templatePath) {
		mBizs = new TemplateParser(templatePath).getBizs();
	}

	/**
	 * 生成一条新消息，带新的流水号；模板里没有的功能号只有包头记录
	 */
	public HsCommMessage createMessage(int bizId, int funcId, int packageType) {
		HsRecord header = new HsRecord(HsCommMessage.HEADER_TEMPLATE);
		// The counter is static, so it is shared by all factories and starts at 1; past the int
		// range it becomes negative, which getSequenceNo reads as unsigned.
		header.setInt32(HsCommMessage.FIELD_SEQUENCE_NO, sSequenceNo.incrementAndGet());
		header.setInt32(HsCommMessage.FIELD_PACKAGE_TYPE, packageType);
		header.setInt32(HsCommMessage.FIELD_BIZ_ID, bizId);
		header.setInt32(HsCommMessage.FIELD_FUNC_ID, funcId);
		return new HsCommMessage(header, new HsRecord(getTemplate(bizId, funcId)));
	}

	/**
	 * 解析收到的包体
	 */
	HsCommMessage parseMessage(byte[] body) throws HsMessageException {
		HsRecord header = new HsRecord(HsCommMessage.HEADER_TEMPLATE);
		// parse returns the offset just past the header, which is where the body record starts.
		int offset = header.parse(body, 0);
		HsRecord record = new HsRecord(getTemplate(header.getInt32(HsCommMessage.FIELD_BIZ_ID), header.getInt32(HsCommMessage.FIELD_FUNC_ID)));
		// Leftover bytes fail the parse; for example, a 40-byte body whose header and record use
		// 36 bytes throws.
		if (record.parse(body, offset) != body.length) {
			throw new HsMessageException("extra bytes after the body");
		}
		return new HsCommMessage(header, record);
	}

	private HsFunctionTemplate getTemplate(int bizId, int funcId) {
		HashMap<Integer, HsFunctionTemplate> functions = mBizs != null ? mBizs.get(bizId) : null;
		HsFunctionTemplate template = functions != null ? functions.get(funcId) : null;
		// A missing business or function number gets a new empty template rather than null.
		return template != null ? template : new HsFunctionTemplate(bizId, funcId);
	}
}
