package app.media.util;

import android.os.Handler;
import android.os.Message;

import com.baidu.armvm.util.HandlerUtils;

/**
 * HandlerUtils under the names the Hy player classes call.
 */
public class HandlerMessenger extends HandlerUtils {

    public static void sendEmpty(Handler handler, int what) {
        rmSendEmptyMessage(handler, what);
    }

    public static void sendEmptyDelayed(Handler handler, int what, long delay) {
        rmSendEmptyMessageDelayed(handler, what, delay);
    }

    public static void sendNow(Handler handler, int what) {
        if (handler != null) {
            handler.removeMessages(what);
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(what));
        }
    }

    public static void sendDelayed(Handler handler, Message msg, long delay) {
        rmSendMessageDelayed(handler, msg, delay);
    }

    public static void sendWithArg(Handler handler, int what, long delay) {
        if (handler != null) {
            handler.removeMessages(what);
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    public static Message obtain(Handler handler, int what, int arg1, int arg2) {
        return obtainMessage(handler, what, arg1, arg2);
    }

    public static void sendMessageDelayed(Handler handler, int what, long delay) {
        sendEmptyMessageDelayed(handler, what, delay);
    }

    public static void removeAll(Handler handler, Object token) {
        removeCallbacksAndMessages(handler, token);
    }

    public static void clear(Handler handler, Object token) {
        removeCallbacksAndMessages(handler, token);
    }
}
