/*
 * Integer error codes for the SDK's logs, grouped by stage: native library loading, network,
 * decoding, stream parsing, initialisation, playback start, connection, in-play checks, idle
 * timeouts, screenshots and server-side timeouts. Several names share one value, so a received
 * code identifies a group of causes rather than one exact cause.
 */
package com.smart.base.log;

public interface CommonErrCode {

    /** 加载so无法找到 **/
    int SDK_LOAD_SO_FAIL = 60500001;

    /** 连接服务器失败 **/
    int SDK_NETWORk_CONNECT_REFUSED = 60500111;

    /** 网络质量差 network error **/
    int SDK_NETWORK_DISCONNECTED = 60510005;
    int SDK_NETWORK_ERR_DNS = 60510006;

    /** 版本不支持的解码格式 or texture format not support. **/
    int SDK_NO_SUPPORT_DECODE_TYPE = 60520008;

    /** 码流解析失败 **/
    int SDK_STREAM_ERR = 60501099;

    /** 初始化错误(init 解析init参数错误) **/
    int SDK_INIT_FAILED_ONLINE_TIME_INVALID = 60501001;
    /**
     * From here through 34, and again at 39, every constant is 60501001, the same value as
     * SDK_INIT_FAILED_ONLINE_TIME_INVALID above. A switch over these constants would not compile
     * with more than one of them as a case label, since Java rejects duplicate case values.
     */
    int SDK_INIT_FAILED_UID_INVALID = 60501001;
    int SDK_INIT_FAILED_APP_NO_INVALID = 60501001;
    int SDK_INIT_FAILED_ACCESS_KEY_INVALID = 60501001;
    int SDK_INIT_FAILED_ACCESS_SECRET_KEY_INVALID = 60501001;
    int SDK_INIT_FAILED_WIDTH_NULL = 60501001;
    int SDK_INIT_FAILED_HEIGHT_NULL = 60501001;
    int SDK_INIT_FAILED_FPS_NULL = 60501001;
    int SDK_INIT_FAILED_BITRATE_NULL = 60501001;
    int SDK_INIT_FAIL_DEVICES_INFO_EMPTY = 60501001;  //上线信息为空

    int SDK_CONNECT_DEVICES_FAIL_UID_NULL = 60501001;

    /** 开始播放相关错误 **/
    int SDK_START_FAILED_NOT_INIT = 60502001;
    int SDK_START_FAIL_PARSE_CONNECT_INFO_ERROR = 60502002;
    int SDK_INIT_FAILED_SDK_VIEW_INVALID = 60501001;



    /** 连接失败 **/
    int SDK_START_FAILED_CONNECT_FAIL_NETWORK = 60502003;
    int SDK_START_FAILED_CONNECT_FAIL_SERVER_ERR = 60502004;
    int SDK_START_FAILED_CONNECT_FAIL = 60502005;


    /** 播放时校验网络错误 **/
    int SDK_PLAY_NET_CHECK_FAIL_ERROR = 60503001;

    /** 播放过程没有视频数据超过指定时间 **/
    int SDK_PLAY_FAIL_NO_VIDEO_DATA_TIMEOUT = 60504001;

    /** 暂停时出现未知错误 **/
    int SDK_PLAY_FAIL_PAUSE_ERROR = 60504002;

    /** 前台一段时间无操作超时 **/
    int SDK_NO_OPS_FOREGROUND_TIMEOUT = 60504003;
    
    /** 后台一段时间无操作超时 **/
    int SDK_NO_OPS_BACKGROUND_TIMEOUT = 60504004;

    /** 下载截图失败 **/
    int SDK_SCREENSHOT_DOWNLOAD_FAIL = 60504005;

    /** 内网服务器HS到公网Paas 超时 **/
    int SDK_HS_TO_PAAS_TIMEOUT = 60309003 ;
    /** 播放数据超时 **/
    int SDK_PLAY_DATA_TIMEOUT = 60309014;


}
