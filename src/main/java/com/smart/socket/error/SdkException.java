package com.smart.socket.error;

/**
 * 异常处理类
 */
public class SdkException extends Exception {
    /**
     * code码
     */
    private int code = 60502005;

    public SdkException() {
    }

    public int getCode() {
        return code;
    }

    /**
     * @param errorCode 设置code码及msg
     */
    public SdkException(ErrorCode errorCode) {
        super(errorCode.getMsg());
        this.code = errorCode.getCode();
    }

    /**
     * @param errorCode 设置code码及msg
     */
    public SdkException(ErrorCode errorCode, String... o) {
        super(errorCode.getMsg(o));
        this.code = errorCode.getCode();
    }

    /**
     * @param errorCode 设置code码及msg
     * @param t throwable类
     */
    public SdkException(ErrorCode errorCode, Throwable t) {
        super(errorCode.getMsg(), t);
        this.code = errorCode.getCode();
    }

}
