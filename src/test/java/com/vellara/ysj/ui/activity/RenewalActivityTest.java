package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.dranevel.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RenewalActivityTest extends PayScreens {

    @Test
    public void renewsManyOwnPhonesAtTheTierPrice() {
        for (int i = 0; i < 6; i++) {
            mStore.addInstance(mUser, "2", 3);
        }
        Store.User owner = mStore.addUser("13800000002");
        Store.Instance shared = mStore.addInstance(owner, "2", 3);
        shared.sharedTo.put(mUser.userId, System.currentTimeMillis() + Store.DAY);

        RenewalActivity activity = fromPersonal(R.id.ll_renew_device, RenewalActivity.class);
        View standard = page(activity, R.id.vp_home_pager, 0);
        RecyclerView phones = standard.findViewById(R.id.rv_instance_list);
        // the phone shared to me is not offered for renewal
        StandIn.waitFor(() -> phones.getAdapter().getItemCount() == 6);

        // the user picks the standard package and selects all phones
        ((RecyclerView) standard.findViewById(R.id.rv_package_list)).getChildAt(0).performClick();
        standard.findViewById(R.id.ll_check_box).performClick();
        StandIn.waitFor(() -> true);
        // 6 phones reach the 5-phone tier: 26.90 each instead of 29.90
        assertEquals("161.40", text(activity, R.id.tv_total_price));
        assertEquals("18.00", text(activity, R.id.tv_preferential_price));

        activity.findViewById(R.id.btn_purchase_confirm).performClick();
        StandIn.next(PayActivity.class);
        Store.Order order = mStore.orders.values().iterator().next();
        assertEquals(6, order.instanceQuantity);
        assertEquals(16140, order.totalPrice);
    }

    @Test
    public void aRecreatedScreensPagesStillSendTheTappedPackageAndPhones() {
        Store.Instance game = mStore.addInstance(mUser, "0", 3);
        game.customization = 1;
        game.appId = 101;
        ActivityController<RenewalActivity> controller = Robolectric.buildActivity(RenewalActivity.class).setup();
        gamePage(controller.get(), R.id.vp_home_pager);
        controller.recreate();
        RenewalActivity activity = controller.get();
        View games = gamePage(activity, R.id.vp_home_pager);
        RecyclerView phones = games.findViewById(R.id.rv_instance_list);
        RecyclerView packages = page(activity, R.id.vp_home_pager, 1).findViewById(R.id.rv_package_list);
        StandIn.waitFor(() -> phones.getAdapter().getItemCount() == 1 && packages.getChildCount() > 0);
        // the game's package for its phone, then 高配型
        ((RecyclerView) games.findViewById(R.id.rv_package_list)).getChildAt(0).performClick();
        games.findViewById(R.id.ll_check_box).performClick();
        StandIn.waitFor(() -> true);
        assertEquals("39.90", text(activity, R.id.tv_total_price));
        packages.getChildAt(0).performClick();
        StandIn.waitFor(() -> true);
        assertEquals("49.90", text(activity, R.id.tv_total_price));
    }
}
