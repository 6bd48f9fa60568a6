package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 激活码续费云手机
 */
public final class ActivationCodeRenewApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/activation/renew";
    }

    public ActivationCodeRenewApi setInstance(InstanceChannelData instance) {
        this.instance = instance;
        return this;
    }

    public ActivationCodeRenewApi setActivationCodes(List<String> activationCodes) {
        this.activationCodes = activationCodes;
        return this;
    }

    private InstanceChannelData instance;

    private List<String> activationCodes;
}
