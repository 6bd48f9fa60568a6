package com.vellara.ysj.ui.fragment;

import static com.vellara.ysj.StandIn.waitFor;
import static com.vellara.ysj.ui.Screens.popup;
import static com.vellara.ysj.ui.Screens.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.vellara.ysj.widget.StatusLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The phone list on the home page: grid and horizontal views, paging, filter, sort, search, grid size, refresh. */
@RunWith(RobolectricTestRunner.class)
public class YsjFragmentTest {

    private StandInServer mServer;
    private Store mStore;
    private Store.User mUser;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
        mStore = mServer.getStore();
        mUser = StandIn.signIn(mServer, "13800000001");
        AppApplication.mInstance.init();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private Store.Instance phone(int createdSecond) {
        synchronized (mStore) {
            Store.Instance phone = mStore.addInstance(mUser, "2", 30);
            phone.created = 1_700_000_000_000L + createdSecond * 1000L;
            return phone;
        }
    }

    private HomeActivity home(int viewModel) {
        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", viewModel);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String name(RecyclerView list, int position) {
        return ((InstanceData) ((AppAdapter<?>) list.getAdapter()).getItem(position)).getName();
    }

    @Test
    public void listsAllPhonesPageByPageInTheGridAndTheHorizontalView() {
        for (int i = 0; i < 130; i++) {
            phone(i);
        }
        mUser.refresh = false;
        HomeActivity grid = home(3);
        RecyclerView list = grid.findViewById(R.id.rv_instance_list);
        waitFor(() -> list.getAdapter().getItemCount() == 130);
        assertEquals("共130台云手机", ((TextView) grid.findViewById(R.id.tv_filter)).getText().toString());
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // 按名称的自然顺序
        assertEquals("云手机1", name(list, 0));
        assertEquals("云手机10", name(list, 9));

        HomeActivity horizontal = home(1);
        RecyclerView pages = horizontal.findViewById(R.id.rv_instance_hor_list);
        waitFor(() -> pages.getAdapter().getItemCount() == 130);
    }

    @Test
    public void filtersByGroupAndStatusSortsSearchesAndChangesTheGridSize() {
        phone(3);
        Store.Instance offline = phone(1);
        Store.Instance online = phone(2);
        synchronized (mStore) {
            Store.Group work = mStore.addGroup(mUser, "工作", 1);
            offline.groupId = work.groupId;
            online.groupId = work.groupId;
            offline.onlineStatus = "OFFLINE";
        }
        HomeActivity home = home(2);
        RecyclerView list = home.findViewById(R.id.rv_instance_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // 筛选：「工作」分组里离线的
        home.findViewById(R.id.iv_filter).performClick();
        tapItem(popup().findViewById(R.id.rv_group_list), 1);
        RecyclerView states = popup().findViewById(R.id.rv_instance_state_list);
        waitFor(() -> "离线（1）".equals(((AppAdapter<?>) states.getAdapter()).getItem(3)));
        tapItem(states, 3);
        popup().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(offline.name, name(list, 0));

        // 取消筛选，按时间倒序
        home.findViewById(R.id.iv_filter).performClick();
        popup().findViewById(R.id.tv_reset).performClick();
        popup().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        home.findViewById(R.id.iv_sort).performClick();
        tapItem((RecyclerView) popup(), 2);
        waitFor(() -> online.name.equals(name(list, 1)));
        assertEquals("云手机1", name(list, 0));
        assertEquals(offline.name, name(list, 2));

        // 搜索
        home.findViewById(R.id.iv_search).performClick();
        ((EditText) home.findViewById(R.id.etSearch)).setText(online.jzyCode.toLowerCase());
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(online.name, name(list, 0));
        home.findViewById(R.id.ivClear).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // 宫格数，再换成主图
        home.findViewById(R.id.iv_model).performClick();
        tapItem((RecyclerView) popup(), 3);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(4, MMKV.mmkvWithID("account_cache").decodeInt("account_user_view_model"));
        home.findViewById(R.id.iv_model).performClick();
        tapItem((RecyclerView) popup(), 0);
        waitFor(() -> home.findViewById(R.id.rv_instance_hor_list) != null);
        RecyclerView pages = home.findViewById(R.id.rv_instance_hor_list);
        waitFor(() -> pages.getAdapter().getItemCount() == 3);
    }

    @Test
    public void showsTheEmptyPageForAFilterWithNoPhonesInTheGridAndTheHorizontalView() {
        phone(1);
        phone(2);
        phone(3);
        HomeActivity grid = home(3);
        offlineAndBack(grid, grid.findViewById(R.id.rv_instance_list));
        HomeActivity horizontal = home(1);
        offlineAndBack(horizontal, horizontal.findViewById(R.id.rv_instance_hor_list));
    }

    /** Filters the three online phones to 离线（0）: the empty page; then back to all of them. */
    private static void offlineAndBack(HomeActivity home, RecyclerView list) {
        StatusLayout status = home.findViewById(R.id.rl_refresh_status);
        TextView count = home.findViewById(R.id.tv_filter);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        home.findViewById(R.id.iv_filter).performClick();
        RecyclerView states = popup().findViewById(R.id.rv_instance_state_list);
        waitFor(() -> "离线（0）".equals(((AppAdapter<?>) states.getAdapter()).getItem(3)));
        tapItem(states, 3);
        popup().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(status.isShow());
        assertEquals(View.GONE, status.findViewById(R.id.pb_status_loading).getVisibility());
        assertEquals("共0台云手机", count.getText().toString());

        home.findViewById(R.id.iv_filter).performClick();
        popup().findViewById(R.id.tv_reset).performClick();
        popup().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(status.isShow());
        assertEquals("共3台云手机", count.getText().toString());
    }

    @Test
    public void reloadsWhenTheServerMarksTheListForRefresh() {
        phone(1);
        HomeActivity home = home(3);
        RecyclerView list = home.findViewById(R.id.rv_instance_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        synchronized (mStore) {
            mStore.addInstance(mUser, "3", 7);
        }
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertNotNull(name(list, 1));
    }

    @Test
    public void keepsAllPhonesBeyondTheFirstPageWhenTheServerMarksTheListForRefresh() {
        for (int i = 0; i < 130; i++) {
            phone(i);
        }
        mUser.refresh = false;
        HomeActivity home = home(3);
        RecyclerView list = home.findViewById(R.id.rv_instance_list);
        waitFor(() -> list.getAdapter().getItemCount() == 130);
        List<?> shown = ((AppAdapter<?>) list.getAdapter()).getData();
        synchronized (mStore) {
            mUser.refresh = true;
        }
        // the next poll reloads the list
        waitFor(() -> ((AppAdapter<?>) list.getAdapter()).getData() != shown);
        assertEquals(130, list.getAdapter().getItemCount());
    }
}
