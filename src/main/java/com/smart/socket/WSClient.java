/*
 * Wraps a java_websocket client bound to one server URI. It forwards open, text, binary and close
 * events to a SocketCallback and tracks connection state in its own flags. The constructor builds
 * the underlying client but does not connect, so Connect must be called afterwards. Release or
 * Close sets the stop flag: later Connect and Send calls then do nothing, and the resulting close
 * is not passed to onClose. Send drops a message and counts it whenever the socket has not
 * reported open or has been stopped.
 */
package com.smart.socket;

import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import com.smart.log.SmartLog;
import com.smart.socket.error.SocketErrors;

import java.net.URI;
import java.nio.ByteBuffer;

public class WSClient {

    private static final String TAG = "SocketClient";

    private final URI serverUri;
    private WebSocketClient webSocketClient;
    private final SocketCallback callBack;
    /**
     * Counts dropped or failed sends, for log output only. Release resets it to 0.
     */
    private int sendErrCount; //发送失败次数

    private Boolean stop;
    /**
     * The chained assignment starts both stop and isConnected at false. isConnected follows the
     * open, close and error events, while only Release sets stop to true.
     */
    private Boolean isConnected = stop = false; //websocket当前的链接状态；

    public interface SocketCallback {
        void onOpen(ServerHandshake status);
        void onText(String message);
        void onBinary(ByteBuffer byteBuffer);
        void onClose(int code, String reason, boolean remote);
        void onConnectionChanged(boolean connected);
    }

    // Constructor
    public WSClient(URI serverUri, WSClient.SocketCallback callBack) {
        this.serverUri = serverUri;
        this.callBack = callBack;
        stop = false;
        if(callBack!=null){
            // The callback receives onConnectionChanged(true) at construction, before Connect has
            // been called.
            callBack.onConnectionChanged(true); //首次通知客户端连接状态变更
        }
        sendErrCount = 0;
        initializeWebSocket();
    }

    private void initializeWebSocket() {
        webSocketClient = new WebSocketClient(serverUri) {
            @Override
            public void onOpen(ServerHandshake status) {
                Log.d(TAG, String.format("ws client onOpen HttpStatus=%s, HttpStatusMsg=%s",status.getHttpStatus(), status.getHttpStatusMessage()));
                isConnected = true;
                if (callBack != null) {
                    callBack.onOpen(status);
                }
            }

            @Override
            public void onMessage(String message) {
                if (callBack != null) {
                    callBack.onText(message);
                }
            }

            @Override
            public void onMessage(ByteBuffer byteBuffer) {
                if (callBack != null) {
                    callBack.onBinary(byteBuffer);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Maps the raw WebSocket close code to the SDK's own code and message before
                // logging and reporting them.
                SocketErrors.SocketErrorInfo socketErrorInfo = SocketErrors.getSocketErr(code);
                isConnected = false;
                Log.e(TAG, String.format("ws client onClose code=%s,reason=%s，stop = %s",
                        socketErrorInfo.getSdkCode(),socketErrorInfo.getErrMsg(),stop));
                // A close that follows Release (stop is true) is not forwarded to onClose, but
                // onConnectionChanged(false) is sent in both cases.
                if (callBack != null && !stop) {
                    callBack.onClose(socketErrorInfo.getSdkCode(),socketErrorInfo.getErrMsg(), remote);
                }
                if (callBack != null) {
                    callBack.onConnectionChanged(false);
                }
            }

            @Override
            public void onError(Exception e) {
                // Errors only clear the flag and log. The callback hears about the failure only
                // when onClose fires.
                isConnected = false;
                Log.e(TAG,"ws connection throw exception ", e);
            }
        };

        // A timeout of 0 turns off the library's lost-connection ping check, so a silent dead link
        // is not detected by heartbeat.
        webSocketClient.setConnectionLostTimeout(0);
    }

    public void Close() {
        SmartLog.e(TAG, "websocket close");
        Release();
    }


    public void Connect() {
        // Connects only when the client exists, is not already open and has not been released. The
        // library's connect() returns at once and runs the connection on its own thread.
        if (webSocketClient != null && !webSocketClient.isOpen()
                && !stop) {
            stop = false;
            try {
                webSocketClient.connect();
            } catch (Exception e) {
                Log.e(TAG, "Connect error: " + e.getMessage());
            }
        }
    }


    public void Release() {
        SmartLog.e(TAG, "websocket release");
        stop = true;
        sendErrCount = 0;

        try {
            if (webSocketClient != null) {
                webSocketClient.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Close websocket error: " + e.getMessage());
        }
    }

    public void Send(byte[] command) {
        try {
            // Sends only after onOpen has set isConnected and before Release. Otherwise the frame
            // is dropped, counted and logged with its state.
            if (webSocketClient != null && isConnected && !stop) {
                webSocketClient.send(command);
            } else {
                sendErrCount++;
                Log.w(TAG, "send error: websocket is " + (webSocketClient==null? "null" : (isConnected?"closed":"not open"))
                        + " or stop = "+stop + ",sendErr="+sendErrCount);
            }
        } catch (Exception e) {
            sendErrCount++;
            Log.e(TAG, "指令发送失败，客户端异常,sendErr="+sendErrCount+":", e);
        }
    }

    public boolean isConnected() {
        // Unlike the isConnected field, this reads the library's own open state.
        return (this.webSocketClient != null) && this.webSocketClient.isOpen();
    }

}
