/*
 * Builds network drivers. The first call creates a DefaultProtocolBuilder held in a static field,
 * and each call returns a new WebSocketDriver that wraps that stored builder.
 */
package com.smart.socket;

import com.smart.log.SmartLog;
import com.smart.socket.driver.BaseDriver;
import com.smart.socket.driver.ProtocolBuilder;
import com.smart.socket.protocol.DefaultProtocolBuilder;
import com.smart.socket.protocol.WebSocketDriver;

public class SocketFactory {

    private static ProtocolBuilder driver = null;
    /**
     * A zero-length array that serves only as the monitor for both synchronized blocks.
     */
    private static final byte[] lock = new byte[0];

    public static BaseDriver create() {
        SmartLog.e("JLangDriver", "create network instance");
        if (driver == null) {
            synchronized (lock){
                driver = new DefaultProtocolBuilder();
            }
        }

        synchronized (lock){
            return new WebSocketDriver(driver);
        }
    }
}
