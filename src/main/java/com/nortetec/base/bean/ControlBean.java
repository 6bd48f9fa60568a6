/*
 * Holder for a control code, its list of ControlInfoBean entries and a GatewayBean. The list
 * starts empty, but the setter may replace it with null.
 */
package com.nortetec.base.bean;

import java.util.ArrayList;
import java.util.List;

public class ControlBean {
    private String controlCode;
    private List<ControlInfoBean> controlInfoList = new ArrayList<>();
    private GatewayBean gateway;

    public String getControlCode() {
        return controlCode;
    }

    public void setControlCode(String controlCode) {
        this.controlCode = controlCode;
    }

    public List<ControlInfoBean> getControlInfoList() {
        return controlInfoList;
    }

    public void setControlInfoList(List<ControlInfoBean> controlInfoList) {
        this.controlInfoList = controlInfoList;
    }

    public GatewayBean getGateway() {
        return gateway;
    }

    public void setGateway(GatewayBean gateway) {
        this.gateway = gateway;
    }
}
