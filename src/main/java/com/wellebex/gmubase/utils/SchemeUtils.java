/*
 * Keeps the shared list of scheme callbacks behind one class lock. The list is set to null
 * whenever it holds no callbacks.
 */
package com.wellebex.gmubase.utils;

import com.wellebex.gmubase.Interface.ISchemeCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * URL scheme 拉起应用时的回调列表，由 LightSchemeActivity 读取：
 * 有回调时把 url 交给每个回调，没有回调(列表为 null)时 url 暂存到内存配置 "url"。
 */
public class SchemeUtils {
    private static List<ISchemeCallBack> mCallBackList;

    /**
     * @return 已登记的回调，没有时为 null
     */
    public static synchronized List<ISchemeCallBack> getmCallBackList() {
        // The list itself is returned, not a copy.
        return mCallBackList;
    }

    public static synchronized void addSchemeCallBack(ISchemeCallBack callBack) {
        if (mCallBackList == null) {
            mCallBackList = new ArrayList<ISchemeCallBack>();
        }
        // The same callback may be added twice; each removeSchemeCallBack call drops one
        // occurrence.
        mCallBackList.add(callBack);
    }

    public static synchronized void removeSchemeCallBack(ISchemeCallBack callBack) {
        if (mCallBackList != null) {
            mCallBackList.remove(callBack);
            if (mCallBackList.isEmpty()) {
                mCallBackList = null;
            }
        }
    }
}
