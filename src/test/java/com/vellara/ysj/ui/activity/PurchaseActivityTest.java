package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.dranevel.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PurchaseActivityTest extends PayScreens {

    @Test
    public void buysPhonesAtTheFirstPurchasePriceThroughTheOrderDialog() {
        PurchaseActivity activity = fromPersonal(R.id.ll_purchase_device, PurchaseActivity.class);
        // the user picks the standard package on the first page
        RecyclerView packages = page(activity, R.id.vp_purchase_pager, 0).findViewById(R.id.rv_package_list);
        StandIn.waitFor(() -> packages.getChildCount() > 0);
        packages.getChildAt(0).performClick();
        StandIn.waitFor(() -> true);
        // first purchase: its offer price 9.90
        assertEquals("9.90", text(activity, R.id.tv_total_price));
        ((EditText) activity.findViewById(R.id.et_mount)).setText("2");
        assertEquals("19.80", text(activity, R.id.tv_total_price));

        activity.findViewById(R.id.dv_detail).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("¥19.80", ((TextView) detail.findViewById(R.id.tv_order_total_price)).getText().toString());
        detail.findViewById(R.id.btn_purchase_confirm).performClick();

        PayActivity pay = StandIn.next(PayActivity.class);
        StandIn.waitFor(() -> !text(pay, R.id.tv_order_total_price).isEmpty());
        Store.Order order = mStore.orders.values().iterator().next();
        assertEquals(1, order.orderStatus);
        assertEquals(2, order.quantity);
        // page, 明细 and pay page agree: the offer for each phone
        assertEquals("19.80", text(pay, R.id.tv_order_total_price));
    }

    @Test
    public void aRecreatedScreensPagesStillSendTheTappedPackage() {
        ActivityController<PurchaseActivity> controller = Robolectric.buildActivity(PurchaseActivity.class).setup();
        gamePage(controller.get(), R.id.vp_purchase_pager);
        controller.recreate();
        PurchaseActivity activity = controller.get();
        RecyclerView games = gamePage(activity, R.id.vp_purchase_pager).findViewById(R.id.rv_package_list);
        RecyclerView packages = page(activity, R.id.vp_purchase_pager, 1).findViewById(R.id.rv_package_list);
        StandIn.waitFor(() -> games.getChildCount() > 0 && packages.getChildCount() > 0);
        // 高配型, then the game's package
        packages.getChildAt(0).performClick();
        StandIn.waitFor(() -> true);
        assertEquals("49.90", text(activity, R.id.tv_total_price));
        games.getChildAt(0).performClick();
        StandIn.waitFor(() -> true);
        assertEquals("39.90", text(activity, R.id.tv_total_price));
    }
}
