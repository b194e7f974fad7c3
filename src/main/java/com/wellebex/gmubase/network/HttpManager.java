/*
 * Sends a blocking JSON POST through URLWrapper and reports the result both as the return value
 * and as an optional Handler message.
 */
package com.wellebex.gmubase.network;

import android.os.Handler;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用服务的 JSON 请求。
 */
public class HttpManager {
    private static final String TAG = "HttpManager";
    private static final int TIMEOUT = 10000;

    /**
     * 在调用线程上 POST url，请求体为 request 加上功能号 "funcNo"(token 非空时再加 "token")的 JSON(UTF-8)。
     * 结果同时发给 handler(可为 null)：Message what 为 HTTP 状态码(请求失败为 -1)，obj 为应答内容。
     *
     * @return 应答内容；请求失败或状态码不是 200 时为空串
     */
    public static String sendJsonRequestToService(String url, String funcNo, String token, JSONObject request, Handler handler) {
        // Stays -1 when no connection opens or writing fails before a status is read. Example: a
        // 200 whose body fails to read gives code 200 with result "".
        int code = -1;
        String result = "";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        HttpURLConnection connection = new URLWrapper(url).openConnection("POST", TIMEOUT, TIMEOUT, headers, null, false,
                null, true, true);
        if (connection != null) {
            try {
                // Copies request by re-parsing its text, so adding funcNo and token leaves the
                // caller's object unchanged. A "funcNo" already in request is overwritten.
                JSONObject body = new JSONObject(request == null ? "{}" : request.toString());
                body.put("funcNo", funcNo);
                if (!TextUtils.isEmpty(token)) {
                    body.put("token", token);
                }
                OutputStream out = connection.getOutputStream();
                // The body is written and closed before getResponseCode, which completes the
                // request.
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
                code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    result = GmuUtils.readString(connection.getInputStream());
                } else {
                    LogUtils.e(TAG, url + " " + funcNo + ": " + code);
                }
            } catch (IOException | JSONException e) {
                LogUtils.e(TAG, url + " " + funcNo, e);
            } finally {
                // Releases the connection on every path once it is open.
                connection.disconnect();
            }
        }
        if (handler != null) {
            // Sent on failure too, with what -1 or the HTTP status, and obj "".
            handler.obtainMessage(code, result).sendToTarget();
        }
        return result;
    }
}
