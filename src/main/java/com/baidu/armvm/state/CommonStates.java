/*
 * Holds the mutable flags for one playback session: switches for control events and reconnecting,
 * hard-decode error and restart flags, the last error code with its timestamp and report flag, an
 * online type, two data flags and a single PlayState. Most setters store their argument as is.
 * setErrCode is the one setter that also updates other fields.
 */
package com.baidu.armvm.state;

import android.util.Log;

public class CommonStates {

    private static final String TAG = "CommonStates";

    private boolean enableControlEvent = true;

    private boolean reconnectable = true;

    private boolean notScreenRotation = false;

    private boolean hardDecodeError = false;//是否解码错误（硬解为例）

    /**
     * Volatile, like isReportErrCode, so a write on one thread is seen by reads on other threads;
     * the remaining flags are plain fields.
     */
    private volatile boolean needRestartHardDecode = false;//是否需要重启硬解

    private volatile boolean isReportErrCode = false;//是否能上报错误码

    /**
     * setErrCode treats -1 as no error; any other value counts as an error to report.
     */
    private int errCode = -1;//解码错误，错误码

    /**
     * Wall-clock milliseconds of the last error code other than -1, or -1 until one is set.
     */
    private long errTime = -1;

    private boolean hardDecodeIsInited = false;

    private long reConnecttingTime = -1; //重连计时

    /**
     * Created once with the object and never replaced, since there is no setter; callers read and
     * change this same instance through getPlayState.
     */
    private PlayState playState = new PlayState();

    private int onlineType = 0;

    private boolean checkCutYuv = true ;

    private boolean evaData = false;

    private boolean evaDataInstant = false;

    public boolean isEvaData() {
        return evaData;
    }

    public boolean isEvaDataInstant() {
        return evaDataInstant;
    }

    public void setEvaData(boolean evaData) {
        this.evaData = evaData;
    }

    public boolean isCheckCutYuv() {
        return checkCutYuv;
    }

    public void setCheckCutYuv(boolean checkCutYuv) {
        this.checkCutYuv = checkCutYuv;
    }

    public int getOnlineType() {
        return onlineType;
    }

    public void setOnlineType(int onlineType) {
        this.onlineType = onlineType;
    }

    public boolean isEnableControlEvent() {
        return enableControlEvent;
    }

    public void setEnableControlEvent(boolean enableControlEvent) {
        this.enableControlEvent = enableControlEvent;
    }

    public boolean isReconnectable() {
        return reconnectable;
    }

    public void setReconnectable(boolean reconnectable) {
        this.reconnectable = reconnectable;
    }

    public boolean isNotScreenRotation() {
        return notScreenRotation;
    }

    public void setNotScreenRotation(boolean notScreenRotation) {
        this.notScreenRotation = notScreenRotation;
    }

    public boolean isHardDecodeError() {
        return hardDecodeError;
    }

    public void setHardDecodeError(boolean hardDecodeError) {
        this.hardDecodeError = hardDecodeError;
    }

    public boolean isNeedRestartHardDecode() {
        return needRestartHardDecode;
    }

    public void setNeedRestartHardDecode(boolean needRestartHardDecode) {
        this.needRestartHardDecode = needRestartHardDecode;
    }

    public boolean isReportErrCode() {
        return isReportErrCode;
    }

    public void setReportErrCode(boolean reportErrCode) {
        isReportErrCode = reportErrCode;
    }

    public int getErrCode() {
        return errCode;
    }

    /**
     * A code other than -1 is logged, stored, stamped with the current time in errTime and marked
     * reportable. For example, 1003 leaves errCode at 1003, errTime at now and isReportErrCode
     * true. Passing -1 only resets errCode, and errTime and the report flag keep their previous
     * values.
     */
    public void setErrCode(int errCode) {
        if (errCode != -1) {
            Log.d(TAG, "setErrCode errCode：" + errCode);
            this.errCode = errCode;
            setErrTime(System.currentTimeMillis());
            setReportErrCode(true);
        }
        this.errCode = errCode;
    }

    public long getErrTime() {
        return errTime;
    }

    public void setErrTime(long errTime) {
        this.errTime = errTime;
    }

    public boolean isHardDecodeIsInited() {
        return hardDecodeIsInited;
    }

    public void setHardDecodeIsInited(boolean hardDecodeIsInited) {
        this.hardDecodeIsInited = hardDecodeIsInited;
    }

    public long getReConnecttingTime() {
        return reConnecttingTime;
    }

    public void setReConnecttingTime(long reConnecttingTime) {
        this.reConnecttingTime = reConnecttingTime;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public void setEvaDataInstant(boolean evaDataInstant) {
        this.evaDataInstant = evaDataInstant;
    }
}
