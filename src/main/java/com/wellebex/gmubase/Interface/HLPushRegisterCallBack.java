package com.wellebex.gmubase.Interface;

/**
 * 推送注册的回调。
 */
public interface HLPushRegisterCallBack {
    /**
     * @param rid 推送服务给本设备的注册 id，注册失败时为空
     */
    void onResult(String rid);
}
