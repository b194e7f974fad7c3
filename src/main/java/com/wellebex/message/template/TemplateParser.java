/*
 * Builds business → function → template maps from a line-based text file. The constructor opens
 * the file, or falls back to the bundled asset, and parses it in one pass. Each func line starts a
 * new current template, and each following field line is added to it. Malformed lines are logged
 * and skipped, so a partly bad file still yields the valid entries.
 */
package com.wellebex.message.template;

import android.content.Context;

import com.wellebex.message.net.H5Application;
import com.wellebex.message.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 协议模板解析。模板是文本文件，每行一项，#开头为注释：
 * <pre>
 * func &lt;业务号&gt; &lt;功能号&gt; &lt;名称&gt;
 * &lt;字段号&gt; &lt;字段名&gt; &lt;int32|uint32|bytevector&gt;
 * </pre>
 * 字段行属于它上面最近的 func 行。读取 path 指的文件；没有该文件时读应用自带的 assets/h5_protocol_template
 * （经 H5Application 的 Context）；都没有时模板为空，消息只有包头记录。
 */
public class TemplateParser {
	public static final String ASSET_NAME = "h5_protocol_template";

	private final HashMap<Integer, HashMap<Integer, HsFunctionTemplate>> mBizs = new HashMap<Integer, HashMap<Integer, HsFunctionTemplate>>();

	public TemplateParser(String path) {
		InputStream in = null;
		try {
			in = open(path);
			if (in != null) {
				// Reads the file as UTF-8 text.
				parse(new BufferedReader(new InputStreamReader(in, "UTF-8")));
			} else {
				System.out.println(LogUtils.getInstance().getNowTimer() + " TemplateParser: no template at " + path);
			}
		} catch (IOException e) {
			// Covers a missing asset as well, since AssetManager.open throws an IOException for
			// it.
			System.out.println(LogUtils.getInstance().getNowTimer() + " TemplateParser " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private InputStream open(String path) throws IOException {
		// Only an existing regular file counts; a directory or a missing path falls through to the
		// asset.
		if (path != null && new File(path).isFile()) {
			return new FileInputStream(path);
		}
		Context context = H5Application.getInstance().getmContext();
		// With no Context there is no asset to read, and the constructor logs that no template was
		// found.
		return context != null ? context.getAssets().open(ASSET_NAME) : null;
	}

	private void parse(BufferedReader reader) throws IOException {
		HsFunctionTemplate function = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// Splitting on runs of whitespace lets columns be padded freely.
			String[] items = line.split("\\s+");
			try {
				if ("func".equals(items[0])) {
					// The name in items[3] is not stored. For example, "func 2 3000 quote"
					// registers an empty template at bizs[2][3000].
					function = new HsFunctionTemplate(Integer.parseInt(items[1]), Integer.parseInt(items[2]));
					HashMap<Integer, HsFunctionTemplate> functions = mBizs.get(function.getBizId());
					if (functions == null) {
						functions = new HashMap<Integer, HsFunctionTemplate>();
						mBizs.put(function.getBizId(), functions);
					}
					// A repeated business and function pair replaces the earlier template.
					functions.put(function.getFuncId(), function);
				} else if (function != null) {
					// The type is matched case-insensitively: "int32" becomes INT32.
					HsFieldFixedAttr.FieldType type = HsFieldFixedAttr.FieldType.valueOf(items[2].toUpperCase());
					// Every parsed field is optional. For example, "7 price int32" adds field 7
					// named price to the current template.
					function.addField(new HsFieldFixedAttr(Integer.parseInt(items[0]), items[1], type),
							new HsFieldExtAttr(HsFieldPresence.optional));
				} else {
					throw new IllegalArgumentException("field before any func");
				}
			} catch (RuntimeException e) {
				System.out.println(LogUtils.getInstance().getNowTimer() + " TemplateParser skips \"" + line + "\": " + e);
			}
		}
	}

	/**
	 * @return 业务号 -> (功能号 -> 功能模板)
	 */
	public HashMap<Integer, HashMap<Integer, HsFunctionTemplate>> getBizs() {
		return mBizs;
	}
}
