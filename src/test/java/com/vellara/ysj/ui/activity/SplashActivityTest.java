package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dranevel.app.R;
import com.hjq.http.EasyConfig;
import com.tencent.mmkv.MMKV;
import com.vellara.server.StandInServer;
import com.vellara.server.Store;
import com.vellara.ysj.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Started from the launcher icon, as Android starts it. */
    static SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void firstRunRefusingThePrivacyTermsClosesTheApp() {
        SplashActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("用户协议和隐私政策", ((TextView) dialog.findViewById(R.id.tv_ui_title)).getText().toString());

        dialog.findViewById(R.id.tv_ui_cancel).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertTrue(MMKV.mmkvWithID("phone_cache").decodeBool("first_in", true));
    }

    @Test
    public void firstRunAgreeingStoresItInitsAndGoesToCodeLogin() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.tv_ui_confirm).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(MMKV.mmkvWithID("phone_cache").decodeBool("first_in", true));
        // init() ran: the app talks to the configured server
        assertEquals(mServer.getUrl(), EasyConfig.getInstance().getServer());
        StandIn.next(VerificationCodeLoginActivity.class);
    }

    @Test
    public void laterRunWithoutTokenGoesStraightToCodeLogin() {
        MMKV.mmkvWithID("phone_cache").encode("first_in", false);
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        StandIn.next(VerificationCodeLoginActivity.class);
    }

    @Test
    public void savedTokenSignsInToHome() {
        Store.User user = StandIn.signIn(mServer, "13800000001");
        launch();
        StandIn.next(HomeActivity.class);
        assertEquals(user.userId, MMKV.mmkvWithID("account_cache").decodeInt("account_user_id"));
        assertEquals("13800000001", MMKV.mmkvWithID("account_cache").decodeString("account_user_phone_number"));
    }

    @Test
    public void tokenTheServerNoLongerKnowsGoesBackToCodeLogin() {
        StandIn.signIn(mServer, "13800000001");
        synchronized (mServer.getStore()) {
            mServer.getStore().tokens.clear();
        }
        launch();
        StandIn.next(VerificationCodeLoginActivity.class);
        assertEquals("登录状态已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
