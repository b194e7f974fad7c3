/*
 * Sends a blocking HTTP GET and returns the body text, or "" on any failure, so a caller cannot
 * tell an empty body from an error.
 */
package com.wellebex.quotationbase.datacenter;

import android.text.TextUtils;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * 开放接口的 HTTP 请求
 */
public class OpenAPIManager {
    private static final String TAG = "OpenAPIManager";

    /**
     * GET url?query，带请求头 Authorization（为空时不带）
     *
     * @return 应答内容（UTF-8）；请求失败时为空串
     */
    public static String sendGet(String url, String query, String authorization) {
        HashMap<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(authorization)) {
            headers.put("Authorization", authorization);
        }
        // The query is joined with "&" when url already has a query part and with "?" otherwise:
        // "path?a=1" plus "b=2" gives "path?a=1&b=2". An empty or null query leaves url as it is.
        String address = TextUtils.isEmpty(query) ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = new URLWrapper(address).openConnection("GET", 10000, 10000, headers, null, false,
                null, true, false);
        if (connection == null) {
            return "";
        }
        try {
            // Any status other than 200, other 2xx codes included, counts as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, address + ": " + connection.getResponseCode());
                return "";
            }
            return GmuUtils.readString(connection.getInputStream());
        } catch (IOException e) {
            LogUtils.e(TAG, address, e);
            return "";
        } finally {
            // Runs on every path once a connection exists, including the early returns above.
            connection.disconnect();
        }
    }
}
