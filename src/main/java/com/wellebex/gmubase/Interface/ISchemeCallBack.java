package com.wellebex.gmubase.Interface;

import android.os.Bundle;

/**
 * 通过 URL scheme 拉起应用时的回调。
 */
public interface ISchemeCallBack {
    /**
     * @param url    拉起应用的地址
     * @param extras 附加数据，可为 null
     */
    void onResult(String url, Bundle extras);
}
