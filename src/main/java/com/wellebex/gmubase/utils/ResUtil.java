package com.wellebex.gmubase.utils;

import android.content.Context;
import android.view.View;

/**
 * 按名字读取应用资源，生成动态 View 的 id。
 */
public class ResUtil {

    /**
     * @return 名为 name 的字符串资源；没有该资源时返回 null
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /**
     * @return 一个不与 aapt 生成的 id 冲突的新 View id
     */
    public static int generateId() {
        return View.generateViewId();
    }
}
