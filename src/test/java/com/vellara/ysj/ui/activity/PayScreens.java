package com.vellara.ysj.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.vellara.server.StandInServer;
import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.http.model.InstanceData;
import com.dranevel.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the buying, paying, activation-code and points tests: a signed-in user on the stand-in
 * backend, the app started (AppApplication.init) and pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PayScreens {

    StandInServer mServer;
    Store mStore;
    Store.User mUser;
    /** The home screen fromPersonal opened, to destroy as Android does when the app returns home. */
    static ActivityController<HomeActivity> sHome;

    @Before
    public void startServer() throws Exception {
        mServer = StandIn.startServer();
        mStore = mServer.getStore();
        mUser = StandIn.signIn(mServer, "13800000001");
        ((AppApplication) RuntimeEnvironment.getApplication()).init();
    }

    @After
    public void stopServer() {
        // let the screens' requests finish before the server goes
        StandIn.waitFor(() -> true);
        mServer.stop();
    }

    /** Opens 我的 on the home screen and taps the entry, as the user reaches the job's screen. */
    static <T extends Activity> T fromPersonal(int entryId, Class<T> screen) {
        HomeActivity home = (sHome = Robolectric.buildActivity(HomeActivity.class).setup()).get();
        home.findViewById(R.id.tv_home_tab_personal).performClick();
        StandIn.waitFor(() -> true);
        home.findViewById(entryId).performClick();
        return StandIn.next(screen);
    }

    /** The view of a pager's page once the screen has added it. */
    static View page(FragmentActivity activity, int pagerId, int position) {
        String tag = "android:switcher:" + pagerId + ":" + position;
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** The view of the first game's page on the pager's game page (its third), once it shows. */
    static View gamePage(FragmentActivity activity, int pagerId) {
        ViewPager pager = activity.findViewById(pagerId);
        StandIn.waitFor(() -> pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(2);
        // a page restored before the pager had it shows on the pager's next layout
        pager.requestLayout();
        page(activity, pagerId, 2);
        Fragment games = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":2");
        String tag = "android:switcher:" + R.id.vp_game_pager + ":0";
        StandIn.waitFor(() -> games.getChildFragmentManager().findFragmentByTag(tag) != null);
        return games.getChildFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** An order of the signed-in user (status 1 pending, 2 paid, 6 cancelled), as /p/order/create makes it. */
    Store.Order order(int status) {
        Store.Order order = new Store.Order();
        order.orderId = mStore.newOrderId();
        order.userId = mUser.userId;
        order.packageId = 1;
        order.packageName = "标准型·月卡";
        order.quantity = 1;
        order.unitPrice = order.totalPrice = 2990;
        order.orderStatus = status;
        mStore.orders.put(order.orderId, order);
        return order;
    }

    /** A phone as the phone list hands it to a screen. */
    static InstanceData instance(Store.Instance phone, String auth) {
        return new Gson().fromJson(StandInServer.json("jzyCode", phone.jzyCode, "instanceCode", phone.instanceCode,
                "name", phone.name, "auth", auth, "source", phone.source, "expireTime", Store.format(phone.expire),
                "instanceGrade", phone.instanceGrade, "customization", phone.customization), InstanceData.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
