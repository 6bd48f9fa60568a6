package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;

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

    @Test
    public void savedTokenSignsInToHome() {
        Store.User user = StandIn.signIn(mServer, "13800000001");
        Robolectric.buildActivity(SplashActivity.class).setup();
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
        Robolectric.buildActivity(SplashActivity.class).setup();
        StandIn.next(VerificationCodeLoginActivity.class);
        assertEquals("登录状态已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
