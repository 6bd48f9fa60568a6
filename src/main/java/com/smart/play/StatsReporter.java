package com.smart.play;

import com.smart.log.SmartLog;

import app.media.state.CommonStates2;

/**
 * 一次拉流会话的连接信息，会话结束时输出
 */
public class StatsReporter {
    private static final String TAG = "StatsReporter";
    private CommonStates2.SessionState sessionState;
    private String address;
    private String instanceNo;
    private String userId;
    private String sessionId;
    private String downloadUrl;

    public StatsReporter(CommonStates2.SessionState sessionState) {
        this.sessionState = sessionState;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setInstanceNo(String instanceNo) {
        this.instanceNo = instanceNo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void release() {
        SmartLog.i(TAG, "session " + sessionId + " of " + instanceNo + " (user " + userId + ") at " + address
                + " ended, state " + (sessionState != null ? sessionState.getState() : -1));
        sessionState = null;
    }
}
