/*
 * Renames the given instances. One name field accompanies the whole list, so a batch of instances
 * shares a single name value in one request.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 实例重命名
 */
public class InstanceRenameApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/myInstance/rename";
    }

    private List<InstanceChannelData> instances;
    private String name;

    public InstanceRenameApi setInstances(List<InstanceChannelData> instances){
        this.instances = instances;
        return this;
    }

    public InstanceRenameApi setName(String name){
        this.name = name;
        return this;
    }

}
