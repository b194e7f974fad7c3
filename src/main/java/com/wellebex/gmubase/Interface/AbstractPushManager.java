package com.wellebex.gmubase.Interface;

import java.util.Set;

/**
 * 推送服务：别名、标签、注册 id 与推送到达的回调。应用启动时由 setInstance 装入所用推送服务的实现。
 */
public abstract class AbstractPushManager {
    private static AbstractPushManager sInstance;
    private static int sType;

    /**
     * 装入推送服务的实现。
     *
     * @param type 推送服务的种类，见 getType
     */
    public static void setInstance(AbstractPushManager manager, int type) {
        sInstance = manager;
        sType = type;
    }

    /**
     * @return 装入的推送服务，未装入时为 null
     */
    public static AbstractPushManager getInstance() {
        return sInstance;
    }

    /**
     * @return 推送服务的种类：0 推送内容以 "cn.jpush.android.*" 为键；1、2 以数字为键(2 的附加数据称 payload)
     */
    public static int getType() {
        return sType;
    }

    public abstract void setAlias(String alias, ITagAliasResultListener listener);

    public abstract void deleteAlias(String alias, ITagAliasResultListener listener);

    /**
     * @return 本设备的注册 id，未注册时为空
     */
    public abstract String getRegistrationID();

    /**
     * 注册推送，注册 id 由 callback 给出。
     */
    public abstract void registerPush(HLPushRegisterCallBack callback);

    public abstract void getAllTags(ITagAliasResultListener listener);

    public abstract void addTags(Set<String> tags, ITagAliasResultListener listener);

    public abstract void deleteTags(Set<String> tags, ITagAliasResultListener listener);

    public abstract void cleanTags(ITagAliasResultListener listener);

    /**
     * 推送到达、通知点开时回调 callback。
     */
    public abstract void setReceivePushCallBack(HLPushReceiveCallBack callback);
}
