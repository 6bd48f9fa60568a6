package com.vellara.ysj.app;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.hjq.http.EasyConfig;
import com.hjq.toast.ToastUtils;
import com.nortetec.commonplaysdk.BgsSdk;
import com.nortetec.commonplaysdk.PreLoadListener;
import com.vellara.ysj.http.model.InstanceData;
import com.smart.base.ErrorCallback;
import com.smart.sdk.CloudPhoneSdk;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.other.AppConfig;
import com.dranevel.app.BuildConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.vc.videosdk.VcOperateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

/**
 * 应用入口
 */
public final class AppApplication extends Application implements LifecycleOwner {

    public static AppApplication mInstance;

    /** 渠道名 */
    public static String mChannel = BuildConfig.FLAVOR;

    /** 云机列表（列表页取到后保存，云机画面页切换云机用） */
    public static List<InstanceData> mInstances = new ArrayList<>();

    /** 两个云机 SDK 预加载结果 */
    public static volatile boolean mBdSdkPreLoadSuccess;
    public static volatile boolean mHySdkPreLoadSuccess;

    /** 应用级的生命周期（一直处于前台），用作不跟随界面的网络请求的宿主 */
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mLifecycle.setCurrentState(Lifecycle.State.RESUMED);
        // 同意隐私政策之前就要用到的
        MMKV.initialize(this);
        ActivityManager.getInstance().init(this);
        ToastUtils.init(this);
    }

    /**
     * 同意隐私政策之后的初始化
     */
    public void init() {
        // Bugly 异常捕捉（ysj.host 指向本机时，上报也发往本机）
        if (System.getProperty("ysj.host") != null) {
            CrashReport.setServerUrl(AppConfig.getHostUrl());
        }
        CrashReport.initCrashReport(this, AppConfig.getBuglyId(), AppConfig.isDebug());

        // 网络请求：服务器地址与保存的登录令牌
        EasyConfig.getInstance().setServer(AppConfig.getHostUrl());
        String token = MMKV.mmkvWithID("account_cache").decodeString("account_token");
        if (!TextUtils.isEmpty(token)) {
            EasyConfig.getInstance().addHeader("Authorization", token);
        }

        VcOperateManager.Companion.getInstance().init(this);

        // 云机 SDK 预加载：BgsSdk.preLoad → mBdSdkPreLoadSuccess，CloudPhoneSdk.preLoad → mHySdkPreLoadSuccess
        HashMap<String, Object> bdParams = new HashMap<>();
        bdParams.put("preLoadListener", (PreLoadListener) (ret, msg) -> mBdSdkPreLoadSuccess = ret == 0);
        BgsSdk.preLoad(this, bdParams);
        HashMap<String, Object> hyParams = new HashMap<>();
        hyParams.put("preLoadListener", (ErrorCallback) (code, msg) -> mHySdkPreLoadSuccess = code == 0);
        CloudPhoneSdk.preLoad(this, hyParams);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }
}
