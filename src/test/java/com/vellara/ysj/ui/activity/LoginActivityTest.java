package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;
import com.vellara.server.StandInServer;
import com.vellara.ysj.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String PHONE = "13800000003";

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
        synchronized (mServer.getStore()) {
            mServer.getStore().addUser(PHONE).password = "secret123";
        }
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Splash without a saved token, the code login, then "password login" with the phone typed. */
    private LoginActivity passwordLogin() {
        MMKV.mmkvWithID("phone_cache").encode("first_in", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        VerificationCodeLoginActivity codeLogin = StandIn.next(VerificationCodeLoginActivity.class);
        ((EditText) codeLogin.findViewById(R.id.et_register_phone)).setText(PHONE);
        codeLogin.findViewById(R.id.tv_other_login).performClick();
        LoginActivity login = StandIn.next(LoginActivity.class);
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        return login;
    }

    static void commit(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login_commit).performClick();
    }

    @Test
    public void signsInWithThePassword() {
        commit(passwordLogin(), "secret123");
        StandIn.next(HomeActivity.class);
        assertEquals(PHONE, MMKV.mmkvWithID("account_cache").decodeString("account_user_phone_number"));
    }

    @Test
    public void refusesAWrongPassword() {
        commit(passwordLogin(), "secret124");
        StandIn.waitFor(() -> "用户不存在或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(MMKV.mmkvWithID("account_cache").decodeString("account_token"));
    }
}
