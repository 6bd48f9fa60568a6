package com.vellara.ysj.ui.activity;

import static com.vellara.ysj.ui.Screens.fingers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevel.app.R;
import com.nortetec.play.localinput.DeviceInputEditText;
import com.tencent.mmkv.MMKV;
import com.vellara.server.BdPhoneRoutes;
import com.vellara.server.StandInServer;
import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.ui.Screens;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.ui.adapter.InstancePlaySelectAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Source 1 phones opened from the home list and played through the Bd SDK and its engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BdInstancePlayActivityTest {
    private StandInServer server;
    private Store.Instance first;
    private Store.Instance second;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        Store.User user = StandIn.signIn(server, "13800000007");
        synchronized (server.getStore()) {
            first = server.getStore().addInstance(user, "2", 30);
            second = server.getStore().addInstance(user, "2", 30);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AppApplication.mInstance.init();
        StandIn.waitFor(() -> AppApplication.mBdSdkPreLoadSuccess);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<BdInstancePlayActivity> controller;

    /** Taps the phone at position in HomeActivity's list and starts the player the list opens. */
    private BdInstancePlayActivity open(int position) {
        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_instance_list);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2);
        Screens.tapItem(list, position);
        return next();
    }

    private BdInstancePlayActivity next() {
        controller = Robolectric.buildActivity(BdInstancePlayActivity.class, started(BdInstancePlayActivity.class)).setup();
        return controller.get();
    }

    /** The next screen the app starts, which is to be the player given. */
    private static Intent started(Class<?> player) {
        Intent[] started = new Intent[1];
        StandIn.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(player.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The server's phone at the position of the list the player plays from. */
    private Store.Instance phone(int position) {
        return server.getStore().instances.get(AppApplication.mInstances.get(position).getJzyCode());
    }

    /** Waits for the phone to receive the line the engine sends it. */
    private void phoneGot(Store.Instance phone, String line) {
        StandIn.waitFor(() -> server.getLog().contains("bd " + phone.instanceCode + ": " + line));
    }

    /** Waits for the first frame (the decoder is running, so stopping it doesn't race its start). */
    private static void showsPicture(Activity activity) {
        StandIn.waitFor(() -> activity.findViewById(R.id.iv_loading_bg).getVisibility() == View.GONE);
    }

    private static void click(BdInstancePlayActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void opensThePhoneAndShowsItsPicture() {
        BdInstancePlayActivity activity = open(0);
        showsPicture(activity);
        assertTrue(server.getLog().stream().anyMatch(l -> l.startsWith("bd " + phone(0).instanceCode + ": play ")));
    }

    @Test
    public void keysReachThePhone() {
        BdInstancePlayActivity activity = open(0);
        phoneGot(phone(0), "play  2 720 1280 30 4096");
        int[][] keys = {{R.id.home_btn, 172}, {R.id.back_btn, 158}, {R.id.menu_btn, 139},
                {R.id.ll_add_volume, 115}, {R.id.ll_downs_volume, 114}};
        for (int[] key : keys) {
            click(activity, key[0]);
            phoneGot(phone(0), "key 1 " + key[1]);
            phoneGot(phone(0), "key 2 " + key[1]);
        }
    }

    @Test
    public void localKeyboardSendsText() {
        MMKV.mmkvWithID("instance_cache").encode("INSTANCE_SETTING_LOCAL_INPUT", true);
        BdInstancePlayActivity activity = open(0);
        phoneGot(phone(0), "keyboard 0");
        BdPhoneRoutes.of(server).send(phone(0).instanceCode, "236 32767 0");
        DeviceInputEditText[] input = new DeviceInputEditText[1];
        StandIn.waitFor(() -> (input[0] = findInput(activity.findViewById(R.id.sdk_view))) != null);
        StandIn.waitFor(() -> input[0].onCreateInputConnection(new EditorInfo()) != null);
        input[0].onCreateInputConnection(new EditorInfo()).commitText("你好", 1);
        phoneGot(phone(0), "text 你好");
    }

    @Test
    public void liftingOneOfThreeFingersLiftsJustThatFingerOnThePhone() {
        BdInstancePlayActivity activity = open(0);
        showsPicture(activity);
        View screen = activity.findViewById(R.id.sdk_view);
        screen.dispatchTouchEvent(fingers(screen, MotionEvent.ACTION_DOWN, 0, 0));
        screen.dispatchTouchEvent(fingers(screen, MotionEvent.ACTION_POINTER_DOWN, 1, 0, 1));
        screen.dispatchTouchEvent(fingers(screen, MotionEvent.ACTION_POINTER_DOWN, 2, 0, 1, 2));
        screen.dispatchTouchEvent(fingers(screen, MotionEvent.ACTION_POINTER_UP, 0, 0, 1, 2));
        screen.dispatchTouchEvent(fingers(screen, MotionEvent.ACTION_POINTER_UP, 1, 1, 2));
        phoneGot(phone(0), "touch 1 2 360,320 -1,-1");
    }

    private static DeviceInputEditText findInput(View view) {
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof DeviceInputEditText) {
                return (DeviceInputEditText) group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void clipboardGoesBothWays() {
        BdInstancePlayActivity activity = open(0);
        phoneGot(phone(0), "play  2 720 1280 30 4096");
        click(activity, R.id.ll_copy);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.rv_clipboard);
        StandIn.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        ((EditText) row.findViewById(R.id.et_content)).setText("from app");
        row.findViewById(R.id.et_copy).performClick();
        phoneGot(phone(0), "copy 1 from app");

        BdPhoneRoutes.of(server).send(phone(0).instanceCode, "235 0 0 {\"content\":\"from phone\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        StandIn.waitFor(() -> clipboard.getPrimaryClip() != null
                && "from phone".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void pictureQualityChangesTheStream() {
        BdInstancePlayActivity activity = open(0);
        phoneGot(phone(0), "play  2 720 1280 30 4096");
        click(activity, R.id.dv_check_hd);
        RecyclerView items = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StandIn.waitFor(() -> items.findViewHolderForAdapterPosition(1) != null);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        phoneGot(phone(0), "videoLevel2 2 0 432x768 0 1024 15");
        assertEquals("流畅", ((TextView) activity.findViewById(R.id.dv_check_hd)).getText().toString());
    }

    @Test
    public void nextSwitchesToTheOtherPhone() {
        BdInstancePlayActivity activity = open(0);
        showsPicture(activity);
        ActivityController<BdInstancePlayActivity> old = controller;
        click(activity, R.id.iv_next);
        assertTrue(activity.isFinishing());
        next();
        old.pause().stop().destroy();
        StandIn.waitFor(() -> server.getLog().stream().anyMatch(l -> l.startsWith("bd " + phone(1).instanceCode + ": login ")));
    }

    @Test
    public void aPhoneOpenedWhileTheSdkPreloadFailedShowsTheError() {
        BdInstancePlayActivity activity = open(0);
        showsPicture(activity);
        AppApplication.mBdSdkPreLoadSuccess = false;
        try {
            click(activity, R.id.iv_next);
            next();
            StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals("云机已断开连接,云机组件未初始化,错误码 :100001", message.getText().toString());
        } finally {
            AppApplication.mBdSdkPreLoadSuccess = true;
        }
    }

    /** Makes the second phone one of source, listed after the first, and plays the first until its first frame. */
    private BdInstancePlayActivity playFirstBesideAPhoneOf(int source) {
        synchronized (server.getStore()) {
            second.source = source;
            second.created = first.created + 1;
        }
        BdInstancePlayActivity activity = open(0);
        showsPicture(activity);
        return activity;
    }

    @Test
    public void nextOntoAByPhoneOpensTheByPlayer() {
        BdInstancePlayActivity activity = playFirstBesideAPhoneOf(3);
        click(activity, R.id.iv_next);
        started(ByInstancePlayActivity.class);
    }

    @Test
    public void switchFromTheMenuOpensAHyPhoneAndBack() {
        BdInstancePlayActivity activity = playFirstBesideAPhoneOf(2);
        switchTo(activity, second);
        assertTrue(activity.isFinishing());
        ActivityController<HyInstancePlayActivity> hy = Robolectric.buildActivity(HyInstancePlayActivity.class, started(HyInstancePlayActivity.class)).setup();
        controller.pause().stop().destroy();
        showsPicture(hy.get());
        switchTo(hy.get(), first);
        assertTrue(hy.get().isFinishing());
        showsPicture(next());
        hy.pause().stop().destroy();
    }

    /** 菜单 > 切换, then the group's first tap shows its phones and the phone is tapped. */
    private static void switchTo(Activity player, Store.Instance phone) {
        player.findViewById(R.id.ll_menu).performClick();
        Screens.dialog().findViewById(R.id.iv_change_instance).performClick();
        RecyclerView[] groups = new RecyclerView[1];
        StandIn.waitFor(() -> (groups[0] = Screens.dialog().findViewById(R.id.rv_instance_select_list)) != null);
        Screens.tapItem(groups[0], 0);
        RecyclerView phones = Screens.item(groups[0], 0).findViewById(R.id.rv_instance);
        StandIn.waitFor(() -> phones.isShown() && phones.getAdapter().getItemCount() == 2);
        InstancePlaySelectAdapter adapter = (InstancePlaySelectAdapter) phones.getAdapter();
        Screens.tapItem(phones, adapter.getItem(0).getJzyCode().equals(phone.jzyCode) ? 0 : 1);
    }

    @Test
    public void quitGivesTheConnectionBack() {
        BdInstancePlayActivity activity = open(0);
        showsPicture(activity);
        assertFalse(server.getStore().connections.isEmpty());
        click(activity, R.id.ll_quit);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        StandIn.waitFor(() -> server.getStore().connections.isEmpty());
    }

    @Test
    public void refusedTokenShowsTheSdkError() {
        first.onlineStatus = "OFFLINE";
        second.onlineStatus = "OFFLINE";
        open(0);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("云机已断开连接,连接云机失败,错误码 :330205", message.getText().toString());
    }
}
