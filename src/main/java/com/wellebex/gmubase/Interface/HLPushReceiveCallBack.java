package com.wellebex.gmubase.Interface;

import android.os.Bundle;

/**
 * 推送到达的回调。
 */
public interface HLPushReceiveCallBack {
    /**
     * 收到消息或通知。
     *
     * @param action 推送的种类(取值因推送服务而异，见 AbstractPushManager.getType)
     * @param arg    推送的内容
     */
    void onResult(String action, Bundle arg);

    /**
     * 用户点开了通知。
     */
    void onAction(String action, Bundle arg);
}
