/*
 * Plain holder for two coturn addresses, one for HTTP and one for HTTPS, each with a getter and
 * setter and no validation.
 */
package com.vellara.ysj.http.model;

public class ByCoturnInfoData {

    private String coturnHttp;
    private String coturnHttps;

    public String getCoturnHttp() {
        return coturnHttp;
    }

    public void setCoturnHttp(String coturnHttp) {
        this.coturnHttp = coturnHttp;
    }

    public String getCoturnHttps() {
        return coturnHttps;
    }

    public void setCoturnHttps(String coturnHttps) {
        this.coturnHttps = coturnHttps;
    }
}
