package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 新增分组
 */
public final class AddInstanceGroupApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/group";
    }

    private String groupName;

    public AddInstanceGroupApi setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    private Integer orderNum;

    public AddInstanceGroupApi setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
        return this;
    }
}
