package com.wellebex.update;

/**
 * 应用新版本检查的结果回调(LiveUpdateManager)。
 */
public interface ILiveUpdateCallback {
    /**
     * @param result LiveUpdateManager.OK / UPDATE_FAILED / DONT_UPDATE
     */
    void onLiveUpdateResult(int result);

    /**
     * 有新版本时调用。
     * @return true 表示由应用自己提示更新；false 时显示内置的更新提示框
     */
    boolean customLiveUpdateDialog(UpdateInfo updateInfo);
}
