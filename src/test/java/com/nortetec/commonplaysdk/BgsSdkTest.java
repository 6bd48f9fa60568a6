package com.nortetec.commonplaysdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.baidu.armvm.api.SdkView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BgsSdkTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private LoopbackCloudPhone phone;
    private BgsSdk sdk;

    @Before
    public void setUp() throws Exception {
        phone = new LoopbackCloudPhone();
        HashMap<String, Object> preload = new HashMap<>();
        preload.put("preLoadListener", (PreLoadListener) (code, msg) -> events.add("preload " + code));
        BgsSdk.preLoad(RuntimeEnvironment.getApplication(), preload);
        assertEquals("preload 0", next("preload"));
    }

    @After
    public void tearDown() throws Exception {
        if (sdk != null) {
            sdk.stopPhone();
        }
        phone.close();
    }

    private void start(String token) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkView sdkView = new SdkView(activity);
        activity.setContentView(sdkView);
        sdk = new BgsSdk(activity);
        HashMap<String, Object> params = new HashMap<>();
        params.put("sdkView", sdkView);
        params.put("uuid", "user-1");
        params.put("width", 720);
        params.put("height", 1280);
        params.put("bitrate", 4096);
        params.put("fps", 30);
        params.put("openApiHost", phone.openApiHost());
        params.put("sdkCallback", new BgsSdkCallback() {
            @Override
            public void onInitSuccess() {
                sdk.startPhone(token);
            }

            @Override
            public void onInitFail(int code, String msg) {
                events.add("initFail " + code);
            }

            @Override
            public void onConnectSuccess() {
                events.add("connected");
            }

            @Override
            public void onConnectFail(int code, String msg) {
                events.add("connectFail " + code + " " + msg);
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onRenderedFirstFrame(int width, int height) {
                events.add("firstFrame " + width + "x" + height);
            }

            @Override
            public void onOutputClipper(String text) {
                events.add("clipboard " + text);
            }
        });
        sdk.initPhone(params);
    }

    /** The next event starting with prefix; the main looper runs meanwhile. */
    private String next(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null && event.startsWith(prefix)) {
                return event;
            }
        }
        throw new AssertionError("no event " + prefix);
    }

    @Test
    public void playsThroughTheEngineAndCarriesKeysAndClipboard() throws Exception {
        start(LoopbackCloudPhone.TOKEN);
        assertEquals("connected", next("connected"));
        assertEquals("login pad-1 s-1 0 0", phone.expect("login"));
        assertEquals("firstFrame 720x1280", next("firstFrame"));

        sdk.sendKeyEvent(-1, 172);
        assertEquals("key 1 172", phone.expect("key"));
        assertEquals("key 2 172", phone.expect("key"));

        sdk.copyToRemote(("from app" + "\0").getBytes());
        assertEquals("copy 1 from app", phone.expect("copy"));
        phone.send("235 0 0 {\"content\":\"from phone\"}");
        assertEquals("clipboard from phone", next("clipboard"));
    }

    @Test
    public void refusedTokenFailsTheConnect() throws Exception {
        start(LoopbackCloudPhone.TOKEN.replace('0', '9'));
        assertEquals("connectFail 330205 1001token invalid", next("connectFail"));
    }
}
