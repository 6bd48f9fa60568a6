package com.vellara.ysj.ui.activity;

import static com.vellara.ysj.StandIn.waitFor;
import static com.vellara.ysj.ui.Screens.dialog;
import static com.vellara.ysj.ui.Screens.fingers;
import static com.vellara.ysj.ui.Screens.item;
import static com.vellara.ysj.ui.Screens.popup;
import static com.vellara.ysj.ui.Screens.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevel.app.R;
import com.smart.gateway.GatewayStandIn;
import com.tencent.mmkv.MMKV;
import com.vellara.server.HyPhoneRoutes;
import com.vellara.server.StandInServer;
import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.app.AppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** A source 2 phone opened from the home list and played through the Hy SDK and the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HyInstancePlayActivityTest {

    private StandInServer mServer;
    private Store.Instance mPhone;
    private GatewayStandIn mGateway;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
        Store store = mServer.getStore();
        synchronized (store) {
            mPhone = store.addInstance(StandIn.signIn(mServer, "13800000002"), "2", 30);
            mPhone.source = 2;
        }
        mGateway = HyPhoneRoutes.of(mServer).gateway();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppApplication.mInstance.init();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Taps the phone in the home list and starts the player the list opens. */
    private ActivityController<HyInstancePlayActivity> start() {
        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_instance_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        tapItem(list, 0);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(HyInstancePlayActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(HyInstancePlayActivity.class, started[0]).setup();
    }

    /** Opens the player and waits for the phone's first frame. */
    private HyInstancePlayActivity open() {
        HyInstancePlayActivity player = start().get();
        assertTrue(line("register").startsWith("register " + mPhone.instanceCode + " "));
        waitFor(() -> player.findViewById(R.id.iv_loading_bg).getVisibility() == View.GONE);
        return player;
    }

    /** The next line the gateway logs that starts with prefix. */
    private String line(String prefix) {
        String[] line = new String[1];
        waitFor(() -> {
            try {
                return (line[0] = mGateway.await(prefix, 1)) != null;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return line[0];
    }

    @Test
    public void opensThePhoneAndShowsItsScreenInTheSavedQuality() {
        MMKV.mmkvWithID("instance_cache").encode("instance_hd", 3);
        open();
        assertEquals("profile 720x1280 bitrate 9720 fps 30", line("profile 720x1280 bitrate 9720"));
    }

    @Test
    public void navigationAndVolumeKeysReachThePhone() {
        HyInstancePlayActivity player = open();
        for (int id : new int[]{R.id.home_btn, R.id.back_btn, R.id.menu_btn, R.id.ll_add_volume, R.id.ll_downs_volume}) {
            player.findViewById(id).performClick();
        }
        for (int code : new int[]{172, 158, 139, 115, 114}) {
            assertEquals("key " + code + " down", line("key"));
            assertEquals("key " + code + " up", line("key"));
        }
    }

    @Test
    public void aTouchOnTheScreenReachesThePhoneInItsCoordinates() {
        HyInstancePlayActivity player = open();
        View screen = player.findViewById(R.id.sdk_view);
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screen.getWidth() / 2f, screen.getHeight() / 4f, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, screen.getWidth() / 2f, screen.getHeight() / 4f, 0));
        assertEquals("touch 0 1 360,320", line("touch"));
        assertEquals("touch 1 1 -1,-1", line("touch"));
    }

    @Test
    public void liftingOneOfThreeFingersLiftsJustThatFingerOnThePhone() {
        HyInstancePlayActivity player = open();
        View screen = player.findViewById(R.id.sdk_view);
        screen.dispatchTouchEvent(fingers(screen, MotionEvent.ACTION_DOWN, 0, 0));
        screen.dispatchTouchEvent(fingers(screen, MotionEvent.ACTION_POINTER_DOWN, 1, 0, 1));
        screen.dispatchTouchEvent(fingers(screen, MotionEvent.ACTION_POINTER_DOWN, 2, 0, 1, 2));
        screen.dispatchTouchEvent(fingers(screen, MotionEvent.ACTION_POINTER_UP, 0, 0, 1, 2));
        screen.dispatchTouchEvent(fingers(screen, MotionEvent.ACTION_POINTER_UP, 1, 1, 2));
        assertEquals("touch 1 2 360,320 -1,-1", line("touch 1 2"));
    }

    @Test
    public void accelerometerDataReachesThePhone() {
        open();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0.5f, 9.75f, -1.25f}).build());
        assertEquals("sensor 1 0.5,9.75,-1.25", line("sensor"));
    }

    @Test
    public void textCopiedInTheClipboardGoesToThePhone() {
        HyInstancePlayActivity player = open();
        player.findViewById(R.id.ll_copy).performClick();
        RecyclerView clips = dialog().findViewById(R.id.rv_clipboard);
        View clip = item(clips, 0);
        ((EditText) clip.findViewById(R.id.et_content)).setText("hello phone");
        clip.findViewById(R.id.et_copy).performClick();
        assertEquals("clipboard hello phone", line("clipboard"));
        assertEquals("复制成功，返回云手机内粘贴", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typingInAClipboardRowCountsTheRowOnce() {
        HyInstancePlayActivity player = open();
        player.findViewById(R.id.ll_copy).performClick();
        Dialog clipboard = dialog();
        EditText text = item(clipboard.findViewById(R.id.rv_clipboard), 0).findViewById(R.id.et_content);
        text.setText("h");
        text.setText("he");
        assertEquals("剪贴板（1/8）", ((TextView) clipboard.findViewById(R.id.tv_clipboard_count)).getText().toString());
    }

    @Test
    public void pickingAQualityChangesTheStream() {
        HyInstancePlayActivity player = open();
        player.findViewById(R.id.dv_check_hd).performClick();
        tapItem((RecyclerView) popup(), 1);
        assertEquals("profile 720x1280 bitrate 1360 fps 30", line("profile 720x1280 bitrate 1360"));
        assertEquals(1, MMKV.mmkvWithID("instance_cache").decodeInt("instance_hd"));
    }

    @Test
    public void leavingThePlayerPausesTheStreamAndComingBackResumesIt() {
        ActivityController<HyInstancePlayActivity> player = start();
        line("register");
        waitFor(() -> player.get().findViewById(R.id.iv_loading_bg).getVisibility() == View.GONE);
        player.pause();
        assertEquals("av 0", line("av"));
        player.resume();
        assertEquals("av 3", line("av"));
    }

    @Test
    public void quitClosesTheStreamAndThePlayer() {
        HyInstancePlayActivity player = open();
        player.findViewById(R.id.ll_quit).performClick();
        assertNotNull(line("close"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void anAccessKeyTheOpenApiRefusesShowsTheSdkError() throws Exception {
        StandInServer other = StandInServer.start(0);
        System.setProperty("ysj.openapi", other.getUrl());
        try {
            HyInstancePlayActivity player = start().get();
            waitFor(() -> "连接失败..accessKey is invalid".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(player.isFinishing());
        } finally {
            other.stop();
        }
    }
}
