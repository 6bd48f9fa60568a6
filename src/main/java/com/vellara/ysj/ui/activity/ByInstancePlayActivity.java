package com.vellara.ysj.ui.activity;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ClipboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.dranevel.app.R;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.hjq.window.EasyWindow;
import com.hjq.window.draggable.SpringBackDraggable;
import com.tencent.mmkv.MMKV;
import com.vc.videosdk.TopicManager;
import com.vc.videosdk.VcOperateManager;
import com.vc.videosdk.VcSurfaceView;
import com.vc.videosdk.custom.OperatorListener;
import com.vc.videosdk.enums.KeyType;
import com.vc.videosdk.enums.KeyboardType;
import com.vc.videosdk.enums.VideoQuality;
import com.vc.videosdk.interfaces.FileOperatorListener;
import com.vc.videosdk.interfaces.SubscribeTopicListener;
import com.vc.videosdk.interfaces.VcStreamListener;
import com.vc.videosdk.utils.VcFileUtil;
import com.vellara.base.BaseDialog;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.http.api.GetConnectTokenApi;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.api.UnConnectTokenApi;
import com.vellara.ysj.http.model.ByCoturnInfoData;
import com.vellara.ysj.http.model.ByForwardServerData;
import com.vellara.ysj.http.model.ConnectData;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.manager.ThreadPoolManager;
import com.vellara.ysj.ui.action.OnOperateMenuListener;
import com.vellara.ysj.ui.dialog.BottomMessageDialog;
import com.vellara.ysj.ui.dialog.ClipboardDialog;
import com.vellara.ysj.ui.dialog.InstancePlayMenuDialog;
import com.vellara.ysj.ui.dialog.InstancePlaySelectDialog;
import com.vellara.ysj.ui.popup.ListPopup;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 云手机播放（source 3）：画面经 VcSurfaceView（WebRTC），操作经 VcOperateManager 发给云机的转发服务
 */
public final class ByInstancePlayActivity extends AppActivity
        implements OnOperateMenuListener, VcStreamListener, SubscribeTopicListener {

    /** 剪贴板发往云机所需的连接信息（ClipboardAdapter 使用） */
    public static final class ClipBoard {
        private final String mInstanceId;
        private final String mForwardServerAddress;
        private final String mIp;
        private final String mControlToken;
        private final OperatorListener mListener;

        public ClipBoard(String instanceId, String forwardServerAddress, String ip, String controlToken, OperatorListener listener) {
            mInstanceId = instanceId;
            mForwardServerAddress = forwardServerAddress;
            mIp = ip;
            mControlToken = controlToken;
            mListener = listener;
        }

        public String getInstanceId() {
            return mInstanceId;
        }

        public String getForwardServerAddress() {
            return mForwardServerAddress;
        }

        public String getIp() {
            return mIp;
        }

        public String getControlToken() {
            return mControlToken;
        }

        public OperatorListener getListener() {
            return mListener;
        }
    }

    private VcSurfaceView mSdkView;
    private ImageView mLoadingImage;
    private DrawableTextView mInstanceName, mInstanceHd;
    private LinearLayout mHorizontalMenu, mVerticalMenu, mNavigationBar;

    private int mPosition;
    private String mJzyCode;
    private String mInstanceId;
    private InstanceData mInstance;
    private ArrayList<InstanceData> mInstanceList;
    private boolean mIsChange;
    private MMKV mInstanceMMKV;
    private InstancePlayMenuDialog.Builder mMenuBuilder;
    private ShakeDetector mShakeDetector;
    private boolean mDoubleBack = false;

    private String mUuid;
    private String mServerToken;
    private String mForwardServerAddress;
    private String mIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShakeDetector = new ShakeDetector(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.by_instance_play_activity;
    }

    @Override
    protected void initView() {
        mInstanceMMKV = MMKV.mmkvWithID("instance_cache");
        mInstanceName = findViewById(R.id.dv_instance);
        mInstanceHd = findViewById(R.id.dv_check_hd);
        mHorizontalMenu = findViewById(R.id.ll_horizontal_menu);
        mVerticalMenu = findViewById(R.id.ll_vertical_menu);
        mNavigationBar = findViewById(R.id.ll_navigation_bar);
        mSdkView = findViewById(R.id.sdk_view);
        mLoadingImage = findViewById(R.id.iv_loading_bg);
        setOnClickListener(R.id.dv_instance, R.id.dv_check_hd, R.id.iv_previous, R.id.iv_next, R.id.ll_menu,
                R.id.ll_add_volume, R.id.ll_downs_volume, R.id.menu_btn, R.id.home_btn, R.id.back_btn,
                R.id.ll_screentshot, R.id.ll_upload, R.id.ll_copy, R.id.ll_refresh, R.id.ll_quit);
        mSdkView.setVcStreamListener(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        mInstanceList = getIntent().getParcelableArrayListExtra("instances");
        if (mInstanceList == null) {
            mInstanceList = (ArrayList<InstanceData>) AppApplication.mInstances;
        }
        String position = getString("position");
        if (mInstanceList == null || mInstanceList.isEmpty() || TextUtils.isEmpty(position)) {
            finishActivityWithError();
            return;
        }
        mPosition = Integer.parseInt(position);
        mInstance = mInstanceList.get(mPosition);
        mIsChange = getBoolean("isChange");
        mJzyCode = mInstance.getJzyCode();
        mInstanceId = mInstance.getInstanceCode();
        mInstanceName.setText(TextUtils.isEmpty(mInstance.getName()) ? mInstance.getJzyCode() : mInstance.getName());
        setMode();
        setLoadingImage();
        setInstanceHd();
        initPhone();
    }

    private void finishActivityWithError() {
        toast("数据异常...");
        postDelayed(this::finish, 1000);
    }

    private void setLoadingImage() {
        Glide.with(mLoadingImage)
                .asBitmap()
                .load(mInstance.getScreenshotUrl())
                .format(DecodeFormat.PREFER_ARGB_8888)
                .dontAnimate()
                .into(mLoadingImage);
    }

    private void setInstanceHd() {
        int hd = mInstanceMMKV.decodeInt("instance_hd", 0);
        mInstanceHd.setText(getResources().getStringArray(R.array.by_instance_hd)[hd]);
    }

    private void setMode() {
        mNavigationBar.setVisibility(mInstanceMMKV.decodeBool("instance_show_navigation_key", true) ? View.VISIBLE : View.GONE);
        if (mInstanceMMKV.decodeBool("instance_menu_mode", false)) {
            mHorizontalMenu.setVisibility(View.VISIBLE);
            mVerticalMenu.setVisibility(View.VISIBLE);
        } else {
            showGlobalWindow();
            mHorizontalMenu.setVisibility(View.GONE);
            mVerticalMenu.setVisibility(View.GONE);
        }
    }

    /** 取连接令牌与云机的转发服务、信令、打洞服务，开始拉流并连上主题通道 */
    private void initPhone() {
        showDialog();
        mUuid = VcOperateManager.Companion.getInstance().getDeviceId() + System.currentTimeMillis();
        EasyHttp.post(this)
                .api(new GetConnectTokenApi()
                        .setOnlineTime(216000)
                        .setUuid(mUuid)
                        .setPadCode(mInstanceId)
                        .setSource(mInstance.getSource())
                        .setjzyCode(mJzyCode)
                        .setInstanceCode(new InstanceChannelData(mInstance.getSource(), mJzyCode)))
                .request(new HttpCallback<HttpData<GetConnectTokenApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<GetConnectTokenApi.Bean> data) {
                        hideDialog();
                        if (data == null || data.getCode() != 200 || data.getData() == null
                                || data.getData().getSuccessList() == null || data.getData().getSuccessList().isEmpty()) {
                            toast("连接失败.. " + (data == null ? "" : data.getMessage()));
                            finish();
                            return;
                        }
                        startPhone(data.getData().getSuccessList().get(0));
                    }

                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        toast("网络连接错误，请稍后重试");
                        finish();
                    }
                });
    }

    private void startPhone(ConnectData connect) {
        mServerToken = connect.getServerToken();
        List<ByForwardServerData> forwardServers = connect.getControlResult().getForwardServer();
        mForwardServerAddress = forwardServers.get(0).getPublicIp();
        mIp = connect.getControlResult().getIp();
        String natsUrl = "nats://" + connect.getStreamResult().getSignalServerInfo().getTcpAddr();
        // 没有打洞服务时不等云机下发凭证，直接建连
        ByCoturnInfoData coturnInfo = connect.getStreamResult().getCoturnInfo();
        String coturn = coturnInfo == null ? null : coturnInfo.getCoturnHttp();
        mSdkView.startPlay(natsUrl, connect.getPadCode(), coturn, mServerToken, 720, 1280, quality(mInstanceMMKV.decodeInt("instance_hd", 0)));
        TopicManager.Companion.getInstance().buildConnect(mInstanceId, mForwardServerAddress, mIp, mServerToken, this);
    }

    private static VideoQuality quality(int hd) {
        switch (hd) {
            case 1:
                return VideoQuality.SMOOTH;
            case 2:
                return VideoQuality.HIGH_DEFINITION;
            case 3:
                return VideoQuality.SUPER_DEFINITION;
            default:
                return VideoQuality.STANDARD_DEFINITION;
        }
    }

    private void showGlobalWindow() {
        EasyWindow.cancelAll();
        SpringBackDraggable springBackDraggable = new SpringBackDraggable(SpringBackDraggable.ORIENTATION_HORIZONTAL);
        springBackDraggable.setAllowMoveToScreenNotch(false);
        EasyWindow.with(this)
                .setContentView(R.layout.instance_play_menu_icon)
                .setGravity(Gravity.LEFT)
                .setYOffset(200)
                .setDraggable(springBackDraggable)
                .setOnClickListener(android.R.id.icon, (EasyWindow.OnClickListener<ImageView>) (easyWindow, view) -> showInstancePlayMenu())
                .show();
    }

    private void showInstancePlayMenu() {
        String instanceName = TextUtils.isEmpty(mInstance.getName()) ? mInstance.getJzyCode() : mInstance.getName();
        if (mMenuBuilder == null) {
            mMenuBuilder = new InstancePlayMenuDialog.Builder(getContext(), mInstanceMMKV);
        }
        mMenuBuilder.setInstanceName(instanceName).setCallBack(this);
        mMenuBuilder.show();
    }

    @Override
    public void onOperate(int type, int tag) {
        switch (type) {
            case 0:
                setHd(tag);
                break;
            case 1:
                if (tag == 1) {
                    EasyWindow.cancelAll();
                    mHorizontalMenu.setVisibility(View.VISIBLE);
                    mVerticalMenu.setVisibility(View.VISIBLE);
                } else {
                    showGlobalWindow();
                    mHorizontalMenu.setVisibility(View.GONE);
                    mVerticalMenu.setVisibility(View.GONE);
                }
                mInstanceMMKV.encode("instance_menu_mode", tag == 1);
                break;
            case 2:
                mNavigationBar.setVisibility(tag == 1 ? View.VISIBLE : View.GONE);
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
                showClipboard();
                break;
            case 7:
                reboot();
                break;
            case 8:
                finish();
                break;
            case 9:
                chooseInstance();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dv_instance) {
            chooseInstance();
        } else if (id == R.id.dv_check_hd) {
            new ListPopup.Builder(this)
                    .setList(getResources().getStringArray(R.array.by_instance_hd))
                    .setListener((popupWindow, position, data) -> setHd(position))
                    .showAsDropDown(view);
        } else if (id == R.id.iv_previous) {
            if (mPosition - 1 < 0) {
                toast(R.string.no_more_instance);
                return;
            }
            startAnotherInstance(mPosition - 1);
        } else if (id == R.id.iv_next) {
            if (mPosition + 1 > mInstanceList.size() - 1) {
                toast(R.string.no_more_instance);
                return;
            }
            startAnotherInstance(mPosition + 1);
        } else if (id == R.id.ll_menu) {
            showInstancePlayMenu();
        } else if (id == R.id.ll_add_volume) {
            mSdkView.sendKeyEvent(KeyType.VOLUME_UP);
        } else if (id == R.id.ll_downs_volume) {
            mSdkView.sendKeyEvent(KeyType.VOLUME_DOWN);
        } else if (id == R.id.menu_btn) {
            mSdkView.sendKeyEvent(KeyType.MENU);
        } else if (id == R.id.home_btn) {
            mSdkView.sendKeyEvent(KeyType.HOME);
        } else if (id == R.id.back_btn) {
            mSdkView.sendKeyEvent(KeyType.BACK);
        } else if (id == R.id.ll_screentshot) {
            screenshot();
        } else if (id == R.id.ll_upload) {
            upload();
        } else if (id == R.id.ll_copy) {
            showClipboard();
        } else if (id == R.id.ll_refresh) {
            reboot();
        } else if (id == R.id.ll_quit) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mSdkView.sendKeyEvent(KeyType.VOLUME_UP);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mSdkView.sendKeyEvent(KeyType.VOLUME_DOWN);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showClipboard() {
        if (mForwardServerAddress == null) {
            toast("云机尚未连接");
            return;
        }
        new ClipboardDialog.Builder(getContext(), new ClipBoard(mInstanceId, mForwardServerAddress, mIp, mServerToken,
                (requestId, instanceId, code, message, data) -> {
                    if (code != 0) {
                        runOnUiThread(() -> ToastUtils.show("复制失败：" + message));
                    }
                })).show();
    }

    /** 画质：按档位调整云机画面分辨率与帧率 */
    private void setHd(int tag) {
        int[][] sizes = {{720, 1280, 30}, {432, 768, 15}, {576, 1024, 24}, {720, 1280, 24}};
        mSdkView.setVideoSize(sizes[tag][0], sizes[tag][1], sizes[tag][2]);
        toast("画质已切换至" + getResources().getStringArray(R.array.by_instance_hd)[tag]);
        mInstanceMMKV.encode("instance_hd", tag);
        setInstanceHd();
    }

    /** 截图：云机截图后从转发服务下载，保存至相册 */
    private void screenshot() {
        if (mForwardServerAddress == null) {
            toast("云机尚未连接");
            return;
        }
        VcOperateManager.Companion.getInstance().sysScreenshot(mInstanceId, mForwardServerAddress, mIp, mServerToken, 100, false, 5000,
                (requestId, instanceId, code, message, data) -> {
                    if (code != 0 || TextUtils.isEmpty(data)) {
                        runOnUiThread(this::toastError);
                        return;
                    }
                    runOnUiThread(() -> ToastUtils.show("截图成功，正在保存至相册"));
                    VcFileUtil.Companion.getInstance().downloadScreenshotFile(data, mServerToken, mIp, mForwardServerAddress, new FileOperatorListener() {
                        @Override
                        public void onProgress(int progressValue) {
                        }

                        @Override
                        public void onSuccess(@NonNull String message, @NonNull String requestId, @NonNull String filePath) {
                            ThreadPoolManager.getInstance().execute(() -> saveImageFile(BitmapFactory.decodeFile(filePath)));
                        }

                        @Override
                        public void onFail(@NonNull String message, @NonNull String requestId) {
                            runOnUiThread(ByInstancePlayActivity.this::toastError);
                        }
                    });
                });
    }

    private void saveImageFile(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            OutputStream output = getContext().getContentResolver().openOutputStream(uri);
            boolean compress = bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
            runOnUiThread(() -> ToastUtils.show(compress ? "截图成功，已保存至相册" : "截图失败"));
        } catch (Exception e) {
            runOnUiThread(() -> ToastUtils.show("截图失败"));
        }
    }

    private void upload() {
        ArrayList<InstanceChannelData> list = new ArrayList<>();
        list.add(new InstanceChannelData(mInstance.getSource(), mJzyCode));
        Intent intent = new Intent(getContext(), UploadManagerActivity.class);
        intent.putParcelableArrayListExtra("instances", list);
        startActivity(intent);
    }

    private void reset() {
        if (TextUtils.equals("2", mInstance.getAuth())) {
            toast(getString(R.string.authorized_tips));
            return;
        }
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
                        InstanceUtil.resetInstances(ByInstancePlayActivity.this, instances, new HttpCallback<HttpData<List<InstanceUtil.ResetBean>>>(ByInstancePlayActivity.this) {
                            @Override
                            public void onFail(Exception e) {
                                toastError();
                            }

                            @Override
                            public void onSucceed(HttpData<List<InstanceUtil.ResetBean>> result) {
                                if (result == null || result.getCode() != 200) {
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
                        InstanceUtil.rebootInstances(ByInstancePlayActivity.this, instances, new HttpCallback<HttpData<List<InstanceUtil.RebootBean>>>(ByInstancePlayActivity.this) {
                            @Override
                            public void onFail(Exception e) {
                                toastError();
                            }

                            @Override
                            public void onSucceed(HttpData<List<InstanceUtil.RebootBean>> result) {
                                if (result == null || result.getCode() != 200) {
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

    private void backToHome() {
        postDelayed(() -> {
            Application application = ActivityManager.getInstance().getApplication();
            Intent intent = new Intent(application, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
            getActivity().finish();
        }, 1000);
    }

    private void chooseInstance() {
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
                        if (result == null || result.getCode() != 200 || result.getRows() == null || result.getRows().isEmpty()) {
                            toast("获取列表失败，请稍后重试");
                            return;
                        }
                        new InstancePlaySelectDialog.Builder(getContext(), (list, position) -> {
                            finish();
                            Intent intent = new Intent(getContext(), playerOf(list.get(position)));
                            intent.putExtra("position", position + "");
                            intent.putParcelableArrayListExtra("instances", list);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }, ByInstancePlayActivity.this).setData(result.getRows()).show();
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }
                });
    }

    private static Class<?> playerOf(InstanceData instance) {
        if (instance.getSource() == 1) {
            return BdInstancePlayActivity.class;
        } else if (instance.getSource() == 2) {
            return HyInstancePlayActivity.class;
        }
        return ByInstancePlayActivity.class;
    }

    private void startAnotherInstance(int position) {
        finish();
        Intent intent = new Intent(getContext(), playerOf(mInstanceList.get(position)));
        intent.putExtra("position", position + "");
        intent.putParcelableArrayListExtra("instances", mInstanceList);
        intent.putExtra("isChange", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void toastError() {
        ToastUtils.show("操作失败，请稍后重试");
    }

    // ---------------------------------------------------------------- 拉流回调（主线程）

    @Override
    public void onAuthResult(@NonNull String peerName, int code, @NonNull String descriptions) {
        if (code != 0) {
            toast("云机认证失败：" + descriptions);
            finish();
        }
    }

    @Override
    public void onIceConnected(@NonNull String peerName) {
    }

    @Override
    public void streamInfo(Integer frameWidth, Integer frameHeight, @NonNull String frameRate, float delay,
                           int receivePerSecond, @NonNull String packetLossRate, @NonNull String decodeTime) {
        if (mMenuBuilder != null) {
            mMenuBuilder.setFPS(frameRate);
        }
    }

    @Override
    public void onKeyboardType(@NonNull KeyboardType type) {
    }

    @Override
    public void onFirstFrameRendered() {
        mLoadingImage.setVisibility(View.GONE);
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
    }

    @Override
    public void videoSizeSettingFail(@NonNull String reason) {
        toast(reason);
    }

    @Override
    public void onDisConnected(@NonNull String peerName) {
        toast("云机已断开连接");
        finish();
    }

    @Override
    public void onAbnormalDisconnected() {
        toast("云机连接异常，已断开");
        finish();
    }

    @Override
    public void reconnectSuccess() {
    }

    @Override
    public void reconnectFail() {
    }

    // ---------------------------------------------------------------- 主题通道回调：云机剪贴板同步到本机

    @Override
    public void connectResult(boolean isConnected) {
        // 在主线程订阅：buildConnect（主线程）返回后主题连接才可用
        if (isConnected) {
            runOnUiThread(() -> TopicManager.Companion.getInstance().subscribeClipboardTopic());
        }
    }

    @Override
    public void subScreenBrightResult(boolean isSubSuccess, @NonNull String message, @NonNull String requestId) {
    }

    @Override
    public void screenBrightChange(int value) {
    }

    @Override
    public void subClipboardTransmissResult(boolean isSubSuccess, @NonNull String message, @NonNull String requestId) {
    }

    @Override
    public void clipboardCallback(@NonNull String content) {
        runOnUiThread(() -> ClipboardUtils.copyText(content));
    }

    @Override
    public void subMessageTransmissResult(boolean isSubSuccess, @NonNull String message, @NonNull String requestId) {
    }

    @Override
    public void messageCallback(@NonNull String packageName, @NonNull String message) {
    }

    private class ShakeDetector implements SensorEventListener {
        private final SensorManager mSensorManager;
        private final Sensor mAccelerometer;

        ShakeDetector(Context context) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        void start() {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        void stop() {
            mSensorManager.unregisterListener(this);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            TopicManager.Companion.getInstance().sendAccelerometerSensorData(event.values[0], event.values[1], event.values[2]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShakeDetector.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShakeDetector.stop();
    }

    @Override
    public void onBackPressed() {
        if (mDoubleBack) {
            super.onBackPressed();
        } else {
            mDoubleBack = true;
            toast("再次点击返回退出云机");
            postDelayed(() -> mDoubleBack = false, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSdkView.stopPlay();
        TopicManager.Companion.getInstance().disconnect();
        if (mServerToken != null) {
            EasyHttp.post(AppApplication.mInstance)
                    .api(new UnConnectTokenApi()
                            .setServerToken(mServerToken)
                            .setUuid(mUuid)
                            .setSource(mInstance.getSource())
                            .setjzyCode(mJzyCode))
                    .request(new HttpCallback<HttpData<Object>>(this) {
                    });
        }
    }
}
