package com.smart.socket.error;

/**
 * 异常信息和类型信息
 *
 */
public enum  SdkErrorCode implements ErrorCode {

    /**
     * 非SDK版本异常
     */
    PROTOCOL_METHOD_ERR(60502001,"协议解析方法不存在"),
    PROTOCOL_INVOCATION_TARGET_ERR(60502002,"调用协议解析方法异常"),
    PROTOCOL_ILLEGAL_ACCESS_ERR(60502003,"协议解析方法不可调用"),
    PROTOCOL_SDK_TYPE_ERR(60502004,"协议解析方式错误"),
    PROTOCOL_AUTH_ERR(60502005,"鉴权失败"),
    PROTOCOL_PLAY_ERR(60502006,"请求播放失败"),
    PROTOCOL_OFFER_ERR(60502007,"OFFER请求失败"),
    PROTOCOL_KEYBOARD_KEY_ERR(60502008,"键值不是数字"),
    PROTOCOL_ANSWER_ERR(60502009,"ANSWER请求失败"),
    /**
     * 登陆时token异常
     */
    LOGIN_EXPIRE_TIME(60503001, "登录已过期"),


    /**
     * 安卓推流WebSocket异常1==>WebSocket_SDK，02==>推流异常
     */
    WS_PARAM_INSTANCE_NO_ERR(60504002, "实例信息异常-%s"),
    WS_PARAM_SESSSION_ID_ERR(60504003, "会话信息异常-%s"),
    WS_PARAM_SDK_VERSION_ERR(60504004, "SDK版本信息异常-%s"),
    WS_NETWORK_STATE_ERR(60504005, "网络异常"),
    WS_SERVICE_STATE_ERR(60504006, "推流服务连接已断开"),
    ;

    /**
     * 异常码
     */
    private int code;
    /**
     * 异常信息
     */
    private String msg;

    SdkErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return msg;
    }


    @Override
    public String getMsg(String ...o) {
        return String.format(msg, o);
    }
}
