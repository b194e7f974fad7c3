/*
 * Holds the metadata of one offline H5 package: its app id, download and fallback URLs, version,
 * required network, type, virtual domain, sync flag and most recent version. It implements
 * Serializable, so it can be passed through bundles or written out as a whole. toJSON writes most
 * fields under keys matching the field names. h5pkg_Type and jsApiPermission are reachable only
 * through their accessors.
 */
package com.wellebex.servicegmu;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePackBean implements Serializable{
	private boolean isSync;
	private String h5AppId;
	private String url;
	private String version;
	private String network;
	private String type;
	private String failbackUrl;
	private String virtualDomain;
	private String recentVer;
    private String h5pkg_Type;
    /**
     * The setter stores the list passed in, not a copy, so later changes by the caller show
     * through the getter.
     */
    private List<String> jsApiPermission;

	public String getH5AppId(){
		return h5AppId;
	}
	
	public void setH5AppId(String h5AppId){
		this.h5AppId = h5AppId;
	}
	
	public String getVirtualDomain(){
		return virtualDomain;
	}
	
	public void setVirtualDomain(String virtualDomain){
		this.virtualDomain = virtualDomain;
	}
	
	public String getUrl(){
		return this.url;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public String getVersion(){
		return this.version;
	}
	public void setVersion(String version){
		this.version = version;
	}
	
	public String getNetwork(){
		return this.network;
	}
	public void setNetwork(String network){
		this.network = network;
	}
	
	public String getType(){
		return this.type;
	}
	public void setType(String type){
		this.type = type;
	}
	
	public String getFailbackUrl(){
		return this.failbackUrl;
	}
	public void setFailbackUrl(String url){
		this.failbackUrl = url;
	}
	
	public boolean isSync() {
		return isSync;
	}

	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}

	public String getRecentVer() {
		return recentVer;
	}

	public void setRecentVer(String recentVer) {
		this.recentVer = recentVer;
	}
	
	/**
	 * Builds a fresh object on each call. org.json drops a key when put receives a null value, so
	 * unset String fields are absent from the result rather than stored as null.
	 */
	public JSONObject toJSON(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("h5AppId", this.h5AppId);
			jsonObject.put("url", this.url);
			jsonObject.put("version", this.version);
			jsonObject.put("network", this.network);
			jsonObject.put("type", this.type);
			jsonObject.put("failbackUrl", this.failbackUrl);
			// Booleans are always present, defaulting to false when setSync was never called.
			jsonObject.put("isSync", this.isSync);
			jsonObject.put("virtualDomain", this.virtualDomain);
			jsonObject.put("recentVer", this.recentVer);
		} catch (JSONException e) {
			// On a JSONException the fields put so far remain, and the partly filled object is
			// still returned.
			e.printStackTrace();
		}
		return jsonObject;
	}

    public String getH5pkg_Type() {
        return h5pkg_Type;
    }

    public void setH5pkg_Type(String h5pkg_Type) {
        this.h5pkg_Type = h5pkg_Type;
    }

    public List<String> getJsApiPermission() {
        return jsApiPermission;
    }

    public void setJsApiPermission(List<String> jsApiPermission) {
        this.jsApiPermission = jsApiPermission;
    }
}
