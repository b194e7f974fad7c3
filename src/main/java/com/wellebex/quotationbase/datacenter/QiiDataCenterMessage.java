/*
 * Immutable reply that pairs a data-center result with the userInfo the caller supplied, handing
 * the result back typed by the default value the reader passes.
 */
package com.wellebex.quotationbase.datacenter;

/**
 * 数据中心投递给 Handler 的应答（Message.obj）：数据，以及请求时给的 userInfo（原样带回）
 */
public class QiiDataCenterMessage {
    private final Object mData;
    private final Object mUserInfo;

    public QiiDataCenterMessage(Object data, Object userInfo) {
        mData = data;
        mUserInfo = userInfo;
    }

    /**
     * @param defaultValue 没有数据时返回它；也用来指明数据的类型
     * @return 应答数据，类型见 IDataCenter
     */
    @SuppressWarnings("unchecked")
    public <T> T getMessageData(T defaultValue) {
        // A null result yields defaultValue; the cast is unchecked, so a result of a different
        // type only fails where the caller uses it as T.
        return mData != null ? (T) mData : defaultValue;
    }

    public Object getUserInfo() {
        return mUserInfo;
    }
}
