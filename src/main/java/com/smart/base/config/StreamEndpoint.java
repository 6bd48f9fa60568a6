/*
 * Holder for one stream server's TCP, UDP and WebSocket host and port pairs, filled by
 * ConnectionConfig.parseConfig from the streamInfo object. Unset hosts stay null and unset ports
 * stay 0.
 */
package com.smart.base.config;

public class StreamEndpoint {
    /**
     * parseConfig sets each host and port only when its own key is present, so a host can be set
     * while its port is left at 0.
     */
    private String tcpDomain;
    private int tcpPort;

    private String udpDomain;
    private int udpPort;

    private String webSocketDomain;
    private int webSocketPort;

    public String getTcpDomain() {
        return tcpDomain;
    }

    public void setUdpDomain(String udpDomain) {
        this.udpDomain = udpDomain;
    }

    public void setWebSocketDomain(String webSocketDomain) {
        this.webSocketDomain = webSocketDomain;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public String getWebSocketDomain() {
        return webSocketDomain;
    }

    public int getWebSocketPort() {
        return webSocketPort;
    }

    public void setTcpDomain(String tcpDomain) {
        this.tcpDomain = tcpDomain;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public void setWebSocketPort(int webSocketPort) {
        this.webSocketPort = webSocketPort;
    }

    public void setTcpPort(int tcpPort) {
        this.tcpPort = tcpPort;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public String getUdpDomain() {
        return udpDomain;
    }
}
