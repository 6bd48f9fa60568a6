package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.dranevel.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.Serializable;
import java.util.Collections;

public class RenewInstanceActivityTest extends PayScreens {

    @Test
    public void renewsOnePhoneWithMoney() {
        Store.Instance phone = mStore.addInstance(mUser, "2", 3);
        RenewInstanceActivity activity = Robolectric.buildActivity(RenewInstanceActivity.class,
                new Intent().putExtra("instance", (Serializable) instance(phone, "0"))).setup().get();
        StandIn.waitFor(() -> "29.90".equals(text(activity, R.id.tv_total_price)));

        activity.findViewById(R.id.btn_increase).performClick();
        assertEquals("59.80", text(activity, R.id.tv_total_price));
        activity.findViewById(R.id.btn_purchase_confirm).performClick();

        StandIn.next(PayActivity.class);
        Store.Order order = mStore.orders.values().iterator().next();
        assertEquals(1, order.orderType);
        assertEquals(2, order.quantity);
        assertEquals(Collections.singletonList(phone.jzyCode), order.instances);
        assertEquals(5980, order.totalPrice);
    }

    @Test
    public void aCustomisedPhoneWhoseAppHasNoPackagesFailsToLoad() {
        Store.Instance phone = mStore.addInstance(mUser, "2", 3);
        // a customised phone; its app id (none given, 0) is not among the apps the server lists
        phone.customization = 1;
        Robolectric.buildActivity(RenewInstanceActivity.class,
                new Intent().putExtra("instance", (Serializable) instance(phone, "0"))).setup();
        StandIn.waitFor(() -> "加载失败".equals(toast()));
    }
}
