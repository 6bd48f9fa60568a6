/*
 * Carries the list of instances to reboot to the command endpoint; setInstances stores the
 * caller's list reference and returns this for chaining.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 重启实例
 */
public class InstanceRebootApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/command/reboot";
    }

    private List<InstanceChannelData> instances;

    public InstanceRebootApi setInstances(List<InstanceChannelData> instances){
        this.instances = instances;
        return this;
    }

}
