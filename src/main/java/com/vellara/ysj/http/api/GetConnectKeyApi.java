package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 获取连接密钥
 */
public final class GetConnectKeyApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/auth/device/key";
    }

    private String jzyCode;

    public GetConnectKeyApi setJzyCode(String jzyCode) {
        this.jzyCode = jzyCode;
        return this;
    }

    private Integer source;

    public GetConnectKeyApi setSource(Integer source) {
        this.source = source;
        return this;
    }
}
