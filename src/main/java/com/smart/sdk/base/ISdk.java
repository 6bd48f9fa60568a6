/*
 * SDK lifecycle contract: init with settings, start against a server, then pause, resume or stop.
 */
package com.smart.sdk.base;

import java.util.HashMap;

public interface ISdk {
    void init(HashMap nvArray);

    void start(String svrIp, String port);

    void stop();

    void pause();

    void resume();
}
