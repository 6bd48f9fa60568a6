package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

import java.util.List;

/**
 *  description : 激活码添加云手机
 */
public final class ActivationCodeAddApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/activation/add";
    }

    public ActivationCodeAddApi setActivationCodes(List<String> activationCodes) {
        this.activationCodes = activationCodes;
        return this;
    }

    private List<String> activationCodes;
}
