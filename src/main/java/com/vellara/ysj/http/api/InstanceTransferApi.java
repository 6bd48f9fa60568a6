/*
 * Transfers the listed instances to the account behind a phone number, together with the
 * verification code that goes with that number. The three chained setters fill the only fields the
 * request has, and none of them checks its input.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 实例过户
 */
public class InstanceTransferApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/myInstance/changeBind";
    }

    /** 实例列表 **/
    private List<InstanceChannelData> instances;
    /** 手机号 **/
    private String phoneNumber;
    /** 验证码 **/
    private String code;

    public InstanceTransferApi setInstances(List<InstanceChannelData> instances){
        this.instances = instances;
        return this;
    }

    public InstanceTransferApi setPhoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
        return this;
    }

    public InstanceTransferApi setCode(String code){
        this.code = code;
        return this;
    }


}
