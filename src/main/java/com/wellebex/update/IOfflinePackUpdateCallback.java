package com.wellebex.update;

/**
 * 离线包更新结果回调。
 */
public interface IOfflinePackUpdateCallback {
    /**
     * @param domain 离线包的虚拟域名
     * @param result OfflineUpdateManager.MSG_RESULT_FINISH 或 MSG_RESULT_FAILED
     */
    void onOfflinePackUpdateResult(String domain, int result);
}
