package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 激活码批量续费
 */
public final class ActivationCodeRenewListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/activation/renew/batch";
    }

    public ActivationCodeRenewListApi setInstance(List<ActionCodeBatchRenew> instance) {
        this.instance = instance;
        return this;
    }

    private List<ActionCodeBatchRenew> instance;

    public static class ActionCodeBatchRenew {

        private String activationCode;

        private InstanceChannelData instance;

        public ActionCodeBatchRenew() {
        }

        public void setActivationCode(String activationCode) {
            this.activationCode = activationCode;
        }

        public void setInstance(InstanceChannelData instance) {
            this.instance = instance;
        }
    }
}
