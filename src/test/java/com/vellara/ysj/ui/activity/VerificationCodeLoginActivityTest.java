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
public class VerificationCodeLoginActivityTest {

    private static final String PHONE = "13800000002";

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Splash without a saved token reaches the code login. */
    static VerificationCodeLoginActivity codeLoginScreen() {
        MMKV.mmkvWithID("phone_cache").encode("first_in", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return StandIn.next(VerificationCodeLoginActivity.class);
    }

    /** Types the phone, agrees, asks the server for a code and waits until it is sent. */
    static String askCode(StandInServer server, VerificationCodeLoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.et_register_phone)).setText(phone);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.cv_register_countdown).performClick();
        return StandIn.smsCode(server, phone, 0);
    }

    static void commit(VerificationCodeLoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.et_register_code)).setText(code);
        login.findViewById(R.id.btn_register_commit).performClick();
    }

    @Test
    public void signsInWithTheSmsCode() {
        VerificationCodeLoginActivity login = codeLoginScreen();
        commit(login, askCode(mServer, login, PHONE));
        StandIn.next(HomeActivity.class);
        String token = MMKV.mmkvWithID("account_cache").decodeString("account_token");
        assertEquals(PHONE, mServer.getStore().userByToken(token.substring("Bearer ".length())).phoneNumber);
        assertEquals(1, ManageAccountActivity.getAccounts().size());
    }

    @Test
    public void refusesAnEmptyOrWrongCode() {
        VerificationCodeLoginActivity login = codeLoginScreen();
        String code = askCode(mServer, login, PHONE);
        commit(login, "");
        assertEquals(login.getString(R.string.common_code_error_hint), ShadowToast.getTextOfLatestToast());

        commit(login, code.equals("000000") ? "111111" : "000000");
        StandIn.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(MMKV.mmkvWithID("account_cache").decodeString("account_token"));
    }
}
