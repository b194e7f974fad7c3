package com.wellebex.gmubase.network;

import org.json.JSONObject;

/**
 * 网络请求结果回调。
 */
public interface LightRequestCallback {
    /**
     * @param result 服务端返回的 JSON；请求失败时为 null 或带 err_no 的对象
     */
    void onResult(JSONObject result);
}
