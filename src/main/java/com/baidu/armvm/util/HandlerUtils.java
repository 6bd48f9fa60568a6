/*
 * Null-tolerant wrappers around an Android Handler: with a null handler each method does nothing,
 * except obtainMessage, which builds a detached Message. The rm* variants first remove any queued
 * message with the same what code and then post. Calling them repeatedly therefore restarts a
 * pending message instead of queuing duplicates.
 */
package com.baidu.armvm.util;

import android.os.Handler;
import android.os.Message;

public class HandlerUtils {

    public static void rmSendEmptyMessageDelayed(Handler handler, int msg, long delay) {
        removeMessages(handler, msg);
        sendEmptyMessageDelayed(handler, msg, delay);
    }

    /**
     * A non-positive delay posts nothing at all, unlike sendMessageDelayed, which passes the delay
     * through unchanged.
     */
    public static void sendEmptyMessageDelayed(Handler handler, int msg, long delay) {
        if (handler != null && delay > 0) {
            handler.sendEmptyMessageDelayed(msg, delay);
        }
    }

    public static void rmSendEmptyMessage(Handler handler, int msg) {
        removeMessages(handler, msg);
        sendEmptyMessage(handler, msg);
    }

    public static void sendEmptyMessage(Handler handler, int msg) {
        if (handler != null) {
            handler.sendEmptyMessage(msg);
        }
    }

    public static void removeMessages(Handler handler, int msg) {
        if (handler != null) {
            handler.removeMessages(msg);
        }
    }

    /**
     * Per Handler.removeCallbacksAndMessages, a null obj clears every pending callback and message
     * on the handler.
     */
    public static void removeCallbacksAndMessages(Handler handler, Object obj) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(obj);
        }
    }

    /**
     * Without a handler, the Message is created directly with no target, so it must later be sent
     * through some handler. With a handler, it comes from the handler's pool already targeted at
     * it.
     */
    public static Message obtainMessage(Handler handler, int msg , int arg1, int arg2) {
        Message message;
        if (handler != null) {
            message = handler.obtainMessage(msg, arg1, arg2);
        } else {
            message = new Message();
            message.what = msg;
            message.arg1 = arg1;
            message.arg2 = arg2;
        }
        return message;
    }

    public static void rmSendMessageDelayed(Handler handler, Message msg, long delay) {
        removeMessages(handler, msg.what);
        sendMessageDelayed(handler, msg, delay);
    }

    public static void sendMessageDelayed(Handler handler, Message msg, long delay) {
        if (handler != null) {
            handler.sendMessageDelayed(msg, delay);
        }
    }

    public static void rmSendMessage(Handler handler, Message msg) {
        removeMessages(handler, msg.what);
        sendMessage(handler, msg);
    }

    public static void sendMessage(Handler handler, Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
