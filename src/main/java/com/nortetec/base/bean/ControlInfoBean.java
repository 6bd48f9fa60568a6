/*
 * Plain holder for one control endpoint: IP, port, trace server and three line strings. The port
 * stays 0 and the strings stay null until their setters are called.
 */
package com.nortetec.base.bean;

public class ControlInfoBean{
    private String controlIp;
    private int controlPort;
    private String traceServer;
    private String cuLine;
    private String ctLine;
    private String cmccLine;

    public String getControlIp() {
        return controlIp;
    }

    public void setControlIp(String controlIp) {
        this.controlIp = controlIp;
    }

    public int getControlPort() {
        return controlPort;
    }

    public void setControlPort(int controlPort) {
        this.controlPort = controlPort;
    }

    public String getTraceServer() {
        return traceServer;
    }

    public void setTraceServer(String traceServer) {
        this.traceServer = traceServer;
    }

    public String getCuLine() {
        return cuLine;
    }

    public void setCuLine(String cuLine) {
        this.cuLine = cuLine;
    }

    public String getCtLine() {
        return ctLine;
    }

    public void setCtLine(String ctLine) {
        this.ctLine = ctLine;
    }

    public String getCmccLine() {
        return cmccLine;
    }

    public void setCmccLine(String cmccLine) {
        this.cmccLine = cmccLine;
    }
}
