package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;
import android.widget.EditText;

import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;
import com.vellara.server.StandInServer;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.app.AppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetActivityTest {

    private static final String PHONE = "13800000004";

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static void setText(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aCodeRefusedForAnUnregisteredPhoneIsNotReportedAsSent() {
        AppApplication.mInstance.init();
        PasswordForgetActivity forget = Robolectric.buildActivity(PasswordForgetActivity.class).setup().get();
        setText(forget, R.id.et_password_forget_phone, "13800000009");
        forget.findViewById(R.id.cv_password_forget_countdown).performClick();
        StandIn.waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetsAForgottenPasswordThenSignsInWithIt() {
        synchronized (mServer.getStore()) {
            mServer.getStore().addUser(PHONE).password = "old-secret";
        }
        MMKV.mmkvWithID("phone_cache").encode("first_in", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        StandIn.next(VerificationCodeLoginActivity.class).findViewById(R.id.tv_other_login).performClick();
        StandIn.next(LoginActivity.class).findViewById(R.id.tv_login_forget).performClick();

        PasswordForgetActivity forget = StandIn.next(PasswordForgetActivity.class);
        setText(forget, R.id.et_password_forget_phone, PHONE);
        forget.findViewById(R.id.cv_password_forget_countdown).performClick();
        setText(forget, R.id.et_password_forget_code, StandIn.smsCode(mServer, PHONE, 2));
        forget.findViewById(R.id.btn_password_forget_commit).performClick();

        PasswordResetActivity reset = StandIn.next(PasswordResetActivity.class);
        setText(reset, R.id.et_password, "new-secret");
        setText(reset, R.id.et_password_confirm, "new-secret");
        reset.findViewById(R.id.btn_password_reset_commit).performClick();

        // 提示框关闭后退出登录，回到（不带手机号的）密码登录
        LoginActivity login = StandIn.next(LoginActivity.class);
        setText(login, R.id.et_login_account, PHONE);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        LoginActivityTest.commit(login, "new-secret");
        StandIn.next(HomeActivity.class);
        assertEquals("new-secret", mServer.getStore().userByPhone(PHONE).password);
    }
}
