/*
 * Holds an instance code, a screenshot URL and an int expire time; the two strings have getter and
 * setter pairs.
 */
package com.vellara.ysj.http.model;

public class ScreenInstance {

    /**
     * 实例
     */
    private String instanceCode;

    /**
     * 截屏地址
     */
    private String screenshotUrl;

    /**
     * 到期时间
     */
    private int expireTime;

    public String getInstanceCode() {
        return instanceCode;
    }

    public void setInstanceCode(String instanceCode) {
        this.instanceCode = instanceCode;
    }

    /**
     * Returns the URL as set, or null until setScreenshotUrl is called.
     */
    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.screenshotUrl = screenshotUrl;
    }
}
