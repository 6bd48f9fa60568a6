/*
 * Shared string constants: start values of error-code ranges grouped by origin, plus labels for
 * the decode types and streaming types used in statistics.
 */
package com.baidu.armvm.tracking;

/**
 * Interface fields are implicitly public static final, and NETWORK_ERR_START has the same value as
 * SDH_SO_ERR_START_2.
 */
public interface IStatisticalInfo {

    /**  统计信息相关错误码 **/

    /**
     * SDH问题返回错误码起始值
     * */
    //100：JAVA层问题起始码
    String SDH_JAVA_ERR_START = "100";
    //131：客户端SO库问题起始码
    String SDH_SO_ERR_START_1 = "131";
    //262：客户端SO库问题起始码
    String SDH_SO_ERR_START_2 = "262";
    //655：客户端SO库问题起始码
    String SDH_SO_ERR_START_3 = "655";

    /**
     * 网络问题返回错误码起始值
     * */
    //262：网络问题返回起始码
    String NETWORK_ERR_START = "262";

    /**
     * 解码类型统计信息相关
     **/
    String DECODE_TYPE_H264_HD = "H264HardDecode";
    String DECODE_TYPE_H264_SD = "H264SoftDecode";
    String DECODE_TYPE_H265_HD = "H265HardDecode";

    /**
     * 视频流统计信息相关
     **/
    String STREAMING_TYPE_SCREENSHOT = "ScreenshotStreaming";
    String STREAMING_TYPE_VIDEO = "VideoStreaming";
}
