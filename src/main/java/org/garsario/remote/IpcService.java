/*
 * Android bound service that hands each binding client an IpcImpl and routes traffic both ways.
 * Control strings from the client set flags that decide whether touch or input-method traffic may
 * be sent back. Every other string goes to the registered WebRTCService through onIpcMsg.
 * getInstance exposes the created service statically, and sendData and sendMsg check the matching
 * flag and the current IpcImpl before delegating.
 */
package org.garsario.remote;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.garsario.WebRTCService;
import org.webrtc.Logging;

public class IpcService extends Service implements RemoteInterface.FromClient {
    private static final String TAG = IpcService.class.getSimpleName();

    private IpcImpl mIpcImpl;
    private WebRTCService mCallback;

    /**
     * Set in onCreate; getInstance returns null until the service has been created.
     */
    private static IpcService mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        Logging.d(TAG, "onCreate");
        mInstance = this;
    }

    @Override
    public void onDestroy() {
        Logging.d(TAG, "onDestroy");
        if (mIpcImpl != null) {
            mIpcImpl.release();
            mIpcImpl = null;
        }
    }

    public static IpcService getInstance() {
        return mInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logging.d(TAG, "onBind, intent action: " + intent.getAction());
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            Logging.d(TAG, "The package name is: " + componentName.getPackageName());
        }
        // Each onBind builds a new IpcImpl and replaces the stored one, so outbound calls use the
        // latest.
        mIpcImpl = new IpcImpl(this);
        return mIpcImpl;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logging.w(TAG, "onUnbind, intent action: " + intent.getAction());
        // Returning true asks the system to call onRebind, not onBind, when clients bind again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        Logging.w(TAG, "onRebind, intent action: " + intent.getAction());
    }

    @Override
    public void fromClientMessage(String msg) {
        Logging.d(TAG, "fromClientMessage: " + msg);
        // Exact, case-sensitive matches; e.g. "recvTouch" turns touch delivery on until
        // "notRecvTouch" arrives, and any other text goes to the callback.
        if (RECVTOUCH.equals(msg)) {
            Logging.d(TAG, "recv touch msg");
            mRecvIpcTouchMsg = true;
        } else if (NOTRECVTOUCH.equals(msg)) {
            Logging.d(TAG, "not recv touch msg");
            mRecvIpcTouchMsg = false;
        } else if (RECVINPUTMETHOD.equals(msg)) {
            Logging.d(TAG, "recv input method msg");
            mRecvIpcInputMethodMsg = true;
        } else if (NOTRECVINPUTMETHOD.equals(msg)) {
            Logging.d(TAG, "not recv input method msg");
            mRecvIpcInputMethodMsg = false;
        } else {
            if (mCallback != null) {
                mCallback.onIpcMsg(msg);
            } else {
                // Messages that arrive before setCallback are logged and dropped.
                Logging.e(TAG, "mCallback is null, cannot process " + msg);
            }
        }
    }

    /**
     * Both flags start false, so no outbound traffic passes until the client opts in.
     */
    private boolean mRecvIpcTouchMsg = false;
    private boolean mRecvIpcInputMethodMsg = false;
    private static final String RECVTOUCH = "recvTouch";
    private static final String NOTRECVTOUCH = "notRecvTouch";
    private static final String RECVINPUTMETHOD = "recvInputMethod";
    private static final String NOTRECVINPUTMETHOD = "notRecvInputMethod";

    public boolean sendData(byte[] data) {
        // Both sendData variants are gated by the touch flag and return false while it is off.
        if (mRecvIpcTouchMsg) {
            if (mIpcImpl != null) {
                return mIpcImpl.sendDataToClient(data);
            }
            Logging.e(TAG, "sendDataToClient failed, mIpcImpl is null");
        }
        return false;
    }

    public boolean sendData(String data) {
        if (mRecvIpcTouchMsg) {
            if (mIpcImpl != null) {
                return mIpcImpl.sendDataToClient(data);
            }
            Logging.e(TAG, "sendDataToClient failed, mIpcImpl is null");
        }
        return false;
    }


    //发送了客户端
    public boolean sendMsg(MessageType type, byte[] data) {
        // Byte messages support only TOUCH; INPUTMETHOD reaches the default branch and returns
        // false.
        switch (type) {
            case TOUCH:
                if (mRecvIpcTouchMsg) {
                    if (mIpcImpl != null) {
                        return mIpcImpl.sendMessageToClient(data);
                    }
                    Logging.e(TAG, "sendMessageToClient failed, mIpcImpl is null");
                }
                return false;
            default:
                Logging.e(TAG, "unsupport type: " + type);
                return false;
        }
    }

    public boolean sendMsg(MessageType type, String msg) {
        switch (type) {
            case TOUCH:
                if (mRecvIpcTouchMsg) {
                    if (mIpcImpl != null) {
                        return mIpcImpl.sendMessageToClient(msg);
                    }
                    Logging.e(TAG, "sendMessageToClient failed, mIpcImpl is null");
                }
                return false;
            case INPUTMETHOD:
                // Input-method text has its own flag, independent of the touch flag.
                if (mRecvIpcInputMethodMsg) {
                    if (mIpcImpl != null) {
                        return mIpcImpl.sendMessageToClient(msg);
                    }
                    Logging.e(TAG, "sendMessageToClient failed, mIpcImpl is null");
                    return false;
                } else {
                    Logging.e(TAG, "mRecvIpcInputMethodMsg: " + mRecvIpcInputMethodMsg);
                    return false;
                }
            default:
                Logging.e(TAG, "unsupport type: " + type);
                return false;
        }
    }

    public boolean getIpcTouchStatus() {
        return mRecvIpcTouchMsg;
    }

    public void setCallback(WebRTCService callback) {
        // Only the first callback is kept; later calls are ignored.
        if (mCallback == null) {
            Logging.d(TAG, "setCallback " + callback);
            mCallback = callback;
        }
    }

    public enum MessageType {
        TOUCH,
        INPUTMETHOD
    }
}
