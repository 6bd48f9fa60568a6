/*
 * Tracks the lifecycle of one playback in separate phase fields (started, playing, stopping,
 * release, reconnecting, pause, resume), plus an error code and a first-frame flag. Each phase
 * field holds an int that is set and read independently of the others. Every field is volatile, so
 * a value written on one thread is seen by readers on other threads.
 */
package com.baidu.armvm.state;

public class PlayState {
    /**
     * Values stored in the phase fields. The constructor sets every phase to STATE_INVALID (0),
     * and clear sets all phases except releaseState back to it.
     */
    public static final int STATE_INVALID = 0;
    public static final int STATE_START = 1;
    public static final int STATE_END = 2;

    private volatile int startedState;
    private volatile int playingState;
    private volatile int stoppingState;
    private volatile int releaseState;
    private volatile int reConnectingState;
    private volatile int pauseState;
    private volatile int resumeState;
    private volatile int errorCode;
    /**
     * Not set in the constructor, so it starts false by Java's default.
     */
    private volatile boolean receiveFirstFrame;

    public PlayState() {
        this.startedState = STATE_INVALID;
        this.playingState = STATE_INVALID;
        this.stoppingState = STATE_INVALID;
        this.releaseState = STATE_INVALID;
        this.reConnectingState = STATE_INVALID;
        this.pauseState = STATE_INVALID;
        this.resumeState = STATE_INVALID;
        // -1 is the no-error value, the same default CommonStates uses for its own error code.
        this.errorCode = -1;
    }

    public int getStartedState() {
        return this.startedState;
    }

    public void setStartedState(int startedState) {
        this.startedState = startedState;
    }

    public int getPlayingState() {
        return this.playingState;
    }

    public void setPlayingState(int playingState) {
        this.playingState = playingState;
    }

    public int getStoppingState() {
        return this.stoppingState;
    }

    public void setStoppingState(int stoppingState) {
        this.stoppingState = stoppingState;
    }

    public int getReleaseState() {
        return this.releaseState;
    }

    public void setReleaseState(int releaseState) {
        this.releaseState = releaseState;
    }

    public int getReConnectingState() {
        return this.reConnectingState;
    }

    public void setReConnectingState(int replayingState) {
        this.reConnectingState = replayingState;
    }

    public int getPauseState() {
        return this.pauseState;
    }

    public void setPauseState(int pauseState) {
        this.pauseState = pauseState;
    }

    public int getResumeState() {
        return this.resumeState;
    }

    public void setResumeState(int resumingState) {
        this.resumeState = resumingState;
    }

    public boolean isReceiveFirstFrame() {
        return receiveFirstFrame;
    }

    public void setReceiveFirstFrame(boolean receiveFirstFrame) {
        this.receiveFirstFrame = receiveFirstFrame;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Resets the phases and the error code to their constructor values for a new play.
     * releaseState and receiveFirstFrame are not touched, so they keep whatever the last session
     * set.
     */
    public void clear() {
        this.startedState = STATE_INVALID;
        this.playingState = STATE_INVALID;
        this.stoppingState = STATE_INVALID;
        this.reConnectingState = STATE_INVALID;
        this.pauseState = STATE_INVALID;
        this.resumeState = STATE_INVALID;
        this.errorCode = -1;
    }
}
