/*
 * Binder object for the IIpcInterface contract. A client process sends text in through
 * sendMessage, which goes to the FromClient owner, and registers callbacks through which this side
 * pushes data out. Strings and byte arrays passed to sendMessageToClient go straight through
 * IMessageCallback. Payloads of up to 1024 bytes passed to sendDataToClient are written into a
 * shared MemoryFile, whose descriptor is handed with the length to ISharedBufferCallback. The
 * memory file and its duplicated descriptor are created on first use and kept until releaseMemFile
 * closes both.
 */
package org.garsario.remote;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

import org.garsario.android.ipc.IIpcInterface;
import org.garsario.android.ipc.IMessageCallback;
import org.garsario.android.ipc.ISharedBufferCallback;
import org.webrtc.Logging;

public class IpcImpl extends IIpcInterface.Stub implements RemoteInterface.ToClient {
    private static final String TAG = IpcImpl.class.getSimpleName();
    /**
     * Capacity of the shared region in bytes; sendDataToClient rejects anything longer.
     */
    private static final int MEM_FILE_SIZE = 1024;
    private static final String MEM_FILE_NAME = "groupControl";

    private MemoryFile mMemoryFile;
    private ParcelFileDescriptor mParcelFileDescriptor;

    private IMessageCallback mMsgCallback;
    private ISharedBufferCallback mSbc;
    private RemoteInterface.FromClient mClient;
    /**
     * Only stored by setStatus and returned by getStatus; nothing else here reads it.
     */
    private int mStatus;

    public IpcImpl(RemoteInterface.FromClient client) {
        mClient = client;
    }

    public void release() {
        releaseMemFile();
    }

    @Override
    public void sendMessage(String msg) {
        Logging.d(TAG, "sendMessage: " + msg);
        // Binder calls normally arrive on a binder pool thread, so fromClientMessage runs there
        // too.
        mClient.fromClientMessage(msg);
    }

    @Override
    public void setMessageCallback(IMessageCallback msgCallback) {
        Logging.d(TAG, "setMessageCallback: " + msgCallback);
        mMsgCallback = msgCallback;
    }

    @Override
    public void setDataCallback(ISharedBufferCallback sbc) {
        Logging.d(TAG, "setDataCallback: " + sbc);
        mSbc = sbc;
    }

    @Override
    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public int getStatus() {
        Logging.d(TAG, "getStatus: " + mStatus);
        return mStatus;
    }

    @Override
    public ParcelFileDescriptor getParcelFileDescriptor() {
        // The first call creates the region; later calls return the same descriptor until it is
        // released.
        createMemFile();
        return mParcelFileDescriptor;
    }

    @Override
    public void releaseParcelFileDescriptor(ParcelFileDescriptor pfd) {
        // Closes the stored descriptor and memory file whatever descriptor is passed in.
        releaseMemFile();
    }

    @Override
    public boolean sendMessageToClient(String msg) {
        if (msg == null) {
            Logging.e(TAG, "sendMessageToClient failed");
            return false;
        }

        // A return of true means a callback was registered; an exception thrown by the callback is
        // printed and still yields true.
        if (mMsgCallback != null) {
            try {
                mMsgCallback.onMsgCallback(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            Logging.e(TAG, "mMsgCallback is null");
            return false;
        }
    }

    @Override
    public boolean sendMessageToClient(byte[] msg) {
        if (msg == null) {
            Logging.e(TAG, "sendMessageToClient failed");
            return false;
        }

        if (mMsgCallback != null) {
            try {
                // Byte messages go to the message callback's onDataCallback, not through shared
                // memory.
                mMsgCallback.onDataCallback(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            Logging.e(TAG, "mMsgCallback is null");
            return false;
        }
    }

    @Override
    public boolean sendDataToClient(byte[] data) {
        // Example: a 1500-byte array returns false, while exactly 1024 bytes is accepted.
        if (data == null || data.length > MEM_FILE_SIZE) {
            Logging.e(TAG, "sendDataToClient failed");
            return false;
        }

        if (mSbc != null) {
            try {
                writeData2Mem(data);
                // Each write starts at offset 0 and overwrites the last payload, so the length
                // tells the client how many bytes are valid; 1 tags the byte-array variant and 0
                // the string variant.
                mSbc.onDataCallback(1, mParcelFileDescriptor, data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            Logging.e(TAG, "mSbc is null");
            return false;
        }
    }

    @Override
    public boolean sendDataToClient(String data) {
        if (data == null || data.length() > MEM_FILE_SIZE) {
            Logging.e(TAG, "sendDataToClient failed");
            return false;
        }

        if (mSbc != null) {
            try {
                writeData2Mem(data.getBytes());
                mSbc.onDataCallback(0, mParcelFileDescriptor, data.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            Logging.e(TAG, "mSbc is null");
            return false;
        }
    }

    /**
     * Creates the region if needed, then copies data to offset 0; an empty array writes nothing.
     */
    private void writeData2Mem(byte[] data) {
        createMemFile();
        if (data != null && data.length > 0 && mMemoryFile != null) {
            try {
                mMemoryFile.writeBytes(data, 0, 0, data.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void createMemFile() {
        try {
            if (mMemoryFile == null) {
                // If this throws, the exception is printed and mMemoryFile stays null, so
                // writeData2Mem skips the write.
                mMemoryFile = new MemoryFile(MEM_FILE_NAME, MEM_FILE_SIZE);
                Logging.d(TAG, "create MemoryFile, name: " + MEM_FILE_NAME + ", size: " + MEM_FILE_SIZE);
            }

            if (mParcelFileDescriptor == null) {
                // MemoryFile hides its descriptor, so it is fetched by reflection
                Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
                FileDescriptor fd = (FileDescriptor) method.invoke(mMemoryFile);
                // dup gives this object its own descriptor, which releaseMemFile closes apart from
                // the MemoryFile.
                mParcelFileDescriptor = ParcelFileDescriptor.dup(fd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseMemFile() {
        // Both fields return to null, so the next createMemFile builds a fresh region and
        // descriptor.
        if (mParcelFileDescriptor != null) {
            try {
                mParcelFileDescriptor.close();
                mParcelFileDescriptor = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mMemoryFile != null) {
            Logging.d(TAG, "release MemoryFile");
            mMemoryFile.close();
            mMemoryFile = null;
        }
    }
}
