/*
 * Requests a device token for the unconnected state. It carries a uuid, a jzyCode, a numeric
 * source and a server token, all filled by chained setters.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 未登录token
 */
public final class UnConnectTokenApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/auth/device/unconnect";
    }

    public UnConnectTokenApi setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public UnConnectTokenApi setjzyCode(String jzyCode) {
        this.jzyCode = jzyCode;
        return this;
    }

    public UnConnectTokenApi setSource(int source) {
        this.source = source;
        return this;
    }

    public UnConnectTokenApi setServerToken(String serverToken) {
        this.serverToken = serverToken;
        return this;
    }

    private String uuid;
    private String jzyCode;
    /**
     * Integer, so it stays null until setSource boxes an int into it.
     */
    private Integer source;
    private String serverToken;


}
