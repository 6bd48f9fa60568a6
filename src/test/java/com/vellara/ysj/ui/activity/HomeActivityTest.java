package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;
import com.vellara.server.StandInServer;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.ui.fragment.PersonalFragment;
import com.vellara.ysj.ui.fragment.YsjFragment;
import com.vellara.ysj.ui.fragment.YsjHorizontalFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void showsTheSavedViewModeAndSwitchesWhenTheUserPicksOne() {
        StandIn.signIn(mServer, "13800000001");
        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 3);
        SplashActivityTest.launch();
        HomeActivity home = StandIn.next(HomeActivity.class);

        Fragment list = visible(home, YsjFragment.class);
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PersonalFragment));

        // 九宫格 → 主图
        pickViewMode(list, 0);
        assertEquals(1, MMKV.mmkvWithID("account_cache").decodeInt("account_user_view_model"));
        list = visible(home, YsjHorizontalFragment.class);
        assertFalse(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof YsjFragment));

        // 主图 → 4宫格
        pickViewMode(list, 1);
        assertEquals(2, MMKV.mmkvWithID("account_cache").decodeInt("account_user_view_model"));
        visible(home, YsjFragment.class);

        // 我的
        home.findViewById(R.id.tv_home_tab_personal).performClick();
        visible(home, PersonalFragment.class);
    }

    @Test
    public void aRecreatedHomeHostsOneListAndOnePersonalPage() {
        StandIn.signIn(mServer, "13800000001");
        AppApplication.mInstance.init();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.recreate();
        StandIn.waitFor(() -> true);

        List<Fragment> hosted = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fl_home_container).collect(Collectors.toList());
        assertEquals(2, hosted.size());
        assertEquals(1, hosted.stream().filter(f -> f instanceof PersonalFragment).count());
    }

    private static Fragment visible(HomeActivity home, Class<? extends Fragment> clazz) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (clazz.isInstance(fragment)) {
                assertTrue(clazz.getSimpleName() + " shown", fragment.isVisible());
                return fragment;
            }
        }
        throw new AssertionError(clazz.getSimpleName() + " not hosted");
    }

    /** Opens the view-mode popup from the list's title bar and picks an entry. */
    private static void pickViewMode(Fragment list, int position) {
        list.getView().findViewById(R.id.iv_model).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView recyclerView = (RecyclerView) popup.getContentView();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        recyclerView.layout(0, 0, 1080, recyclerView.getMeasuredHeight());
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
