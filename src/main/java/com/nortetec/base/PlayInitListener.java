package com.nortetec.base;

/**
 * Description: 注册回调
 *
 */
public interface PlayInitListener {
    /**
     * 注册回调
     *
     * @param code   0成功，错误码
     * @param result 返回信息
     */
    void initCallBack(int code, String result);
}
