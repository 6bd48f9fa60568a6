package com.vellara.ysj.http.model;

/**
 *  description : 激活码失败明细
 */
public class ActivationCodeDetailData {

    private String activationCode;
    private String msg;

    public String getActivationCode() {
        return activationCode;
    }

    public String getMsg() {
        return msg;
    }
}
