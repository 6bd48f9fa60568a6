package com.nortetec.base.bean;

/**
 * webrtc网关地址
 */
public class GatewayBean {
    private String gatewayIp;
    private int gatewayPort;

    public String getGatewayIp() {
        return gatewayIp;
    }

    public void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }

    public int getGatewayPort() {
        return gatewayPort;
    }

    public void setGatewayPort(int gatewayPort) {
        this.gatewayPort = gatewayPort;
    }
}
