/*
 * Shares the listed instances with another account, named by phone number, for a given duration
 * and duration type. deviceAuthType starts at "0" and can be replaced through its setter before
 * sending.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 实例分享
 */
public class InstanceShareApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/myInstance/device/auth";
    }

    private List<InstanceChannelData> instances;
    /**
     * The default "0" applies whenever setDeviceAuthType is not called; passing null replaces it
     * with null.
     */
    private String deviceAuthType = "0";
    private String phoneNumber;
    private String durationType;
    /**
     * A primitive, so an unset duration holds 0.
     */
    private int duration;

    public InstanceShareApi setPhoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
        return this;
    }

    public InstanceShareApi setDurationType(String durationType){
        this.durationType = durationType;
        return this;
    }

    public InstanceShareApi setDuration(int duration){
        this.duration = duration;
        return this;
    }

    public InstanceShareApi setDeviceAuthType(String deviceAuthType){
        this.deviceAuthType = deviceAuthType;
        return this;
    }

    public InstanceShareApi setInstances(List<InstanceChannelData> instances){
        this.instances = instances;
        return this;
    }

}
