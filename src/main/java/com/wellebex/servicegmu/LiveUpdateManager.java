/*
 * Asks a remote deployment gateway whether a newer app version is published and, if so, leads the
 * user through the upgrade. checkLiveUpdateVersion gathers app, device and user details into a
 * JSON request. The network callback posts the reply through a Handler, so
 * onLiveUpdateVersionResponse and doUpdate run on that handler's thread. doUpdate compares the
 * offered version with the installed one and keeps state in shared preferences. It then either
 * hands an UpdateInfo to the registered callback or shows a built-in dialog that checks storage
 * permission and downloads an APK or opens the URL. Results reach the callback as OK,
 * UPDATE_FAILED or DONT_UPDATE, so the callback must be set before a check.
 */
package com.wellebex.servicegmu;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.ILiveUpdateManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.UpdateUtil;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.UpdateInfo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LiveUpdateManager implements ILiveUpdateManager {
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance. Server replies and the dialogs they trigger are processed on that
     * thread.
     */
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * The single listener for results and for custom dialog handling. A later
     * setLiveUpdateCallback call replaces it for all pending and future checks.
     */
    private ILiveUpdateCallback mLiveUpdateCallback;
    private static LiveUpdateManager mInstance;
    private static final String TAG = LiveUpdateManager.class.getSimpleName();
    /**
     * Result codes passed to onLiveUpdateResult.
     */
    public static final int OK = 0;
    public static final int UPDATE_FAILED = 1;
    public static final int DONT_UPDATE = 2;
    /**
     * Refreshed from LightRequestHelper on every check before it is sent as bizAppId.
     */
    private String BIZAPPID = "";
    /**
     * Held weakly so the singleton does not keep a finished activity alive. get() can return null
     * once the activity is collected.
     */
    private WeakReference<Activity> mActivityRef;

    /**
     * Single Instance.<br>
     *
     * @return LiveUpdateManager
     */
    public synchronized static LiveUpdateManager getInstance() {
        // Created lazily. The synchronized method keeps two threads from each creating an
        // instance.
        if (mInstance == null) {
            mInstance = new LiveUpdateManager();
        }
        return mInstance;
    }

    @Override
    public void checkLiveUpdateVersion(Activity activity) {
        // With no listener no result could be delivered, so the request is not sent at all.
        if (mLiveUpdateCallback == null) {
            LogUtils.e(TAG, "Please set the callback.");
            return;
        }
        // Saved for doUpdate and the dialog listeners, which run after this method has returned.
        mActivityRef = new WeakReference<Activity>(activity);
        String app_id = AppConfig.getAppId();
        BIZAPPID = LightRequestHelper.getInstance().getLightId();
        String curVersion = AppConfig.getAppVersionNumber(mActivityRef.get());
        boolean breakout = BaseTool.isDeviceRoot();
        // Any connection that is not Wi-Fi is reported as "wwan".
        String network = NetworkManager.getInstance().isWifi(mActivityRef.get()) ? "wifi" : "wwan";
        String uid = UserManager.getUid();
        String name = UserManager.getNickname();
        String brandName = BaseTool.getDeviceBrand();

        String sysversionInfo = AppConfig.getSysVersionInfo();

        String uuid = LightRequestHelper.getDeviceUUID();
        try {
            JSONObject reqobj = new JSONObject();
            reqobj.put("appId", app_id);
            reqobj.put("platform", "android");
            reqobj.put("bizAppId", BIZAPPID);
            reqobj.put("appVersion", curVersion);
            reqobj.put("breakout", breakout);
            reqobj.put("network", network);
            reqobj.put("userId", uid);
            reqobj.put("userName", name);
            reqobj.put("model", brandName);
            reqobj.put("sysInfo", sysversionInfo);
            reqobj.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            reqobj.put("deviceId", uuid);
            // The same device UUID is sent under both deviceId and udid.
            reqobj.put("udid", uuid);
            // The request is asynchronous. Its reply arrives in mRequstCallback, which forwards it
            // to mHandler.
            LightRequestHelper.getInstance().request("deploygw", LightRequestHelper.getFuctionVersion(), reqobj,
                    mRequstCallback);
        } catch (Exception e) {
            // A failure while building or sending the request is reported immediately as
            // UPDATE_FAILED.
            Log.e(TAG, e.getMessage(), e.getCause());
            if (mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
            }
        }
    }

    @Override
    public void setLiveUpdateCallback(ILiveUpdateCallback liveUpdateCallback) {
        this.mLiveUpdateCallback = liveUpdateCallback;
    }

    /**
     * Only a reply carrying a non-empty "data" object proceeds to doUpdate. A null reply, a
     * missing key, an empty object or an exception all report UPDATE_FAILED.
     */
    private void onLiveUpdateVersionResponse(final JSONObject result) {
        if (result != null) {
            try {
                if (result.has("data")) {
                    final JSONObject data = result.optJSONObject("data");
                    // optJSONObject returns null when "data" holds a non-object value such as a
                    // JSON null or a string, so those replies also fail.
                    if (data != null && data != JSONObject.NULL && data.length() != 0) {
                        doUpdate(data);
                    } else {
                        LogUtils.i(TAG, "onLiveUpdateVersionResponse result:", result.toString());
                        if (mLiveUpdateCallback != null) {
                            mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                        }
                    }
                } else {
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    }
                }

                LogUtils.e(TAG, result.toString());
            } catch (Exception ex) {
                LogUtils.e(TAG, ex.getMessage(), ex.getCause());
                if (mLiveUpdateCallback != null) {
                    mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                }
            }

        } else {
            if (mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
            }
        }

    }

    /**
     * Turns the server's update description into a decision and a prompt. It does nothing at all
     * when no activity reference has been stored.
     */
    private void doUpdate(JSONObject data) {
        if (data != null && mActivityRef != null) {
            final String url = data.optString("url");
            final String curVersion = data.optString("curVersion");

            // The previously offered version is read before it is overwritten. Later equality
            // checks against preverInfo therefore mean "the same version was offered on the last
            // check".
            String preverInfo = SharedPreferencesManager.getStringPreferenceSaveValue("curversion");
            SharedPreferencesManager.setPreferenceValue("curversion", curVersion);

            final String newfeatures = data.optString("versionDesc");

            // optInt yields 0 when notifyDay is missing. Zero hides the "don't remind" checkbox
            // and disables snoozing.
            final int ignoreNotify = data.optInt("notifyDay");
            // A reply without upgradeMode clears the stored update type and reports DONT_UPDATE.
            if (data.has("upgradeMode")) {
                final int upgradeMode = data.optInt("upgradeMode");
                final String verInfo = AppConfig.getAppVersionNumber(mActivityRef.get());
                // The code continues only when compareVersion returns 1 for the offered version
                // against the installed one. Equal or older offers report UPDATE_FAILED.
                if (BaseTool.compareVersion(curVersion, verInfo) != 1) {
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    }
                    return;
                }
                UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.setUpdateType(upgradeMode);
                updateInfo.setDownloadUrl(url);
                updateInfo.setNewVersion(curVersion);
                updateInfo.setDesInfo(newfeatures);
                updateInfo.setIgnoreNotify(ignoreNotify);

                // The stored update types tie mode 1 to "once", 2 to "no-force" and 3 to "force".
                switch (upgradeMode) {
                    case 1:
                    {
                        // A mode-1 update is prompted only once per version. For example, if 2.1.0
                        // is offered in mode 1 twice, the first check stores "once" and 2.1.0. The
                        // second check finds both and returns OK without a dialog.
                        if (SharedPreferencesManager.getStringPreferenceSaveValue("updateType").equals("once")
                                && curVersion.equals(preverInfo)) {
                            if (mLiveUpdateCallback != null) {
                                mLiveUpdateCallback.onLiveUpdateResult(OK);
                            }

                            return;
                        } else {
                            SharedPreferencesManager.setPreferenceValue("updateType", "once");
                        }
                    }
                    // Case 1 has no break, so it falls through into this block. With upgradeMode 1
                    // it takes the non-forced branch and keeps updateType as "once".
                    case 2:
                    case 3: {
                        if (upgradeMode == 3) {
                            //强制更新
                            SharedPreferencesManager.setPreferenceValue("updateType", "force");
                            // When the listener draws its own dialog, this branch does nothing
                            // more. This forced branch never calls onLiveUpdateResult.
                            if (mLiveUpdateCallback != null) {
                                boolean deliveredtodevloper = mLiveUpdateCallback.customLiveUpdateDialog(updateInfo);
                                if (deliveredtodevloper == false) {
                                    //若deliveredtodevloper==false，使用内置弹框展示更新提示。否则，展示层由开发者定制。
                                    OnlineUpdateNotificationHelper.alert(mActivityRef.get(),
                                            "更新介绍：\n" + newfeatures, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    try {
                                                        // Storage write permission is requested before any
                                                        // download starts.
                                                        final String[] permissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                                        PermissionsHelper.checkPermission(mActivityRef.get(), permissionList, new PermissionCallBack() {
                                                            @Override
                                                            public void onSucessed(Bundle params) {
                                                                openDownloadPage(url);
                                                            }

                                                            @Override
                                                            public void onFailed(Bundle params) {
                                                                // Refusing the permission finishes the activity and
                                                                // ends the process.
                                                                Toast.makeText(mActivityRef.get(), "获取必要权限失败,退出应用!", Toast.LENGTH_LONG).show();
                                                                mActivityRef.get().finish();
                                                                System.exit(0);
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, "当前版本过低", "立即更新");
                                }
                            }
                        } else {
                            if (upgradeMode == 2) {
                                SharedPreferencesManager.setPreferenceValue("updateType", "no-force");
                            }

                            if (mLiveUpdateCallback != null) {
                                boolean deliveredtodevloper = mLiveUpdateCallback.customLiveUpdateDialog(updateInfo);
                                if (deliveredtodevloper == false) {
                                    //若deliveredtodevloper==false，使用内置弹框展示更新提示。否则，展示层由开发者定制。
                                    boolean showupdatewanxin = true;
                                    // The dialog is skipped only while a snooze deadline is in the
                                    // future and the offered version equals the last one offered.
                                    // Otherwise the deadline is reset to 0, so a snooze for an
                                    // older version never hides a newer one.
                                    long livyuNotifyTime = SharedPreferencesManager
                                            .getLongPreferenceSaveValue("live_notify_time");
                                    if (curVersion.equals(preverInfo) && livyuNotifyTime > System.currentTimeMillis()) {
                                        showupdatewanxin = false;
                                    } else {
                                        SharedPreferencesManager.setPreferenceValue("live_notify_time", (long) 0);
                                    }

                                    if (showupdatewanxin == false) {
                                        if (mLiveUpdateCallback != null) {
                                            mLiveUpdateCallback.onLiveUpdateResult(OK);
                                        }
                                        return;
                                    }

                                    LayoutInflater factory = LayoutInflater.from(mActivityRef.get());
                                    final View textEntryView = factory.inflate(R.layout.hlsc_checked_dialog, null);
                                    final CheckBox cb = textEntryView.findViewById(R.id.cb_isShow);
                                    cb.setText(ignoreNotify + "天内不再提示");
                                    // The checkbox view is attached only for mode 2 with a
                                    // positive notifyDay. Mode-1 prompts show no checkbox.
                                    OnlineUpdateNotificationHelper.confirm(mActivityRef.get(), upgradeMode == 2 && ignoreNotify > 0 ?
                                                    textEntryView : null,
                                            "发现新版本", "更新介绍：\n" + newfeatures, "立即更新",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    if (ignoreNotify > 0 && cb.isChecked()) {
                                                        // The deadline is now plus notifyDay days in
                                                        // milliseconds. For example, 7 days gives 7 ×
                                                        // 86,400,000 = 604,800,000 ms. The 24L keeps the
                                                        // multiplication in long arithmetic.
                                                        SharedPreferencesManager.setPreferenceValue("live_notify_time", System.currentTimeMillis() + ignoreNotify * 24L * 3600 * 1000);
                                                    }
                                                    try {
                                                        final String[] permissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                                        PermissionsHelper.checkPermission(mActivityRef.get(), permissionList, new PermissionCallBack() {
                                                            @Override
                                                            public void onSucessed(Bundle params) {
                                                                openDownloadPage(url);
                                                                if (mLiveUpdateCallback != null) {
                                                                    mLiveUpdateCallback.onLiveUpdateResult(OK);
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailed(Bundle params) {
                                                                Toast.makeText(mActivityRef.get(), "获取必要权限失败,退出应用!", Toast.LENGTH_LONG).show();
                                                                mActivityRef.get().finish();
                                                                System.exit(0);
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        if (mLiveUpdateCallback != null) {
                                                            mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                                                        }
                                                    }



                                                }
                                            }, "暂不更新", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // Declining still reports OK. Declining also sets
                                                    // the snooze deadline, just as accepting does.
                                                    if (mLiveUpdateCallback != null) {
                                                        mLiveUpdateCallback.onLiveUpdateResult(OK);
                                                    }
                                                    if (ignoreNotify > 0 && cb.isChecked()) {
                                                        SharedPreferencesManager.setPreferenceValue("live_notify_time", System.currentTimeMillis() + ignoreNotify * 24L * 3600 * 1000);
                                                    }
                                                }
                                            });
                                }
                            }

                        }
                        break;
                    }
                }

            } else {
                SharedPreferencesManager.setPreferenceValue("updateType", "");
                if (mLiveUpdateCallback != null) {
                    mLiveUpdateCallback.onLiveUpdateResult(DONT_UPDATE);
                }
            }
        }

    }

    /**
     * Handles only non-empty URLs. A path ending in ".apk" is downloaded in-app under its last
     * path segment, so "/files/app.apk" saves as "app.apk". Any other URL opens in a viewer
     * activity, and then the process exits.
     */
    private void openDownloadPage(String downLoadUrl) {
        if (!TextUtils.isEmpty(downLoadUrl)) {
            Uri uri = Uri.parse(downLoadUrl);
            String urlPath = uri.getPath();
            if (urlPath.endsWith(".apk")) {
                String apkName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
                UpdateUtil.getInstance().download(mActivityRef.get(), downLoadUrl, apkName);
            } else {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(downLoadUrl));
                mActivityRef.get().startActivity(it);
                System.exit(0);
            }
        }
    }

    private int versionnameToInt(String versionName) {
        int result = 0;
        try {
            String[] nums = versionName.split(".");
            if (nums == null) {
                return result;
            }

            int len = nums.length;
            if (len == 4) {
                versionName = versionName.substring(0, versionName.lastIndexOf("."));
                len = 3;
            }

            int totallen = versionName.length() - len - 1;
            for (int i = 0; i < len; i++) {
                final String item = nums[i];
                int itemi = 0;
                if (!TextUtils.isEmpty(item)) {
                    itemi = Integer.valueOf(item);
                }

                totallen = totallen - item.length();
                for (int j = 0; j < totallen; j++) {
                    itemi = itemi * 10;
                }

                result += itemi;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Static, and holds the manager weakly, so queued messages do not keep the manager reachable.
     */
    static class MyHandler extends Handler {
        WeakReference<LiveUpdateManager> mWeakReference;

        private MyHandler(LiveUpdateManager manager) {
            mWeakReference = new WeakReference<LiveUpdateManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            final LiveUpdateManager manager = mWeakReference.get();
            if (manager != null) {
                LogUtils.d(TAG, "checkLiveUpdate handleMessage resp");
                // A reply that is not a JSONObject is reported as UPDATE_FAILED without further
                // parsing.
                if (msg.obj == null || !(msg.obj instanceof JSONObject)) {
                    LogUtils.e(TAG, "checkOfflinePackVersion handleMessage error");
                    manager.mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    return;
                }

                JSONObject retObj = (JSONObject) (msg.obj);
                if (retObj == null) {
                    if (manager.mLiveUpdateCallback != null) {
                        manager.mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    }
                    return;
                }

                manager.onLiveUpdateVersionResponse(retObj);
            }
        }
    }

    /**
     * Hands each network result to mHandler, so parsing and UI work run on the handler's thread
     * whichever thread delivers the result.
     */
    private LightRequestCallback mRequstCallback = new LightRequestCallback() {
        @Override
        public void onResult(JSONObject result) {
            Message msg = mHandler.obtainMessage();
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

}
