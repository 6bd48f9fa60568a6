/*
 * Holds one endpoint entry from a response's remote list, as filled by
 * InstanceInfoBean.parseRemoteInfo. It carries three ip/port pairs, for ws, udp and tcp, and three
 * line strings for each pair. Every field is set only when the JSON key of the same name is
 * present, so absent strings stay null and absent ports stay 0.
 */
package com.nortetec.base.bean;

public class RemoteBean {

    private String remoteWsIp;
    /**
     * parseWebRtcMode accepts a port only when it is greater than 0, so a port of 0 (the value
     * when the key is absent) or a negative port makes that endpoint unusable. The ws and udp
     * pairs together select "p2p"; the tcp pair selects "tcpP2P".
     */
    private int remoteWsPort;
    private String remoteUdpIp;
    private int remoteUdpPort;
    private String remoteTcpIp;
    private int remoteTcpPort;
    /**
     * The nine line strings are stored here but not read when the mode is chosen; only the ip and
     * port fields affect that choice.
     */
    private String remoteTcpCmccLine;
    private String remoteTcpCuLine;
    private String remoteTcpCtLine;
    private String remoteUdpCmccLine;
    private String remoteUdpCuLine;
    private String remoteUdpCtLine;
    private String remoteWsCmccLine;
    private String remoteWsCuLine;
    private String remoteWsCtLine;

    public String getRemoteWsIp() {
        return remoteWsIp;
    }

    public void setRemoteWsIp(String remoteWsIp) {
        this.remoteWsIp = remoteWsIp;
    }

    public int getRemoteWsPort() {
        return remoteWsPort;
    }

    public void setRemoteWsPort(int remoteWsPort) {
        this.remoteWsPort = remoteWsPort;
    }

    public String getRemoteUdpIp() {
        return remoteUdpIp;
    }

    public void setRemoteUdpIp(String remoteUdpIp) {
        this.remoteUdpIp = remoteUdpIp;
    }

    public int getRemoteUdpPort() {
        return remoteUdpPort;
    }

    public void setRemoteUdpPort(int remoteUdpPort) {
        this.remoteUdpPort = remoteUdpPort;
    }

    public String getRemoteTcpIp() {
        return remoteTcpIp;
    }

    public void setRemoteTcpIp(String remoteTcpIp) {
        this.remoteTcpIp = remoteTcpIp;
    }

    public int getRemoteTcpPort() {
        return remoteTcpPort;
    }

    public void setRemoteTcpPort(int remoteTcpPort) {
        this.remoteTcpPort = remoteTcpPort;
    }

    public String getRemoteTcpCmccLine() {
        return remoteTcpCmccLine;
    }

    public void setRemoteTcpCmccLine(String remoteTcpCmccLine) {
        this.remoteTcpCmccLine = remoteTcpCmccLine;
    }

    public String getRemoteTcpCuLine() {
        return remoteTcpCuLine;
    }

    public void setRemoteTcpCuLine(String remoteTcpCuLine) {
        this.remoteTcpCuLine = remoteTcpCuLine;
    }

    public String getRemoteTcpCtLine() {
        return remoteTcpCtLine;
    }

    public void setRemoteTcpCtLine(String remoteTcpCtLine) {
        this.remoteTcpCtLine = remoteTcpCtLine;
    }

    public String getRemoteUdpCmccLine() {
        return remoteUdpCmccLine;
    }

    public void setRemoteUdpCmccLine(String remoteUdpCmccLine) {
        this.remoteUdpCmccLine = remoteUdpCmccLine;
    }

    public String getRemoteUdpCuLine() {
        return remoteUdpCuLine;
    }

    public void setRemoteUdpCuLine(String remoteUdpCuLine) {
        this.remoteUdpCuLine = remoteUdpCuLine;
    }

    public String getRemoteUdpCtLine() {
        return remoteUdpCtLine;
    }

    public void setRemoteUdpCtLine(String remoteUdpCtLine) {
        this.remoteUdpCtLine = remoteUdpCtLine;
    }

    public String getRemoteWsCmccLine() {
        return remoteWsCmccLine;
    }

    public void setRemoteWsCmccLine(String remoteWsCmccLine) {
        this.remoteWsCmccLine = remoteWsCmccLine;
    }

    public String getRemoteWsCuLine() {
        return remoteWsCuLine;
    }

    public void setRemoteWsCuLine(String remoteWsCuLine) {
        this.remoteWsCuLine = remoteWsCuLine;
    }

    public String getRemoteWsCtLine() {
        return remoteWsCtLine;
    }

    public void setRemoteWsCtLine(String remoteWsCtLine) {
        this.remoteWsCtLine = remoteWsCtLine;
    }
}
