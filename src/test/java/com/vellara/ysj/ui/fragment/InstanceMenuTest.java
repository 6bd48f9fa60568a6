package com.vellara.ysj.ui.fragment;

import static com.vellara.ysj.StandIn.waitFor;
import static com.vellara.ysj.ui.Screens.confirm;
import static com.vellara.ysj.ui.Screens.dialog;
import static com.vellara.ysj.ui.Screens.input;
import static com.vellara.ysj.ui.Screens.tapChild;
import static com.vellara.ysj.ui.Screens.tapItem;
import static com.vellara.ysj.ui.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;
import com.vellara.server.StandInServer;
import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A phone's menu on the home page (the "更多" of its card). */
@RunWith(RobolectricTestRunner.class)
public class InstanceMenuTest {

    private StandInServer mServer;
    private Store mStore;
    private Store.User mUser;
    private Store.Instance mPhone;
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
        mStore = mServer.getStore();
        mUser = StandIn.signIn(mServer, "13800000001");
        synchronized (mStore) {
            mPhone = mStore.addInstance(mUser, "2", 30);
        }
        AppApplication.mInstance.init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void openHome(int count) {
        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mList = home.findViewById(R.id.rv_instance_list);
        waitFor(() -> mList.getAdapter().getItemCount() == count);
    }

    /** Opens the menu of the phone and taps one of its items. */
    private void menu(Store.Instance phone, int item) {
        AppAdapter<?> adapter = (AppAdapter<?>) mList.getAdapter();
        int position = 0;
        while (!phone.jzyCode.equals(((InstanceData) adapter.getItem(position)).getJzyCode())) {
            position++;
        }
        tapChild(mList, position, R.id.setting_floating);
        dialog().findViewById(item).performClick();
    }

    @Test
    public void operatesOnMyPhone() {
        openHome(1);
        menu(mPhone, R.id.ll_chongqi);
        confirm();
        toast("操作成功，云手机正在重启");
        assertEquals(1, mPhone.reboots);

        menu(mPhone, R.id.ll_reset_device);
        confirm();
        toast("操作成功，云手机正在恢复出厂设置");
        assertEquals(1, mPhone.resets);

        menu(mPhone, R.id.ll_gaiming);
        input(" ");
        toast("名称不能为空");
        menu(mPhone, R.id.ll_gaiming);
        input("我的手机");
        toast("修改成功");
        assertEquals("我的手机", mPhone.name);

        menu(mPhone, R.id.ll_yijianxinji);
        tapItem(dialog().findViewById(R.id.rv_phone_list), 1);
        confirm();
        confirm();
        toast("操作成功，云手机正在重启");
        assertEquals("HUAWEI", mPhone.brand);
        assertEquals("P40", mPhone.model);

        menu(mPhone, R.id.ll_screentshot);
        toast("截图成功，正在保存至相册");

        String code = mPhone.instanceCode;
        menu(mPhone, R.id.ll_genghuanyunji);
        confirm();
        toast("操作成功，云手机正在重启");
        assertNotEquals(code, mPhone.instanceCode);

        menu(mPhone, R.id.ll_root_device);
        confirm();
        toast("操作成功，云手机正在重置并开启ROOT");
        assertTrue(mPhone.root);
    }

    @Test
    public void cancelsASharePhonesSharedToMeRefuseWhatTheCodeRefusesThemAndTakeRootAndANewPhone() {
        Store.Instance lent;
        synchronized (mStore) {
            Store.User friend = mStore.addUser("13800000002");
            mPhone.sharedTo.put(friend.userId, System.currentTimeMillis() + Store.DAY);
            lent = mStore.addInstance(friend, "2", 30);
            lent.sharedTo.put(mUser.userId, System.currentTimeMillis() + Store.DAY);
        }
        openHome(2);

        menu(mPhone, R.id.ll_cancel_share);
        toast("已取消分享");
        assertTrue(mPhone.sharedTo.isEmpty());

        for (int item : new int[] {R.id.ll_reset_device, R.id.ll_gaiming, R.id.ll_genghuanyunji}) {
            menu(lent, item);
            toast("被授权的云手机不能进行此操作");
        }
        assertEquals(View.INVISIBLE, dialog().findViewById(R.id.ll_transfer).getVisibility());
        assertEquals(View.INVISIBLE, dialog().findViewById(R.id.ll_grant).getVisibility());
        dialog().dismiss();
        AppAdapter<?> adapter = (AppAdapter<?>) mList.getAdapter();
        int position = "2".equals(((InstanceData) adapter.getItem(0)).getAuth()) ? 0 : 1;
        tapChild(mList, position, R.id.tv_xushi);
        toast("被授权设备不可续费");
        assertEquals(0, lent.resets);

        // 分享给我的云手机可以 ROOT 和一键新机
        menu(lent, R.id.ll_root_device);
        confirm();
        toast("操作成功，云手机正在重置并开启ROOT");
        assertTrue(lent.root);
        menu(lent, R.id.ll_yijianxinji);
        tapItem(dialog().findViewById(R.id.rv_phone_list), 1);
        confirm();
        confirm();
        toast("操作成功，云手机正在重启");
        assertEquals("P40", lent.model);
    }
}
