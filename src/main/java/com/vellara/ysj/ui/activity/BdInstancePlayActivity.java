/*
 * Runs one streamed cloud-phone session on screen through BgsSdk. It reads the instance list and
 * start position from the intent, shows a screenshot placeholder, and initialises the SDK on a
 * private HandlerThread with a fixed video setup. Public methods such as onInitSuccess,
 * onConnectSuccess, onRenderedFirstFrame, onStopped and the error handlers receive session events.
 * onInitSuccess fetches a connect token from the server and hands it to startPhone. Quality level,
 * menu mode and navigation-bar visibility persist in the "instance_cache" MMKV store and are read
 * back at start. Buttons and the menu dialog share actions such as switching instance, reboot,
 * reset, screenshot, upload, clipboard and quit, and onDestroy stops the phone and posts an
 * unconnect request with the saved token.
 */
package com.vellara.ysj.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.armvm.api.SdkView;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.EasyLog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.toast.ToastUtils;
import com.hjq.window.EasyWindow;
import com.hjq.window.draggable.SpringBackDraggable;
import com.vellara.base.BaseDialog;
import com.vellara.base.BasePopupWindow;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.http.api.GetConnectTokenApi;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.api.UnConnectTokenApi;
import com.vellara.ysj.http.api.VideoStats;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.ScreenInstance;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.manager.ThreadPoolManager;
import com.vellara.ysj.other.AppConfig;
import com.vellara.ysj.other.BdPhoneErrorCode;
import com.vellara.ysj.other.InstancePlayCallback;
import com.vellara.ysj.ui.action.OnOperateMenuListener;
import com.vellara.ysj.ui.dialog.BottomMessageDialog;
import com.vellara.ysj.ui.dialog.ClipboardDialog;
import com.vellara.ysj.ui.dialog.InstancePlayMenuDialog;
import com.vellara.ysj.ui.dialog.InstancePlaySelectDialog;
import com.vellara.ysj.ui.popup.ListPopup;
import com.vellara.ysj.util.hardware.GpsPenetrator;
import com.nortetec.base.SWPlayInfo;
import com.nortetec.commonplaysdk.BgsSdk;
import com.nortetec.commonplaysdk.VideoParam;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/*
 * @Description: 百度云机SDK 实现播放完整流程
 */
public class BdInstancePlayActivity extends AppActivity
{
    /**
     * Tag for the Log.e traces written by this class.
     */
    private final static String TAG = "BdInstancePlayActivity";

    /**
     * View handed to the SDK under the "sdkView" key when initPhone builds its parameter map.
     */
    private SdkView mSdkView;
    /**
     * Store opened with id "instance_cache". It holds the keys instance_hd, instance_menu_mode and
     * instance_show_navigation_key. Other methods open the same id again by name for the location
     * and local-input flags.
     */
    private MMKV mInstanceMMKV;
    /**
     * The horizontal and vertical menus are always shown or hidden together. The navigation bar
     * has its own stored switch.
     */
    private LinearLayout mHorizontalMenu , mVerticalMenu,mNavigationBar;

    /**
     * Session id built once in initPhone from the device id plus the current millis. The token
     * request and the unconnect request both send it, so they refer to the same session.
     */
    private String mUuid;
    /**
     * Created in initView. Every session call in this class goes through this instance: init,
     * start, pause, resume, stop, stream configuration, key events, camera and mic.
     */
    private BgsSdk mBgsSdk;

    /**
     * Reference time for the retry rule in onInitSuccess: a failed token request is retried only
     * while fewer than 8000 ms have passed since this value. It is public and is not assigned
     * anywhere in this class.
     */
    public long firstInitTime;
    private DrawableTextView mInstanceName ,mInstanceHd;
    /**
     * The entry of mInstanceList at mPosition. It supplies the name, codes, source and auth flag
     * used by the requests below.
     */
    private InstanceData mInstance;

    /**
     * Index into mInstanceList. The previous and next buttons move it by one and stop with a toast
     * at either end.
     */
    private int mPosition;
    /**
     * mJzyCode is the code that reboot, reset and screenshot send. When it is empty those methods
     * return without doing anything. mInstanceCode goes to the token request as the pad code.
     */
    private String mJzyCode, mInstanceCode;

    /**
     * Source value of the instance. When switching, 1, 2 and 3 choose the Bd, Hy or By play
     * activity.
     */
    private int mInstanceSource;

    /**
     * Taken from the "instances" extra when present, otherwise from AppApplication.mInstances. An
     * empty or absent list ends the activity.
     */
    private ArrayList<InstanceData> mInstanceList;

    /**
     * Built on the first showInstancePlayMenu call and reused afterwards. onPlayInfo updates its
     * FPS text only once it exists.
     */
    private InstancePlayMenuDialog.Builder mMenuBuilder;
    /**
     * Forwards the menu dialog's (type, value) callbacks to handlerOperate.
     */
    private OnOperateMenuListener mMenuListener;

    /**
     * Set from the "isChange" extra; startAnotherInstance passes true. It is not read again in
     * this class.
     */
    private boolean mIsChange;

    /**
     * Screenshot placeholder that covers the view until onRenderedFirstFrame hides it.
     */
    private ImageView mLoadingImage;

    /**
     * Background thread named "NetworkRequestThread". Its handler runs initPhone and stopPhone off
     * the main thread.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Message codes the handler dispatches: INIT_PHONE to initPhone and STOP_PHONE to stopPhone.
     */
    private final int INIT_PHONE = 1;
    private final int STOP_PHONE = 2;

    /**
     * Created and started only in onRenderedFirstFrame, when the stored location flag is true.
     * onStopPhone stops it if it exists.
     */
    GpsPenetrator gpsPenetrator;

    @Override
    protected void initActivity() {
        // When the SDK preload flag is false, an error dialog with code 100001 appears and either
        // button finishes the activity. super.initActivity is skipped, so normal setup does not
        // continue.
        if (!AppApplication.mBdSdkPreLoadSuccess) {
            createErrorDialog(this, 100001, "PreLoadFail", (dialog, which) -> finish());
            return;
        }
        super.initActivity();
    }

    @Override
    protected void initView() {
        // Same store id that the lifecycle methods reopen by name, so all of them read the same
        // keys.
        mInstanceMMKV = MMKV.mmkvWithID("instance_cache");

        mInstanceName = findViewById(R.id.dv_instance);
        mInstanceHd = findViewById(R.id.dv_check_hd);
        mSdkView = findViewById(R.id.sdk_view);
        mHorizontalMenu = findViewById(R.id.ll_horizontal_menu);
        mVerticalMenu = findViewById(R.id.ll_vertical_menu);
        mNavigationBar = findViewById(R.id.ll_navigation_bar);

        mLoadingImage = findViewById(R.id.iv_loading_bg);

        mBgsSdk = new BgsSdk(this);


    }

    @Override
    protected void initData() {
        // Applies the stored menu mode and navigation-bar choice before any instance data is
        // checked.
        setMode();

        mMenuListener = (operate, arg1) -> handlerOperate(operate , arg1);

        // The intent extra takes priority; the application-wide list is the fallback.
        mInstanceList = (ArrayList<InstanceData>) getSerializable("instances");
        if (mInstanceList == null) {
            mInstanceList = (ArrayList<InstanceData>) AppApplication.mInstances;
        }

        if (mInstanceList == null || mInstanceList.isEmpty()) {
            finishActivityWithError();
            return;
        }
        // Precondition: "position" must be a decimal string that indexes into the list. Callers
        // send it as "" + index for that reason.
        String position = getString("position");
        if (position == null || position.isEmpty()) {
            finishActivityWithError();
            return;
        }

        mPosition = Integer.parseInt(position);
        mInstance = mInstanceList.get(mPosition);
        mJzyCode = mInstance.getJzyCode();
        if (mInstance == null) {
            finishActivityWithError();
            return;
        }

        mIsChange = getBoolean("isChange");

        // Shows the instance name, or the instance code when the name is empty.
        mInstanceName.setText(TextUtils.isEmpty(mInstance.getName()) ? mInstance.getInstanceCode() : mInstance.getName());
        mInstanceCode = mInstance.getInstanceCode();
        mInstanceSource = mInstance.getSource();

        setLoadingImage();
        setInstanceHd();

        // The thread must be started before getLooper is called, because a Handler needs a running
        // looper.
        mHandlerThread = new HandlerThread("NetworkRequestThread");
        mHandlerThread.start();

        // Handler bound to the background looper, so initPhone and stopPhone never run on the UI
        // thread.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case INIT_PHONE:
                        initPhone();
                        break;
                    case STOP_PHONE:
                        stopPhone();
                        break;
                }
            }
        };
        // Starts the SDK initialisation 500 ms after setup, on the background thread.
        mHandler.sendEmptyMessageDelayed(INIT_PHONE ,500);
    }

    private void setMode(){
        // The navigation bar defaults to visible when the key has never been stored.
        mNavigationBar.setVisibility(mInstanceMMKV.decodeBool("instance_show_navigation_key" , true)? View.VISIBLE : View.GONE);

        // Menu mode true shows both inline menus. The default, false, hides them and puts up the
        // draggable floating icon instead.
        if(mInstanceMMKV.decodeBool("instance_menu_mode", false)){
            mHorizontalMenu.setVisibility(View.VISIBLE);
            mVerticalMenu.setVisibility(View.VISIBLE);
        }else{
            showGlobalWindow();

            mHorizontalMenu.setVisibility(View.GONE);
            mVerticalMenu.setVisibility(View.GONE);
        }
    }

    private void setInstanceHd() {
        // Stored level 0 to 3 maps to the labels Auto, Smooth, HD and Ultra HD. Any other value
        // leaves the current text unchanged.
        int hd = mInstanceMMKV.decodeInt("instance_hd" , 0);

        if(hd==0){
            mInstanceHd.setText("自动");
        }else
            if(hd == 1){
                mInstanceHd.setText("流畅");
            }else
                if(hd == 2){
                    mInstanceHd.setText("高清");
                }else
                    if(hd == 3){
                        mInstanceHd.setText("超清");
                    }
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        // Hides both the status bar and the navigation bar for full-screen playback.
        return super.createStatusBarConfig()
                // 隐藏状态栏和导航栏
                .hideBar(BarHide.FLAG_HIDE_BAR);
    }


    private void setLoadingImage() {
        // In forced landscape no placeholder image is loaded.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return;
        }

        // Loading through the application context ties the Glide request to the application
        // lifecycle rather than this activity. The same default drawable serves as both
        // placeholder and error image.
        Glide.with(ActivityManager.getInstance().getApplication())
            .asBitmap()
            .load(mInstance.getScreenshotUrl())
            .placeholder(R.drawable.defalut_phone)
            .error(R.drawable.defalut_phone)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .dontAnimate()
            .into(mLoadingImage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mBgsSdk) {
            mBgsSdk.resume();
        }

        // When fine-location permission is no longer granted, the stored flag is cleared, so
        // onRenderedFirstFrame will not start GPS forwarding.
        if (!XXPermissions.isGrantedPermission(this, PermissionLists.getAccessFineLocationPermission())) {
            MMKV cacheMMKV = MMKV.mmkvWithID("instance_cache");
            cacheMMKV.encode("INSTANCE_LOCATION_PERMISSION", false);
        }

        if (null != mBgsSdk) {
            // The remote keyboard is active unless the local-input setting is on. Because that
            // setting defaults to false, the remote keyboard is active by default.
            mBgsSdk.setRemoteKeyboardActive(!MMKV.mmkvWithID("instance_cache").decodeBool("INSTANCE_SETTING_LOCAL_INPUT" , false));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != mBgsSdk) {
            // Pauses the stream when the activity stops. onResume resumes it.
            mBgsSdk.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes immediately. No super call and no confirmation.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mBgsSdk) {
            // Stops the SDK session first. The callback reference is then dropped, and onStopPhone
            // stops GPS and posts the unconnect request with the saved token and uuid.
            mBgsSdk.stopPhone();
        }
        myPlaySdkCallback = null;
        onStopPhone();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bd_instance_play_activity;
    }

    private InstancePlayCallback myPlaySdkCallback;

    /**
     * Runs on the handler thread. The uuid and the callback are each created once and reused if
     * this runs again.
     */
    private void initPhone() {
        showDialog();

        if (TextUtils.isEmpty(mUuid))
            mUuid = DeviceUtils.getUniqueDeviceId() + System.currentTimeMillis();

        if (myPlaySdkCallback == null)
            myPlaySdkCallback = new InstancePlayCallback(this);

        HashMap<String, Object> param = new HashMap<>();
        param.put("sdkView", mSdkView);
        param.put("uuid", mUuid);
        // Initial stream settings: 720x1280, bitrate 1024*4 = 4096, 30 fps. Once the first frame
        // renders, initHd overrides them from the stored level.
        param.put("width", 720);
        param.put("height", 1280);
        param.put("bitrate", 1024 * 4);
        param.put("fps", 30);

        // Adds the "videoLevels" array to the same map before it is passed to initPhone.
        addVideoLevels(param);

        param.put("sdkCallback", myPlaySdkCallback);
        param.put("useSdkCollectVideo", true);
        param.put("useSdkCollectAudio", true);
        param.put("gameScreenRotate", false);
        param.put("notScreenRotation", true);
        // ysj.host 指向本机时，云机连接接口也发往本机
        if (System.getProperty("ysj.host") != null) {
            param.put("openApiHost", AppConfig.getHostUrl());
        }
        // Hands the whole parameter map to the SDK. Progress is then reported through the
        // session-event methods below.
        mBgsSdk.initPhone(param);
    }

    /**
     * Called after the first frame. Stored level 3 uses bitrate 9720, 2 uses 4096 and 1 uses 1360,
     * all at 720x1280 and 30 fps. Level 0 turns on automatic quality. It shows no toast.
     */
    private void initHd(){

        if(mInstanceMMKV == null || mBgsSdk == null){
            return;
        }
        int hd = mInstanceMMKV.decodeInt("instance_hd" , 0);
        switch (hd){
            case 3:
                mBgsSdk.setStreamConfig(720, 1280, 9720, 30);
                break;
            case 2:
                mBgsSdk.setStreamConfig(720, 1280, 1024 * 4, 30);
                break;
            case 1:
                mBgsSdk.setStreamConfig(720, 1280, 1360, 30);
                break;
            case 0:
                mBgsSdk.setAutoControlVideoQuality(true);
                break;
            default:
                break;
        }
    }

    private void addVideoLevels(HashMap<String, Object> params) {
        // Three levels at 720x1280 and 30 fps, with bitrates 1360, 1024*4 = 4096 and 9720, paired
        // with the values 1, 2 and 3.
        ArrayList<VideoParam> videoLevels = new ArrayList<>();
        videoLevels.add(new VideoParam(720, 1280, 30, 1360, 1));
        videoLevels.add(new VideoParam(720, 1280, 30, 1024 * 4, 2));

        videoLevels.add(new VideoParam(720, 1280, 30, 9720, 3));
        // Converted to an array because the map carries a VideoParam[] under "videoLevels".
        params.put("videoLevels", videoLevels.toArray(new VideoParam[videoLevels.size()]));
    }

    private void stopPhone() {
        if (mHandler != null) {
            // Drops any queued messages, such as a pending INIT_PHONE, before the looper quits.
            // Nulling mHandler turns later onStopped calls into no-ops.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mHandlerThread != null) {
            // quitSafely lets the message currently running, this STOP_PHONE, finish before the
            // looper ends.
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    public void onDisconnected(int errorCode, String description) {
        // Shows an error dialog whose buttons finish the activity. The dialog text comes from
        // errorCode alone.
        createErrorDialog(this, errorCode, "长时间未操作设备 ", (dialog, which) -> {
            finish();
        });
    }

    public void onInitSuccess() {

        // Requests a connect token. It sends the uuid, pad code, source, jzy code and online time
        // 216000 for this instance.
        EasyHttp.post(this)
                .api(new GetConnectTokenApi()
                        .setOnlineTime(216000)
                        .setUuid(mUuid)
                        .setPadCode(mInstanceCode)
                        .setSource(mInstanceSource)
                        .setjzyCode(mInstance.getJzyCode())
                        .setInstanceCode(new InstanceChannelData(mInstanceSource,mInstance.getJzyCode()))
                )
                .request(new HttpCallback<HttpData<GetConnectTokenApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<GetConnectTokenApi.Bean> data) {
                        Log.e(TAG, "onSucceed: "+(System.currentTimeMillis()-firstInitTime) );
                        if (data == null) {
                            return;
                        }
                        // On code 200 with data, the first server token in the success list is
                        // saved and passed to startPhone. Any exception there, such as an empty
                        // list, finishes the activity.
                        if (data.getCode() == 200 && data.getData() != null) {
                            try {
                                if (mBgsSdk != null) {
                                    mServerToken = data.getData().getSuccessList().get(0).getServerToken();
                                    mBgsSdk.startPhone(mServerToken);
                                }
                            } catch (Exception exception) {
                                finish();
                            }
                            hideDialog();
                            return;
                        }

                        // Any other code shows an error dialog with the server's code, and either
                        // button finishes the activity.
                        createErrorDialog(BdInstancePlayActivity.this, data.getCode(), "request callback " + data.getMessage(), (dialog, which) -> {
                            finish();
                        });
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Retry rule: if the failure arrives 3000 ms after firstInitTime, the
                        // request is sent again. At 9000 ms, an error dialog with code 404 is
                        // shown instead.
                        if ((System.currentTimeMillis() - firstInitTime) < 8000) {
                            onInitSuccess();
                        } else {
                            createErrorDialog(BdInstancePlayActivity.this, 404, String.valueOf(e), (dialog, which) -> {
                                finish();
                            });
                        }
                        hideDialog();
                    }
                });
    }

    public void onInitFail(int errorCode, String description){
        // Init failure shows an error dialog, and either button closes the activity.
        createErrorDialog(this, errorCode, "onInitFail" + description, (dialog, which) -> {
            finish();
        });
    }


    public void onConnectSuccess() {
        // Hides the progress dialog on the main thread, because dialog views must be changed
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog();
            }
        });
    }


    public void onConnectFail(int errorCode, String description) {
        // Connect failure shows the same finishing error dialog as init failure.
        createErrorDialog(this, errorCode, "onConnectFail" + description, (dialog, which) -> {
            finish();
        });
    }

    public void onStopped() {
        // Posts STOP_PHONE so that teardown of the handler thread runs on that thread. Once
        // stopPhone has nulled mHandler, this does nothing.
        if (null != mHandler) {
            mHandler.sendEmptyMessage(STOP_PHONE);
        }
    }

    public void onRenderedFirstFrame() {

        // GPS forwarding starts only when the stored location flag is true. onResume clears that
        // flag whenever the permission is missing.
        if (MMKV.mmkvWithID("instance_cache").decodeBool("INSTANCE_LOCATION_PERMISSION" ,false)) {
            gpsPenetrator = new GpsPenetrator();
            gpsPenetrator.start(mBgsSdk);
        }

        // The view change is posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingImage.setVisibility(View.GONE);
            }
        });

        // Reapplies the keyboard mode once video is showing, then applies the stored quality
        // level.
        mBgsSdk.setRemoteKeyboardActive(!MMKV.mmkvWithID("instance_cache").decodeBool("INSTANCE_SETTING_LOCAL_INPUT" , false));

        initHd();
    }

    private void createErrorDialog(Context context, int errorCode, String description, DialogInterface.OnClickListener ok) {
        // Builds and shows the dialog on the UI thread, so any caller thread can use it. Both
        // buttons run the same listener, and a touch outside does not dismiss it.
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("返回错误提示");
            // The message is built from the error code alone, through
            // BdPhoneErrorCode.getReadableMessage. The description argument does not appear in the
            // dialog.
            builder.setMessage("云机已断开连接," + BdPhoneErrorCode.Companion.getReadableMessage(errorCode) + ",错误码 :" + errorCode);
            builder.setNegativeButton("确定", ok);
            builder.setPositiveButton("取消", ok);
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        });
    }

    @Override
    public void onClick(View view) {
        // Stays -1 for buttons that run their own action. Only a positive code is sent as a key
        // event at the end.
        int operate = -1;

        switch (view.getId()) {
            case R.id.dv_instance:{
                chooseInstance();
                break;
            }
            case R.id.dv_check_hd:{
                checkHd(view);
                break;
            }
            case R.id.iv_previous: {
                // Moving before the first instance shows a toast and returns.
                int previous = mPosition - 1;
                if (previous < 0) {
                    toast(R.string.no_more_instance);
                    return;
                }
                startAnotherInstance(previous);
                break;
            }
            case R.id.iv_next: {
                int next = mPosition + 1;
                // Moving past the last index shows a toast; for example, with 3 instances, next =
                // 3 is refused.
                if (next > mInstanceList.size() - 1) {
                    toast(R.string.no_more_instance);
                    return;
                }
                startAnotherInstance(next);
                break;
            }
            case R.id.ll_menu: {
                showInstancePlayMenu();
                break;
            }
            case R.id.ll_add_volume: {
                // The volume, menu, home and back buttons each map to a fixed key code, which is
                // sent through sendKeyEvent(-1, code) below.
                operate = 115;
                break;
            }
            case R.id.ll_downs_volume: {
                operate = 114;
                break;
            }
            case R.id.menu_btn: {
                operate = 139;
                break;
            }
            case R.id.home_btn: {
                operate = 172;
                break;
            }
            case R.id.back_btn: {
                operate = 158;
                break;
            }
            case R.id.ll_screentshot: {
                screenshot();
                break;
            }
            case R.id.ll_upload: {
                upload();
                break;
            }
            case R.id.ll_copy: {
                new ClipboardDialog.Builder(getContext(), mBgsSdk)
                                .show();
                break;
            }
            case R.id.ll_refresh: {
                // The refresh button goes through reboot's confirmation and request.
                reboot();
                break;
            }
            case R.id.ll_quit: {
                if (null != mBgsSdk) {
                    // Stops the session before finishing. onDestroy then also calls stopPhone and
                    // posts the unconnect request.
                    mBgsSdk.stopPhone();
                }
                finish();
                break;
            }
            default:
                break;
        }
        if (operate > 0 && null != mBgsSdk) {
            mBgsSdk.sendKeyEvent(-1, operate);
        }
    }

    private void chooseInstance() {
        // Fetches the instance group list, shows a selection dialog, and on a pick finishes this
        // activity and opens the play activity for that instance's source.
        EasyHttp.get(this)
            .api(new GetInstanceGroupApi())
            .request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {

                @Override
                public void onStart(Call call) {
                    // Shows the progress dialog when the request starts. onSucceed and onFail hide
                    // it on their normal paths.
                    showDialog();
                }

                @Override
                public void onSucceed(GetInstanceGroupApi.Bean data) {
                    if (data == null) {
                        return;
                    }
                    if (data.getCode() != 200) {
                        return;
                    }
                    if (data.getRows() == null || data.getRows().isEmpty()) {
                        return;
                    }
                    List<InstanceData> rows = data.getRows();
                    if (rows.isEmpty()) {
                        toast("获取列表失败，请稍后重试");
                    } else {
                        new InstancePlaySelectDialog.Builder(getContext(), (rows1, position) -> {
                            // Finishes this screen before starting the chosen one, so the two
                            // sessions are not stacked.
                            finish();

                            InstanceData instance = rows1.get(position);
                            Intent intent = new Intent();
                            if (instance.getSource() == 1) {
                                intent.setClass(getContext(), BdInstancePlayActivity.class);
                            } else if (instance.getSource() == 2) {
                                intent.setClass(getContext(), HyInstancePlayActivity.class);
                            } else if (instance.getSource() == 3) {
                                intent.setClass(getContext(), ByInstancePlayActivity.class);
                            }

                            // Position goes as a string because initData reads it with getString
                            // and parses it.
                            intent.putExtra("position", "" + position);
                            // Passes the whole fetched list, so the new activity indexes into the
                            // same rows the user chose from.
                            intent.putExtra("instances", (ArrayList<? extends Parcelable>) rows1);
                            startActivity(intent);
                            // Passing 0, 0 suppresses the transition animation between play
                            // screens.
                            overridePendingTransition(0, 0);
                        }, BdInstancePlayActivity.this).setData(data.getRows()).show();
                    }
                    hideDialog();
                }

                @Override
                public void onFail(Exception e) {
                    super.onFail(e);
                    hideDialog();
                }
            });
    }

    private void startAnotherInstance(int index) {
        // Finishes first, then starts the neighbour instance.
        finish();

        Intent intent = new Intent();
        InstanceData instance = mInstanceList.get(index);
        if (instance.getSource() == 1) {
            intent.setClass(getContext(), BdInstancePlayActivity.class);
        } else if (instance.getSource() == 2) {
            intent.setClass(getContext(), HyInstancePlayActivity.class);
        } else if (instance.getSource() == 3) {
            intent.setClass(getContext(), ByInstancePlayActivity.class);
        }
        // No "instances" extra is sent, so the new activity falls back to
        // AppApplication.mInstances and indexes it with this position.
        intent.putExtra("position", "" + index);
        // Marks the new activity as a switch through its "isChange" extra.
        intent.putExtra("isChange", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void checkHd(View view){
        // The popup positions 0 to 3 line up with setHd's cases and the labels in setInstanceHd.
        new ListPopup.Builder(this)
                .setList("自动", "流畅", "高清" ,"超清")
                .setListener(new ListPopup.OnListener<String>() {
                    @Override
                    public void onSelected(BasePopupWindow popupWindow, int position, String data) {
                        setHd(position);
                    }
                })
                .showAsDropDown(view);
    }

    /**
     * Level 0 turns on automatic quality. Levels 1 to 3 turn it off and send the width, height,
     * bitrate and maxFps fields of a SWPlayInfo.VideoLevel to setStreamConfig. The level is then
     * stored and the label refreshed.
     */
    private void setHd(int hd){
        if (mBgsSdk == null || mInstanceMMKV == null) {
            return;
        }
        Log.e(TAG, "setInstanceHd: " + hd);

        switch (hd){
            case 0:{
                mBgsSdk.setAutoControlVideoQuality(true);
            }
            break;
            case 1: {
                SWPlayInfo.VideoLevel level = new SWPlayInfo.VideoLevel(2,
                        432, 768,
                        15, 5,
                        1024, 80, 3);
                mBgsSdk.setAutoControlVideoQuality(false);
                mBgsSdk.setStreamConfig(level.width, level.height, level.bitrate, level.maxFps);
                toast("画质已切换至流畅");
            }
            break;
            case 2: {
                SWPlayInfo.VideoLevel level = new SWPlayInfo.VideoLevel(2,
                        576, 1024,
                        24, 5,
                        1024 * 2, 80, 2);
                mBgsSdk.setAutoControlVideoQuality(false);
                mBgsSdk.setStreamConfig(level.width, level.height, level.bitrate, level.maxFps);
                toast("画质已切换至高清");
            }
            break;
            case 3: {
                mBgsSdk.setAutoControlVideoQuality(false);
                SWPlayInfo.VideoLevel level = new SWPlayInfo.VideoLevel(2,
                        720, 1280,
                        24, 5,
                        1024 * 4, 80, 1);
                mBgsSdk.setStreamConfig(level.width, level.height, level.bitrate, level.maxFps);
                toast("画质已切换至超清");
            }
            break;
        }

        // Stored even when the value is outside 0 to 3. In that case setInstanceHd leaves the
        // label as it was.
        mInstanceMMKV.encode("instance_hd" ,hd);

        setInstanceHd();
    }

    private void upload() {
        // Opens the upload screen with a one-element list holding this instance's source and jzy
        // code.
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        instances.add(new InstanceChannelData(mInstance.getSource(), mInstance.getJzyCode()));
        Intent intent = new Intent(getContext(), UploadManagerActivity.class);
        intent.putParcelableArrayListExtra("instances", instances);
        startActivity(intent);
    }

    private void reset() {
        // An auth value of "2" blocks reset and shows a tip toast. After that check, an empty jzy
        // code returns silently.
        if (TextUtils.equals("2", mInstance.getAuth())) {
            toast(getString(R.string.authorized_tips));
            return;
        }
        if (TextUtils.isEmpty(mJzyCode)) {
            return;
        }
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        instances.add(new InstanceChannelData(this.mInstance.getSource(), mJzyCode));

        new BottomMessageDialog.Builder(getActivity())
            .setTitle(getString(R.string.instance_reset_title))
            .setMessage(getString(R.string.instance_reset_content))
            .setConfirm(getString(R.string.common_confirm)).setCancel(getString(R.string.common_cancel))
            .setListener(new BottomMessageDialog.OnListener() {
                @Override
                public void onConfirm(BaseDialog dialog) {
                    // Runs only after the user confirms. A null or non-200 response shows the
                    // generic failure toast. Success shows a tip and returns to the home screen.
                    InstanceUtil.resetInstances(BdInstancePlayActivity.this, instances, new HttpCallback<HttpData<List<InstanceUtil.ResetBean>>>(BdInstancePlayActivity.this) {

                            @Override
                            public void onFail(Exception e) {
                                toastError();
                            }

                            @Override
                            public void onSucceed(HttpData<List<InstanceUtil.ResetBean>> data) {
                                if (data == null) {
                                    toastError();
                                    return;
                                }
                                if (data.getCode() != 200) {
                                    toastError();
                                    return;
                                }
                                ToastUtils.show(getString(R.string.instance_reset_tips));
                                backToHome();
                            }
                        });
                }
            })
            .show();
    }

    private void reboot() {
        // Same flow as reset but without the auth check. It confirms, requests the reboot, and on
        // code 200 returns home.
        if (TextUtils.isEmpty(mJzyCode)) {
            return;
        }
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        instances.add(new InstanceChannelData(this.mInstance.getSource(), mJzyCode));

        new BottomMessageDialog.Builder(getActivity())
            .setTitle(getString(R.string.instance_reboot_title)).setMessage(getString(R.string.instance_reboot_content))
            .setConfirm(getString(R.string.common_confirm)).setCancel(getString(R.string.common_cancel))
            .setListener(new BottomMessageDialog.OnListener() {
                @Override
                public void onConfirm(BaseDialog dialog) {
                    InstanceUtil.rebootInstances(
                            BdInstancePlayActivity.this,
                            instances,
                        new HttpCallback<HttpData<List<InstanceUtil.RebootBean>>>(BdInstancePlayActivity.this) {

                            @Override
                            public void onFail(Exception e) {
                                toastError();
                            }

                            @Override
                            public void onSucceed(HttpData<List<InstanceUtil.RebootBean>> data) {
                                if (data == null || data.getCode() != 200) {
                                    toastError();
                                    return;
                                }
                                ToastUtils.show(getString(R.string.instance_reboot_tips));
                                backToHome();
                            }
                        });
                }

            })
            .show();
    }

    /**
     * 返回首页
     */
    private void backToHome() {
        // After 1000 ms, starts HomeActivity from the application context. NEW_TASK is required
        // when starting from a non-activity context, and CLEAR_TASK removes the existing back
        // stack.
        postDelayed(() -> {
            Application application = ActivityManager.getInstance().getApplication();
            Intent intent = new Intent(application, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
            getActivity().finish();
        }, 1000);
    }

    private void screenshot() {
        if (TextUtils.isEmpty(mJzyCode)) {
            return;
        }
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        instances.add(new InstanceChannelData(this.mInstance.getSource(), mJzyCode));
        // Requests a single screenshot of this instance. On code 200 with data, the URL of the
        // first entry is downloaded and saved to the gallery.
        InstanceUtil.screenShotInstances(this, instances, 100, 0, "ONCE", 5000, 3600000, new HttpCallback<HttpData<List<ScreenInstance>>>(this) {

                @Override
                public void onFail(Exception e) {
                    toastError();
                }

                @Override
                public void onSucceed(HttpData<List<ScreenInstance>> data) {
                    if (data == null || data.getCode() != 200 || data.getData() == null) {
                        toastError();
                        return;
                    }

                    runOnUiThread(() -> ToastUtils.show("截图成功，正在保存至相册"));

                    saveScreenshot(data.getData().get(0).getScreenshotUrl());
                }
            });
    }

    private void saveScreenshot(String url) {
        // Download and save run on a pool thread, because network I/O is not allowed on Android's
        // main thread.
        ThreadPoolManager.getInstance().execute(() -> {
            Bitmap bitmap = getBitmap(url);
            saveImageFile(bitmap);
        });
    }

    /**
     * Reads the whole response into memory in 1024-byte chunks, then decodes it. An IOException,
     * or data BitmapFactory cannot decode, gives null.
     */
    private Bitmap getBitmap(String urlPath) {
        try {
            BufferedInputStream in = new BufferedInputStream(new URL(urlPath).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            out.flush();
            byte[] data = dataStream.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            EasyLog.print(e.toString());
            return null;
        }
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        // Copies until read returns -1 at end of stream. Each write uses only the byte count
        // actually read.
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * 保存图片到相册
     */
    private void saveImageFile(Bitmap bitmap) {
        if (bitmap == null) {
            EasyLog.print("ysjfragment bitmap == null");
            return;
        }
        // Tries the MediaStore insertImage helper first. A non-null result means the image was
        // saved, and the method returns without a toast.
        String stringUrl = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "", "");
        if (stringUrl != null) {
            return;
        }
        try {
            // Fallback path: creates an empty image entry, writes the bitmap into it as PNG, and
            // reports the result with a toast on the UI thread.
            Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            if (TextUtils.isEmpty(uri.toString())) {
                return;
            }
            OutputStream imageOut = getContext().getContentResolver().openOutputStream(uri);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageOut)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("截图成功，已保存至相册");
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("截图失败");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String mServerToken;
    /**
     * 云机回调
     *
     */
    public void onRequestPermission(String permission) {
        // Only RECORD_AUDIO and CAMERA are handled, by opening the SDK mic or camera. Any other
        // permission string is ignored.
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            openMic();
        }
        if (Manifest.permission.CAMERA.equals(permission)) {
            openCamera();
        }
    }

    /**
     * 云机回调
     *
     */
    public void onOutputClipper(String clipperText) {
        // Copies the remote clipboard text into the local clipboard on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardUtils.copyText(clipperText);
            }
        });
    }

    private void showGlobalWindow() {
        // Removes every existing floating window first, so repeated calls leave only one icon.
        EasyWindow.cancelAll();
        // The icon sits at the left edge with a y offset of 200, springs back when dragged, and
        // cannot move into the notch. Tapping it opens the menu.
        SpringBackDraggable springBackDraggable = new SpringBackDraggable(0);
        springBackDraggable.setAllowMoveToScreenNotch(false);
        EasyWindow.with(this)
                .setContentView(R.layout.instance_play_menu_icon)
                .setGravity(Gravity.LEFT)
                .setYOffset(200)
                .setDraggable(springBackDraggable)
                .setOnClickListener(android.R.id.icon, new EasyWindow.OnClickListener<ImageView>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, ImageView view) {
                        showInstancePlayMenu();
                    }
                })
                .show();
    }

    private void showInstancePlayMenu() {
        // Menu title falls back to mJzyCode when there is no instance. Otherwise it is the name,
        // or the jzy code when the name is empty.
        String instanceName = mInstance == null ? mJzyCode : (TextUtils.isEmpty(mInstance.getName())? mInstance.getJzyCode() : mInstance.getName());
        if(mMenuBuilder == null){
            mMenuBuilder = new InstancePlayMenuDialog.Builder(getContext(), mInstanceMMKV)
                    .setCanceledOnTouchOutside(true);
        }
        // The name and callback are set again on every show, so the reused builder reflects the
        // current instance.
        mMenuBuilder.setInstanceName(instanceName)
                    .setCallBack(mMenuListener);
        mMenuBuilder.show();
    }

    /**
     * Menu type codes: 0 quality, 1 menu mode, 2 navigation bar, 3 reset, 4 upload, 5 screenshot,
     * 6 clipboard, 7 reboot, 8 quit, 9 choose instance. Values 1 and 2 carry a flag where 1 means
     * on.
     */
    private void handlerOperate(int type , int operate) {
        Log.e(TAG, "handlerOperate: " + type);
        switch (type) {
            case 0:
                // Stores the level here, and setHd stores it again after applying it.
                mInstanceMMKV.encode("instance_hd" ,operate);
                setHd(operate);
                break;
            case 1:
                if(operate == 1){
                    // Inline mode removes the floating icon and shows both menus. Any other value
                    // restores the icon and hides them.
                    EasyWindow.cancelAll();
                    mHorizontalMenu.setVisibility(View.VISIBLE);
                    mVerticalMenu.setVisibility(View.VISIBLE);
                }else{
                    showGlobalWindow();
                    mHorizontalMenu.setVisibility(View.GONE);
                    mVerticalMenu.setVisibility(View.GONE);
                }

                mInstanceMMKV.encode("instance_menu_mode" ,operate == 1);
                break;
            case 2:
                // Shows the navigation bar only when the value is 1, and persists the choice.
                mNavigationBar.setVisibility(operate == 1? View.VISIBLE : View.GONE);
                mInstanceMMKV.encode("instance_show_navigation_key" ,operate == 1);
                break;
            case 9:
                chooseInstance();
                break;

            case 7:
                reboot();
                break;

            case 6:
                new ClipboardDialog.Builder(getContext(), mBgsSdk)
                .show();
                break;

            case 5:
                screenshot();
                break;

            case 4:
                upload();
                break;

            case 8:
                // Quit stops the session, then finishes the activity.
                if (null != mBgsSdk) {
                    mBgsSdk.stopPhone();
                }
                finish();
                break;

            case 3:
                reset();
                break;
            default:
                break;
        }
    }

    /**
     * Applies the stored level: 3 uses bitrate 9720, 2 uses 4096 and 1 uses 1360, all at 720x1280
     * and 30 fps with automatic quality off. Level 0 turns automatic quality on.
     */
    private void setHd() {
        if (mBgsSdk == null || mInstanceMMKV == null) {
            return;
        }
        switch (mInstanceMMKV.decodeInt("instance_hd" , 0)){
            case 3:
                mBgsSdk.setAutoControlVideoQuality(false);
                mBgsSdk.setStreamConfig(720, 1280, 9720, 30);
                toast("画质已切换至超清");
                break;
            case 2:
                mBgsSdk.setAutoControlVideoQuality(false);
                mBgsSdk.setStreamConfig(720, 1280, 1024 * 4, 30);
                toast("画质已切换至高清");
                break;
            case 1:
                mBgsSdk.setAutoControlVideoQuality(false);
                mBgsSdk.setStreamConfig(720, 1280, 1360, 30);
                toast("画质已切换至流畅");
                break;
            case 0:
                mBgsSdk.setAutoControlVideoQuality(true);
                break;
            default:
                break;
        }
    }

    private void openCamera() {
        // Opens the SDK camera only when the SDK instance exists.
        if (null != mBgsSdk) {
            mBgsSdk.openCamera();
        }
    }

    private void openMic() {
        // Opens the SDK mic only when the SDK instance exists.
        if (null != mBgsSdk) {
            mBgsSdk.openMic();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the new orientation; all handling is left to the superclass.
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged: " + newConfig.orientation);
    }

    private void finishActivityWithError() {
        // Shows a data-error toast, then finishes after 1000 ms so the toast can be seen.
        toast("数据异常...");
        postDelayed(this::finish, 1000);
    }

    private void toastError() {
        ToastUtils.show("操作失败，请稍后重试");
    }

    public void onPlayInfo(String playInfoJson) {
        // Parses the SDK's JSON into VideoStats and shows its video FPS value in the menu. It is
        // ignored until the menu builder exists.
        if (mMenuBuilder != null) {
            runOnUiThread(() -> mMenuBuilder.setFPS(GsonUtils.fromJson(playInfoJson, VideoStats.class).getVideoFps() + "ms"));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Creates an exception without throwing it, only to print the call path that led to each
        // finish.
        new Exception().printStackTrace();
    }

    public void onStopPhone() {

        // Stops GPS forwarding if onRenderedFirstFrame started it.
        if (null != gpsPenetrator) {
            gpsPenetrator.stop();
        }


        if (mInstance != null) {

            // Posts the unconnect request with the saved server token and uuid, using
            // AppApplication.mInstance rather than this activity, which is being destroyed when
            // this runs from onDestroy.
            EasyHttp.post(AppApplication.mInstance)
                    .api(new UnConnectTokenApi()
                            .setServerToken(mServerToken)
                            .setUuid(mUuid)
                            .setSource(mInstanceSource)
                            .setjzyCode(mInstance.getJzyCode())
                    )
                    .request(new HttpCallback<HttpData<Object>>(this) {
                        @Override
                        public void onSucceed(HttpData<Object> data) {
                            if (data == null) {
                                return;
                            }
                            if (data.getCode() == 200 && data.getData() != null) {
                                hideDialog();
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            hideDialog();
                        }
                    });
        }
    }

    /**
     * Empty override: nothing happens in the UI when a request starts, apart from callbacks that
     * override onStart themselves.
     */
    @Override
    public void onStart(Call call) {

    }
}
