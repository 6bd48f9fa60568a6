/*
 * Builds the request that withdraws a share. Unlike the list-based share call, it carries a single
 * InstanceChannelData object set through the chained setter.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

/**
 *  description : 取消实例分享
 */
public class InstanceCancelShareApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/myInstance/device/cancel/auth";
    }

    private InstanceChannelData instance;

    public InstanceCancelShareApi setInstance(InstanceChannelData instance){
        this.instance = instance;
        return this;
    }
}
