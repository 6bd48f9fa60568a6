/*
 * Device summary with three strings that start out with display defaults and can be overwritten
 * through the setters.
 */
package com.vellara.ysj.http.model;

public class DeviceInfo {

    /**
     * The defaults are ready-made display strings, so a new instance shows them until a setter
     * replaces a value.
     */
    private String ramTotal = "35G存储";
    private String storageTotal = "2.5G运存";
    private String androidVersionName = "Android 10";


    public String getRamTotal() {
        return ramTotal;
    }

    public void setRamTotal(String ramTotal) {
        this.ramTotal = ramTotal;
    }

    public String getStorageTotal() {
        return storageTotal;
    }

    public void setStorageTotal(String storageTotal) {
        this.storageTotal = storageTotal;
    }

    public String getAndroidVersionName() {
        return androidVersionName;
    }

    public void setAndroidVersionName(String androidVersionName) {
        this.androidVersionName = androidVersionName;
    }
}
