package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 修改分组
 */
public final class EditInstanceGroupApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/group";
    }

    private Integer groupId;

    public EditInstanceGroupApi setGroupId(Integer groupId) {
        this.groupId = groupId;
        return this;
    }

    private String groupName;

    public EditInstanceGroupApi setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    private Integer orderNum;

    public EditInstanceGroupApi setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
        return this;
    }
}
