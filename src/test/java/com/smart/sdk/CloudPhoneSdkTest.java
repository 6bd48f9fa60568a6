package com.smart.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.smart.gateway.GatewayStandIn;
import com.smart.play.api.SdkView;
import com.vellara.server.HyPhoneRoutes;
import com.vellara.server.StandInServer;
import com.vellara.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Hy SDK's stream profile (the player's jobs are in HyInstancePlayActivityTest): played through
 * the stand-in backend's open API and its gateway stand-in with a key the backend issued.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPhoneSdkTest {
    private static final String AK = "ak-1";
    private static final String SK = "sk-1";

    private StandInServer server;
    private Store.Instance phone;
    private GatewayStandIn gateway;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private SdkView sdkView;
    private CloudPhoneSdk sdk;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        Store store = server.getStore();
        phone = store.addInstance(store.addUser("13800000001"), "2", 30);
        phone.source = 2;
        store.connections.put(AK, phone.jzyCode);
        store.accessSecrets.put(AK, SK);
        gateway = HyPhoneRoutes.of(server).gateway();

        BaseSdk.preLoad(RuntimeEnvironment.getApplication(), new HashMap<>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdkView = new SdkView(activity);
        activity.setContentView(sdkView);
        sdk = new CloudPhoneSdk(activity);
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", "7");
        params.put("width", 720);
        params.put("height", 1280);
        params.put("bitrate", 4096);
        params.put("fps", 30);
        params.put("sdkView", sdkView);
        params.put("instanceNo", phone.instanceCode);
        params.put("openApiHost", server.getUrl());
        params.put("sdkCallback", new SdkCallback() {
            @Override
            public void onConnectSuccess() {
                events.add("connected");
            }

            @Override
            public void onFirstFrame(int width, int height) {
                events.add("first frame " + width + "x" + height);
            }

            @Override
            public void onChangeResolution(int width, int height) {
                events.add("resolution " + width + "x" + height);
            }
        });
        sdk.initPhone(params);
    }

    @After
    public void tearDown() throws Exception {
        sdk.stopPhone();
        server.stop();
    }

    /** Waits for a callback starting with prefix, running the main looper and the clock meanwhile. */
    private String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            String event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null && event.startsWith(prefix)) {
                return event;
            }
        }
        return null;
    }

    private void play() throws InterruptedException {
        sdk.start(AK, SK);
        assertNotNull(gateway.await("register " + phone.instanceCode + " ", 20000));
        assertNotNull(await("connected"));
        assertEquals("first frame 720x1280", await("first frame"));
    }

    @Test
    public void streamProfileChangesTheResolution() throws Exception {
        play();
        assertEquals(0, sdk.setStreamProfile(1080, 1920, 60, 8192));
        assertEquals("profile 1080x1920 bitrate 8192 fps 60", gateway.await("profile 1080", 5000));
        assertEquals("resolution 1080x1920", await("resolution 1080"));
        assertEquals(-1, sdk.setStreamProfile(720, 1280, 9720, 30));
    }
}
