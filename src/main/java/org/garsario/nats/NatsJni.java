/*
 * Bridges NATS messaging to a native library. The constructor loads the library and creates a
 * native object whose handle is kept in nativeAndroidNats. Each interface call is queued on a
 * static single-thread executor that passes that handle to a native method. The constructor hands
 * this to native code, and the public onNats* methods forward to the NatsEvents given to start.
 */
package org.garsario.nats;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.NativeLibraryLoader;

public class NatsJni implements NatsInterface {
    private static String TAG = NatsJni.class.getSimpleName();

    private NativeLibraryLoader nativeLibraryLoader;
    private String nativeLibraryName = "jingle_peerconnection_so";
    /**
     * Native handle; stop resets it to 0, so a second stop does nothing.
     */
    private long nativeAndroidNats;
    private NatsFactory.NatsEvents natsEvents;

    @Override
    public void sendTo(byte[] data, String clientId) {

    }


    public NatsJni() {
        System.loadLibrary(nativeLibraryName);
        // Passing this gives the native side a reference to this object.
        nativeAndroidNats = nativeCreateAndroidNats(this);
    }

    @Override
    public void start(String serverUrl, String room, String client, boolean isServer, NatsFactory.NatsEvents events) {
        this.natsEvents = events;
        executor.execute(() -> {
            nativeStart(nativeAndroidNats, serverUrl, room, client, isServer);
        });

    }

    @Override
    public void stop() {
        executor.execute(() -> {
            // The native object is stopped before it is deleted, and the handle is cleared so no
            // later task reuses it.
            if (nativeAndroidNats != 0) {
                nativeStop(nativeAndroidNats);
                nativeDelete(nativeAndroidNats);
                nativeAndroidNats = 0;
            }
        });
    }

    @Override
    public void send(String message) {
        executor.execute(() -> {
            nativeSend(nativeAndroidNats, message);
        });
    }

    @Override
    public void sendTo(String message, String clientId) {
        executor.execute(() -> {
            nativeSendTo(nativeAndroidNats, message, clientId);
        });
    }

    /**
     * Runs on whichever thread calls it, while the connect and disconnect notices below are queued
     * behind pending executor tasks.
     */
    public void onNatsMessage(String message, String from, String replyto) {
        natsEvents.onNatsMessage(message, from, replyto);
    }

    public void onNatsConnected(String server) {
        executor.execute(() -> {
            natsEvents.onNatsConnected(server);
        });
    }

    public void onNatsDisConnected(String server) {
        executor.execute(() -> {
            natsEvents.onNatsDisConnected(server);
        });
    }

    /**
     * Static, so start, send and stop from every NatsJni instance run one at a time in submission
     * order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static native long nativeCreateAndroidNats(NatsJni natsJni);

    private static native void nativeDelete(long natsJni);

    private static native void nativeStart(long natsJni, String address, String room, String client, boolean isServer);

    private static native void nativeStop(long natsJni);

    private static native void nativeSendTo(long natsJni, String message, String clientId);

    private static native void nativeSend(long natsJni, String message);

}
