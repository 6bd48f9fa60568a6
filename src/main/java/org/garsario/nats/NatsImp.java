/*
 * Connects to a NATS server with the io.nats Java client and relays messages in one of two roles.
 * In server mode it subscribes to the room subject and publishes to the last client heard from. In
 * client mode it subscribes to its own client subject and publishes to "room.client". Connecting,
 * publishing, subscribing and closing all run as tasks on one static single-thread executor, so
 * they execute in submission order. The connection listener stores the latest event in status, and
 * that value gates every send.
 */
package org.garsario.nats;

import android.os.Build;

import io.nats.client.Connection;
import io.nats.client.ConnectionListener;
import io.nats.client.Dispatcher;
import io.nats.client.Nats;
import io.nats.client.Options;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.Logging;

public class NatsImp implements NatsInterface {

    private static String TAG = NatsImp.class.getSimpleName();
    private NatsFactory.NatsEvents natsEvents;
    private Connection nc;
    private Dispatcher dispatcher;
    private boolean isServer;
    /**
     * Latest listener event; it is null until the first event, which blocks all sends.
     */
    private ConnectionListener.Events status;
    private String room;
    private String client;
    /**
     * Static, so every NatsImp instance shares it; a stop queued by one instance runs before a
     * connect queued later by another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void start(String serverUrl, String room, String client, boolean isServer, NatsFactory.NatsEvents events) {
        this.natsEvents = events;
        this.isServer = isServer;
        this.room = room;
        this.client = client;

        // Runs off the caller's thread because Nats.connect blocks until it connects or fails.
        executor.execute(() -> {
            try {
                Options.Builder builder = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Connect timeout and ping interval are 10 seconds and reconnect attempts are
                    // 2 seconds apart; maxReconnects of -1 retries without limit, and
                    // traceConnection makes the library log its connection steps.
                    builder = new Options.Builder().server(serverUrl)
                            .connectionListener((connection, events1) -> {
                                Logging.d(TAG, "getStatus:" + events1);
                                status = events1;
                                // Both CONNECTED and RECONNECTED request a dispatcher, but
                                // createDispatcher skips when one exists, so a reconnect adds no
                                // second subscription.
                                if (events1 == ConnectionListener.Events.CONNECTED ||
                                        events1 == ConnectionListener.Events.RECONNECTED) {
                                    createDispatcher(client);
                                }
                                //客户端
                                if (!isServer && events1 == ConnectionListener.Events.CONNECTED) {
                                    // Only client mode reports connect and disconnect to the
                                    // callback; in server mode these events only update status.
                                    if (events != null)
                                        events.onNatsConnected(client);

                                } else if (!isServer && events1 == ConnectionListener.Events.DISCONNECTED) {
                                    if (events != null) {
                                        events.onNatsDisConnected(client);
                                        Logging.d(TAG, "getStatus1:" + events1);
                                    }
                                } else if (!isServer && events1 == ConnectionListener.Events.CLOSED) {
                                    // A CLOSED event in client mode queues stop(), which closes
                                    // the dispatcher and sets nc to null.
                                    stop();
                                }
                            })
                            .connectionTimeout(Duration.ofSeconds(10))
                            .pingInterval(Duration.ofSeconds(10))
                            .reconnectWait(Duration.ofSeconds(2))
                            .maxReconnects(-1)
                            .traceConnection();
                }
                // In server mode connectReconnectOnConnect keeps retrying the first connection
                // under the reconnect settings; client mode uses Nats.connect, which fails if the
                // first attempt fails.
                if (isServer) {
                    nc = Nats.connectReconnectOnConnect(builder.build());
                } else {
                    nc = Nats.connect(builder.build());
                }
            } catch (IOException | InterruptedException e) {
                // A failed connect is only logged; nc stays null, so later sends are skipped.
                Logging.d(TAG, e.getMessage());
            }
        });
    }


    @Override
    public void send(String message) {
        executor.execute(() -> {
            // A send goes through only for one of these four states and only once nc is set.
            if ((ConnectionListener.Events.CONNECTED == status ||
                    ConnectionListener.Events.RESUBSCRIBED == status ||
                    ConnectionListener.Events.RECONNECTED == status ||
                    ConnectionListener.Events.DISCOVERED_SERVERS == status) &&
                    nc != null) {
                // Example: in client mode with room "r1" and client "c7" the subject is "r1.c7";
                // in server mode it is whatever client now holds.
                Logging.d(TAG, "send:" + (isServer ? client : room + "." + client) + " message:" + message);
                nc.publish(isServer ? client : room + "." + client, message.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    @Override
    public void sendTo(String message, String clientId) {
        executor.execute(() -> {
            // Publishes straight to the clientId subject in either role, with no room prefix,
            // under the same status gate as send.
            if (ConnectionListener.Events.CONNECTED == status ||
                    ConnectionListener.Events.RESUBSCRIBED == status ||
                    ConnectionListener.Events.RECONNECTED == status ||
                    ConnectionListener.Events.DISCOVERED_SERVERS == status)
                if (nc != null) {
                    nc.publish(clientId, message.toString().getBytes(StandardCharsets.UTF_8));
                }
        });
    }

    @Override
    public void sendTo(byte[] data, String clientId) {
        executor.execute(() -> {
            if (ConnectionListener.Events.CONNECTED == status ||
                    ConnectionListener.Events.RESUBSCRIBED == status ||
                    ConnectionListener.Events.RECONNECTED == status ||
                    ConnectionListener.Events.DISCOVERED_SERVERS == status)

                if (nc != null) {
                    // The bytes are published unchanged, with no encoding step.
                    nc.publish(clientId, data);
                }
        });
    }


    @Override
    public void stop() {
        // Being queued, stop runs after any earlier connect and send tasks; the dispatcher is
        // closed before the connection.
        executor.execute(() -> {
            try {
                if (dispatcher != null) {
                    nc.closeDispatcher(dispatcher);
                    dispatcher = null;
                }
                if (nc != null) {
                    nc.close();
                    nc = null;
                }
            } catch (InterruptedException e) {

                Logging.d(TAG, e.getMessage());
            }
        });
    }

    /**
     * Runs on the executor, so it is ordered with sends and stop; the null check means at most one
     * dispatcher exists per connection.
     */
    private void createDispatcher(String client) {
        executor.execute(() -> {
            if (dispatcher == null) {
                if (nc != null) {
                    // The handler runs on the dispatcher's own thread, not on the executor.
                    dispatcher = nc.createDispatcher((msg) -> {
                        String str = new String(msg.getData(), StandardCharsets.UTF_8);
                        Logging.d(TAG, "Received message " + new String(msg.getData(), StandardCharsets.UTF_8) + "on subject " + msg.getSubject() + " ReplyTo:" + msg.getReplyTo());
                        String subjectName = msg.getSubject();
                        // Only the server rewrites the sender; a subject without a dot leaves
                        // client unchanged.
                        if (subjectName.contains(".") && isServer) {
                            // The server remembers the last sender as its reply target
                            String[] strings = subjectName.split("\\.");
                            // Example: subject "r1.c7" splits into ["r1", "c7"], so client becomes
                            // "c7" and the server's next send() publishes to "c7".
                            subjectName = this.client = subjectName.split("\\.")[strings.length - 1];
                            Logging.d(TAG, "subjectName:" + subjectName);
                        }
                        // In client mode this.client is never rewritten, so the reported sender is
                        // the client's own id.
                        if (natsEvents != null)
                            natsEvents.onNatsMessage(str, this.client, msg.getReplyTo());
                    });
                    Logging.d(TAG, "subscribe:" + (isServer ? room : client));
                    // The server listens on the room subject and a client on its own id, which is
                    // the subject that sendTo and the server's send target.
                    dispatcher.subscribe(isServer ? room : client);

                }
            }

        });
    }


}
