package org.garsario.android.ipc;

// Data written to the shared "groupControl" memory file: type 0 text, 1 binary.
interface ISharedBufferCallback {
    void onDataCallback(int type, in ParcelFileDescriptor pfd, int len);
}
