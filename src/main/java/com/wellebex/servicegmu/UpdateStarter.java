/*
 * Runs launch-time update work in two stages. start performs the local steps in a fixed order and
 * registers a fresh instance for app-state callbacks. The first activation then posts the
 * page-level checks to the main thread, since they need a current activity. mPageChecksStarted
 * makes those checks run once per instance, and is cleared for a retry on a later activation if no
 * activity is current when the post runs.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.UpdateInfo;

/**
 * 应用启动时的更新检查(TemplateApplication 调用 start)：
 * <ul>
 * <li>立即：启用已下载的 GMU 配置包(在读取 GMU 配置之前)、解压上次留下的离线包与小程序包 zip、查询离线包并在后台下载；</li>
 * <li>应用的第一个页面出现后：检查应用新版本(有新版本时用内置提示框按其更新方式提示)、查询并下载 GMU 配置包。</li>
 * </ul>
 */
public class UpdateStarter implements HybridCore.IAppStateCallback, ILiveUpdateCallback {
    private static final String TAG = "UpdateStarter";
    private boolean mPageChecksStarted;

    public static void start(Context context) {
        OfflineUpdateManager offlineUpdateManager = OfflineUpdateManager.getInstance();
        // Local config is applied first, then pending zips are unpacked, and only after that is
        // the offline pack query started.
        offlineUpdateManager.checkLocalConfigUpdate();
        offlineUpdateManager.unzipStream();
        LMAUpdateManager.getInstance().unzipStream();
        offlineUpdateManager.fullPackUpdate(context);
        HybridCore.getInstance().registerAppStateCallbacks(new UpdateStarter());
    }

    @Override
    public void onActivated() {
        // Later activations return here, so coming back to the foreground does not repeat the
        // update checks.
        if (mPageChecksStarted) {
            return;
        }
        mPageChecksStarted = true;
        // 切到前台时页面刚 onStart，onResume 之后才成为当前页面
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = HybridCore.getInstance().getCurrentActivity();
                if (activity == null) {
                    // Clearing the flag lets the next activation try again instead of dropping the
                    // checks.
                    mPageChecksStarted = false;
                    return;
                }
                // The callback is set before the check starts so its result reaches
                // onLiveUpdateResult.
                LiveUpdateManager.getInstance().setLiveUpdateCallback(UpdateStarter.this);
                LiveUpdateManager.getInstance().checkLiveUpdateVersion(activity);
                OfflineUpdateManager.getInstance().configPackUpdate(activity);
            }
        });
    }

    @Override
    public void onDeactivated() {
    }

    @Override
    public void onLiveUpdateResult(int result) {
        LogUtils.i(TAG, "live update result " + result);
    }

    @Override
    public boolean customLiveUpdateDialog(UpdateInfo updateInfo) {
        // Returning false means this class supplies no custom dialog for the update.
        return false;
    }
}
