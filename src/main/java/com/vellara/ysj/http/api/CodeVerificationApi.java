package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 校验短信验证码
 */
public final class CodeVerificationApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/sms/check";
    }

    public CodeVerificationApi setCode(String code) {
        this.code = code;
        return this;
    }

    public CodeVerificationApi setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    private String code;

    private String phoneNumber;

    public final static class Bean {

        private boolean checkCode;

        public boolean isCheckCode() {
            return checkCode;
        }
    }
}
