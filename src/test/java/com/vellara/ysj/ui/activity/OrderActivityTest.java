package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.http.model.OrderData;
import com.vellara.ysj.ui.adapter.OrderAdapter;
import com.dranevel.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrderActivityTest extends PayScreens {

    /** The order list of the tab the user opens. */
    private static RecyclerView tab(OrderActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.vp_order_pager)).setCurrentItem(position);
        return page(activity, R.id.vp_order_pager, position).findViewById(R.id.rv_order_list);
    }

    private static OrderAdapter orders(OrderActivity activity, int position) {
        return (OrderAdapter) tab(activity, position).getAdapter();
    }

    @Test
    public void listsOrdersByStatePaysAPendingOneAndCancelsOne() {
        Store.Order pending = order(1);
        Store.Order paid = order(2);
        order(6);
        OrderActivity activity = fromPersonal(R.id.ll_transaction_history, OrderActivity.class);
        StandIn.waitFor(() -> ((ViewPager) activity.findViewById(R.id.vp_order_pager)).getAdapter().getCount() == 4);

        assertEquals(3, orders(activity, 0).getCount());
        // paid orders are listed as done, not closed
        assertEquals(paid.orderId, orders(activity, 2).getItem(0).getOrderId());
        assertEquals(1, orders(activity, 3).getCount());
        assertEquals(pending.orderId, orders(activity, 1).getItem(0).getOrderId());

        RecyclerView list = tab(activity, 1);
        list.getChildAt(0).findViewById(R.id.tv_pay).performClick();
        PayActivity pay = StandIn.next(PayActivity.class);
        assertEquals(pending.orderId, ((OrderData) pay.getIntent().getSerializableExtra("order")).getOrderId());
        StandIn.waitFor(() -> "29.90".equals(text(pay, R.id.tv_order_total_price)));

        list.getChildAt(0).findViewById(R.id.tv_cancel).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        StandIn.next(OrderActivity.class);
        assertEquals(6, pending.orderStatus);
    }
}
