package b.a.l;

import org.java_websocket.handshake.ServerHandshake;

/**
 * Java-WebSocket's ServerHandshake under the obfuscated names WSClient calls.
 */
public class h {
    private final ServerHandshake handshake;

    public h(ServerHandshake handshake) {
        this.handshake = handshake;
    }

    public short b() { return handshake.getHttpStatus(); }

    public String d() { return handshake.getHttpStatusMessage(); }
}
