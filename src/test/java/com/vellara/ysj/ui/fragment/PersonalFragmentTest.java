package com.vellara.ysj.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;
import com.vellara.server.StandInServer;
import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.MessageCenterActivity;
import com.vellara.ysj.ui.activity.PersonalDataActivity;
import com.vellara.ysj.ui.activity.SplashActivity;
import com.vellara.ysj.ui.activity.VerificationCodeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account jobs of the personal page: log out, edit the profile, check for an update, read
 * the message center.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    private static final String PHONE = "13800000007";

    private StandInServer mServer;
    private Store.User mUser;
    private HomeActivity mHome;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
        mUser = StandIn.signIn(mServer, PHONE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        mHome = StandIn.next(HomeActivity.class);
        mHome.findViewById(R.id.tv_home_tab_personal).performClick();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void logsOut() {
        String token = MMKV.mmkvWithID("account_cache").decodeString("account_token");
        mHome.findViewById(R.id.btn_quit).performClick();
        StandIn.next(VerificationCodeLoginActivity.class);
        StandIn.waitFor(() -> mServer.getStore().userByToken(token.substring("Bearer ".length())) == null);
        assertNull(MMKV.mmkvWithID("account_cache").decodeString("account_token"));
    }

    @Test
    public void editsTheNickName() {
        mHome.findViewById(R.id.ll_personal_data).performClick();
        PersonalDataActivity data = StandIn.next(PersonalDataActivity.class);
        data.findViewById(R.id.ll_person_data_name).performClick();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.et_input_message).setText("云端玩家");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();

        StandIn.waitFor(() -> "云端玩家".equals(MMKV.mmkvWithID("account_cache").decodeString("account_user_nickName")));
        assertEquals("云端玩家", mUser.nickName);
        assertEquals("云端玩家", ((TextView) data.findViewById(R.id.tv_person_data_name)).getText().toString());
    }

    @Test
    public void showsTheServersNewVersion() {
        mHome.findViewById(R.id.sb_update).performClick();
        String version = mServer.getStore().releases.get("android").get("versionNO").getAsString().split("-")[1];
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_name) != null);
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_name);
        assertTrue(name.getText().toString().contains(version));

        // 下载（校验 MD5）后交给安装器
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_update).performClick();
        Intent[] install = new Intent[1];
        StandIn.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void readsTheMessageCenter() {
        mHome.findViewById(R.id.sb_message_center).performClick();
        MessageCenterActivity center = StandIn.next(MessageCenterActivity.class);
        RecyclerView list = center.findViewById(R.id.rv);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 1);
        TextView content = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content);
        String welcome = mServer.getStore().messages.get(0).msgContent;
        assertEquals(Html.fromHtml(welcome, Html.FROM_HTML_MODE_COMPACT).toString().trim(),
                content.getText().toString().trim());
    }
}
