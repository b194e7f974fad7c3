/*
 * Static helpers: dotted version comparison, a root check that looks for su at fixed paths, and
 * the device brand.
 */
package com.wellebex.gmubase.utils;

import android.os.Build;

import java.io.File;

/**
 * 设备信息与版本号比较。
 */
public class BaseTool {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su"};

    /**
     * 逐段比较点分版本号，如 "2.10.1" 比 "2.9" 新。
     * @return 1 表示 v1 更新，-1 表示 v2 更新，0 表示相同；null 比任何版本都旧
     */
    public static int compareVersion(String v1, String v2) {
        if (v1 == null || v2 == null) {
            // Both null gives 0. Otherwise the null side is older.
            return v1 == v2 ? 0 : (v1 == null ? -1 : 1);
        }
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing parts count as "0", so "1.0" equals "1". Example: "2.10.1" vs "2.9": 2
            // equals 2, then 10 > 9, so the result is 1.
            String x = i < a.length ? a[i].trim() : "0";
            String y = i < b.length ? b[i].trim() : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                // Numeric parts compare as numbers, so "01" equals "1".
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            } else {
                // If either part is not all digits, the parts compare as text, e.g. "1a" vs "1b"
                // gives -1.
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * @return 设备上能找到 su 程序时为 true
     */
    public static boolean isDeviceRoot() {
        for (String path : SU_PATHS) {
            // Returns on the first path that exists.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
