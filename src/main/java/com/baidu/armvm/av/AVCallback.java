package com.baidu.armvm.av;

import java.nio.ByteBuffer;

/**
 * The type argument is TYPE_VIDEO (1) or TYPE_AUDIO (2). E_RESUME also equals 1, but it is a code
 * for exceptionHandler only.
 */
public interface AVCallback {

    /**
     * 音视频数据回调
     * @param type：1表示视频，2表示音频;
     * @param av_data:音视频数据
     * @param dataLen:数据长度
     * @param timeInSec:时间戳
     */
    void handleAVData(final int type, final ByteBuffer av_data, final int dataLen, final int timeInSec);

    /**
     * 异常处理
     * @param ret： 定义大于1，错误码为实时错误码，恢复错误码为E_RESUME
     */
    void exceptionHandler(final int ret);

    /**
     * 异常处理定义
     */

    //恢复类型
    int E_RESUME= 1;

    //音视频类型
    int TYPE_VIDEO = 1;
    int TYPE_AUDIO = 2;
}
