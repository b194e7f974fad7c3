/*
 * Thin wrappers over android.util.Log that never hand Log a null message. Plain overloads pass the
 * message through String.valueOf, and the varargs overloads format only when arguments are given.
 */
package com.wellebex.gmubase.utils;

import android.util.Log;

/**
 * 框架日志，统一经 android.util.Log 输出；带参数的形式按 String.format 拼接。
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is logged unformatted, so a message such as "100%" does not
        // throw. With arguments, a bad format makes String.format throw.
        return args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
