package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.mmkv.MMKV;
import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.ui.Screens;
import com.dranevel.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.stream.Collectors;

public class ActivationCodeActivityTest extends PayScreens {

    /** The page (0 add, 1 renew) the user opens. */
    private static View open(ActivationCodeActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.vp_activation_pager)).setCurrentItem(position);
        return page(activity, R.id.vp_activation_pager, position);
    }

    private static void submit(View page, String codes) {
        StandIn.waitFor(() -> true);
        ((EditText) page.findViewById(R.id.et_activation_codes)).setText(codes);
        page.findViewById(R.id.btn_confirm).performClick();
        StandIn.waitFor(() -> true);
    }

    @Test
    public void addsPhonesAndListsTheCodesTheServerRefuses() {
        String[] codes = mStore.activationCodes.keySet().toArray(new String[0]);
        ActivationCodeActivity activity = fromPersonal(R.id.sb_activation_code, ActivationCodeActivity.class);
        View add = open(activity, 0);

        submit(add, codes[0] + "," + codes[1] + ",AC0000000000");
        Dialog failures = ShadowDialog.getLatestDialog();
        assertEquals("激活成功：2 个", ((TextView) failures.findViewById(R.id.tv_success_count)).getText().toString());
        RecyclerView list = failures.findViewById(R.id.rv_fail_codes);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(2, mStore.instances.size());

        // the button is blocked for 5 s after a click; then the last code adds a phone and the app goes home
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        submit(add, codes[2]);
        // going home clears the task: the first home goes while its list's refresh is under way
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        sHome.pause().stop().destroy();
        StandIn.next(HomeActivity.class);
        assertEquals("激活成功", toast());
        assertEquals(3, mStore.instances.size());
    }

    @Test
    public void renewsThePhonesCodeByCodeAndRefusesACountMismatch() {
        Store.Instance first = mStore.addInstance(mUser, "2", 3);
        Store.Instance second = mStore.addInstance(mUser, "2", 3);
        long[] expires = {first.expire, second.expire};
        ActivationCodeActivity activity = fromPersonal(R.id.sb_activation_code, ActivationCodeActivity.class);
        View renew = open(activity, 1);
        RecyclerView phones = renew.findViewById(R.id.rv_instance_list);
        StandIn.waitFor(() -> phones.getAdapter().getItemCount() == 2);
        renew.findViewById(R.id.cb_select_check).performClick();

        String[] codes = mStore.activationCodes.keySet().toArray(new String[0]);
        submit(renew, codes[0]);
        assertEquals("激活码数量与云机数量不匹配", toast());
        assertEquals(5, mStore.activationCodes.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        submit(renew, codes[0] + "\n" + codes[1]);
        StandIn.next(HomeActivity.class);
        assertEquals("续费激活成功", toast());
        assertEquals(expires[0] + 30 * Store.DAY, first.expire);
        assertEquals(expires[1] + 30 * Store.DAY, second.expire);
    }

    @Test
    public void codesPrintedForHyAndByPhonesPutThemOnTheHomeListInTheirPlayers() {
        // the codes the server printed at its start, with the source of the phone each one opens
        String codes = mServer.getLog().stream().filter(l -> l.endsWith("source 2)") || l.endsWith("source 3)"))
                .map(l -> l.split(" ")[2]).collect(Collectors.joining(","));
        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        submit(open(fromPersonal(R.id.sb_activation_code, ActivationCodeActivity.class), 0), codes);
        RecyclerView list = StandIn.next(HomeActivity.class).findViewById(R.id.rv_instance_list);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            Screens.tapItem(list, i);
            Intent[] started = new Intent[1];
            StandIn.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            int source = AppApplication.mInstances.get(i).getSource();
            assertEquals((source == 2 ? HyInstancePlayActivity.class : ByInstancePlayActivity.class).getName(),
                    started[0].getComponent().getClassName());
        }
    }
}
