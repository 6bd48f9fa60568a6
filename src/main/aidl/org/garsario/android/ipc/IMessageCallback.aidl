package org.garsario.android.ipc;

// How the agent hands touch and input-method messages to the bound app.
interface IMessageCallback {
    void onMsgCallback(String msg);
    void onDataCallback(in byte[] data);
}
