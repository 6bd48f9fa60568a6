package com.smart.socket.error;

/**错误码规则
 * 6050  2   00  1
 * projectid  异常模块  错误码
 */
public interface ErrorCode {
    /**
     * 异常码
     * @return
     */
    public int getCode();

    /**
     * 异常信息
     * @return
     */
    public String getMsg();

    /**
     * 返回转义异常信息
     * @return
     */
    public String getMsg(String ...o);
}
