/*
 * Mutable description of one video level: resolution, frame rate, bitrate and quality.
 * VideoLevelConverter requires every one of these to be at least 1.
 */
package com.nortetec.commonplaysdk;

public class VideoParam {
    private int width;
    private int height;
    // 帧率
    // frame rate
    private int fps;
    /**
     * 视频比特率
     * Video bitrate
     */
    private int bitrate;
    /**
     * 视频清晰度
     * Video Clarity
     */
    private int videoQuality;

    /**
     * Values are stored unchecked. A zero or negative value is only rejected when
     * VideoLevelConverter converts the level.
     */
    public VideoParam(int width, int height, int fps, int bitrate, int videoQuality) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
        this.videoQuality = videoQuality;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Setters skip validation as well, so an instance can be changed to values that conversion
     * later rejects.
     */
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
