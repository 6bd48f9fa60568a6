package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 删除分组
 */
public final class DeleteInstanceGroupApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/group/" + instanceGroupId;
    }

    private Integer instanceGroupId;

    public DeleteInstanceGroupApi setInstanceGroupId(Integer instanceGroupId) {
        this.instanceGroupId = instanceGroupId;
        return this;
    }
}
