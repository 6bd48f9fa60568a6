package com.vellara.ysj.ui.activity;

import static com.vellara.ysj.StandIn.waitFor;
import static com.vellara.ysj.ui.Screens.confirm;
import static com.vellara.ysj.ui.Screens.dialog;
import static com.vellara.ysj.ui.Screens.input;
import static com.vellara.ysj.ui.Screens.item;
import static com.vellara.ysj.ui.Screens.tapChild;
import static com.vellara.ysj.ui.Screens.tapItem;
import static com.vellara.ysj.ui.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;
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

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class InstanceGroupManagerActivityTest {

    private StandInServer mServer;
    private Store mStore;
    private Store.User mUser;
    private Store.Instance mPhone;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
        mStore = mServer.getStore();
        mUser = StandIn.signIn(mServer, "13800000001");
        synchronized (mStore) {
            mPhone = mStore.addInstance(mUser, "2", 30);
            mStore.addInstance(mUser, "2", 30);
        }
        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 3);
        AppApplication.mInstance.init();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void addRenameDeleteGroupsAndMovePhones() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.iv_menu).performClick();
        dialog().findViewById(R.id.sb_group_management).performClick();
        InstanceGroupManagerActivity activity = StandIn.next(InstanceGroupManagerActivity.class);
        RecyclerView groups = activity.findViewById(R.id.rv_instance_group);
        waitFor(() -> groups.getAdapter().getItemCount() == 1);

        // 添加分组：排序号是当天的日期
        activity.findViewById(R.id.tv_title_right).performClick();
        input("工作");
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        Store.Group group = group("工作");
        Calendar now = Calendar.getInstance();
        assertEquals("工作", group.groupName);
        assertEquals(now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100
                + now.get(Calendar.DAY_OF_MONTH), group.orderNum);

        // 改名
        tapChild(groups, 1, R.id.tv_edit);
        input("游戏");
        toast("分组修改成功");
        assertEquals("游戏", group.groupName);

        // 选一台云手机移到「游戏」分组
        tapItem(groups, 0);
        RecyclerView phones = item(groups, 0).findViewById(R.id.rv_instance);
        waitFor(() -> phones.getAdapter().getItemCount() == 2);
        tapItem(phones, 0);
        waitFor(() -> "已选择1台云手机".equals(((TextView) activity.findViewById(R.id.tv_total)).getText().toString()));
        activity.findViewById(R.id.btn_move).performClick();
        InstanceGroupChooseActivity choose = StandIn.next(InstanceGroupChooseActivity.class);
        RecyclerView targets = choose.findViewById(R.id.rv_instance_group);
        tapItem(targets, 1);
        choose.findViewById(R.id.btn_move_confirm).performClick();
        toast("已成功移入游戏分组");
        assertEquals(group.groupId, mPhone.groupId);

        // 有云手机的分组不能删，空分组确认后删除（移动后分组页重开）
        InstanceGroupManagerActivity again = Robolectric.buildActivity(InstanceGroupManagerActivity.class).setup().get();
        RecyclerView list = again.findViewById(R.id.rv_instance_group);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        tapChild(list, 1, R.id.tv_delete);
        toast("分组内有关联云手机不能删除");
        again.findViewById(R.id.tv_title_right).performClick();
        input("临时");
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        tapChild(list, 2, R.id.tv_delete);
        confirm();
        toast("分组删除成功");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertNull(group("临时"));
    }

    private Store.Group group(String name) {
        synchronized (mStore) {
            for (Store.Group group : mStore.groups.values()) {
                if (group.groupName.equals(name)) {
                    return group;
                }
            }
        }
        return null;
    }
}
