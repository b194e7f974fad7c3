package com.wellebex.gmubase.Interface;

import org.json.JSONObject;

/**
 * 文件上传(UploadAsyncTask)的进度与结果，key 为该次上传的 boundary。
 */
public interface IUploadCallback {
    /**
     * @param code UploadAsyncTask.DONE(0) 等结果码
     * @param msg  结果说明；成功时为 "success," 加服务端的应答
     */
    void onFinish(String key, int code, String msg);

    /**
     * @param up    已上传的文件字节数
     * @param total 文件总字节数
     */
    void onProgressUpdate(String key, long up, long total);

    /**
     * @param headers 服务端应答的头(不含状态行)
     */
    void onHeaderReceived(String key, JSONObject headers);
}
