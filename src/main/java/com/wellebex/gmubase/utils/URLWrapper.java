/*
 * Each openConnection call makes a new connection object for the same URL and applies only the
 * settings that are not null. The caller then connects and disconnects it.
 */
package com.wellebex.gmubase.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * 按参数建立 HttpURLConnection(尚未连接)。不抛受检异常：地址无法打开时记录日志并返回 null。
 */
public class URLWrapper {
    private static final String TAG = "URLWrapper";
    private final String mUrl;

    public URLWrapper(String url) {
        mUrl = url;
    }

    /**
     * @param method         请求方法，null 为 GET
     * @param connectTimeout 连接超时(毫秒)
     * @param readTimeout    读取超时(毫秒)，null 为不设置
     * @param headers        请求头，可为 null
     * @param proxy          代理，null 为直连
     * @param useCaches      是否使用缓存
     * @param verifier       https 主机名校验，null 为系统默认
     * @param doInput        null 为默认(读取响应)
     * @param doOutput       null 为默认(不写请求体)
     */
    public HttpURLConnection openConnection(String method, int connectTimeout, Integer readTimeout,
                                            Map<String, String> headers, Proxy proxy, boolean useCaches,
                                            HostnameVerifier verifier, Boolean doInput, Boolean doOutput) {
        try {
            // A malformed address throws MalformedURLException, which is an IOException, so it
            // also ends in the null return.
            URL url = new URL(mUrl);
            // Only http and https URLs yield an HttpURLConnection; for other schemes this cast
            // throws ClassCastException, which is outside the catch.
            HttpURLConnection connection = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
            // An unknown method name makes setRequestMethod throw ProtocolException, which is also
            // caught below.
            connection.setRequestMethod(method == null ? "GET" : method);
            // Zero means no connect timeout.
            connection.setConnectTimeout(connectTimeout);
            if (readTimeout != null) {
                connection.setReadTimeout(readTimeout);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // setRequestProperty replaces any earlier value for the same name.
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setUseCaches(useCaches);
            // The verifier is ignored for plain http connections.
            if (verifier != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setHostnameVerifier(verifier);
            }
            // Unset input and output flags keep the connection's defaults: input on, output off.
            if (doInput != null) {
                connection.setDoInput(doInput);
            }
            if (doOutput != null) {
                connection.setDoOutput(doOutput);
            }
            return connection;
        } catch (IOException e) {
            LogUtils.e(TAG, "can't open " + mUrl, e);
            return null;
        }
    }
}
