package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 获取短信验证码（类型 0 登录 2 忘记密码 3 转移 4 注销 5 修改密码）
 */
public final class GetCodeApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/sms/code";
    }

    private String phone;

    public GetCodeApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    private Integer type;

    public GetCodeApi setType(Integer type) {
        this.type = type;
        return this;
    }
}
