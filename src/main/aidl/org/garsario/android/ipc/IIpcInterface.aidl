package org.garsario.android.ipc;

import org.garsario.android.ipc.IMessageCallback;
import org.garsario.android.ipc.ISharedBufferCallback;

// What an app on the phone calls on the agent's IpcService.
interface IIpcInterface {
    void sendMessage(String msg);
    void setMessageCallback(IMessageCallback msgCallback);
    void setDataCallback(ISharedBufferCallback sbc);
    void setStatus(int status);
    int getStatus();
    ParcelFileDescriptor getParcelFileDescriptor();
    void releaseParcelFileDescriptor(in ParcelFileDescriptor pfd);
}
