/*
 * Contract shared by the Java-client and native NATS backends, so NatsFactory can swap them.
 */
package org.garsario.nats;

public interface NatsInterface {

    void start(String serverUrl, String room, String client, boolean isServer, NatsFactory.NatsEvents events);


    void send(String message);

    void sendTo(String message, String clientId);
    void sendTo(byte[] data, String clientId);

    void stop();


}
