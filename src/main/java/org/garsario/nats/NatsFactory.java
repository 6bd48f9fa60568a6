/*
 * Picks a NATS backend by the device's API level and forwards lifecycle and send calls to it.
 * NatsEvents carries incoming messages and connect or disconnect notices back to the caller. Until
 * start runs, nats is null, so stop and every send call do nothing.
 */
package org.garsario.nats;

import android.os.Build;

public class NatsFactory {
    private static String TAG = NatsFactory.class.getSimpleName();
    private NatsInterface nats;

    public interface NatsEvents {
        void onNatsMessage(String message, String from, String replyto);

        void onNatsConnected(String server);

        void onNatsDisConnected(String server);


    }

    public void start(String serverUrl, String room, String client, boolean server, NatsEvents events) {

        // On API level O or newer the Java client backend NatsImp is built; older devices get the
        // native NatsJni backend.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nats = new NatsImp();
        } else {
            nats = new NatsJni();
        }
        nats.start(serverUrl, room, client, server, events);
    }

    public void stop() {
        if (nats != null)
            nats.stop();
    }

    public void send(String message) {
        if (nats != null)
            nats.send(message);
    }

    public void sendTo(String message, String clientId) {
        if (nats != null)
            nats.sendTo(message, clientId);
    }

    public void sendTo(byte[] data, String clientId) {
        if (nats != null)
            nats.sendTo(data, clientId);
    }
}
