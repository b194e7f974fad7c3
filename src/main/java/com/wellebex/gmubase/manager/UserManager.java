/*
 * Reads the current user id and nickname from app settings through AppConfig. A missing value
 * becomes "", so these getters return "" rather than null.
 */
package com.wellebex.gmubase.manager;

/**
 * 当前用户：用户 id 与昵称保存在应用设置 "uid"、"nickname" 中，由登录处写入。
 */
public class UserManager {
    private static final String KEY_UID = "uid";
    private static final String KEY_NICKNAME = "nickname";

    /**
     * @return 用户 id，未登录时为 ""
     */
    public static String getUid() {
        String uid = AppConfig.getConfig(KEY_UID);
        return uid == null ? "" : uid;
    }

    /**
     * @return 用户昵称，未设置时为 ""
     */
    public static String getNickname() {
        String name = AppConfig.getConfig(KEY_NICKNAME);
        return name == null ? "" : name;
    }
}
