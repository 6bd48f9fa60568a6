/*
 * Holder for three signalling server addresses, one each for TCP, WS and WSS connections. The
 * setters store the strings unchanged, and a field that is never set reads back as null.
 */
package com.vellara.ysj.http.model;

public class BySignalServerInfoData {
    private String tcpAddr;
    private String wsAddr;
    private String wssAddr;

    public String getTcpAddr() {
        return tcpAddr;
    }

    public void setTcpAddr(String tcpAddr) {
        this.tcpAddr = tcpAddr;
    }

    public String getWsAddr() {
        return wsAddr;
    }

    public void setWsAddr(String wsAddr) {
        this.wsAddr = wsAddr;
    }

    public String getWssAddr() {
        return wssAddr;
    }

    public void setWssAddr(String wssAddr) {
        this.wssAddr = wssAddr;
    }
}
