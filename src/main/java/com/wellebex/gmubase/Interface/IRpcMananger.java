/*
 * Declares a network contract: post, get, download and upload calls that each take a target URL
 * and JSONObject arguments and report through a LightRequestCallback, plus a DNS preload and a
 * config reset.
 */
package com.wellebex.gmubase.Interface;

import com.wellebex.gmubase.network.LightRequestCallback;

import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public interface IRpcMananger {
    public void resetConfig();

    //通用post请求接口
    public void rpcPost(URL lightAppDes, String hsAppId, final JSONObject args, final LightRequestCallback callback);

    //通用get请求接口
    public void rpcGet(URL lightAppDes, String hsAppId, final JSONObject args, final LightRequestCallback callback);

    //预获取dns接口
    public void preLoadDns(String domain);

    //rpc下载文件
    public void rpcDownload(URL lightAppDes, final String filename, final String scprefix, final JSONObject args, final String url, final LightRequestCallback callback);

    //rpc上传文件
    public void rpcUpload(URL lightAppDes, final String scprefix, final String path, final JSONObject args, final LightRequestCallback callback);

    /**
     * The only call without a callback: its JSONObject result comes back as the return value.
     */
    public JSONObject syncRequest4TokenAndConfig(URL url, Map<String, String> headers, JSONObject params);
}
