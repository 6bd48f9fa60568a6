/*
 * Requests that the listed instances be changed onto new devices; the instance list is the only
 * value a caller can set.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 更换实例设备
 */
public class InstanceChangeDeviceApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/myInstance/changeNewDevice";
    }

    private List<InstanceChannelData> instances;
    /**
     * No setter exists, so every request carries changeType "0".
     */
    private String changeType = "0";

    public InstanceChangeDeviceApi setInstances(List<InstanceChannelData> instances){
        this.instances = instances;
        return this;
    }

}
