package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 忘记密码
 */
public final class ForgetPasswordApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/user/forget/password";
    }

    private String phone;

    public ForgetPasswordApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    private String code;

    public ForgetPasswordApi setCode(String code) {
        this.code = code;
        return this;
    }

    private String password;

    public ForgetPasswordApi setPassword(String password) {
        this.password = password;
        return this;
    }
}
