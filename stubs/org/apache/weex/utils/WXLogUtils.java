// Stand-in for the Weex SDK (not served by any registry): its log calls, written to android.util.Log.
package org.apache.weex.utils;

import android.util.Log;

public class WXLogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
