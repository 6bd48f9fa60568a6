/*
 * Defines the SDK's integer error codes as constants of an interface, so each is implicitly public
 * static final and can be referenced without an instance. The comment headings group them by
 * number range: 100xx for parameter parsing, library loading and logged playback events, 3301xx
 * for SAAS init and 3302xx for SAAS start, 201xx for init parameters left empty, and 200xx for
 * connection and playback. All values declared here are distinct, so a code maps back to exactly
 * one constant.
 */
package com.nortetec.base.log;

/**
 * 常量
 */

public interface CommonErrCode {

    /**
     * -------------------初始化错误码部分-------------------
     */

    //接入错误码

    /**解析参数时sdk被释放了*/
    int ERROR_PARSE_PARAM_SDK_IS_STOPPED = 10016;
    /**解析参数时播放器被释放了*/
    int ERROR_PARSE_PARAM_PLAYER_IS_RELEASED = 10017;
    /**解析参数时Datasource被释放了*/
    int ERROR_PARSE_PARAM_DATASOURCE_IS_RELEASED = 10018;


    /**初始化自定义错误码*/
    /*** 加载So失败*/
    int INIT_ERROR_LOAD_SO_FAILED = 10005;


    /**==============SAAS=================*/
    /*** 接入参数无效*/
    int SAAS_INIT_FAILED_APP_ID_INVALID = 330105;
    /*** uuid无效*/
    int SAAS_INIT_FAILED_UUID_INVALID = 330102;
    /**Token无效*/
    int SAAS_INIT_FAILED_SERVER_TOKEN_INVALID = 330101;
    /*** view无效*/
    int SAAS_INIT_FAILED_SDK_VIEW_INVALID = 330103;
    /*** 外网接口HOST无效*/
    int SAAS_INIT_FAILED_OPEN_API_HOST_INVALID = 330111;
    /*** 在线时间无效*/
    int SAAS_INIT_FAILED_ONLINE_TIME_INVALID = 330104;
    /*** 接入参数宽空*/
    int SAAS_INIT_FAILED_WIDTH_NULL = 330106;
    /*** 接入参数高空*/
    int SAAS_INIT_FAILED_HEIGHT_NULL = 330107;
    /*** 接入参数码率空*/
    int SAAS_INIT_FAILED_BITRATE_NULL = 330108;
    /*** 接入参数帧率空*/
    int SAAS_INIT_FAILED_FPS_NULL = 330109;
    /*** 接入初始化参数有空值 上述任意参数为空导致无法接入*/
    int SAAS_START_FAILED_CONNECT_PARAMS_ERR = 330110;
    /**
     * saas start
     */
    /*** 网络失败 */
    int SAAS_START_FAILED_CONNECT_FAIL_NETWORK = 330201;
    /*** 未初始化失败 */
    int SAAS_START_FAILED_NOT_INIT = 330202;

    /*** 连接信令服务器失败 */
    int SAAS_START_FAILED_CONNECT_FAIL = 330205;
    /**
     * 服务器错误
     */
    int SAAS_START_FAILED_CONNECT_FAIL_SERVER_ERR = 330204;
    /**
     * Belongs with the SAAS start failures in the 3302xx range.
     */
    int SAAS_START_FAILED_CONNECT_INFO_EMPTY = 330206;


    /*** 初始化参数为空时 返回*/
    int INIT_FAILED_UUID_NULL = 20102;
    /**
     * These mirror the SAAS_INIT_FAILED_* checks but in the 201xx range, and the suffixes do not
     * line up: width is 20104 here but 330106 in the SAAS block.
     */
    int INIT_FAILED_SDK_VIEW_NULL = 20103;
    int INIT_FAILED_WIDTH_NULL = 20104;
    int INIT_FAILED_HEIGHT_NULL = 20105;
    int INIT_FAILED_BITRATE_NULL = 20106;
    int INIT_FAILED_FPS_NULL = 20107;

    /**
     * Declared last but numbered lowest of the 201xx init block.
     */
    int INIT_FAILED_DEVICES_INFO_EMPTY = 20101;


    /**---*接入参数 start ---*/

    /**连接超时*/
    int BACKGROUND_TIMEOUT = 20005;
    /*** 前台播放时连接超时*/
    int FOREGROUND_TIMEOUT = 20004;
    /**----下发连接信息错误 接口错误返回 20003----*/
    int PARSE_CONNECT_INFO_FAILED = 20003;
    /**----PlayWidth和PlayHeight过大 20007----*/
    int PLAY_SET_WIDTH_HEIGHT_OVERSIZE = 20007;

    /******
     * 业务系统连接失败 返回
     ****/
    /**----不支持当前版本的云手机 20108----*/
    int ERROR_NOT_SUPPORT_CURRENT_VERSION = 20108;
    /*** 获取当前模式控制信息失败（本地数据丢失、服务器SELECTMODE返回错） 20109 */
    int ERROR_GET_CURRENT_MODE_CONTROL_INFO_FAIL = 20109;

    /*** 截图下载失败 */
    int SCREENSHOT_DOWNLOAD_FAIL = 20011;

    /**
     * Sits outside every other range used in this interface.
     */
    int SDK_NO_SUPPORT_DECODE_TYPE = 65520;

    /** ----SDK无法连接云手机，用户获取推流连接失败-----*/
    int LOG_ACTIONG_PALY_FAILE_START_GAME_TIMEOUT = 10006;


    /**
     * Source order is not numeric order: 10008 appears after 10010 below, so compare against the
     * constants rather than assume adjacent codes.
     */
    int LOG_ACTIONG_PALY_FAILE_PAUSE_ERROR = 10007;

    int LOG_CAMERA_FAILED = 10009;

    int LOG_H265_DECODE_FAILED = 10010;

    int LOG_NET_CHECK_FAIL_ERROR = 10008;

    /*** 连接上云手机，但是未收到首帧画面，SDK采取了退出操作*/
    int LOG_NO_RECEIVE_FIRST_FRAME_QUIT = 10012;

    /*** 切换P2P到了TCP P2P */
    int LOG_P2P_CHANGE_TCP_P2P = 10013;

    /*** WEBRTC JNI CALL JAVA FAILED */
    int LOG_WEBRTC_JNI_CALL_JAVA_EXCEPTION = 10014;

    /**
     * The next value, 10016, is already taken by ERROR_PARSE_PARAM_SDK_IS_STOPPED.
     */
    int LOG_H265_MANUAL_DECODE_FAILED = 10015;

    /*** end*/

    /**流畅度和画质相关错误码*/
    int SDK_FULL_LINK_VIDEO_QUALITY = 66666;
}
