package com.smart.play;

import com.smart.log.SmartLog;

/**
 * 记录云机下发的播放、音频采集和视频采集状态
 */
public class DataSourceObserver {
    private static final String TAG = "DataSourceObserver";

    public void onAnswer(int code) {
        SmartLog.i(TAG, "webrtc answer result: " + code);
    }

    public void onAudioState(int type, int state, int sampleRate) {
        SmartLog.i(TAG, "audio capture type: " + type + ", state: " + state + ", sampleRate: " + sampleRate);
    }

    public void onVideoState(int type, int state, int width, int height) {
        SmartLog.i(TAG, "video capture type: " + type + ", state: " + state + ", size: " + width + "x" + height);
    }

    public void onPlayInfo(int rotation, int fps, int bitrate, int width, int height) {
        SmartLog.i(TAG, "play info rotation: " + rotation + ", fps: " + fps + ", bitrate: " + bitrate + ", size: " + width + "x" + height);
    }
}
