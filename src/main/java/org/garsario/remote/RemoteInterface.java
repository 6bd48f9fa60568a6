/*
 * Pairs the IPC directions: FromClient takes inbound client text, and ToClient pushes messages or
 * shared-buffer data out.
 */
package org.garsario.remote;

public class RemoteInterface {
    public interface FromClient {
        void fromClientMessage(String msg);
    }

    public interface ToClient {
        boolean sendMessageToClient(String msg);
        boolean sendMessageToClient(byte[] msg);

        boolean sendDataToClient(byte[] data);
        boolean sendDataToClient(String data);
    }
}
