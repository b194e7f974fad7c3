package com.wellebex.gmubase.Interface;

import org.json.JSONArray;

/**
 * 离线包检查/更新的结果：先调 onPkgSuccess，再调 onPkgFailure。
 */
public interface IPkgUpdateCallback {
    /**
     * @param data 需要更新(检查时)或已更新(更新时)的离线包信息，可为 null
     */
    void onPkgSuccess(JSONArray data);

    /**
     * @param data 失败项 {errorinfo 或 errorMsg, pkgID}，没有失败时为 null
     */
    void onPkgFailure(JSONArray data);
}
