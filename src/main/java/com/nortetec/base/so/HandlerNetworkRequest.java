package com.nortetec.base.so;

import android.content.Context;

import com.nortetec.base.PlayInitListener;

/**
 * 从云端下载so库。此版本只集成本地so库（cloudLoadSo=false），云端加载不提供，回调加载失败。
 */
public class HandlerNetworkRequest {

    public void checkLib(String host, String appKey, String appSecret, Boolean using64Bit, boolean onlySupportHD,
                         int soType, Context context, PlayInitListener listener) {
        if (listener != null) {
            listener.initCallBack(10005, "errCode：-13, info: cloud load so is not supported");
        }
    }

    public void release() {
    }
}
