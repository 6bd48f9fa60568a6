package com.vellara.ysj.ui.activity;

import static com.vellara.ysj.StandIn.waitFor;
import static com.vellara.ysj.ui.Screens.dialog;
import static com.vellara.ysj.ui.Screens.item;
import static com.vellara.ysj.ui.Screens.tapChild;
import static com.vellara.ysj.ui.Screens.tapItem;
import static com.vellara.ysj.ui.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;
import com.vellara.server.StandInServer;
import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.ui.fragment.TransferHistoryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Sharing phones with another number for a time, and transferring them with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndTransferTest {

    private StandInServer mServer;
    private Store mStore;
    private Store.User mUser;
    private Store.User mFriend;
    private Store.Instance mPhone;
    private Store.Instance mOther;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
        mStore = mServer.getStore();
        mUser = StandIn.signIn(mServer, "13800000001");
        synchronized (mStore) {
            mFriend = mStore.addUser("13800000002");
            mPhone = mStore.addInstance(mUser, "2", 30);
            mOther = mStore.addInstance(mUser, "2", 30);
        }
        MMKV.mmkvWithID("account_cache").encode("account_user_phone_number", mUser.phoneNumber);
        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 3);
        AppApplication.mInstance.init();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The home page's menu of the first phone, one of its items. */
    private void menu(int item) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_instance_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        tapChild(list, 0, R.id.setting_floating);
        dialog().findViewById(item).performClick();
    }

    /** The list of the history page's tab: 0 sent, 1 received. */
    private static RecyclerView page(TransferHistoryActivity history, int tab) {
        ((ViewPager) history.findViewById(R.id.vp_transfer_pager)).setCurrentItem(tab);
        List<Fragment> pages = new ArrayList<>();
        waitFor(() -> {
            pages.clear();
            for (Fragment fragment : history.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TransferHistoryFragment && fragment.getView() != null) {
                    pages.add(fragment);
                }
            }
            return pages.size() == 2;
        });
        return pages.get(tab).getView().findViewById(R.id.rv_transfer_list);
    }

    @Test
    public void sharesAPhoneForATimeAMissingNumberOrTimeIsRefused() {
        menu(R.id.ll_grant);
        ShareOperationActivity share = StandIn.next(ShareOperationActivity.class);
        share.findViewById(R.id.btn_confirm).performClick();
        toast("请输入授权时间,或者选择全部时长");
        ((EditText) share.findViewById(R.id.et_time_number)).setText("2");
        share.findViewById(R.id.btn_confirm).performClick();
        toast("手机号输入不正确");
        ((EditText) share.findViewById(R.id.et_phone_number)).setText(mFriend.phoneNumber);
        share.findViewById(R.id.btn_confirm).performClick();
        toast("云手机授权成功");
        long until = mPhone.sharedTo.get(mFriend.userId);
        assertTrue(Math.abs(until - System.currentTimeMillis() - 2 * Store.DAY) < 60_000);
        StandIn.next(HomeActivity.class);
    }

    /** 我的 > 转移 of the home page. */
    private static TransferActivity transferPage(HomeActivity home, int groupCount) {
        home.findViewById(R.id.tv_home_tab_personal).performClick();
        home.findViewById(R.id.sb_transfer).performClick();
        TransferActivity transfer = StandIn.next(TransferActivity.class);
        RecyclerView groups = transfer.findViewById(R.id.rv_instance_group);
        waitFor(() -> groups.getAdapter().getItemCount() == groupCount);
        return transfer;
    }

    private static CheckBox tick(RecyclerView phones, int position) {
        return item(phones, position).findViewById(R.id.iv_instance_select_check);
    }

    @Test
    public void selectAllTakesThePhonesOfGroupsBelowTheScreen() {
        synchronized (mStore) {
            for (int i = 1; i <= 12; i++) {
                mStore.addInstance(mUser, "2", 30).groupId = mStore.addGroup(mUser, "分组" + i, i).groupId;
            }
        }
        TransferActivity transfer = transferPage(Robolectric.buildActivity(HomeActivity.class).setup().get(), 13);
        TextView total = transfer.findViewById(R.id.tv_total);
        transfer.findViewById(R.id.ll_select_all).performClick();
        waitFor(() -> "已选择14台云手机".equals(total.getText().toString()));
    }

    @Test
    public void transfersPhonesWithAnSmsCodeAndListsTheHistory() {
        // 个人中心的「转移」页全选，取消全选再全选，在分组里去掉一台，其余转给朋友
        TransferActivity transfer = transferPage(Robolectric.buildActivity(HomeActivity.class).setup().get(), 1);
        RecyclerView groups = transfer.findViewById(R.id.rv_instance_group);
        TextView total = transfer.findViewById(R.id.tv_total);
        for (String count : new String[] {"已选择2台云手机", "已选择0台云手机", "已选择2台云手机"}) {
            transfer.findViewById(R.id.ll_select_all).performClick();
            waitFor(() -> count.equals(total.getText().toString()));
        }
        tapItem(groups, 0);
        RecyclerView phones = item(groups, 0).findViewById(R.id.rv_instance);
        assertTrue(tick(phones, 0).isChecked() && tick(phones, 1).isChecked());
        tapItem(phones, 0);
        assertFalse(tick(phones, 0).isChecked());
        assertEquals("已选择1台云手机", total.getText().toString());
        InstanceData untapped = (InstanceData) ((AppAdapter<?>) phones.getAdapter()).getItem(0);
        Store.Instance kept = mPhone.jzyCode.equals(untapped.getJzyCode()) ? mPhone : mOther;
        Store.Instance moved = kept == mPhone ? mOther : mPhone;
        transfer.findViewById(R.id.btn_operation).performClick();
        TransferOperationActivity operation = StandIn.next(TransferOperationActivity.class);
        assertEquals(1, ((ArrayList<InstanceData>) operation.getIntent().getSerializableExtra("instances")).size());

        operation.findViewById(R.id.cv_register_countdown).performClick();
        String code = StandIn.smsCode(mServer, mUser.phoneNumber, 3);
        ((EditText) operation.findViewById(R.id.et_phone_number)).setText(mFriend.phoneNumber);
        ((EditText) operation.findViewById(R.id.et_register_code)).setText("000000".equals(code) ? "111111" : "000000");
        operation.findViewById(R.id.btn_confirm).performClick();
        toast("验证码错误");
        ((EditText) operation.findViewById(R.id.et_register_code)).setText(code);
        operation.findViewById(R.id.btn_confirm).performClick();
        toast("云手机转让成功");
        assertEquals(mFriend.userId, moved.ownerId);
        assertEquals(mUser.userId, kept.ownerId);

        // 回到首页，再进「转移」页的转移记录：我转出的
        transferPage(StandIn.next(HomeActivity.class), 1).findViewById(R.id.tv_title_right).performClick();
        RecyclerView sent = page(StandIn.next(TransferHistoryActivity.class), 0);
        waitFor(() -> sent.getAdapter().getItemCount() == 1);
        assertEquals(mFriend.phoneNumber, ((TextView) item(sent, 0).findViewById(R.id.tv_now_owner)).getText().toString());

        // 朋友那边：转入的
        StandIn.signIn(mServer, mFriend.phoneNumber);
        AppApplication.mInstance.init();
        RecyclerView received = page(Robolectric.buildActivity(TransferHistoryActivity.class).setup().get(), 1);
        waitFor(() -> received.getAdapter().getItemCount() == 1);
        assertEquals(mUser.phoneNumber, ((TextView) item(received, 0).findViewById(R.id.tv_owner)).getText().toString());
    }

    @Test
    public void aRecreatedHistoryScreenListsEachTabsOwnTransfers() {
        synchronized (mStore) {
            mStore.addTransfer(mPhone, mUser, mFriend);
            mStore.addTransfer(mOther, mFriend, mUser);
        }
        ActivityController<TransferHistoryActivity> history = Robolectric.buildActivity(TransferHistoryActivity.class).setup();
        page(history.get(), 1);
        history.recreate();
        RecyclerView sent = page(history.get(), 0);
        waitFor(() -> sent.getAdapter().getItemCount() == 1);
        assertEquals(mPhone.jzyCode, ((TextView) item(sent, 0).findViewById(R.id.tv_id)).getText().toString());
        RecyclerView received = page(history.get(), 1);
        waitFor(() -> received.getAdapter().getItemCount() == 1);
        assertEquals(mOther.jzyCode, ((TextView) item(received, 0).findViewById(R.id.tv_id)).getText().toString());
    }
}
