package com.vc.videosdk;

import org.java_websocket.client.WebSocketClient;

/**
 * 一个实例的 socket 连接
 */
public class ClientConnect {
    private final String instanceId;
    private final String ip;
    private final String token;
    private final WebSocketClient client;

    public ClientConnect(String instanceId, String ip, String token, WebSocketClient client) {
        this.instanceId = instanceId;
        this.ip = ip;
        this.token = token;
        this.client = client;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getIp() {
        return ip;
    }

    public String getToken() {
        return token;
    }

    public WebSocketClient getClient() {
        return client;
    }

    @Override
    public String toString() {
        return "ClientConnect{instanceId='" + instanceId + "', ip='" + ip + "', isOpen=" + client.isOpen() + "}";
    }
}
