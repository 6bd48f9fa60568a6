/*
 * Logs in with a phone number and a verification code, also carrying a picture code and a uuid.
 * Bean returns the token from the reply.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.HttpData;

/**
 *  description : 验证码登录API
 */
public final class VerificationCodeLoginApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/login/code";
    }

    public VerificationCodeLoginApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public VerificationCodeLoginApi setCode(String code) {
        this.code = code;
        return this;
    }

    public VerificationCodeLoginApi setPicCode(String picCode) {
        this.picCode = picCode;
        return this;
    }

    public VerificationCodeLoginApi setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    private String phone;

    private String code;

    private String picCode;

    private String uuid;

    /**
     * Unlike the other Beans in this package it is not final, so it can be subclassed; token is
     * its only field.
     */
    public static class Bean extends HttpData<Void>{

        private String token;

        public String getToken() {
            return token;
        }

    }

}
