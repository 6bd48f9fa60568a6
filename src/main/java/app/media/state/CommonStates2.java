package app.media.state;

/**
 * 播放状态：在CommonStates之上加暂停/恢复/释放/停止计数、会话状态和控制、重连标记
 */
public class CommonStates2 extends CommonStates {
    private final StateCounter stateCounter = new StateCounter();
    private final SessionState sessionState = new SessionState();
    private boolean controlEnabled = true;
    private boolean reconnectable = true;
    private boolean destroyed;
    private boolean restarting;
    private boolean disconnected;
    private boolean reconnected;
    private boolean decodeError;
    private boolean needRestartHardDecode;
    private int playFlag;
    private int stopReason;
    private long reconnectTime = -1;

    @Override
    public StateCounter getStateCounter() {
        return stateCounter;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public int getPlayFlag() {
        return playFlag;
    }

    public boolean isControlEnabled() {
        return controlEnabled;
    }

    public boolean isReconnectable() {
        return reconnectable;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isRestarting() {
        return restarting;
    }

    public void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public void setStopReason(int reason) {
        stopReason = reason;
    }

    public void setReconnected(boolean reconnected) {
        this.reconnected = reconnected;
    }

    public void setReconnectTime(long time) {
        reconnectTime = time;
    }

    public void setDecodeError(boolean decodeError) {
        this.decodeError = decodeError;
    }

    public void setNeedRestartHardDecode(boolean needRestart) {
        needRestartHardDecode = needRestart;
    }

    public boolean isNeedRestartHardDecode() {
        return needRestartHardDecode;
    }

    /**
     * 暂停(1暂停中,2已恢复)、恢复、释放、停止的状态
     */
    public static class StateCounter extends RequestCounter {
        private volatile int pauseState;
        private volatile int resumeState;
        private volatile int releaseState;
        private volatile int stopState;

        public int getPauseState() {
            return pauseState;
        }

        public void setPauseState(int state) {
            pauseState = state;
        }

        public void setResumeState(int state) {
            resumeState = state;
        }

        public void setReleaseState(int state) {
            releaseState = state;
        }

        public void setStopState(int state) {
            stopState = state;
        }

        @Override
        public void reset() {
            super.reset();
            stopState = 0;
        }
    }

    /**
     * 连接会话状态：1重连中，2已连接
     */
    public static class SessionState {
        private volatile int state;
        private int restartCount;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getRestartCount() {
            return restartCount;
        }
    }
}
