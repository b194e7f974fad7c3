/*
 * Holds one configuration pack's download and validity data and writes it to a JSON object under
 * the same field names. Values arrive through setters; network and confLifeTimeSwitch can be set
 * and serialized but have no getters here.
 */
package com.wellebex.servicegmu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GMU 配置包信息(配置网关返回的一项)。confLifeTimeSwitch 为 1 是有生效期的杀手包(aging)，否则为基础包(nonAging)；
 * startTime、endTime 为毫秒时间戳文本。
 */
public class ConfigPackBean {
	private String url;
	private String gmuConfVersion;
	private String network;
	/** 1 静默更新，2 下载完成后提示(可取消)，3 下载完成后提示(不可取消) */
	private int updateStrategy;
	private int confLifeTimeSwitch;
	private String startTime;
	private String endTime;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGmuConfVersion() {
		return gmuConfVersion;
	}

	public void setGmuConfVersion(String gmuConfVersion) {
		this.gmuConfVersion = gmuConfVersion;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public int getUpdateStrategy() {
		return updateStrategy;
	}

	public void setUpdateStrategy(int updateStrategy) {
		this.updateStrategy = updateStrategy;
	}

	public void setConfLifeTimeSwitch(int confLifeTimeSwitch) {
		this.confLifeTimeSwitch = confLifeTimeSwitch;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			// org.json's put drops the key when the value is null, so unset string fields are
			// absent from the result rather than stored as null; the int fields always appear, as
			// 0 when unset.
			jsonObject.put("url", this.url);
			jsonObject.put("gmuConfVersion", this.gmuConfVersion);
			jsonObject.put("network", this.network);
			jsonObject.put("updateStrategy", this.updateStrategy);
			jsonObject.put("confLifeTimeSwitch", this.confLifeTimeSwitch);
			jsonObject.put("startTime", this.startTime);
			jsonObject.put("endTime", this.endTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
