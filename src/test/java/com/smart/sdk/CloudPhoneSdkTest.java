package com.smart.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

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
 * The Hy SDK played through the stand-in backend's open API and its gateway stand-in, with an
 * access key the backend issued for a source 2 phone.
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
            public void onConnectFail(int code, String msg) {
                events.add("fail " + code + " " + msg);
            }

            @Override
            public void onFirstFrame(int width, int height) {
                events.add("first frame " + width + "x" + height);
            }

            @Override
            public void onChangeResolution(int width, int height) {
                events.add("resolution " + width + "x" + height);
            }

            @Override
            public void onCloudNotify(int type, String msg) {
                events.add("notify " + type + " " + msg);
            }

            @Override
            public void onStop() {
                events.add("stopped");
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
    public void startRegistersOnTheGatewayAndShowsTheFirstFrame() throws Exception {
        play();
        assertEquals("profile 720x1280 bitrate 4096 fps 30", gateway.await("profile", 5000));
    }

    @Test
    public void refusedAccessKeyReportsTheOpenApiError() throws Exception {
        sdk.start("ak-2", SK);
        assertEquals("fail 60309001 accessKey is invalid", await("fail"));
    }

    @Test
    public void keysArriveAsLinuxKeyCodes() throws Exception {
        play();
        sdk.home();
        sdk.back();
        sdk.menu();
        sdk.volumeUp();
        sdk.volumeDown();
        for (int code : new int[]{172, 158, 139, 115, 114}) {
            assertEquals("key " + code + " down", gateway.await("key", 5000));
            assertEquals("key " + code + " up", gateway.await("key", 5000));
        }
    }

    @Test
    public void touchArrivesInStreamCoordinates() throws Exception {
        play();
        float x = sdkView.getWidth() / 4f;
        float y = sdkView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        sdkView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        sdkView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("touch 0 1 180,640", gateway.await("touch", 5000));
        assertEquals("touch 1 1 -1,-1", gateway.await("touch", 5000));
    }

    @Test
    public void sensorAndClipboardReachThePhone() throws Exception {
        play();
        sdk.sendSensor(1, 0.5f, 9.75f, -1.25f);
        assertEquals("sensor 1 0.5,9.75,-1.25", gateway.await("sensor", 5000));
        sdk.sendCopy("hello phone");
        assertEquals("clipboard hello phone", gateway.await("clipboard", 5000));
        assertEquals("notify 1 hello phone", await("notify"));
    }

    @Test
    public void streamProfileChangesTheResolution() throws Exception {
        play();
        assertEquals(0, sdk.setStreamProfile(1080, 1920, 60, 8192));
        assertEquals("profile 1080x1920 bitrate 8192 fps 60", gateway.await("profile 1080", 5000));
        assertEquals("resolution 1080x1920", await("resolution 1080"));
        assertEquals(-1, sdk.setStreamProfile(720, 1280, 9720, 30));
    }

    @Test
    public void pauseStopsAndResumeRestartsTheStream() throws Exception {
        play();
        sdk.pause();
        assertEquals("av 0", gateway.await("av", 5000));
        sdk.resume();
        assertEquals("av 3", gateway.await("av", 5000));
    }

    @Test
    public void stopClosesTheStream() throws Exception {
        play();
        sdk.stopPhone();
        assertNotNull(await("stopped"));
        assertNotNull(gateway.await("close", 5000));
    }
}
