/*
 * Holds one error record (its code, when it occurred, and flags for server or SDK origin) and
 * renders it as a four-key JSON string. The fields are package-private and have no setters, so
 * only code in this package can fill them.
 */
package com.baidu.armvm.tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误信息类
 */
public class ErrorCodeInfo {

    /**
     * 是否为后端返回的错误码
     */
    boolean serverErrCode;

    /**
     * 错误出现的时间戳
     */
    long errTime;

    /**
     * 是否为SDK返回的错误码
     */
    boolean sdkErrCode;

    /**
     * 错误码
     */
    int errorCode;

    public boolean isServerErrCode() {
        return serverErrCode;
    }

    public long getErrTime() {
        return errTime;
    }

    public boolean isSdkErrCode() {
        return sdkErrCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("errorCode",getErrorCode());
            object.put("serverErrCode",isServerErrCode());
            object.put("errTime",getErrTime());
            object.put("sdkErrCode",isSdkErrCode());
        } catch (JSONException e) {
            // If a put fails, the trace is printed and any keys already added are still returned.
            e.printStackTrace();
        }
        return object.toString();
    }
}
