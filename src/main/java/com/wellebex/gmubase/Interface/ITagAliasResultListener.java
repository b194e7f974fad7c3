package com.wellebex.gmubase.Interface;

import java.util.Set;

/**
 * 推送别名、标签操作的结果。
 */
public interface ITagAliasResultListener {
    /**
     * @param code 0 为成功，其他为推送服务的错误码
     * @param msg  错误信息
     * @param data 操作后的标签
     */
    void result(int code, String msg, Set<String> data);
}
