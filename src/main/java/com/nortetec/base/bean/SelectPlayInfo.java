package com.nortetec.base.bean;

/**
 * 选中的线路：控制地址、端口和协议模式
 */
public class SelectPlayInfo {
    private String controlIp;
    private int controlPort;
    private String protocolType;

    public SelectPlayInfo(String controlIp, int controlPort, String protocolType) {
        this.controlIp = controlIp;
        this.controlPort = controlPort;
        this.protocolType = protocolType;
    }

    public String getControlIp() {
        return controlIp;
    }

    public int getControlPort() {
        return controlPort;
    }

    public String getProtocolType() {
        return protocolType;
    }
}
