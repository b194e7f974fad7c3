/*
 * Updating H5 offline packs and GMU config packs: full and per-domain pack updates, applying full
 * and stream packs (with a preview form that reports through a Handler), unzipping, downloading
 * and enabling config packs, and checking or updating chosen packs through IPkgUpdateCallback.
 */
package com.wellebex.gmubase.Interface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.wellebex.update.IOfflinePackUpdateCallback;

import java.util.List;
import java.util.Map;

/**
 * H5 离线包与 GMU 配置包的更新。
 */
public interface IOfflineUpdateManager {
    Map<String, String> getUpdateFinishedWidget();

    void setOfflinePackUpdateCallback(IOfflinePackUpdateCallback callback);

    /** 查询全部离线包，下载需要后台更新的包 */
    void fullPackUpdate(Context context);

    /** 打开虚拟域名 domain 上的页面前更新其离线包，结果以本地广播 OFFLINE_PACK_UPDATE 发出 */
    void syncPackUpdate(Activity activity, String domain);

    boolean checkOfflinePack();

    boolean checkOfflinePack(String[] domains);

    void applyFullPack(String url);

    boolean unzip();

    /** 解压上次未解压完的离线包 zip */
    void unzipStream();

    void applyStreamPack(String url, String version, String h5AppId);

    /** 查询 GMU 配置包并下载新的配置包 */
    void configPackUpdate(Activity activity);

    /** 启用已下载的配置包；启用了新配置时返回 true */
    boolean checkLocalConfigUpdate();

    void applyStreamPack4PreView(String url, String version, String h5AppId, Handler handler, String type, String inputParams);

    /**
     * checkPkgUpdate reports which of the listed packs need updating, and doPkgUpdate reports
     * those it updated, both through the callback.
     */
    void checkPkgUpdate(Context context, List<String> list, IPkgUpdateCallback callback);

    void doPkgUpdate(Context context, List<String> list, IPkgUpdateCallback callback);
}
