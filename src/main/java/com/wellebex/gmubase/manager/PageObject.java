/*
 * Wraps one page so the stack can tell an Activity from a support Fragment. An object of any other
 * type counts as neither.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 页面栈中的一页：一个 Activity 或一个 Fragment。
 */
public class PageObject {
    private final Object mObject;

    public PageObject(Object object) {
        mObject = object;
    }

    public boolean isActivity() {
        return mObject instanceof Activity;
    }

    public boolean isFragment() {
        return mObject instanceof Fragment;
    }

    public Object getObject() {
        return mObject;
    }
}
