/*
 * Declares an update contract with no code of its own: a package URL lookup that reports through a
 * LightRequestCallback, a zip fetch that takes a Handler, and key-based updates taking a Context
 * and JSONObject config.
 */
package com.wellebex.gmubase.Interface;

import android.content.Context;
import android.os.Handler;

import com.wellebex.gmubase.network.LightRequestCallback;

import org.json.JSONObject;

public interface ILMAUpdateManager {
    void getMiniAppPackUrl(final String lightAppDes, final JSONObject config, final LightRequestCallback callback);

    void fetchMiniZip(JSONObject stringStringMap, String hsAppId, Handler handler);

    void unzipStream();

    void applyStreamPack(String tag, String version, String hsAppId);

    void preMPUpdateByKey(Context context, String key, JSONObject config);

    void mpUpdateByKey(Context context, String key, JSONObject config);
}
