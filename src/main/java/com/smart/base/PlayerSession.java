/*
 * Holds only the listener interfaces a player session uses: status, progress and error callbacks,
 * a code-and-text result for sent messages, and per-channel notifications carrying a string
 * payload.
 */
package com.smart.base;

public abstract class PlayerSession {
    /**
     * session的observer接口
     *
     */
    public interface SessionListener {
        void onStatus(PlayerSession session,int status);
        void onProgress(PlayerSession session, int download, int recode);
        void onError(PlayerSession session, int errCode, int extra);
    }
    /**
     * session发送消息的返回结果
     *
     */
    public interface MessageListener {
        void onResult(int code, String des);
    }
    /**
     * session的notify接口
     */
    public interface NotifyListener {
        void onNotify(PlayerSession session,int channel,String payload);
    }

}
