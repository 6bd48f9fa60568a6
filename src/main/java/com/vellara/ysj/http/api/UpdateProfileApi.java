/*
 * Updates the user's nickname, email and sex. Each setter stores its string unchecked and returns
 * this, and a field whose setter is skipped stays null.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 更新个人信息
 */
public final class UpdateProfileApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/user/up/profile";
    }

    public UpdateProfileApi setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public UpdateProfileApi setEmail(String email) {
        this.email = email;
        return this;
    }

    public UpdateProfileApi setSex(String sex) {
        this.sex = sex;
        return this;
    }

    private String nickName;

    private String email;

    private String sex;

}
