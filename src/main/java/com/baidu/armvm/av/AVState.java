/*
 * Holds static, process-wide lifecycle codes for video, audio and an external video source, plus a
 * pause flag, which any caller can read or set. The codes run from AV_STATE_UNDEFINED through
 * start called, start ended, stop called and stop ended.
 */
package com.baidu.armvm.av;

public class AVState {

    public static final int AV_STATE_UNDEFINED = 1;// 未初始化；

    public static final int AV_STATE_START_S = 2;// start called

    public static final int AV_STATE_START_E = 3;// start end

    public static final int AV_STATE_STOP_S = 4;// stop called

    public static final int AV_STATE_STOP_E = 5;// stop end

    /**
     * Until clearState runs, these states hold 0, which matches none of the constants above.
     */
    private static int sVideoState;

    private static int sAudioState;

    private static int sOutVideoState; //外部视频状态

    private static int sLastOutVideoState; //上一次外部视频状态

    /**
     * Volatile so that a flag set on one thread is seen by readers on other threads.
     */
    private static volatile boolean isPaused;

    /**
     * Resets only three states to undefined; sLastOutVideoState and isPaused keep their values.
     */
    public static void clearState() {
        sVideoState = AV_STATE_UNDEFINED;
        sAudioState = AV_STATE_UNDEFINED;
        sOutVideoState = AV_STATE_UNDEFINED;
    }

    /**
     * Only the video state accessors are synchronized; the audio and external ones read and write
     * their fields without locking.
     */
    public static synchronized int getsVideoState() {
        return sVideoState;
    }

    public static synchronized void setsVideoState(int sVideoState) {
        AVState.sVideoState = sVideoState;
        AVUtils.handlerLog("setsVideoState state: "+sVideoState);
    }

    public static int getsAudioState() {
        return sAudioState;
    }

    public static void setsAudioState(int sAudioState) {
        AVState.sAudioState = sAudioState;
    }

    public static int getOutVideoState() {
        return sOutVideoState;
    }

    public static void setOutVideoState(int outVideoState) {
        AVState.sOutVideoState = outVideoState;
        AVUtils.handlerLog("setOutVideoState state: "+outVideoState);
    }

    public static int getsLastOutVideoState() {
        return sLastOutVideoState;
    }

    public static void setsLastOutVideoState(int sLastOutVideoState) {
        AVState.sLastOutVideoState = sLastOutVideoState;
    }

    public static boolean isPaused() {
        return isPaused;
    }

    public static void setIsPaused(boolean isPaused) {
        AVState.isPaused = isPaused;
    }

}
