package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 修改密码
 */
public final class ChangePasswordApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/user/up/password";
    }

    private String code;

    public ChangePasswordApi setCode(String code) {
        this.code = code;
        return this;
    }

    private String newPassword;

    public ChangePasswordApi setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }
}
