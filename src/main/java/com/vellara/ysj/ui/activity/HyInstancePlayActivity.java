/*
 * Plays one remote cloud-phone instance inside an SdkView and lets the user control it. initData
 * reads the instance list and position from the intent and applies the saved layout and quality
 * choices from an MMKV store. It then posts INIT_PHONE to a background HandlerThread, where
 * initPhone hands the view, stream settings and callback to CloudPhoneSdk. The public hooks then
 * run the connection in order: onInitSuccess fetches access keys in setData, which passes them to
 * mSdk.start; onConnectSuccess hides the progress dialog; onFirstFrame removes the screenshot
 * placeholder and applies the saved quality. Menu actions from the floating icon, the fixed menus
 * and the menu dialog all call the same helpers.
 */
package com.vellara.ysj.ui.activity;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.EasyLog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.hjq.window.EasyWindow;
import com.hjq.window.draggable.SpringBackDraggable;
import com.vellara.base.BaseDialog;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.http.api.GetConnectKeyApi;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.model.ConnectData;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.http.model.ScreenInstance;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.manager.ThreadPoolManager;
import com.vellara.ysj.other.HyInstancePlayCallback;
import com.vellara.ysj.ui.action.OnOperateMenuListener;
import com.vellara.ysj.ui.dialog.BottomMessageDialog;
import com.vellara.ysj.ui.dialog.ClipboardDialog;
import com.vellara.ysj.ui.dialog.InstancePlayMenuDialog;
import com.vellara.ysj.ui.dialog.InstancePlaySelectDialog;
import com.vellara.ysj.ui.popup.ListPopup;
import com.dranevel.app.R;
import com.smart.play.api.SdkView;
import com.smart.sdk.CloudPhoneSdk;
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

/**
 * Receives menu-dialog selections through onOperate, which passes each (type, tag) pair unchanged
 * to handlerOperate.
 */
public class HyInstancePlayActivity extends AppActivity
        implements OnOperateMenuListener {

    private SdkView mSdkView;
    private ImageView mLoadingImage;


    private HyInstancePlayCallback myPlaySdkCallback;


    /**
     * Index of mInstance inside mInstanceList, parsed from the "position" string extra; the
     * previous and next buttons compute their targets from it.
     */
    private int mPosition;

    /**
     * Copied from the current instance in initData; reset, reboot and screenshot return without
     * doing anything while it is empty, and setData sends it to the connect-key API.
     */
    private String mJzyCode;

    private DrawableTextView mInstanceName, mInstanceHd;
    private LinearLayout mHorizontalMenu, mVerticalMenu, mNavigationBar;

    /**
     * Filled from the GetConnectKeyApi response in setData and passed with mAccessSecretKey to
     * mSdk.start.
     */
    private String mAccessKey;
    private String mAccessSecretKey;
    private InstanceData mInstance;
    private ArrayList<InstanceData> mInstanceList;
    /**
     * Created in onCreate, registered in onResume and unregistered only in onDestroy.
     */
    private ShakeDetector mShakeDetector;
    private CloudPhoneSdk mSdk;
    private boolean mIsChange;
    /**
     * Preference store opened with the id "instance_cache" and also handed to
     * InstancePlayMenuDialog.Builder; it holds the keys instance_hd, instance_menu_mode and
     * instance_show_navigation_key.
     */
    private MMKV mInstanceMMKV;

    /**
     * Built on the first menu open and reused; each showInstancePlayMenu call sets the current
     * name and callback again before showing it.
     */
    private InstancePlayMenuDialog.Builder mMenuBuilder;
    /**
     * What codes for mHandler: INIT_PHONE starts the stream and STOP_PHONE shuts the background
     * thread down.
     */
    private final int INIT_PHONE = 1;
    private final int STOP_PHONE = 2;
    /**
     * Bound to mHandlerThread's looper, so both message cases run off the main thread; stopPhone
     * sets both fields to null.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Set by the first back press and cleared 2000 ms later by onBackPressed's delayed runnable.
     */
    private boolean mDoubleBack = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so onResume can start it; the constructor only looks up the accelerometer and
        // registers nothing yet.
        mShakeDetector = new ShakeDetector(this);
    }

    @Override
    protected void initActivity() {
        // When the global preload flag is false, the activity toasts and finishes before
        // super.initActivity runs, so none of the base-class setup after this point happens. The
        // null checks on mSdk and mShakeDetector in the lifecycle methods cover that case.
        if (!AppApplication.mHySdkPreLoadSuccess) {
            toast("云手机预加载失败");
            finish();
            return;
        }
        super.initActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hy_instance_play_activity;
    }

    @Override
    protected void initView() {
        // Every preference read or written in this activity goes through this store: setMode,
        // setInstanceHd and initHd read from it, while setHd and handlerOperate write to it.
        mInstanceMMKV = MMKV.mmkvWithID("instance_cache");
        mInstanceName = findViewById(R.id.dv_instance);
        mInstanceHd = findViewById(R.id.dv_check_hd);
        mHorizontalMenu = findViewById(R.id.ll_horizontal_menu);
        mVerticalMenu = findViewById(R.id.ll_vertical_menu);
        mNavigationBar = findViewById(R.id.ll_navigation_bar);
        mSdkView = findViewById(R.id.sdk_view);
        mLoadingImage = findViewById(R.id.iv_loading_bg);
        // Each listed id is routed to onClick; ids not handled there fall through to its default
        // branch.
        setOnClickListener(R.id.dv_instance, R.id.dv_check_hd, R.id.iv_previous, R.id.iv_next, R.id.menu_btn, R.id.home_btn,
                R.id.back_btn, R.id.ll_copy, R.id.ll_add_volume, R.id.ll_downs_volume, R.id.ll_refresh, R.id.ll_screentshot,
                R.id.ll_menu, R.id.ll_quit, R.id.ll_upload);


        // The one CloudPhoneSdk object for this screen; stream, key, volume, sensor and lifecycle
        // calls all go through it.
        mSdk = new CloudPhoneSdk(this);
    }

    @Override
    protected void initData() {
        // The "instances" extra is read only while the field is still null, so a list that is
        // already set is kept.
        if (mInstanceList == null) {
            mInstanceList = (ArrayList<InstanceData>) getSerializable("instances");
        }
        // Missing or empty input ends the screen through finishActivityWithError. The same happens
        // for a missing position or a null entry.
        if (mInstanceList == null || mInstanceList.isEmpty()) {
            finishActivityWithError();
            return;
        }
        // The position arrives as a string because startAnotherInstance and chooseInstance put
        // position + "". A non-numeric value makes parseInt throw, and an index outside the list
        // makes get throw; neither exception is caught here.
        String position = getString("position");
        if (position == null || position.isEmpty()) {
            finishActivityWithError();
            return;
        }
        mPosition = Integer.parseInt(position);
        mInstance = mInstanceList.get(mPosition);
        if (mInstance == null) {
            finishActivityWithError();
            return;
        }

        mIsChange = getBoolean("isChange");
        // Applies the stored navigation-bar and menu-mode choices before the instance data is
        // shown.
        setMode();
        // Shows the jzy code in place of the name when the name is empty or null.
        mInstanceName.setText(TextUtils.isEmpty(mInstance.getName()) ? mInstance.getJzyCode() : mInstance.getName());
        mJzyCode = mInstance.getJzyCode();
        // Shows the instance's last screenshot as a placeholder until onFirstFrame hides it.
        setLoadingImage();
        setInstanceHd();
        // A dedicated looper thread, so initPhone and stopPhone do not run on the UI thread.
        mHandlerThread = new HandlerThread("NetworkRequestThread");
        mHandlerThread.start();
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
                    default:
                        break;
                }
            }
        };
        // INIT_PHONE is posted with a 500 ms delay, which lets the views set up above exist before
        // mSdk.initPhone receives mSdkView.
        mHandler.sendEmptyMessageDelayed(INIT_PHONE, 500);
    }

    /**
     * The toast is shown first and finish is delayed by 1000 ms so the message is still visible
     * when the screen closes.
     */
    private void finishActivityWithError() {
        toast("数据异常...");
        postDelayed(this::finish, 1000);
    }

    private void setLoadingImage() {
        // The signature key adds the current time to the jzy code, for example code plus
        // 1700000000000. Each load therefore gets a new cache key, and Glide fetches the
        // screenshot again instead of showing a cached copy.
        Glide.with(mLoadingImage)
                .asBitmap()
                .load(mInstance.getScreenshotUrl())
                .signature(new ObjectKey(mInstance.getJzyCode() + System.currentTimeMillis()))
                .format(DecodeFormat.PREFER_ARGB_8888)
                .dontAnimate()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        mLoadingImage.setImageBitmap(resource);
                    }
                });
    }


    /**
     * Maps the stored quality 0..3 to the labels 自动, 流畅, 高清 and 超清, using 0 when the key is
     * absent. Any other stored value leaves the label text unchanged.
     */
    private void setInstanceHd() {
        int hd = mInstanceMMKV.decodeInt("instance_hd", 0);
        if (hd == 0) {
            mInstanceHd.setText("自动");
        } else if (hd == 1) {
            mInstanceHd.setText("流畅");
        } else if (hd == 2) {
            mInstanceHd.setText("高清");
        } else if (hd == 3) {
            mInstanceHd.setText("超清");
        }
    }

    private void setMode() {
        // The navigation bar is visible unless the user turned it off, because the default is
        // true.
        mNavigationBar.setVisibility(mInstanceMMKV.decodeBool("instance_show_navigation_key", true) ? View.VISIBLE : View.GONE);
        // Menu mode true shows the fixed horizontal and vertical menus. The default false replaces
        // them with the floating draggable icon from showGlobalWindow.
        if (mInstanceMMKV.decodeBool("instance_menu_mode", false)) {
            mHorizontalMenu.setVisibility(View.VISIBLE);
            mVerticalMenu.setVisibility(View.VISIBLE);
        } else {
            showGlobalWindow();
            mHorizontalMenu.setVisibility(View.GONE);
            mVerticalMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the handler thread. Width 720, height 1280 and fps 30 are the same values setHd and
     * initHd pass to setStreamProfile. The bitrate 1024 * 4 = 4096 equals the value used for
     * quality tag 2.
     */
    private void initPhone() {
        showDialog();
        // Created once and kept across calls, so a repeated INIT_PHONE reuses the same callback
        // object.
        if (myPlaySdkCallback == null)
            myPlaySdkCallback = new HyInstancePlayCallback(this);
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", "10000000000");
        params.put("sdkView", mSdkView);
        params.put("instanceNo", mInstance.getInstanceCode());
        params.put("width", 720);
        params.put("height", 1280);
        params.put("bitrate", 1024 * 4);
        params.put("fps", 30);
        params.put("notScreenRotation", true);
        params.put("sdkCallback", myPlaySdkCallback);
        // openApiHost is added only when the system property is set; otherwise the SDK gets no
        // host entry at all.
        if (System.getProperty("ysj.openapi") != null) {
            params.put("openApiHost", System.getProperty("ysj.openapi"));
        }
        mSdk.initPhone(params);
    }

    /**
     * Reached through STOP_PHONE on the handler thread itself. removeCallbacksAndMessages(null)
     * drops any pending INIT_PHONE, and quitSafely lets messages already due finish before the
     * looper ends. Nulling both fields makes onStopped a no-op afterwards.
     */
    private void stopPhone() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }




    /**
     * The first step of the connection sequence: once init succeeds, setData requests the access
     * keys.
     */
    public void onInitSuccess() {
        setData();
    }

    public void onInitFail(int code, String msg) {
    }



    /**
     * hideDialog is posted to the UI thread so it runs there whichever thread makes this call.
     */
    public void onConnectSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog();
            }
        });

    }

    /**
     * Shows the message from the failure and closes the screen; no retry is attempted.
     */
    public void onConnectFail(int code, String msg) {
        ToastUtils.show("连接失败.." + msg);
        finish();
    }



    /**
     * Hands shutdown to the background thread. Once stopPhone has cleared mHandler, later calls do
     * nothing.
     */
    public void onStopped() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(STOP_PHONE);
        }
    }

    /**
     * The placeholder is hidden on the UI thread, while initHd is called right away on the calling
     * thread.
     */
    public void onFirstFrame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingImage.setVisibility(View.GONE);
            }
        });
        initHd();
    }

    /**
     * Applies the saved quality once frames are arriving. Tag 3 uses 9720, tag 2 uses 4096, and
     * tags 0 and 1 both use 1360. Other values leave the profile set in initPhone. When the key is
     * absent this method uses 2.
     */
    private void initHd() {
        if (mInstanceMMKV == null) {
            return;
        }
        if (mSdk == null) {
            return;
        }
        int hd = mInstanceMMKV.decodeInt("instance_hd", 2);
        switch (hd) {
            case 3:
                mSdk.setStreamProfile(720, 1280, 30, 9720);
                break;
            case 2:
                mSdk.setStreamProfile(720, 1280, 30, 4096);
                break;
            case 1:
            case 0:
                mSdk.setStreamProfile(720, 1280, 30, 1360);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the jzy code and source. A null response, a code other than 200 or null data each
     * toast and finish. Only on success are the keys stored and the stream started.
     */
    private void setData() {
        EasyHttp.post(this)
                .api(new GetConnectKeyApi()
                        .setJzyCode(mJzyCode)
                        .setSource(mInstance.getSource()))
                .request(new HttpCallback<HttpData<ConnectData>>(this) {
                    @Override
                    public void onSucceed(HttpData<ConnectData> response) {
                        if (response == null) {
                            toast("网络连接错误，请稍后重试");
                            finish();
                            return;
                        }
                        if (response.getCode() != 200) {
                            toast("连接失败.. " + response.getMessage());
                            finish();
                            return;
                        }
                        if (response.getData() == null) {
                            toast("网络连接错误，请稍后重试");
                            finish();
                            return;
                        }
                        mAccessKey = response.getData().getAccessKey();
                        mAccessSecretKey = response.getData().getAccessSecretKey();
                        mSdk.start(mAccessKey, mAccessSecretKey);
                    }
                });
    }


    private void showGlobalWindow() {
        // Removes any existing floating window first, so toggling the menu mode repeatedly never
        // stacks two icons.
        EasyWindow.cancelAll();
        // Horizontal spring-back makes the dragged icon snap to the left or right edge, and the
        // notch setting keeps it out of the cutout area.
        SpringBackDraggable springBackDraggable = new SpringBackDraggable(SpringBackDraggable.ORIENTATION_HORIZONTAL);
        springBackDraggable.setAllowMoveToScreenNotch(false);
        EasyWindow.with(this)
                .setContentView(R.layout.instance_play_menu_icon)
                .setGravity(Gravity.LEFT)
                .setYOffset(200)
                .setDraggable(springBackDraggable)
                .setOnClickListener(android.R.id.icon, new EasyWindow.OnClickListener<ImageView>() {

                    @Override
                    public void onClick(@NonNull EasyWindow<?> easyWindow, @NonNull ImageView view) {
                        showInstancePlayMenu();
                    }
                })
                .show();
    }


    private void showInstancePlayMenu() {
        // If mInstance is null the title falls back to mJzyCode; otherwise it uses the name, or
        // the jzy code when the name is empty.
        String instanceName = mInstance == null ?
                mJzyCode : TextUtils.isEmpty(mInstance.getName()) ?
                mInstance.getJzyCode() : mInstance.getName();
        if (mMenuBuilder == null) {
            mMenuBuilder = new InstancePlayMenuDialog.Builder(getContext(), mInstanceMMKV);
        }
        mMenuBuilder
                .setInstanceName(instanceName)
                .setCallBack(this);
        mMenuBuilder.show();
    }

    // type identifies the menu operation, tag carries its value
    private void handlerOperate(final int type, final int tag) {
        // Type 0 sets quality with tag 0..3. Type 1 switches the menu mode, fixed menus when tag
        // is 1. Type 2 shows or hides the navigation bar. Types 3 to 9 are reset, upload,
        // screenshot, clipboard, reboot, stop-and-quit and instance selection, and the tag is
        // ignored for those.
        switch (type) {
            case 0:
                setHd(tag);
                break;
            case 1:
                if (tag == 1) {
                    // The floating icon is removed before the fixed menus appear, so only one
                    // style of menu shows at a time.
                    EasyWindow.cancelAll();
                    mHorizontalMenu.setVisibility(View.VISIBLE);
                    mVerticalMenu.setVisibility(View.VISIBLE);
                } else {
                    showGlobalWindow();
                    mHorizontalMenu.setVisibility(View.GONE);
                    mVerticalMenu.setVisibility(View.GONE);
                }
                // Persisted so that setMode restores the same style the next time a player opens.
                mInstanceMMKV.encode("instance_menu_mode", tag == 1);
                break;
            case 2:
                mNavigationBar.setVisibility(tag == 1 ? View.VISIBLE : View.GONE);
                // Stored as a boolean, so any tag other than 1 counts as hidden.
                mInstanceMMKV.encode("instance_show_navigation_key", tag == 1);
                break;
            case 3:
                reset();
                break;
            case 4:
                upload();
                break;
            case 5:
                screenshot();
                break;
            case 6:
                new ClipboardDialog.Builder(getContext(), mSdk).show();
                break;
            case 7:
                reboot();
                break;
            case 8:
                if (mSdk != null) {
                    // The remote session is stopped before the screen closes; onDestroy calls
                    // stopPhone again.
                    mSdk.stopPhone();
                }
                finish();
                break;
            case 9:
                chooseInstance();
                break;
            default:
                break;
        }
    }


    /**
     * Asks for confirmation, then resets only the current instance. A 200 result shows the reset
     * tip and returns to the home screen. A null result, a code other than 200 or a request
     * failure shows the shared error toast.
     */
    private void reset() {
        if (TextUtils.isEmpty(mJzyCode)) {
            return;
        }
        // The single-item list is built before the dialog opens, so the confirm callback uses the
        // source and code that were current at that moment.
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        instances.add(new InstanceChannelData(mInstance.getSource(), mJzyCode));
        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_reset_title))
                .setMessage(getString(R.string.instance_reset_content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        InstanceUtil.resetInstances(HyInstancePlayActivity.this, instances, new HttpCallback<HttpData<List<InstanceUtil.ResetBean>>>(HyInstancePlayActivity.this) {

                            @Override
                            public void onFail(Exception e) {
                                toastError();
                            }

                            @Override
                            public void onSucceed(HttpData<List<InstanceUtil.ResetBean>> result) {
                                if (result == null) {
                                    toastError();
                                    return;
                                }
                                if (result.getCode() != 200) {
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

    /**
     * Follows the same confirm-then-request path as reset, but calls rebootInstances and shows the
     * reboot tip when the result code is 200.
     */
    private void reboot() {
        if (TextUtils.isEmpty(mJzyCode)) {
            return;
        }
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        instances.add(new InstanceChannelData(mInstance.getSource(), mJzyCode));
        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_reboot_title))
                .setMessage(getString(R.string.instance_reboot_content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        InstanceUtil.rebootInstances(HyInstancePlayActivity.this, instances, new HttpCallback<HttpData<List<InstanceUtil.RebootBean>>>(HyInstancePlayActivity.this) {

                            @Override
                            public void onFail(Exception e) {
                                toastError();
                            }

                            @Override
                            public void onSucceed(HttpData<List<InstanceUtil.RebootBean>> result) {
                                if (result == null) {
                                    toastError();
                                    return;
                                }
                                if (result.getCode() != 200) {
                                    toastError();
                                } else {
                                    ToastUtils.show(getString(R.string.instance_reboot_tips));
                                    backToHome();
                                }
                            }
                        });
                    }


                })
                .show();
    }

    private void backToHome() {
        // After 1000 ms, HomeActivity is started from the Application context.
        // FLAG_ACTIVITY_NEW_TASK is needed for a non-activity context, and
        // FLAG_ACTIVITY_CLEAR_TASK empties the existing task; this activity is also finished
        // explicitly.
        postDelayed(() -> {
            Application application = ActivityManager.getInstance().getApplication();
            Intent intent = new Intent(application, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
            getActivity().finish();
        }, 1000);
    }

    /**
     * Opens the upload manager for the current instance only. The list goes through
     * putParcelableArrayListExtra, so InstanceChannelData must be Parcelable.
     */
    private void upload() {
        ArrayList<InstanceChannelData> list = new ArrayList<>();
        list.add(new InstanceChannelData(mInstance.getSource(), mInstance.getJzyCode()));
        Intent intent = new Intent(getContext(), UploadManagerActivity.class);
        intent.putParcelableArrayListExtra("instances", list);
        startActivity(intent);
    }

    private void screenshot() {
        if (TextUtils.isEmpty(mJzyCode)) {
            return;
        }
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        instances.add(new InstanceChannelData(mInstance.getSource(), mJzyCode));
        // Requests a screenshot of the current instance. Success needs a non-null result, code 200
        // and non-null data. The file is then saved from the first returned entry.
        InstanceUtil.screenShotInstances(this, instances, 100, 0, "ONCE", 5000, 60 * 60 * 1000, new HttpCallback<HttpData<List<ScreenInstance>>>(this) {

            @Override
            public void onFail(Exception e) {
                toastError();
            }

            @Override
            public void onSucceed(HttpData<List<ScreenInstance>> result) {
                if (result == null) {
                    toastError();
                    return;
                }
                if (result.getCode() != 200) {
                    toastError();
                    return;
                }
                if (result.getData() == null) {
                    toastError();
                    return;
                }
                runOnUiThread(() -> ToastUtils.show("截图成功，正在保存至相册"));
                // Only the first entry's URL is used, matching the single instance in the request.
                // An empty data list would make get(0) throw.
                saveScreenshot(result.getData().get(0).getScreenshotUrl());
            }
        });
    }

    private void saveScreenshot(final String url) {
        // Download and decode run on the shared thread pool because Android forbids network access
        // on the main thread.
        ThreadPoolManager.getInstance().execute(() -> saveImageFile(getBitmap(url)));
    }

    /**
     * Buffers the whole image in memory before decoding. It returns null when the stream fails
     * with an IOException, and decodeByteArray also returns null for bytes that are not an image;
     * saveImageFile checks for that.
     */
    private Bitmap getBitmap(String path) {
        try {
            URL url = new URL(path);
            BufferedInputStream bis = new BufferedInputStream(url.openStream(), 1024);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(out, 1024);
            copy(bis, bos);
            bos.flush();
            byte[] imageData = out.toByteArray();
            return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        } catch (IOException e) {
            EasyLog.print(e.toString());
            return null;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the bytes
     * actually read each time.
     */
    private void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * A null bitmap is only logged. insertImage is tried first, and a non-null URI means the image
     * is stored, so the method returns without a toast. Only the fallback path, which inserts an
     * empty row and writes a PNG, reports success or failure.
     */
    private void saveImageFile(Bitmap bitmap) {
        if (bitmap == null) {
            EasyLog.print("ysjfragment bitmap == null");
            return;
        }
        String insertUrl = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "", "");
        if (insertUrl != null) {
            return;
        }
        try {
            Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            if (TextUtils.isEmpty(uri.toString())) {
                return;
            }
            OutputStream output = getContext().getContentResolver().openOutputStream(uri);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            boolean compress = bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (compress) {
                runOnUiThread(() -> ToastUtils.show("截图成功，已保存至相册"));
            } else {
                runOnUiThread(() -> ToastUtils.show("截图失败"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without saving if the SDK or the store is missing. Tags 0..3 set the same profiles
     * as initHd, with 0 and 1 sharing 1360. The tag is then stored even when it falls outside
     * 0..3.
     */
    private void setHd(final int tag) {
        if (mSdk == null) {
            return;
        }
        if (mInstanceMMKV == null) {
            return;
        }
        switch (tag) {
            case 3:
                mSdk.setStreamProfile(720, 1280, 30, 9720);
                toast("画质已切换至超清");
                break;
            case 2:
                mSdk.setStreamProfile(720, 1280, 30, 4096);
                toast("画质已切换至高清");
                break;
            case 1:
                mSdk.setStreamProfile(720, 1280, 30, 1360);
                toast("画质已切换至流畅");
                break;
            case 0:
                mSdk.setStreamProfile(720, 1280, 30, 1360);
                toast("画质已切换至自动");
                break;

            default:
                break;
        }

        // Storing the tag first means setInstanceHd reads the new value when it refreshes the
        // label.
        mInstanceMMKV.encode("instance_hd", tag);
        setInstanceHd();
    }


    private void chooseInstance() {
        // Fetches the instance groups and shows the progress dialog in onStart. Both onSucceed and
        // onFail hide it.
        EasyHttp.get(this)
                .api(new GetInstanceGroupApi())
                .request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {

                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                    @Override
                    public void onSucceed(GetInstanceGroupApi.Bean result) {
                        hideDialog();
                        if (result == null) {
                            toast("获取列表失败，请稍后重试");
                            return;
                        }
                        if (result.getCode() != 200) {
                            toast("获取列表失败，请稍后重试");
                            return;
                        }
                        // A null result, a code other than 200 or an empty row list all end with
                        // the same toast and no dialog.
                        if (result.getRows() == null || result.getRows().isEmpty()) {
                            toast("获取列表失败，请稍后重试");
                            return;
                        }
                        List<InstanceGroupData> data = result.getRows();
                        if (data.isEmpty()) {
                            toast("获取列表失败，请稍后重试");
                            return;
                        }
                        // Picking an entry finishes this screen and opens the player for that
                        // entry's source: 1 Bd, 2 Hy, 3 By. Unlike startAnotherInstance, this path
                        // does not put an isChange extra.
                        new InstancePlaySelectDialog.Builder(getContext(), (list, position) -> {
                            finish();
                            InstanceData instance = list.get(position);
                            Intent intent = new Intent();
                            if (instance.getSource() == 1) {
                                intent.setClass(getContext(), BdInstancePlayActivity.class);
                            } else if (instance.getSource() == 2) {
                                intent.setClass(getContext(), HyInstancePlayActivity.class);
                            } else if (instance.getSource() == 3) {
                                intent.setClass(getContext(), ByInstancePlayActivity.class);
                            }
                            // Passed as a string because initData reads it with getString and
                            // parses it.
                            intent.putExtra("position", position + "");
                            intent.putExtra("instances", list);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }, HyInstancePlayActivity.this)
                                .setData(data)
                                .show();
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dv_instance:
                chooseInstance();
                break;
            case R.id.iv_previous:
                // Stepping stops at the list ends. For example, at position 0 previous is -1 and
                // shows the no-more toast; with 3 instances at position 2, next is 3, which is
                // greater than 3 - 1, and the toast shows again.
                final int previous = mPosition - 1;
                if (previous < 0) {
                    toast(R.string.no_more_instance);
                    return;
                }
                startAnotherInstance(previous);
                break;
            case R.id.dv_check_hd:
                checkHd(v);
                break;
            case R.id.iv_next:
                final int next = mPosition + 1;
                if (next > mInstanceList.size() - 1) {
                    toast(R.string.no_more_instance);
                    return;
                }
                startAnotherInstance(next);
                break;
            case R.id.menu_btn:
                // The menu, home and back buttons forward those keys to the remote phone rather
                // than acting on this activity.
                mSdk.menu();
                break;
            case R.id.home_btn:
                mSdk.home();
                break;
            case R.id.back_btn:
                mSdk.back();
                break;
            case R.id.ll_copy:
                new ClipboardDialog.Builder(getContext(), mSdk).show();
                break;
            case R.id.ll_add_volume:
                mSdk.volumeUp();
                break;
            case R.id.ll_downs_volume:
                mSdk.volumeDown();
                break;
            case R.id.ll_refresh:
                // The refresh button goes through the reboot confirmation dialog.
                reboot();
                break;
            case R.id.ll_screentshot:
                screenshot();
                break;
            case R.id.ll_menu:
                showInstancePlayMenu();
                break;
            case R.id.ll_quit:
                if (mSdk != null) {
                    mSdk.stopPhone();
                }
                finish();
                break;
            case R.id.ll_upload:
                upload();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the remote phone's volume. super.onKeyDown still runs, so the key is
        // not consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mSdk.volumeUp();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mSdk.volumeDown();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startAnotherInstance(int position) {
        // The current screen finishes first, then the chosen entry opens with the same list and
        // isChange set to true. overridePendingTransition(0, 0) removes the switch animation.
        finish();
        Intent intent = new Intent();
        InstanceData instance = mInstanceList.get(position);
        if (instance.getSource() == 1) {
            intent.setClass(getContext(), BdInstancePlayActivity.class);
        } else if (instance.getSource() == 2) {
            intent.setClass(getContext(), HyInstancePlayActivity.class);
        } else if (instance.getSource() == 3) {
            intent.setClass(getContext(), ByInstancePlayActivity.class);
        }
        intent.putExtra("position", position + "");
        intent.putExtra("instances", mInstanceList);
        intent.putExtra("isChange", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }


    private void checkHd(View v) {
        // Popup positions 0..3 line up with the stored quality values, so the tapped index goes
        // straight to setHd.
        new ListPopup.Builder(this)
                .setList("自动", "流畅", "高清", "超清")
                .setListener((popupWindow, position, data) -> setHd(position))
                .showAsDropDown(v);
    }



    /**
     * Despite its name, it detects no shake: every accelerometer sample is forwarded to the remote
     * phone as it arrives.
     */
    private class ShakeDetector implements SensorEventListener {

        private SensorManager mSensorManager;
        private Sensor mAccelerometer;

        public ShakeDetector(Context context) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // getDefaultSensor returns null on devices without an accelerometer.
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        public void start() {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        public void stop() {
            mSensorManager.unregisterListener(this);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0], [1] and [2] are the x, y and z axes of the reading, sent with 1 as the
            // first sendSensor argument.
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            if (mSdk != null) {
                mSdk.sendSensor(1, x, y, z);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        // The status bar and navigation bar are both hidden so the stream can use the full screen.
        return super.createStatusBarConfig()
                // 隐藏状态栏和导航栏，传入 FLAG_HIDE_BAR 表示同时隐藏状态栏和导航栏
                .hideBar(BarHide.FLAG_HIDE_BAR);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait is requested again on every configuration change, which matches the 720x1280
        // portrait stream.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mShakeDetector != null) {
            mShakeDetector.start();
        }
        if (mSdk != null) {
            mSdk.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSdk != null) {
            mSdk.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSdk != null) {
            mSdk.stopPhone();
        }
        if (mShakeDetector != null) {
            mShakeDetector.stop();
        }
        if (mSdkView != null) {
            mSdkView = null;
        }
        myPlaySdkCallback = null;
    }



    @Override
    public void onBackPressed() {
        if (mDoubleBack) {
            super.onBackPressed();
        } else {
            mDoubleBack = true;
            toast("再次点击返回退出云机");
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDoubleBack = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onOperate(int type, int tag) {
        handlerOperate(type, tag);
    }

    /**
     * Shared failure message for the reset, reboot and screenshot requests.
     */
    private void toastError() {
        ToastUtils.show("操作失败，请稍后重试");
    }
}
