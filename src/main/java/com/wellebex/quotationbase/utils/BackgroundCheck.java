/*
 * Static lifecycle hooks: onCreate only makes sure the anti-hijacking singleton exists, and
 * onResume cancels its pending notice.
 */
package com.wellebex.quotationbase.utils;

import android.app.Activity;

import com.wellebex.gmubase.utils.AntiHijackingUtil;

/**
 * 页面的后台运行检查（防劫持）：创建时准备检查，回到前台时取消尚未提示的"切换至后台运行"
 */
public class BackgroundCheck {

    public static void onCreate(Activity activity) {
        AntiHijackingUtil.getInstance();
    }

    public static void onResume(Activity activity) {
        AntiHijackingUtil.getInstance().cancleNotice();
    }
}
