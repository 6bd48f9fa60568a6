package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 注销账号
 */
public final class DeleteAccountApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/user/cancel";
    }

    private String code;

    public DeleteAccountApi setCode(String code) {
        this.code = code;
        return this;
    }
}
