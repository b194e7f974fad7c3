/*
 * Bridges JavaScript storage calls to HybridCore. writeData, readData and deleteData each take a
 * JSON request: either a single entry, or a "multi_param" array of entries. Each entry goes to a
 * matching helper, which builds the storage key, picks memory or component storage and runs the
 * operation. The "issync" flag sets how the outcome travels: sync requests get it only as the
 * returned string, while async requests also get it through the shared static plugin callback, so
 * setPluginCallback must be called first or no async reply is sent. In multi mode the helpers send
 * no per-entry callbacks, and the outer method sends one callback for the collected array.
 */
package com.wellebex.JSAPI;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageJSAPI {
	/**
	 * Static, so one callback serves every instance; it receives async success and fail replies
	 * and supplies the bundle URL for async storage calls.
	 */
	private static IPluginCallback mPluginCallback = null;

	public static void setPluginCallback(IPluginCallback callback) {
		StorageJSAPI.mPluginCallback = callback;
	}

	/**
	 * 写入数据
	 * 
	 * @param jsonData
	 */
	public String writeData(JSONObject jsonData) {
		// A null request gets the 10004 fail string with no callback, because issync cannot be
		// read from it.
		if (jsonData == null) {
			return new HSJSSyncResult().generateFailInfo(null,
					"10004",
					"API内部错误:未知错误")
					.toString();
		}
		// Only sync requests read "bundleurl" from the request; async ones later take it from the
		// callback through getBundleUrl.
		boolean isSync = jsonData.optBoolean("issync", false);
		String bundleurl = "";
		if (isSync) {
			bundleurl = jsonData.optString("bundleurl");
		}
		try {
			if (jsonData != null && jsonData.has("multi_param")) {
				JSONArray multiParamsJSONArray = jsonData
						.optJSONArray("multi_param");
				if (multiParamsJSONArray != null
						&& multiParamsJSONArray.length() > 0) {
					JSONArray resultJSONArray = new JSONArray();
					for (int i = 0; i < multiParamsJSONArray.length(); i++) {
						JSONObject jo = multiParamsJSONArray.optJSONObject(i);
						// The helper reads issync and bundleurl from the entry itself, so the
						// outer values are copied into each entry, changing the caller's entry
						// objects in place.
						jo.put("issync", isSync);
						if(isSync && !TextUtils.isEmpty(bundleurl)){
							jo.put("bundleurl", bundleurl);
						}
						// isMulti true keeps the helper from sending its own callback, so the
						// caller can reply once with the whole array.
						Object object = writeDataHelper(jo, true);
						System.out.println("xxx-" + object);
						if (object instanceof JSONObject) {
							resultJSONArray.put(object);
						}
					}
					// One success callback carries all collected entries, even when some of them
					// are fail objects, since those are JSONObjects too and are added to the
					// array.
					if(!isSync && mPluginCallback != null){
						mPluginCallback.sendSuccessInfoJavascript(resultJSONArray);
					}
					return getSyncResult(resultJSONArray);
				} else {
					// An empty or non-array "multi_param" returns "{}". Async callers get the same
					// 10002 failure callback as readData.
					if(!isSync && mPluginCallback != null){
						mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[multi_param]");
					}
					return "{}";
				}
			} else {
				// Without "multi_param" the whole request is one entry; the helper sends any async
				// callback itself, and its object is only turned into a string here.
				return getSyncResult(writeDataHelper(jsonData, false));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception thrown while handling the request becomes 10004 with its message, sent
			// by callback as well for async calls.
			if(!isSync && mPluginCallback != null){
				mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:"+e.getMessage());
			}
			return new HSJSSyncResult().generateFailInfo(null,
					"10004",
					"API内部错误:"+e.getMessage())
					.toString();
		}
	}

	/**
	 * Returns a JSONObject: in single mode {"result":"success"} or a fail object, in multi mode
	 * {"data":{"result":"success"}} or a fail object.
	 */
	public Object writeDataHelper(JSONObject jsonData, boolean isMulti)
			throws Exception {
		boolean isSync = (null == jsonData ? false : jsonData.optBoolean(
				"issync", false));
		JSONObject utilData = null;
		// The 10001 check runs only in single mode; in multi mode a missing key falls through to
		// the empty-key 10002 check below.
		if (isMulti == false
				&& (jsonData == null || jsonData.has("key") == false || jsonData
						.has("value") == false)) {
			if(!isSync && mPluginCallback != null){
				mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:");
			}
			utilData = new HSJSSyncResult().generateFailInfo(null,
					"10001",
					"缺少必要的参数:");
		} else {
			String fileDir = jsonData.optString("key", "");
			Object value = jsonData.opt("value");
			String scope = jsonData.optString("scope", "");
			String domain = "file";
			String component_scope = jsonData.optString("component_scope", "");
			utilData = new JSONObject();
			if (jsonData.has("domain")) {
				domain = jsonData.getString("domain");
			}
			// A missing "value" also lands here and is reported with the empty-key message. In
			// multi mode nothing is written, and the fail object is returned later by the "info"
			// test.
			if (TextUtils.isEmpty(fileDir.trim()) || value == null) {
				utilData = new HSJSSyncResult().generateFailInfo(null,
						"10002",
						"参数格式不正确:" + "[key]不能为空");
				if (isMulti == false) {
					if(!isSync && mPluginCallback != null){
						mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:"+"[key]不能为空");
					}
					return utilData;
				}
			} else {
				// The scope is appended to the key, so key "token" with scope "user" is stored
				// under "token_user"; read and delete build the same key.
				if (!TextUtils.isEmpty(scope)) {
					fileDir += "_" + scope;
				}
				// Domain "memory", in any letter case, stores the value's string form in memory
				// config; any other domain, including the default "file", goes to writeObject.
				if ("memory".equalsIgnoreCase(domain)) {
					HybridCore.getInstance().writeMemoryConfig(fileDir, value.toString());
				} else {
					ILightStorageManager.Scope_type componentScope = ILightStorageManager.Scope_type.Component;
					// Only the exact string "global" selects Component_global; anything else keeps
					// Component.
					if ("global".equals(component_scope)) {
						componentScope = ILightStorageManager.Scope_type.Component_global;
					}

					if (isSync) {
						HybridCore
								.getInstance()
								.writeObject(
										fileDir,
										value,
										componentScope,
										jsonData.optString("bundleurl", null));
					} else {
						HybridCore.getInstance().writeObject(fileDir, value,
								componentScope, getBundleUrl());
					}
				}
			}
			if (isMulti == false) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("result", "success");
				if(!isSync && mPluginCallback != null){
					mPluginCallback.sendSuccessInfoJavascript(resultJsonObject);
				}
				return resultJsonObject;
			} else {
				// jo holds utilData by reference, so the "result" added after the put still shows,
				// and the entry becomes {"data":{"result":"success"}}.
				JSONObject jo = new JSONObject();
				if (utilData.has("info") == false) {
					jo.put("data", utilData);
					utilData.put("result", "success");
				}
				// utilData differs from the empty object only when the fail branch replaced it; an
				// object with an "info" field is returned unwrapped.
				if (utilData.has("info") == true) {
					return utilData;
				}
				return jo;
			}
		}
		return utilData;
	}

	/**
	 * 读取数据
	 * 
	 * @param jsonData
	 */
	public String readData(JSONObject jsonData) {
		if (jsonData == null) {
			return new HSJSSyncResult().generateFailInfo(null,
					"10004",
					"API内部错误:未知错误")
					.toString();
		}
		boolean isSync = jsonData.optBoolean("issync", false);
		String bundleurl = "";
		if (isSync) {
			bundleurl = jsonData.optString("bundleurl");
		}
		try {
			// As in write and delete, an empty "multi_param" gets a 10002 callback; here the
			// return value is the 10002 failure too.
			if (jsonData != null && jsonData.has("multi_param")) {
				JSONArray multiParamsJSONArray = jsonData
						.optJSONArray("multi_param");
				if (multiParamsJSONArray != null
						&& multiParamsJSONArray.length() > 0) {
					JSONArray resultMultiParamsJSONArray = new JSONArray();
					for (int i = 0; i < multiParamsJSONArray.length(); i++) {
						JSONObject jo = multiParamsJSONArray.optJSONObject(i);
						jo.put("issync", isSync);
						if(isSync && !TextUtils.isEmpty(bundleurl)){
							jo.put("bundleurl", bundleurl);
						}
						// As with write, isMulti true suppresses per-entry callbacks; only
						// JSONObject results are collected.
						Object resultObject = readDataHelper(jo, true);
						if (resultObject != null
								&& resultObject instanceof JSONObject) {
							resultMultiParamsJSONArray.put(resultObject);
						}
					}
					if(!isSync && mPluginCallback != null){
						mPluginCallback.sendSuccessInfoJavascript(resultMultiParamsJSONArray);
					}
					return getSyncResult(resultMultiParamsJSONArray);
				} else {
					if(!isSync && mPluginCallback != null){
						mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[multi_param]");
					}
					return new HSJSSyncResult().generateFailInfo(
							null,
							"10002",
							"参数格式不正确:[multi_param]").toString();
				}
			} else {
				// Single read: the helper sends any async callback, and getSyncResult wraps the
				// {"result": value} object.
				return getSyncResult(readDataHelper(jsonData, false));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(!isSync && mPluginCallback != null){
				mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:"+e.getMessage());
			}
			return new HSJSSyncResult().generateFailInfo(null,
					"10004",
					"API内部错误:"+e.getMessage())
					.toString();
		}
	}

	/**
	 * Returns {"result": value} in single mode, {"data":{"result": value}} per entry in multi
	 * mode, or a fail object.
	 */
	public Object readDataHelper(JSONObject jsonData, boolean isMulti)
			throws Exception {
		boolean isSync = (null == jsonData ? false : jsonData.optBoolean(
				"issync", false));
		JSONObject resultObject = null;
		if (isMulti == false && (jsonData == null || jsonData.has("key") == false)) {
			if(!isSync && mPluginCallback != null){
				mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:");
			}
			HSJSSyncResult result = new HSJSSyncResult();
				resultObject = result.generateFailInfo(null,
						"10001",
						"缺少必要的参数:");
		} else {
			resultObject = new JSONObject();
			String key = jsonData.optString("key", "");
			// keyBack keeps the bare key for the emptiness test; otherwise an empty key with scope
			// "user" would become "_user" and pass it.
			String keyBack = key;
			String component_scope = jsonData.optString("component_scope", "");
			String scope = jsonData.optString("scope", "");
			if (!TextUtils.isEmpty(scope)) {
				key += "_" + scope;
			}
			if (TextUtils.isEmpty(keyBack.trim())) {
				HSJSSyncResult result = new HSJSSyncResult();
					resultObject = result.generateFailInfo(null,
							"10002",
							"参数格式不正确:" + "[key]不能为空");
				// In multi mode the failure object is returned without a callback, and no read
				// runs.
				if (isMulti == false) {
					if(!isSync && mPluginCallback != null){
						mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:"+"[key]不能为空");
					}
				}
				return resultObject;
			}
			String domain = "file";
			if (jsonData.has("domain")) {
				domain = jsonData.getString("domain");
			}
			Object result = null;
			// Memory reads use the scoped key and ignore component_scope and bundleurl.
			if ("memory".equalsIgnoreCase(domain)) {
				result = HybridCore.getInstance().readMemoryConfig(key);
			} else {
				ILightStorageManager.Scope_type componentScope = ILightStorageManager.Scope_type.Component;
				if ("global".equals(component_scope)) {
					componentScope = ILightStorageManager.Scope_type.Component_global;
				}
				
				if (isSync) {
					result = HybridCore
							.getInstance()
							.readObject(key, componentScope,
									jsonData.optString("bundleurl", null));
				} else {
					result = HybridCore.getInstance().readObject(key,
							componentScope, getBundleUrl());
				}
			}
				
			// A null result is reported as not found (10003), with the scoped key in the message.
			// Single mode returns here with its callback; multi mode falls through.
			if (result == null) {
				HSJSSyncResult jsResult = new HSJSSyncResult();
					resultObject = jsResult.generateFailInfo(null,
							"10003",
							"没有找到符合条件的数据:[key:" + key + "]");
				if (isMulti == false) {
					if(!isSync && mPluginCallback != null){
						mPluginCallback.sendFailInfoJavascript(null,"10003","没有找到符合条件的数据:[key:" + key + "]");
					}
					return resultObject;
				}
			}
			JSONObject mutilResultObject = new JSONObject();
			if (isMulti == false) {
				resultObject = new JSONObject();
				resultObject.put("result", result);
				if(!isSync && mPluginCallback != null){
					mPluginCallback.sendSuccessInfoJavascript(resultObject);
				}
			} else if (resultObject.has("info") == false) {
				mutilResultObject.put("result", result);
				JSONObject object = new JSONObject();
				object.put("data", mutilResultObject);
				return object;
			}
			return resultObject;
		}
		return resultObject;
	}

	/**
	 * 删除数据
	 * 
	 * @param jsonData
	 */
	public String deleteData(JSONObject jsonData) {
		if (jsonData == null) {
			return new HSJSSyncResult().generateFailInfo(null,
					"10004",
					"API内部错误:未知错误")
					.toString();
		}
		boolean isSync = jsonData.optBoolean("issync", false);
		String bundleurl = "";
		if (isSync) {
			bundleurl = jsonData.optString("bundleurl");
		}
		try {
			if (jsonData != null && jsonData.has("multi_param")) {
				JSONArray multiParamsJSONArray = jsonData
						.optJSONArray("multi_param");
				if (multiParamsJSONArray != null
						&& multiParamsJSONArray.length() > 0) {
					JSONArray resultJSONArray = new JSONArray();
					for (int i = 0; i < multiParamsJSONArray.length(); i++) {
						JSONObject jo = multiParamsJSONArray.optJSONObject(i);
						jo.put("issync", isSync);
						if(isSync && !TextUtils.isEmpty(bundleurl)){
							jo.put("bundleurl", bundleurl);
						}
						Object object = deleteDataHelper(jo, true);
						System.out.println("xxx-" + object);
						if (object instanceof JSONObject) {
							resultJSONArray.put(object);
						}
					}
					if(!isSync && mPluginCallback != null){
						mPluginCallback.sendSuccessInfoJavascript(resultJSONArray);
					}
					return getSyncResult(resultJSONArray);
				} else {
					if(!isSync && mPluginCallback != null){
						mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[multi_param]");
					}
					return "{}";
				}
			} else {
				return getSyncResult(deleteDataHelper(jsonData, false));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(!isSync && mPluginCallback != null){
				mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:"+e.getMessage());
			}
			return new HSJSSyncResult().generateFailInfo(null,
					"10004",
					"API内部错误:"+e.getMessage())
					.toString();
		}
	}

	/**
	 * Unlike the other helpers, the missing-key 10001 check applies in multi mode too, and its
	 * callback is sent only for a single async request.
	 */
	public Object deleteDataHelper(JSONObject jsonData, boolean isMulti)
			throws Exception {
		boolean isSync = (null == jsonData ? false : jsonData.optBoolean(
				"issync", false));
		JSONObject resultObject = new JSONObject();
		if (jsonData == null || jsonData.has("key") == false) {
			HSJSSyncResult result = new HSJSSyncResult();
				resultObject = result.generateFailInfo(null,
						"10001",
						"缺少必要的参数:[key]");
			if (isMulti == false && !isSync) {
				if(mPluginCallback != null){
					mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[key]");
				}
			}
		} else {
			// The key is used untrimmed, as in write and read, so deleting " a" removes " a".
			String indexKey = jsonData.optString("key", "");
			String scope = jsonData.optString("scope", "");
			String component_scope = jsonData.optString("component_scope", "");
			String domain = "file";
			if (jsonData.has("domain")) {
				domain = jsonData.getString("domain");
			}
			// As in write, the emptiness test uses the trimmed key, so a key of only spaces is
			// rejected with 10002.
			if (TextUtils.isEmpty(indexKey.trim())) {
				HSJSSyncResult result = new HSJSSyncResult();
					resultObject = result.generateFailInfo(null,
							"10002",
							"参数格式不正确:" + "[key]不能为空");
				if (isMulti == false) {
					if(!isSync && mPluginCallback != null){
						mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:"+"[key]不能为空");
					}
					return resultObject;
				}
			} else {
				if (!TextUtils.isEmpty(scope)) {
					indexKey += "_" + scope;
				}
				if ("memory".equalsIgnoreCase(domain)) {
					HybridCore.getInstance().deleteMemoryConfig(indexKey);
				} else {
					ILightStorageManager.Scope_type componentScope = ILightStorageManager.Scope_type.Component;
					if ("global".equals(component_scope)) {
						componentScope = ILightStorageManager.Scope_type.Component_global;
					}

					if (isSync) {
						HybridCore
								.getInstance()
								.deleteConfig(indexKey, componentScope,
										jsonData.optString("bundleurl", null));

					} else {
						HybridCore.getInstance().deleteConfig(indexKey,
								componentScope, getBundleUrl());
					}
				}
			}
			// Single mode reports success once the delete call returns without throwing.
			if (isMulti == false) {
				resultObject = new JSONObject();
				resultObject.put("result", "success");
				if(!isSync && mPluginCallback != null){
					mPluginCallback.sendSuccessInfoJavascript(resultObject);
				}
			} else {
				// Same shape as write: a successful entry becomes {"data":{"result":"success"}},
				// and a 10002 object is returned unwrapped.
				JSONObject jo = new JSONObject();
				if (resultObject.has("info") == false) {
					jo.put("data", resultObject);
					resultObject.put("result", "success");
				}
				if (resultObject.has("info") == true) {
					return resultObject;
				}
				return jo;
			}
		}
		return resultObject;
	}

	/**
	 * Bundle URL for the async path; null when no callback is set or the callback has none, and
	 * that null is passed on to HybridCore.
	 */
	private String getBundleUrl() {
		if (mPluginCallback != null && mPluginCallback.getBundleUrl() != null) {
			return mPluginCallback.getBundleUrl();
		}
		return null;
	}
	
	/**
	 * An object with a "result" field, and any array, is wrapped by generateSuccessInfo; other
	 * objects, such as fail objects, are returned as their JSON text; null or any other type gives
	 * "{}".
	 */
	private String getSyncResult(Object result){
		HSJSSyncResult hs = new HSJSSyncResult();
		String sresult = "{}";
		if (result instanceof JSONObject) {
			if(((JSONObject)result).has("result")){
				sresult = hs.generateSuccessInfo((JSONObject)result).toString();
			} else {
				sresult = result.toString();
			}
		} else if(result instanceof JSONArray){
			sresult = hs.generateSuccessInfo((JSONArray)result).toString();
		}
		return sresult;
	}
}
