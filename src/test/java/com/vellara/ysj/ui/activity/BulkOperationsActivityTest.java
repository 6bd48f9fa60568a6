package com.vellara.ysj.ui.activity;

import static com.vellara.ysj.StandIn.waitFor;
import static com.vellara.ysj.ui.Screens.confirm;
import static com.vellara.ysj.ui.Screens.dialog;
import static com.vellara.ysj.ui.Screens.input;
import static com.vellara.ysj.ui.Screens.item;
import static com.vellara.ysj.ui.Screens.tapItem;
import static com.vellara.ysj.ui.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;
import com.vellara.server.StandInServer;
import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BulkOperationsActivityTest {

    private StandInServer mServer;
    private Store.User mUser;
    private Store.Instance mPhone;
    private Store.Instance mOther;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
        mUser = StandIn.signIn(mServer, "13800000001");
        synchronized (mServer.getStore()) {
            mPhone = mServer.getStore().addInstance(mUser, "2", 30);
            mOther = mServer.getStore().addInstance(mUser, "2", 30);
        }
        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 3);
        AppApplication.mInstance.init();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The sliding menu's items of the bulk types 0..7. */
    private static final int[] BARS = {R.id.sb_reboot, R.id.sb_file_upload, R.id.sb_new_machine, R.id.sb_factory_reset,
            R.id.sb_rename, R.id.sb_share_phone, R.id.sb_transfer_phone, R.id.sb_change_phone};

    /**
     * Opens the bulk page of the type from the home page's sliding menu, selects the first phone of
     * the default group and taps the button.
     */
    private BulkOperationsActivity operate(int type) {
        // the last operation's delayed return to the home page has run and is passed over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        while (shadowOf(AppApplication.mInstance).getNextStartedActivity() != null) {
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.iv_menu).performClick();
        dialog().findViewById(BARS[type]).performClick();
        BulkOperationsActivity activity = StandIn.next(BulkOperationsActivity.class);
        RecyclerView groups = activity.findViewById(R.id.rv_instance_group);
        waitFor(() -> groups.getAdapter().getItemCount() == 1);
        tapItem(groups, 0);
        RecyclerView phones = item(groups, 0).findViewById(R.id.rv_instance);
        waitFor(() -> phones.getAdapter().getItemCount() == 2);
        tapItem(phones, 0);
        activity.findViewById(R.id.btn_operation).performClick();
        return activity;
    }

    @Test
    public void commandsRunOnTheSelectedPhones() {
        BulkOperationsActivity reboot = operate(0);
        assertEquals("已选择1台云手机", ((TextView) reboot.findViewById(R.id.tv_total)).getText().toString());
        confirm();
        toast("操作成功，云手机正在重启");
        StandIn.next(HomeActivity.class);
        assertEquals(1, mPhone.reboots);
        assertEquals(0, mOther.reboots);

        operate(2);
        tapItem(dialog().findViewById(R.id.rv_phone_list), 3);
        confirm();
        confirm();
        waitFor(() -> "Mi 11".equals(mPhone.model));
        assertEquals("Xiaomi", mPhone.brand);

        operate(3);
        confirm();
        toast("操作成功，云手机正在恢复出厂设置");
        assertEquals(1, mPhone.resets);

        operate(4);
        input("批量改名");
        toast("修改成功");
        assertEquals("批量改名", mPhone.name);

        String code = mPhone.instanceCode;
        operate(7);
        confirm();
        waitFor(() -> !code.equals(mPhone.instanceCode));
        assertNotEquals(code, mOther.instanceCode);
    }

    @Test
    public void uploadShareAndTransferGoOnWithTheSelectedPhones() {
        operate(1);
        List<InstanceChannelData> instances = StandIn.next(UploadManagerActivity.class).getIntent()
                .getParcelableArrayListExtra("instances");
        assertEquals(mPhone.jzyCode, instances.get(0).getJzyCode());

        operate(5);
        ArrayList<InstanceData> shared = (ArrayList<InstanceData>) StandIn.next(ShareOperationActivity.class)
                .getIntent().getSerializableExtra("instances");
        assertEquals(mPhone.jzyCode, shared.get(0).getJzyCode());

        operate(6);
        ArrayList<InstanceData> moved = (ArrayList<InstanceData>) StandIn.next(TransferOperationActivity.class)
                .getIntent().getSerializableExtra("instances");
        assertEquals(1, moved.size());
        assertEquals(mPhone.jzyCode, moved.get(0).getJzyCode());
    }

    @Test
    public void aPhoneSharedOutIsNotOfferedForResetButCanStopBeingShared() {
        synchronized (mServer.getStore()) {
            Store.User friend = mServer.getStore().addUser("13800000002");
            mPhone.sharedTo.put(friend.userId, System.currentTimeMillis() + Store.DAY);
        }
        operate(3);
        toast("请选择云手机");
        assertEquals(0, mPhone.resets);

        operate(5);
        confirm();
        toast("已取消分享");
        assertTrue(mPhone.sharedTo.isEmpty());
    }
}
