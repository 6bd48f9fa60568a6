/*
 * Issues a new-device command for the listed instances, with model and brand strings sent
 * alongside the list. Each setter returns this, so all three values can be chained onto one
 * request object before it is sent.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 实例新设备
 */
public class InstanceNewDeviceApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/command/newPad";
    }

    private List<InstanceChannelData> instances;
    private String model;
    private String brand;

    public InstanceNewDeviceApi setInstances(List<InstanceChannelData> instances){
        this.instances = instances;
        return this;
    }

    public InstanceNewDeviceApi setModel(String model){
        this.model = model;
        return this;
    }

    public InstanceNewDeviceApi setBrand(String brand){
        this.brand = brand;
        return this;
    }
}
