/*
 * Validates the videoLevels entry of a control map and converts it to SWPlayInfo.VideoLevel[].
 * Callers tell success from failure by the returned object's type: a VideoLevel[] on success, or a
 * String message on failure.
 */
package com.nortetec.commonplaysdk;

import android.text.TextUtils;

import com.nortetec.base.SWPlayInfo;

import java.util.HashMap;

/**
 * 视频分档转换类, 用于将[autoControlQuality=true时的]设置的videoLevels转换为SWPlayInfo.VideoLevel[]类型
 * The video segmentation conversion class
 * is used to convert the set videoLevels [when autoControlQuality=true] to SWPlayInfo.VideoLevel[] type
 */
public abstract class VideoLevelConverter {
    /**
     * @param controlItems 视频分档设置
     * Video segmentation configuration
     * @return
     *      if(returnValue instanceof SWPlayInfo.VideoLevel[]){} // success
     *      if(returnValue instanceof String){} // fail
     */
    public static Object convertVideoLevels( HashMap controlItems) {
        // When controlItems is null, both checks are skipped and the method returns null, which is
        // neither an array nor a message.
        SWPlayInfo.VideoLevel[] videoLevels = null;
        String msg = null;
        if (controlItems != null) {
            if (!controlItems.containsKey("videoLevels")) {
                msg = "autoControlQuality = true, must set videoLevels";
            } else {
                Object o = controlItems.get("videoLevels");
                // A null stored under videoLevels fails instanceof and therefore gets the type
                // message.
                if (o instanceof VideoParam[]) {
                    VideoParam[] a = (VideoParam[]) o;
                    // An empty array yields the length message; one element is enough to pass.
                    if (a != null && a.length >= 1) {
                        videoLevels = new SWPlayInfo.VideoLevel[a.length];
                        SWPlayInfo.VideoLevel videoLevel;
                        VideoParam p = null;
                        // The loop returns the message of the first invalid element straight away,
                        // so a partially filled array is never returned. For example, a second
                        // element with fps 0 returns "fps must be greater than 0".
                        for (int i = 0; i < a.length; i++) {
                            p = a[i];
                            // 检查参数是否合法
                            // Check if the parameter is valid
                            if (p.getWidth() < 1) {
                                return "width must be greater than 0";
                            }
                            if (p.getHeight() < 1) {
                                return "height must be greater than 0";
                            }
                            if (p.getBitrate() < 1) {
                                return "bitrate must be greater than 0";
                            }
                            if (p.getFps() < 1) {
                                return "fps must be greater than 0";
                            }
                            if (p.getVideoQuality() < 1) {
                                return "videoQuality must be greater than 0";
                            }

                            videoLevel = new SWPlayInfo.VideoLevel();
                            videoLevel.width = p.getWidth();
                            videoLevel.height = p.getHeight();
                            // A single fps value sets both bounds: fps 30 gives maxFps 30 and
                            // minFps 30.
                            videoLevel.maxFps = p.getFps();
                            videoLevel.minFps = p.getFps();
                            videoLevel.bitrate = p.getBitrate();
                            videoLevel.videoQuality = p.getVideoQuality();
                            videoLevels[i] = videoLevel;
                        }
                    } else {
                        msg = "videoLevels.length must be greater than 1";
                    }
                }else if(o instanceof SWPlayInfo.VideoLevel[]){
                    // A ready VideoLevel[] is returned as the same instance, without the
                    // positive-value checks applied to VideoParam.
                    return (SWPlayInfo.VideoLevel[]) o;
                }else {
                    msg = "videoLevels type must VideoParam[]";
                }
            }
        }
        // TextUtils.isEmpty treats null as empty, so a null msg leads to returning videoLevels.
        if(!TextUtils.isEmpty(msg)){
            return msg;
        }
        return videoLevels;
    }
}
