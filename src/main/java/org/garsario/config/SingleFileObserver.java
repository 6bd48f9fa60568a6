/*
 * Android FileObserver that logs every event it receives and, for a bare MODIFY event, passes the
 * changed path to the ParametersConfigManage singleton, which reparses its config. MODIFY events
 * that arrive within 20 ms of the last accepted one are logged and dropped. The full path is built
 * by appending the event's file name to the watched path, so that path should end with a
 * separator.
 */
package org.garsario.config;

import android.os.FileObserver;

import org.webrtc.Logging;

public class SingleFileObserver extends FileObserver {
    private static final String TAG = "SingleFileObserver";
    /**
     * Used by the one-argument constructor; ParametersConfigManage passes MODIFY alone.
     */
    public static final int DEFAULT_MASK = MODIFY|CREATE|DELETE;
    protected String mPath;
    protected int mMask;
    /**
     * In milliseconds; lastModifiedTime starts at 0, so the first MODIFY always passes.
     */
    private static final int DEBOUNCE_TIME = 20;
    private long lastModifiedTime;

    public SingleFileObserver(String path) {
        this(path, DEFAULT_MASK);
    }

    public SingleFileObserver(String path, int mask) {
        super(path, mask);
        mPath = path;
        mMask = mask;
        lastModifiedTime = 0;
    }

    @Override
    public void onEvent(int event, String path) {
        String newPath = mPath + path;
        Logging.d(TAG, "Event: " + eventToString(event) + ", Path: " + newPath);
        // Bits outside ALL_EVENTS are cleared first, so only an event that is exactly MODIFY
        // matches.
        if ((event & FileObserver.ALL_EVENTS) == FileObserver.MODIFY) {
            long currentTime = System.currentTimeMillis();
            // Example: accepted at 1000, an event at 1015 is dropped (15 ≤ 20), and one at 1025 is
            // accepted; dropped events do not move lastModifiedTime.
            if (currentTime - lastModifiedTime > DEBOUNCE_TIME) {
                lastModifiedTime = currentTime;
                ParametersConfigManage.getInstance().onNotify(newPath);
            } else {
                Logging.w(TAG, "Filter for second repeat events");
            }
        }
    }

    /**
     * Matches single event values only, so an event with several bits set logs as UNKNOWN.
     */
    private static String eventToString(int event) {
        switch (event) {
            case FileObserver.ACCESS:
                return "ACCESS";
            case FileObserver.MODIFY:
                return "MODIFY";
            case FileObserver.ATTRIB:
                return "ATTRIB";
            case FileObserver.CLOSE_WRITE:
                return "CLOSE_WRITE";
            case FileObserver.CLOSE_NOWRITE:
                return "CLOSE_NOWRITE";
            case FileObserver.OPEN:
                return "OPEN";
            case FileObserver.MOVED_FROM:
                return "MOVED_FROM";
            case FileObserver.MOVED_TO:
                return "MOVED_TO";
            case FileObserver.CREATE:
                return "CREATE";
            case FileObserver.DELETE:
                return "DELETE";
            case FileObserver.DELETE_SELF:
                return "DELETE_SELF";
            case FileObserver.MOVE_SELF:
                return "MOVE_SELF";
            default:
                return "UNKNOWN";
        }
    }
}
