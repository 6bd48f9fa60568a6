/*
 * Mutable holder that SWHttp reads the url, body and access token from. Only url and body have
 * setters here.
 */
package com.nortetec.commonplaysdk;

/**
 * HTTP参数集合
 */
public class RequestParams {

    private String ticket = "";
    private String userId = "";
    private String deviceId = "";
    private String serverHost = "";
    private long timestamp = 0;
    private String signature = "";
    private String url = "";
    /**
     * body and accessToken start as null, unlike the empty-string fields. SWHttp treats a null or
     * blank value as absent.
     */
    private String body = null;
    private String accessToken = null;

    public void setBody(String body) {
        this.body = body;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return this.body;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
