package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.ui.adapter.RedemptionRecordsAdapter;
import com.dranevel.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.Serializable;

public class PointsRedemptionTest extends PayScreens {

    @Test
    public void spendsPointsOnANewPhoneButNotMoreThanThereAre() {
        mUser.totalPoints = 150;
        // the sign-in page shows the points and opens the redemption
        fromPersonal(R.id.ll_sign_in, SignInActivity.class).findViewById(R.id.tv_points_purchase).performClick();
        PurchaseInstanceByPointActivity activity = StandIn.next(PurchaseInstanceByPointActivity.class);
        StandIn.waitFor(() -> "当前积分：150".equals(text(activity, R.id.dv_current_point))
                && !text(activity, R.id.tv_instance_level).isEmpty());

        // 20 x 10 points: more than the 150 left
        ((EditText) activity.findViewById(R.id.et_point_number)).setText("20");
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("超出当前剩余积分数", toast());

        ((EditText) activity.findViewById(R.id.et_point_number)).setText("10");
        activity.findViewById(R.id.btn_confirm).performClick();
        StandIn.next(HomeActivity.class);
        assertEquals(100, mUser.usePoints);
        assertEquals(1, mStore.instances.size());
    }

    @Test
    public void spendsPointsOnRenewingAPhoneAndReadsTheRecords() {
        mUser.totalPoints = 100;
        Store.Instance phone = mStore.addInstance(mUser, "2", 3);
        long expire = phone.expire;
        // the phone's renewal page opens the renewal with points
        Robolectric.buildActivity(RenewInstanceActivity.class, new Intent().putExtra("instance",
                (Serializable) instance(phone, "0"))).setup().get().findViewById(R.id.tv_points_renew).performClick();
        RenewInstanceByPointActivity activity = StandIn.next(RenewInstanceByPointActivity.class);
        StandIn.waitFor(() -> "当前积分：100".equals(text(activity, R.id.dv_current_point)));

        ((EditText) activity.findViewById(R.id.et_point_number)).setText("1");
        activity.findViewById(R.id.cb_hundred).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();
        StandIn.next(HomeActivity.class);
        assertEquals(expire + Store.DAY, phone.expire);

        activity.findViewById(R.id.tv_title_right).performClick();
        PointsRedemptionRecordsActivity records = StandIn.next(PointsRedemptionRecordsActivity.class);
        RecyclerView list = records.findViewById(R.id.rv_records_list);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("0", ((RedemptionRecordsAdapter) list.getAdapter()).getItem(0).getPointType());
    }
}
