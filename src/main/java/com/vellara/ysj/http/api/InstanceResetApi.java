/*
 * Sends the reset command for a list of instances. The list set through setInstances is the only
 * request field, and the setter returns this so it can be chained.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 重置实例API
 */
public class InstanceResetApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/command/reset";
    }

    private List<InstanceChannelData> instances;

    public InstanceResetApi setInstances(List<InstanceChannelData> instances){
        this.instances = instances;
        return this;
    }

}
