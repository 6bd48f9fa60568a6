/*
 * Holds the flags, error code, timestamps, retry count and a shared RequestCounter for one media
 * session, all reached through plain accessors. connected and finished are volatile, so a value
 * set on one thread is seen by readers on other threads; the other fields have no such guarantee.
 * setErrCode is the one method with side effects beyond its own field.
 */
package app.media.state;

import android.util.Log;

public class CommonStates {
    private boolean ready = true;
    private boolean paused = false;
    private boolean reconnecting = false;
    private boolean stopped = false;
    private boolean active = true;

    private volatile boolean connected = false;

    private volatile boolean finished = false;

    /**
     * Minus one means no error is recorded, and setErrCode treats that value as a clear rather
     * than as an error.
     */
    private int errCode = -1;

    /**
     * Minus one marks an unset time; setErrCode overwrites startTime with the current time
     * whenever it receives a real code.
     */
    private long startTime = -1;
    private long endTime = -1;

    private RequestCounter stateCounter = new RequestCounter();
    private int retryCount = 0;

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setReady(boolean ready) {
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPaused(boolean paused) {
    }

    public long getStartTime() {
        return startTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public RequestCounter getStateCounter() {
        return stateCounter;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setEndTime(long l) {
        endTime = l;
    }

    public void setStopped(boolean b) {
        stopped = b;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setReconnecting(boolean b) {
        reconnecting = b;
    }

    public void setFinished(boolean b) {
        finished = b;
    }

    /**
     * For any code other than minus one, this logs the code, stamps startTime with
     * System.currentTimeMillis and sets finished to true. Passing minus one only stores it and
     * leaves finished and startTime as they were. For example, setErrCode(5) leaves errCode 5 and
     * finished true, and a later setErrCode(-1) sets errCode back to -1 while finished stays true.
     */
    public void setErrCode(int errCode) {
        if (errCode != -1) {
            Log.d("CommonStates", "setErrCode errCode：" + errCode);
            this.errCode = errCode;
            setStartTime(System.currentTimeMillis());
            setFinished(true);
        }
        this.errCode = errCode;
    }
}
