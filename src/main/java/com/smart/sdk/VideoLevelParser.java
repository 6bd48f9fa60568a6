package com.smart.sdk;

import com.smart.base.PlayInfo2;

import java.util.HashMap;

/**
 * autoControlQuality为true时校验videoLevels档位
 */
public class VideoLevelParser {
    /**
     * @return 成功时为PlayInfo2.EncodeConfig[]，失败时为错误信息
     */
    public static Object parse(HashMap config) {
        Object levels = config != null ? config.get("videoLevels") : null;
        if (levels == null) {
            return "autoControlQuality = true, must set videoLevels";
        }
        if (!(levels instanceof PlayInfo2.EncodeConfig[])) {
            return "videoLevels type must PlayInfo2.EncodeConfig[]";
        }
        PlayInfo2.EncodeConfig[] configs = (PlayInfo2.EncodeConfig[]) levels;
        if (configs.length < 1) {
            return "videoLevels.length must be greater than 1";
        }
        for (PlayInfo2.EncodeConfig level : configs) {
            if (level == null || level.width < 1 || level.height < 1) {
                return "width and height must be greater than 0";
            }
            if (level.bitrate < 1 || level.maxFps < 1) {
                return "bitrate and fps must be greater than 0";
            }
        }
        return configs;
    }
}
