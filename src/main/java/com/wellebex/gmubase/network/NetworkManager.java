/*
 * Answers connectivity questions from ConnectivityManager's active network. isWifi uses the given
 * context and isNetworkConnected uses HybridCore's. Both return false when the service or active
 * network is absent.
 */
package com.wellebex.gmubase.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * 网络状态。
 */
public class NetworkManager {
    private static NetworkManager sInstance;

    public static synchronized NetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkManager();
        }
        return sInstance;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is only connecting counts as false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork(HybridCore.getInstance().getContext());
        return info != null && info.isConnected();
    }
}
