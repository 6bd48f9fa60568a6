/*
 * Holds five int figures named for video statistics: up rate, down rate, frame rate, delay time
 * and decode time, each with a getter and a setter. Unlike the rest of the package, it is not a
 * request, only a mutable value holder.
 */
package com.vellara.ysj.http.api;

public class VideoStats {
    public int getUpRate(){
        return upRate;
    }

    public void setUpRate(int rate){
        upRate = rate;
    }

    public int getDownRate(){
        return downRate;
    }

    public void setDownRate(int rate){
        downRate = rate;
    }

    public int getVideoFps(){
        return videoFps;
    }

    public void setVideoFps(int fps){
        videoFps = fps;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(int decodeTime) {
        this.decodeTime = decodeTime;
    }

    /**
     * All five fields start at 0 until their setters run.
     */
    private int upRate;
    private int downRate;
    private int videoFps;
    private int delayTime;
    private int decodeTime;
}
