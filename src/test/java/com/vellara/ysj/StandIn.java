package com.vellara.ysj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.hjq.http.EasyConfig;
import com.tencent.mmkv.MMKV;
import com.vellara.server.StandInServer;
import com.vellara.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the stand-in backend and points the app at it, follows the app from
 * screen to screen as Android would, and lets the main looper and the network catch up.
 */
public final class StandIn {

    private StandIn() {}

    /** A fresh stand-in backend on a free loopback port; the app's "ysj.host" and "ysj.openapi" point at it. */
    public static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("ysj.host", server.getUrl());
        System.setProperty("ysj.openapi", server.getUrl());
        EasyConfig.getInstance().removeHeader("Authorization");
        return server;
    }

    /** A user on the server signed in on this device, as after an earlier login. */
    public static Store.User signIn(StandInServer server, String phone) {
        Store store = server.getStore();
        Store.User user;
        synchronized (store) {
            user = store.userByPhone(phone) != null ? store.userByPhone(phone) : store.addUser(phone);
            MMKV.mmkvWithID("account_cache").encode("account_token", "Bearer " + store.newToken(user));
        }
        MMKV.mmkvWithID("phone_cache").encode("first_in", false);
        return user;
    }

    /**
     * Runs the main looper (and its delays) until the condition holds and no request is under
     * way (their callbacks have run), up to 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (EasyConfig.getInstance().getClient().dispatcher().runningCallsCount() == 0
                    && condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity, checks that it is the expected one and starts it. */
    public static <T extends Activity> T next(Class<T> clazz) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(clazz.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(clazz, started[0]).setup().get();
    }

    /** The last SMS code the server sent to the phone for the type (read from its store). */
    public static String smsCode(StandInServer server, String phone, int type) {
        String[] code = new String[1];
        waitFor(() -> (code[0] = server.getStore().getSmsCode(phone, type)) != null);
        return code[0];
    }
}
