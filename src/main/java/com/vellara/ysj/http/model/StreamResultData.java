package com.vellara.ysj.http.model;

/**
 *  description : 拉流连接结果（source 3：信令服务与打洞服务）
 */
public class StreamResultData {

    private BySignalServerInfoData signalServerInfo;
    private ByCoturnInfoData coturnInfo;

    public BySignalServerInfoData getSignalServerInfo() {
        return signalServerInfo;
    }

    public ByCoturnInfoData getCoturnInfo() {
        return coturnInfo;
    }
}
