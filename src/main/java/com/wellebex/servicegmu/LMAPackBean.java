/*
 * Carries a mini-program package's identity, display data and download data, and writes them to
 * JSON; it also implements Serializable, so its fields can go through Java serialization.
 */
package com.wellebex.servicegmu;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小程序包信息(部署网关返回)。toJSON 即 LMAPackManager 保存的本地记录，其中 mpKey 与 version 定位安装目录。
 */
public class LMAPackBean implements Serializable {
	private String mpKey;
	private String showName;
	private String icon;
	private String introduction;
	private String version;
	private String url;
	private int fileSize;

	public String getMpKey() {
		return mpKey;
	}

	public void setMpKey(String mpKey) {
		this.mpKey = mpKey;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Null string fields are left out of the JSON because org.json's put removes keys for
			// null values; fileSize is always written, 0 when unset.
			jsonObject.put("mpKey", this.mpKey);
			jsonObject.put("version", this.version);
			jsonObject.put("showName", this.showName);
			jsonObject.put("icon", this.icon);
			jsonObject.put("introduction", this.introduction);
			jsonObject.put("url", this.url);
			jsonObject.put("fileSize", this.fileSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
