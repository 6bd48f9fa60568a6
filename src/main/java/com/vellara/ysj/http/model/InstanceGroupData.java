package com.vellara.ysj.http.model;

/**
 *  description : 云手机分组
 */
public class InstanceGroupData {

    private int groupId;
    private String groupName;
    private int orderNum;
    /** 分组内实例数 */
    private int size;

    public InstanceGroupData() {
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public int getSize() {
        return size;
    }
}
