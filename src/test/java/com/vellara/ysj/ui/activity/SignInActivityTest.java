package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.vellara.ysj.StandIn;
import com.dranevel.app.R;

import org.junit.Test;

public class SignInActivityTest extends PayScreens {

    private SignInActivity open() {
        SignInActivity activity = fromPersonal(R.id.ll_sign_in, SignInActivity.class);
        StandIn.waitFor(() -> !text(activity, R.id.tv_current_point).isEmpty());
        return activity;
    }

    @Test
    public void signsInOnceADayAndReadsTheHistory() {
        SignInActivity activity = open();
        activity.findViewById(R.id.btn_sign_in).performClick();
        StandIn.waitFor(() -> "10".equals(text(activity, R.id.tv_current_point)));
        assertEquals("签到成功", toast());
        assertFalse(activity.findViewById(R.id.btn_sign_in).isEnabled());

        // the local mark is gone (as after logging out): the server still refuses a second sign-in
        MMKV.mmkvWithID("account_cache").encode("account_sign_in_time", "");
        SignInActivity again = open();
        again.findViewById(R.id.btn_sign_in).performClick();
        StandIn.waitFor(() -> "今日已签到".equals(toast()));
        assertEquals(1, mUser.signDays.size());

        again.findViewById(R.id.tv_title_right).performClick();
        SignInHistoryActivity history = StandIn.next(SignInHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.rv_sign_in_list);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }
}
