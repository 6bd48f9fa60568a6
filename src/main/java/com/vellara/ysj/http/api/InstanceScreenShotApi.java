/*
 * Asks the command endpoint for screenshots of the listed instances. Quality, scale, screenshot
 * type, refresh interval and image expiry travel with the list.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 实例截图API
 */
public class InstanceScreenShotApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/command/screenshot/syn";
    }

    /** 质量 **/
    private int quality;
    /** 比例 **/
    private int scale;
    /** 截图类型 **/
    private String screenshotType;
    /** 更新间隔 **/
    private int intervalTime;
    /** 图片过期时间 **/
    private int expireTime;

    /**
     * One set of screenshot parameters accompanies the whole list, rather than one set per
     * instance.
     */
    private List<InstanceChannelData> instances;

    /**
     * quality, scale, intervalTime and expireTime are primitives, so any whose setter is skipped
     * holds 0; only screenshotType is left null.
     */
    public InstanceScreenShotApi setQuality(int quality){
        this.quality = quality;
        return this;
    }

    public InstanceScreenShotApi setScale(int scale){
        this.scale = scale;
        return this;
    }

    /**
     * The type is a free string; nothing here checks its value.
     */
    public InstanceScreenShotApi setScreenshotType(String screenshotType){
        this.screenshotType = screenshotType;
        return this;
    }

    public InstanceScreenShotApi setIntervalTime(int intervalTime){
        this.intervalTime = intervalTime;
        return this;
    }

    public InstanceScreenShotApi setExpireTime(int expireTime){
        this.expireTime = expireTime;
        return this;
    }

    public InstanceScreenShotApi setInstances(List<InstanceChannelData> instances){
        this.instances = instances;
        return this;
    }

}
