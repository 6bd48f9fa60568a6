package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 密码登录
 */
public final class LoginApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/login";
    }

    private String username;

    public LoginApi setUsername(String username) {
        this.username = username;
        return this;
    }

    private String password;

    public LoginApi setPassword(String password) {
        this.password = password;
        return this;
    }
}
