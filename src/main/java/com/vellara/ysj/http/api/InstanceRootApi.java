/*
 * Requests global root access for the listed instances and carries a name string beside the list.
 * Both setters return this, so the request is built by chaining them.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 实例获取ROOT权限API
 */
public class InstanceRootApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/command/open/global/root";
    }

    private List<InstanceChannelData> instances;
    private String name;

    public InstanceRootApi setInstances(List<InstanceChannelData> instances){
        this.instances = instances;
        return this;
    }

    public InstanceRootApi setName(String name){
        this.name = name;
        return this;
    }

}
