package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.wxapi.WXPayEntryActivity;
import com.dranevel.app.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class PayActivityTest extends PayScreens {

    @After
    public void unpaid() {
        PayTask.setPaid(false);
    }

    private PayActivity open(Store.Order order) {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("orderId", order.orderId)).setup().get();
        StandIn.waitFor(() -> "29.90".equals(text(pay, R.id.tv_order_total_price)));
        return pay;
    }

    @Test
    public void alipayAndWechatAnswersLeaveTheOrderUnpaid() {
        Store.Order order = order(1);
        PayActivity pay = open(order);

        pay.findViewById(R.id.btn_confirm).performClick();
        StandIn.waitFor(() -> "取消购买".equals(toast()));

        pay.findViewById(R.id.cb_wx).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        WXPayEntryActivity wx = StandIn.next(WXPayEntryActivity.class);
        // no WeChat app answers: the user backs out of the entry activity
        wx.finish();
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("取消支付", toast());
        assertEquals(1, order.orderStatus);
    }

    @Test
    public void aPaidAnswerGoesHomeButOnlyTheServerMarksTheOrderPaid() {
        Store.Order order = order(1);
        PayActivity pay = open(order);
        PayTask.setPaid(true);

        pay.findViewById(R.id.btn_confirm).performClick();
        StandIn.waitFor(() -> "购买成功".equals(toast()));
        StandIn.next(HomeActivity.class);
        assertEquals(1, order.orderStatus);
    }

    @Test
    public void payingBeforeTheOrderHasLoadedAsksToRetry() {
        Store.Order order = order(1);
        PayActivity pay;
        synchronized (mStore) {
            // the server has not answered the order detail yet
            pay = Robolectric.buildActivity(PayActivity.class,
                    new Intent().putExtra("orderId", order.orderId)).setup().get();
            pay.findViewById(R.id.btn_confirm).performClick();
        }
        StandIn.waitFor(() -> "29.90".equals(text(pay, R.id.tv_order_total_price)));
        assertEquals("订单信息加载中，请稍后重试", toast());
        assertEquals(1, order.orderStatus);
    }

    @Test
    public void refusesAClosedOrderAndAnExpiredPage() throws Exception {
        PayActivity closed = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("orderId", order(6).orderId)).setup().get();
        StandIn.waitFor(closed::isFinishing);
        assertEquals("订单失效，请重新进入", toast());

        PayActivity pay = open(order(1));
        // the page was opened 15 minutes ago
        Field entryTime = PayActivity.class.getDeclaredField("mEntryTime");
        entryTime.setAccessible(true);
        entryTime.set(pay, System.currentTimeMillis() - 15 * 60 * 1000);
        pay.findViewById(R.id.btn_confirm).performClick();
        assertEquals("订单支付已超时，请重新创建", toast());
        StandIn.next(HomeActivity.class);
        assertNull(shadowOf(pay).getNextStartedActivity());
    }
}
