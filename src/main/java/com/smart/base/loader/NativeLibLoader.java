package com.smart.base.loader;

import android.app.Application;

import com.smart.base.ErrorCallback;
import com.smart.log.SmartLog;

import java.io.File;

/**
 * 从应用私有目录加载事先下载的WebRTC so库（32/64位分目录）
 */
public class NativeLibLoader {
    private static final String LIB_NAME = "libjingle_peerconnection_so.so";
    private ErrorCallback callback;

    public void init(String accessUser, String userKey, String gslb, Boolean using64Bit, boolean forceDownload, int retryCount,
                     Application application, ErrorCallback callback) {
        this.callback = callback;
        File lib = new File(application.getFilesDir(), (Boolean.TRUE.equals(using64Bit) ? "lib64/" : "lib/") + LIB_NAME);
        try {
            System.load(lib.getPath());
            report(0, "load " + lib.getPath());
        } catch (Throwable e) {
            SmartLog.e("NativeLibLoader", "load " + lib.getPath() + " failed: " + e.getMessage());
            report(60500001, "errCode：-12, info: can't find so " + e.getMessage());
        }
    }

    private void report(int code, String msg) {
        if (callback != null) {
            callback.onError(code, msg);
        }
    }

    public void release() {
        callback = null;
    }
}
