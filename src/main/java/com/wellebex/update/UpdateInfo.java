/*
 * Plain data holder for one new app version: each setter stores its value as given and each getter
 * returns it, with no checks, so unset strings stay null and unset ints stay 0.
 */
package com.wellebex.update;

/**
 * 应用新版本信息。
 */
public class UpdateInfo {
    /** 1 提示一次，2 可选更新，3 强制更新 */
    private int updateType;
    private String downloadUrl;
    private String newVersion;
    private String desInfo;
    /** 用户可选择不再提示的天数 */
    private int ignoreNotify;

    public int getUpdateType() {
        return updateType;
    }

    /**
     * Any int is kept, including 0, the value before any set, which matches none of the three
     * documented types.
     */
    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getDesInfo() {
        return desInfo;
    }

    public void setDesInfo(String desInfo) {
        this.desInfo = desInfo;
    }

    public int getIgnoreNotify() {
        return ignoreNotify;
    }

    public void setIgnoreNotify(int ignoreNotify) {
        this.ignoreNotify = ignoreNotify;
    }
}
