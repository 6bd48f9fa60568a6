package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.ConnectData;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 获取连接令牌
 */
public final class GetConnectTokenApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/auth/device/connect";
    }

    public GetConnectTokenApi setOnlineTime(int onlineTime) {
        this.onlineTime = onlineTime;
        return this;
    }

    public GetConnectTokenApi setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public GetConnectTokenApi setPadCode(String padCode) {
        this.padCode = padCode;
        return this;
    }

    public GetConnectTokenApi setSource(int source) {
        this.source = source;
        return this;
    }

    public GetConnectTokenApi setjzyCode(String jzyCode) {
        this.jzyCode = jzyCode;
        return this;
    }

    public GetConnectTokenApi setInstanceCode(InstanceChannelData instanceCode) {
        this.instanceCode = instanceCode;
        return this;
    }

    /** 在线时长（秒） */
    private Integer onlineTime;

    private String uuid;

    private String padCode;

    private Integer source;

    private String jzyCode;

    private InstanceChannelData instanceCode;

    public final static class Bean {

        private List<ConnectData> successList;

        public List<ConnectData> getSuccessList() {
            return successList;
        }
    }
}
