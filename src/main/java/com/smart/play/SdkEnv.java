/*
 * Runs one-time SDK setup on a background thread and keeps the result in static state. init starts
 * that thread at most once. doInit runs under syncLock, decides whether test mode applies,
 * prepares the directory, loads a library found there, and marks setup done so any later run
 * returns at once. storageDir stays null outside test mode.
 */
package com.smart.play;

import android.app.Application;
import android.text.TextUtils;

import com.smart.base.log.LogHelper;
import com.smart.base.util.AppHelper;
import com.smart.log.SmartLog;

import app.media.util.FileUtils;

import java.io.File;

public class SdkEnv {
    private static SdkEnv instance = new SdkEnv();
    public static String storageDir;

    private byte[] syncLock = new byte[0];
    private int initState = 0;
    private volatile boolean initThreadStarted = false;

    private SdkEnv() {
    }

    public static SdkEnv getInstance() {
        return instance;
    }

    private void doInit(Application application, int logLevel, boolean testEnv, String dir) {
        synchronized (syncLock) {
            if (initState == 1) {
                return;
            }

            // A configured log prefix forces the test environment on
            if (!TextUtils.isEmpty(LogHelper.getLogPrefix())) {
                // A non-empty caller path is swapped for the log directory, and a null one gets
                // the same value just below.
                if (!TextUtils.isEmpty(dir)) {
                    dir = LogHelper.getLogDir();
                }
                testEnv = true;
            }
            if (testEnv) {
                try {
                    if (dir == null) {
                        dir = LogHelper.getLogDir();
                    }

                    // Removing one trailing slash keeps dir + "/" + libName to a single separator;
                    // for example, "/data/logs/" becomes "/data/logs".
                    if (dir.endsWith("/")) {
                        dir = dir.substring(0, dir.length() - 1);
                    }

                    File objDir = new File(dir);
                    if (!objDir.exists()) {
                        objDir.mkdirs();
                    }

                    String libName = FileUtils.findLibName(dir);
                    if (!TextUtils.isEmpty(libName)) {
                        FileUtils.loadLibrary(dir + "/" + libName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                dir = null;
            }
            storageDir = dir;

            SmartLog.i("SdkEnv-j", String.format("Core SDK version:%s-%s", "2.1.5.002", "release"));

            initState = 1;
        }
    }

    public synchronized void init(final Application application, final int logLevel, final boolean testEnv, final String storagePath) {
        SmartLog.i("init inited: " + initState + ", mIisStartInitThread: " + initThreadStarted);
        if (initState != 1 && !initThreadStarted) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppHelper.doNothing(storagePath);
                    doInit(application, logLevel, testEnv, storagePath);
                }
            }).start();

            try {
                // The new thread gets a 10 ms head start. The flag is set afterwards under this
                // method's lock, so a second init call cannot start another thread.
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            initThreadStarted = true;
        }
    }


    public int getTimestamp() {
        synchronized (syncLock) {
            // The cast keeps only the low 32 bits of the millisecond clock, so the value wraps and
            // can be negative, though differences between nearby values still come out right.
            return (int) System.currentTimeMillis();
        }
    }

    public String getVersion() {
        return "2.1.5.002";
    }
}
