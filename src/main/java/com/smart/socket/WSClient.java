package com.smart.socket;

import android.util.Log;

import b.a.l.h;

import com.smart.log.SmartLog;
import com.smart.socket.error.SocketErrors;

import java.net.URI;
import java.nio.ByteBuffer;

public class WSClient {

    private static final String TAG = "SocketClient";

    private final URI serverUri;
    private b.a.f.b_2 webSocketClient;
    private final SocketCallback callBack;
    private int sendErrCount; //发送失败次数

    private Boolean stop;
    private Boolean isConnected = stop = false; //websocket当前的链接状态；

    public interface SocketCallback {
        void onOpen(h status);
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
            callBack.onConnectionChanged(true); //首次通知客户端连接状态变更
        }
        sendErrCount = 0;
        initializeWebSocket();
    }

    private void initializeWebSocket() {
        webSocketClient = new b.a.f.b_2(serverUri) {
            @Override
            public void a(h status) {
                Log.d(TAG, String.format("ws client onOpen HttpStatus=%s, HttpStatusMsg=%s",status.b(), status.d()));
                isConnected = true;
                if (callBack != null) {
                    callBack.onOpen(status);
                }
            }

            @Override
            public void a(String message) {
                if (callBack != null) {
                    callBack.onText(message);
                }
            }

            @Override
            public void a(ByteBuffer byteBuffer) {
                if (callBack != null) {
                    callBack.onBinary(byteBuffer);
                }
            }

            @Override
            public void a(int code, String reason, boolean remote) {
                SocketErrors.SocketErrorInfo socketErrorInfo = SocketErrors.getSocketErr(code);
                isConnected = false;
                Log.e(TAG, String.format("ws client onClose code=%s,reason=%s，stop = %s",
                        socketErrorInfo.getSdkCode(),socketErrorInfo.getErrMsg(),stop));
                if (callBack != null && !stop) {
                    callBack.onClose(socketErrorInfo.getSdkCode(),socketErrorInfo.getErrMsg(), remote);
                }
                if (callBack != null) {
                    callBack.onConnectionChanged(false);
                }
            }

            @Override
            public void a(Exception e) {
                isConnected = false;
                Log.e(TAG,"ws connection throw exception ", e);
            }
        };

        webSocketClient.a(0);
    }

    public void Close() {
        SmartLog.e(TAG, "websocket close");
        Release();
    }


    public void Connect() {
        if (webSocketClient != null && !webSocketClient.m()
                && !stop) {
            stop = false;
            try {
                webSocketClient.i();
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
                webSocketClient.h();
            }
        } catch (Exception e) {
            Log.e(TAG, "Close websocket error: " + e.getMessage());
        }
    }

    public void Send(byte[] command) {
        try {
            if (webSocketClient != null && isConnected && !stop) {
                webSocketClient.a(command);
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
        return (this.webSocketClient != null) && this.webSocketClient.m();
    }

}
