/*
 * Answers a channel control request and reports the outcome through a success or error callback.
 */
package com.smart.sdk.base;

public interface MultiChannelPushFlow {
    void sendApplyCtrlAnswer(String applyChannelId, boolean isExtend,CallBack callBack);

    /**
     * 回调类
     */
    interface CallBack{
        void success();
        void error(String errorMsg);
    }
}
