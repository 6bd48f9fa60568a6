package b.a.f;

import b.a.l.h;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * Java-WebSocket's WebSocketClient under the obfuscated names WSClient calls.
 */
public abstract class b_2 extends WebSocketClient {
    public b_2(URI serverUri) {
        super(serverUri);
    }

    public abstract void a(h status);

    public abstract void a(String message);

    public abstract void a(ByteBuffer bytes);

    public abstract void a(int code, String reason, boolean remote);

    public abstract void a(Exception e);

    @Override
    public void onOpen(ServerHandshake handshake) { a(new h(handshake)); }

    @Override
    public void onMessage(String message) { a(message); }

    @Override
    public void onMessage(ByteBuffer bytes) { a(bytes); }

    @Override
    public void onClose(int code, String reason, boolean remote) { a(code, reason, remote); }

    @Override
    public void onError(Exception ex) { a(ex); }

    public void a(int seconds) { setConnectionLostTimeout(seconds); }

    public void i() { connect(); }

    public void h() { close(); }

    public boolean m() { return isOpen(); }

    public void a(byte[] data) { send(data); }
}
