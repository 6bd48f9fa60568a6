/*
 * Sends a body string to the pay transit endpoint and reads a body string back through Bean;
 * neither string is parsed or checked here.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 签约获取阿里cpsign
 */
public class SignPayInfoApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/pay/ali/get/transit";
    }

    private String body;

    public SignPayInfoApi setBody(String body){
        this.body = body;
        return this;
    }

    public final static class Bean {

        private String body;

        public String getBody() {
            return body;
        }

    }
}
