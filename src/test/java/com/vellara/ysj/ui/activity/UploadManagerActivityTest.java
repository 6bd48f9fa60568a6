package com.vellara.ysj.ui.activity;

import static com.vellara.ysj.StandIn.waitFor;
import static com.vellara.ysj.ui.Screens.dialog;
import static com.vellara.ysj.ui.Screens.tapChild;
import static com.vellara.ysj.ui.Screens.tapItem;
import static com.vellara.ysj.ui.Screens.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;
import com.vellara.server.ObjectStore;
import com.vellara.server.StandInServer;
import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.aliyun.OssUtil;
import com.vellara.ysj.app.ApkInfo;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.app.AppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UploadManagerActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private StandInServer mServer;
    private ObjectStore mOss;
    private Store.User mUser;
    private Store.Instance mPhone;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
        mOss = ObjectStore.start(0);
        System.setProperty("ysj.oss", mOss.getUrl());
        mUser = StandIn.signIn(mServer, "13800000001");
        synchronized (mServer.getStore()) {
            mPhone = mServer.getStore().addInstance(mUser, "2", 30);
        }
        MMKV.mmkvWithID("account_cache").encode("account_user_id", mUser.userId);
        AppApplication.mInstance.init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.android.permission.GET_INSTALLED_APPS",
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        mServer.stop();
        mOss.stop();
    }

    /** The upload page for the phone, opened by its menu's "上传文件" on the home page. */
    private UploadManagerActivity open() {
        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_instance_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        tapChild(list, 0, R.id.setting_floating);
        dialog().findViewById(R.id.ll_upload).performClick();
        return StandIn.next(UploadManagerActivity.class);
    }

    /** An app installed on this device, its package file holding the text. */
    private File installGame(String content) throws Exception {
        File apk = mFolder.newFile("game.apk");
        Files.write(apk.toPath(), content.getBytes(StandardCharsets.UTF_8));
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        return apk;
    }

    /** Selects the app in the APK tab and taps "上传". */
    private static void upload(UploadManagerActivity activity, File apk) {
        RecyclerView apps = activity.findViewById(R.id.rv_installed_apk);
        waitFor(() -> apps.getAdapter().getItemCount() > 0);
        int position = 0;
        while (!apk.getPath().equals(((ApkInfo) ((AppAdapter<?>) apps.getAdapter()).getItem(position)).getApkDir())) {
            position++;
        }
        tapItem(apps, position);
        activity.findViewById(R.id.btn_upload).performClick();
    }

    @Test
    public void uploadsAnApkAndAFileToThePhoneAndSendsOneAgainFromTheHistory() throws Exception {
        File apk = installGame("apk bytes");
        UploadManagerActivity activity = open();
        activity.findViewById(R.id.tv_instance_content).performClick();
        assertEquals(mPhone.jzyCode, ((AppAdapter<?>) ((RecyclerView) dialog().findViewById(R.id.rv_menu_list))
                .getAdapter()).getItem(0));
        dialog().findViewById(R.id.tv_menu_cancel).performClick();

        upload(activity, apk);
        waitFor(() -> mPhone.files.contains("com.example.game.apk"));
        Calendar now = Calendar.getInstance();
        String object = "jzy-phone/" + mUser.userId + "/android/" + now.get(Calendar.YEAR) + (now.get(Calendar.MONTH) + 1)
                + now.get(Calendar.DAY_OF_MONTH) + "/com.example.game.apk";
        waitFor(() -> mOss.get(object) != null);
        assertArrayEquals(Files.readAllBytes(apk.toPath()), mOss.get(object));

        // 文件页：从系统的文件选择器选一个本机文件
        File doc = mFolder.newFile("notes.txt");
        Files.write(doc.toPath(), "some notes".getBytes(StandardCharsets.UTF_8));
        ViewPager pager = activity.findViewById(R.id.vp_upload_pager);
        pager.setCurrentItem(1);
        waitFor(() -> activity.findViewById(R.id.ll_local) != null);
        activity.findViewById(R.id.ll_local).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser[0].getAction());
        shadow.receiveResult(chooser[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> mPhone.files.contains("notes.txt"));

        // 下次打开时的上传记录：再发一次
        UploadManagerActivity again = open();
        ((ViewPager) again.findViewById(R.id.vp_upload_pager)).setCurrentItem(2);
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = again.findViewById(R.id.rv_upload_history)) != null);
        RecyclerView history = list[0];
        waitFor(() -> history.getAdapter().getItemCount() == 2);
        tapChild(history, 1, R.id.upload_button);
        waitFor(() -> mPhone.files.size() == 3);
        assertEquals("com.example.game.apk", mPhone.files.get(2));
    }

    @Test
    public void uploadsAFileNamedApkThatIsNoApp() throws Exception {
        File doc = mFolder.newFile("notes.apk");
        Files.write(doc.toPath(), "some notes".getBytes(StandardCharsets.UTF_8));
        // the app keeps its OSS client from an earlier upload: point it at this test's object store
        OssUtil.initOSS(RuntimeEnvironment.getApplication(), "STS.id", "secret", "token");
        UploadManagerActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.vp_upload_pager)).setCurrentItem(1);
        waitFor(() -> activity.findViewById(R.id.ll_local) != null);
        activity.findViewById(R.id.ll_local).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadow.getNextStartedActivity()) != null);
        shadow.receiveResult(chooser[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> mPhone.files.contains("notes.apk"));
    }

    @Test
    public void theDailyQuotaIsEnforced() throws Exception {
        synchronized (mServer.getStore()) {
            mUser.uploadsToday = 20;
            mUser.uploadDay = Store.day(System.currentTimeMillis());
        }
        File apk = installGame("apk bytes");
        upload(open(), apk);
        toast("今日上传已达上限");
        assertEquals(0, mPhone.files.size());
    }
}
