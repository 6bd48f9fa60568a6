package com.vellara.ysj.http.model;

import java.util.List;

/**
 *  description : 控制连接结果（source 3：云机的转发服务与云机地址）
 */
public class ControlResultData {

    private List<ByForwardServerData> forwardServer;
    private String ip;

    public List<ByForwardServerData> getForwardServer() {
        return forwardServer;
    }

    public String getIp() {
        return ip;
    }
}
