/*
 * Call setLiveUpdateCallback before checkLiveUpdateVersion, which then queries for a new version
 * and prompts on the activity.
 */
package com.wellebex.gmubase.Interface;

import android.app.Activity;

import com.wellebex.update.ILiveUpdateCallback;

/**
 * 应用新版本检查。
 */
public interface ILiveUpdateManager {
    /**
     * 向部署网关查询新版本，有新版本时在 activity 上提示更新；须先设置回调。
     */
    void checkLiveUpdateVersion(Activity activity);

    void setLiveUpdateCallback(ILiveUpdateCallback liveUpdateCallback);
}
