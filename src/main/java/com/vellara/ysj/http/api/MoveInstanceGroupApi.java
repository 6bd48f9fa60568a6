/*
 * Moves the listed instances into the group given by groupId.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 移动实例分组
 */
public class MoveInstanceGroupApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/group/move";
    }

    private List<InstanceChannelData> instances;
    /**
     * A primitive int, unlike the nullable groupId in the group list request, so it holds 0 until
     * setGroupId is called.
     */
    private int groupId;

    public MoveInstanceGroupApi setInstances(List<InstanceChannelData> instances){
        this.instances = instances;
        return this;
    }

    public MoveInstanceGroupApi setGroupId(int groupId){
        this.groupId = groupId;
        return this;
    }
}
