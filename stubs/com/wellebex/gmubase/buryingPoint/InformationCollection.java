package com.wellebex.gmubase.buryingPoint;

import com.wellebex.gmubase.utils.LogUtils;

import java.util.HashMap;

/**
 * Stand-in for the analytics service (an event collection SDK and its server): it logs each event
 * the app sends instead of uploading it.
 */
public class InformationCollection {
    private static final String TAG = "InformationCollection";
    private static final InformationCollection sInstance = new InformationCollection();

    public static InformationCollection getInstance() {
        return sInstance;
    }

    public void sendEvent(String event, HashMap<String, String> params) {
        LogUtils.i(TAG, event + " " + params);
    }

    /** 进入页面 */
    public void openPage(String page, HashMap<String, String> params) {
        LogUtils.i(TAG, "open " + page + " " + params);
    }

    /** 离开页面 */
    public void closePage(String page, HashMap<String, String> params) {
        LogUtils.i(TAG, "close " + page + " " + params);
    }
}
