/*
 * Runs gateway requests on a cached thread pool and delivers each result to its callback on the
 * main thread. request finds the gateway's base address in AppConfig, and post writes the JSON
 * body and parses a 200 reply into a JSONObject. Every failure is reported through error as an
 * object with err_no and err_info rather than as an exception. The class also supplies the
 * function paths, the deploy app id and a device UUID kept in preferences.
 */
package com.wellebex.gmubase.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新网关的请求。网关(deploygw 部署网关、gmuconfgw 配置网关)的根地址取同名的应用设置
 * (AppConfig.getConfig("deploygw") 如 "http://127.0.0.1:8080/deploygw")；请求参数以 JSON POST 到 根地址 + 功能路径，
 * 应答解析为 JSON 后在主线程交给回调。请求失败时回调 {"err_no": HTTP 状态码或 -1, "err_info": 原因}。
 */
public class LightRequestHelper {
    private static final String TAG = "LightRequestHelper";
    /** 应用在部署平台上的标识(bizAppId)的设置键，未设置时用应用标识 */
    private static final String KEY_LIGHT_ID = "lightId";
    private static final String KEY_DEVICE_UUID = "device_uuid";
    private static final int TIMEOUT = 10000;
    private static LightRequestHelper sInstance;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker finished.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts a thread when none is idle and reuses idle ones, so concurrent requests do not queue
     * behind each other.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static synchronized LightRequestHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LightRequestHelper();
        }
        return sInstance;
    }

    public String getLightId() {
        String lightId = AppConfig.getConfig(KEY_LIGHT_ID);
        // A missing or empty lightId falls back to the app id.
        return TextUtils.isEmpty(lightId) ? AppConfig.getAppId() : lightId;
    }

    /**
     * @return 本机标识：首次取用时生成，保存在偏好 "device_uuid" 中
     */
    public static synchronized String getDeviceUUID() {
        // The class lock makes read, generate and save one step for callers of this method, so
        // concurrent first calls store a single id. Later calls read the saved value.
        String uuid = SharedPreferencesManager.getStringPreferenceSaveValue(KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesManager.setPreferenceValue(KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    /** 部署网关：应用最新版本 */
    public static String getFuctionVersion() {
        return "/build/app/getLatestVersion";
    }

    /** 部署网关：全部 H5 离线包 */
    public static String getFuctionApppkg() {
        return "/build/h5pkg/getPkgList";
    }

    /** 部署网关：按 h5AppIds 查离线包 */
    public static String getFuctionApppkgList() {
        return "/build/h5pkg/getPkgListByIds";
    }

    /** 配置网关：GMU 配置包 */
    public static String getFuctionAppconfig() {
        return "/build/gmuconf/getConfigList";
    }

    /**
     * @param gateway  网关名，其根地址取同名设置
     * @param function 功能路径
     * @param param    请求参数
     * @param callback 在主线程收到应答
     */
    public void request(String gateway, String function, final JSONObject param, final LightRequestCallback callback) {
        final String base = AppConfig.getConfig(gateway);
        // The base is read on the calling thread. Without a base the URL is just the path, but
        // run() checks base first and answers err_no -1 without going to the network.
        final String url = (base == null ? "" : base) + function;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = TextUtils.isEmpty(base) ? error(-1, "no address for this gateway")
                        : post(url, param);
                LogUtils.d(TAG, "%s -> %s", url, result);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the result is only logged.
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
    }

    private static JSONObject post(String url, JSONObject param) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        HttpURLConnection connection = new URLWrapper(url).openConnection("POST", TIMEOUT, TIMEOUT, headers,
                null, false, null, null, true);
        if (connection == null) {
            // URLWrapper returned no connection, so nothing was sent.
            return error(-1, "bad url " + url);
        }
        try {
            OutputStream out = connection.getOutputStream();
            out.write(param.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // A non-200 status becomes err_no equal to that status, with the status message as
                // err_info. The body is not read.
                return error(code, connection.getResponseMessage());
            }
            // A 200 reply that is not a JSON object goes to the JSONException branch as err_no -1.
            return new JSONObject(GmuUtils.readString(connection.getInputStream()));
        } catch (IOException e) {
            LogUtils.e(TAG, "request " + url + " failed", e);
            return error(-1, e.toString());
        } catch (JSONException e) {
            return error(-1, "not json: " + e.getMessage());
        } finally {
            connection.disconnect();
        }
    }

    private static JSONObject error(int code, String info) {
        JSONObject error = new JSONObject();
        // put only fails for a null key or a non-finite number, neither of which occurs here. The
        // object is returned either way.
        try {
            error.put("err_no", code);
            error.put("err_info", info);
        } catch (JSONException e) {
            LogUtils.e(TAG, "can't build error", e);
        }
        return error;
    }
}
