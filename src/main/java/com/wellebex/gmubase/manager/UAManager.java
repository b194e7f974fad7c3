package com.wellebex.gmubase.manager;

import android.os.Build;
import android.text.TextUtils;

/**
 * 框架 WebView 的 User-Agent。
 */
public class UAManager {

    /**
     * @param originUA WebView 原有的 UA
     * @param extra    追加的标识，可为空
     * @return 原 UA 后接设备、系统、框架版本、extra 与 "(LightOS/Web)"
     */
    public static String getLightUA(String originUA, String extra) {
        StringBuilder ua = new StringBuilder(originUA == null ? "" : originUA);
        ua.append(" dev/").append(Build.MODEL);
        ua.append(" sys/android");
        ua.append(" sysv/").append(Build.VERSION.RELEASE);
        ua.append(" fwv/").append(ModuleVersion.version);
        if (!TextUtils.isEmpty(extra)) {
            ua.append(' ').append(extra);
        }
        ua.append(" (LightOS/Web)");
        return ua.toString();
    }
}
