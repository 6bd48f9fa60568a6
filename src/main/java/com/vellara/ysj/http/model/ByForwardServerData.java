/*
 * Holder pairing an integer isp value with a public IP string; the setters store values as given,
 * with no range check.
 */
package com.vellara.ysj.http.model;

public class ByForwardServerData {

    private int isp;
    private String publicIp;

    public int getIsp() {
        return isp;
    }

    public void setIsp(int isp) {
        this.isp = isp;
    }

    public String getPublicIp() {
        return publicIp;
    }

    public void setPublicIp(String publicIp) {
        this.publicIp = publicIp;
    }
}
