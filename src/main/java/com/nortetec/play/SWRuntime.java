/*
 * Process-wide singleton that starts the native runtime once and hands out ids from it. The public
 * init launches a background thread, sleeps 10 ms and then marks that thread as launched, so later
 * calls return early; the private init does the real work under lock and sets inited. genId takes
 * the same lock, so it waits behind an initialisation that is still running.
 */
package com.nortetec.play;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.armvm.log.SWLog;
import com.nortetec.base.uplog.StatisticsHelper;
import com.nortetec.base.util.CommonUtils;

import java.io.File;

public class SWRuntime {
    private final static String TAG = "SWRuntime-j";
    private static SWRuntime instance = new SWRuntime();
    private byte[] lock = new byte[0];
    private int inited = 0;

    private static final long SLEEP_TIME = 10;
    public static String sLogDir;
    private volatile boolean mIisStartInitThread = false;

    private SWRuntime() {

    }

    public static SWRuntime getInstance() {
        return instance;
    }


    /**
     * @param application    application instance.
     * @param sourceName     source name.
     * @param logLevel       log level.
     * @param writeLogToFile writeLogToFile.
     * @param logDir         logDir.
     */
    public synchronized void init(final Application application, String sourceName, final int logLevel, final boolean writeLogToFile, final String logDir) {
        SWLog.i("init inited: " + inited + ", mIisStartInitThread: " + mIisStartInitThread);
        // Returns when already initialised or once a thread has been launched; the method is
        // synchronized, so two callers cannot both launch one.
        if (inited == 1 || mIisStartInitThread) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.setLogPath(logDir);
                SWRuntime.this.init(application, logLevel, writeLogToFile, logDir);
            }
        }).start();
        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Set after the short sleep; the caller does not wait for native init to finish.
        mIisStartInitThread = true;

    }

    private void init(Application application, int logLevel, boolean writeLogToFile, String logDir) {
        synchronized (lock) {
            if (inited == 1) {
                return;
            }
            // When a statistics source is set, file logging is forced on at level 1, and a
            // non-empty caller directory is replaced by the statistics path.
            if (!TextUtils.isEmpty(StatisticsHelper.getSrc())) {
                if (!TextUtils.isEmpty(logDir)) {
                    logDir = StatisticsHelper.getFilePath();
                }
                writeLogToFile = true;
                logLevel = 1;
            }

            if (writeLogToFile) {
                try {
                    if (logDir == null) {
                        // A null directory falls back to the statistics path.
                        logDir = StatisticsHelper.getFilePath();
                    }
                    // A trailing slash is trimmed, so "a/b/" becomes "a/b".
                    if (logDir.endsWith("/")) {
                        logDir = logDir.substring(0, logDir.length() - 1);
                    }
                    File f = new File(logDir);
                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    StatisticsHelper.removeTimeoutFile();
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without file logging, native init gets a null directory.
                logDir = null;
            }
            sLogDir = logDir;
            nativeInit(logLevel, logDir);

            SWLog.i(TAG, String.format("SWPlay SDK version:%s-%s, so:%s", "2.30.0", "release", nativeVersion()));

            inited = 1;
        }
    }


    public int genId() {
        synchronized (lock) {
            return nativeGenId();
        }
    }

    public String getSoVersion() {
        return nativeVersion();
    }

    private static native void nativeInit(int logLevel, String logPath);

    private static native int nativeGenId();

    private static native String nativeVersion();
}
