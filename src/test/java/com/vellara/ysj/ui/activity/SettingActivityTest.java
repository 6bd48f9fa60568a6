package com.vellara.ysj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevel.app.R;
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

/**
 * The account jobs reached from the settings: change the password, switch and add accounts,
 * delete the account.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static final String PHONE = "13800000005";

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** From the home list's settings icon to the settings. */
    static SettingActivity settings(HomeActivity home) {
        home.findViewById(R.id.iv_setting).performClick();
        return StandIn.next(SettingActivity.class);
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private HomeActivity signedInHome() {
        StandIn.signIn(mServer, PHONE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return StandIn.next(HomeActivity.class);
    }

    @Test
    public void changesThePasswordWhileSignedIn() {
        settings(signedInHome()).findViewById(R.id.sb_setting_password).performClick();
        PasswordResetActivity reset = StandIn.next(PasswordResetActivity.class);
        reset.findViewById(R.id.cv_register_countdown).performClick();
        setText(reset, R.id.et_register_code, StandIn.smsCode(mServer, PHONE, 5));
        setText(reset, R.id.et_password, "changed-1");
        setText(reset, R.id.et_password_confirm, "changed-1");
        reset.findViewById(R.id.btn_password_reset_commit).performClick();

        StandIn.next(LoginActivity.class);
        assertEquals("changed-1", mServer.getStore().userByPhone(PHONE).password);
    }

    @Test
    public void deletesTheAccount() {
        settings(signedInHome()).findViewById(R.id.sb_setting_delete).performClick();
        DeleteAccountActivity delete = StandIn.next(DeleteAccountActivity.class);
        delete.findViewById(R.id.cv_register_countdown).performClick();
        setText(delete, R.id.et_register_code, StandIn.smsCode(mServer, PHONE, 4));
        delete.findViewById(R.id.btn_password_reset_commit).performClick();

        StandIn.next(VerificationCodeLoginActivity.class);
        assertNull(mServer.getStore().userByPhone(PHONE));
    }

    @Test
    public void addsAnAccountAndSwitchesBack() {
        VerificationCodeLoginActivity login = VerificationCodeLoginActivityTest.codeLoginScreen();
        VerificationCodeLoginActivityTest.commit(login,
                VerificationCodeLoginActivityTest.askCode(mServer, login, PHONE));
        HomeActivity home = StandIn.next(HomeActivity.class);

        settings(home).findViewById(R.id.sb_setting_account).performClick();
        StandIn.next(ManageAccountActivity.class).findViewById(R.id.add_account_layout).performClick();
        login = StandIn.next(VerificationCodeLoginActivity.class);
        VerificationCodeLoginActivityTest.commit(login,
                VerificationCodeLoginActivityTest.askCode(mServer, login, "13800000006"));
        home = StandIn.next(HomeActivity.class);
        StandIn.waitFor(() -> ManageAccountActivity.getAccounts().size() == 2);

        settings(home).findViewById(R.id.sb_setting_account).performClick();
        RecyclerView accounts = StandIn.next(ManageAccountActivity.class).findViewById(R.id.rv_account);
        accounts.findViewHolderForAdapterPosition(0).itemView.performClick();
        StandIn.next(HomeActivity.class);
        Store.User user = mServer.getStore().userByPhone(PHONE);
        assertEquals(user.userId, MMKV.mmkvWithID("account_cache").decodeInt("account_user_id"));
    }
}
