/*
 * Collects what to upload (one or more APKs, or one file) from three pager fragments and pushes it
 * to the instances passed in the Intent. The fragments report their selections through one shared
 * main-thread Handler, which keeps mSelectApk, mTotalSize and mSelectFile current. Tapping upload
 * runs upload() on a pool thread. upload() calls fileCheck, which validates the file's MD5 and the
 * daily quota with the server. If the server already has the file, fileCheck goes straight to
 * uploadToInstance; otherwise getClient and uploadToOss put the file into OSS first, then call
 * uploadToInstance. mFileName and mObjectName are set before this chain starts and are read by its
 * later callbacks. isUploading marks a run in progress and is cleared on the failure and
 * completion paths.
 */
package com.vellara.ysj.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.hjq.http.EasyHttp;
import com.hjq.http.EasyLog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseDialog;
import com.vellara.base.FragmentPagerAdapter;
import com.vellara.ysj.aliyun.OssConfig;
import com.vellara.ysj.aliyun.OssUtil;
import com.vellara.ysj.app.ApkInfo;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.api.FileBean;
import com.vellara.ysj.http.api.FileValidationApi;
import com.vellara.ysj.http.api.OssUploadInfoApi;
import com.vellara.ysj.http.model.FileValidationResultData;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.UploadItem;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.http.util.MD5Util;
import com.vellara.ysj.manager.ThreadPoolManager;
import com.vellara.ysj.ui.adapter.TabAdapter;
import com.vellara.ysj.ui.dialog.MenuDialog;
import com.vellara.ysj.ui.fragment.ApkUploadFragment;
import com.vellara.ysj.ui.fragment.FileUploadFragment;
import com.vellara.ysj.ui.fragment.UploadHistoryFragment;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

/**
 * Serves as the listener for both the RecyclerView tab strip and the ViewPager, so that tapping a
 * tab moves the pager and swiping the pager moves the tab highlight.
 */
public class UploadManagerActivity extends AppActivity implements TabAdapter.OnTabListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "UploadManagerActivity";

    private RecyclerView mTabView;
    private ViewPager mViewPager;

    private TabAdapter mTabAdapter;

    private FragmentPagerAdapter<AppFragment<?>> mPagerAdapter;
    private AppCompatTextView mInstanceCount;
    private AppCompatTextView mInstanceList;
    private AppCompatTextView mApkTotalView;
    private AppCompatTextView mFileTotalView;
    private LinearLayout mUploadLayout;
    private ProgressBar mUploadProgressBar;
    private AppCompatTextView mUploadProgress;

    //选择的应用列表
    private List<ApkInfo> mSelectApk=new ArrayList<>();

    //选择的文件
    private FileBean mSelectFile;

    //实例列表
    private List<InstanceChannelData> mInstances;

    /**
     * Name sent with the instance sync: the APK's package name plus ".apk", the chosen file's
     * name, or a history item's stored name.
     */
    private String mFileName;

    /**
     * OSS object key built by setUploadName, or taken from a history item; uploadToOss uses it
     * both as the key and to build the public URL.
     */
    private String mObjectName;

    /**
     * Running byte total of mSelectApk, kept by messages 0 and 1; upload() checks it against the 3
     * GB limit and the APK total label shows it.
     */
    private long mTotalSize = 0;

    /**
     * Read by the upload button's background task to reject a second tap; upload() sets it before
     * any checks.
     */
    private boolean  isUploading=false;

    /**
     * Bound to the main looper, so fragments can post from any thread and the label updates here
     * always run on the UI thread. Codes: 0 removes an APK, 1 adds one, 2 replaces the chosen
     * file, 3 re-syncs a history item. Payloads travel as Serializable extras under "apkInfo" or
     * "fileBean".
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                case 0:

                    ApkInfo remove = (ApkInfo) msg.getData().getSerializable("apkInfo");
                    if (remove == null) return;

                    // With nothing counted there is nothing to subtract; for example, adding a 10
                    // MB APK and then removing it brings the total back to exactly 0.
                    if (mTotalSize>0){
                        mTotalSize -= remove.getSize();
                    }

                    mSelectApk.remove(remove);
                    mApkTotalView.setText(String.format(getString(R.string.upload_manager_total_content), byteConversion(mTotalSize)));
                    break;
                case 1:
                    ApkInfo add = (ApkInfo) msg.getData().getSerializable("apkInfo");
                    if (add==null) return;
                    mTotalSize += add.getSize();
                    mSelectApk.add(add);
                    mApkTotalView.setText(String.format(getString(R.string.upload_manager_total_content), byteConversion(mTotalSize)));
                    break;

                case 2:

                    // Only one file is held at a time; each message 2 overwrites the previous
                    // choice, and the label shows that file's size alone.
                    mSelectFile = (FileBean) msg.getData().getSerializable("fileBean");
                    if (mSelectFile == null) return;
                    EasyLog.print( "UploadManagerActivity select_path : " + mSelectFile.getPath());
                    mFileTotalView.setText(String.format(getString(R.string.upload_manager_total_content), byteConversion(mSelectFile.getSize())));
                    break;

                case 3:
                    UploadItem bean = (UploadItem) msg.getData().getSerializable("fileBean");
                    if (bean==null) return;

                    // If the stored size is not numeric (a null string also throws
                    // NumberFormatException), 0 is passed on as the file size.
                    Long numObj = 0l;
                    try {
                        numObj = Long.valueOf(bean.getFileSize());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    EasyLog.print("UploadManagerActivity uploadItem : " + bean + ",numObj = "+numObj);
                    // A history item skips validation and the OSS upload: the name fields that
                    // uploadToInstance reads are filled from the item, and its stored download URL
                    // is synced directly.
                    mFileName = bean.getFileName();
                    mObjectName = bean.getObjectName();
                    uploadToInstance(bean.getDownloadUrl(), bean.getSign(), numObj);


                    break;
            }
        }
    };

    public Handler getHandler() {
        return mHandler;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.upload_manager_activity;
    }

    @Override
    protected void initView() {
        mTabView = findViewById(R.id.rv_home_tab);
        mViewPager = findViewById(R.id.vp_upload_pager);
        mInstanceCount = findViewById(R.id.tv_instance_count);
        mInstanceList = findViewById(R.id.tv_instance_list);
        mApkTotalView = findViewById(R.id.tv_apk_total_size);
        mFileTotalView = findViewById(R.id.tv_file_total_size);
        mUploadLayout = findViewById(R.id.ll_uploading);
        mUploadProgressBar = findViewById(R.id.pb_upload_progress);
        mUploadProgress = findViewById(R.id.tv_upload_progress);


        mPagerAdapter = new FragmentPagerAdapter<>(this);
        // All three fragments get the same Handler. Page order here matches the tab order in
        // initData, so position 0 is the APK page; upload() relies on this when it reads the
        // selected tab.
        mPagerAdapter.addFragment(ApkUploadFragment.newInstance(mHandler), getString(R.string.upload_manager_apk_title));
        mPagerAdapter.addFragment(FileUploadFragment.newInstance(mHandler), getString(R.string.upload_manager_file_title));
        mPagerAdapter.addFragment(UploadHistoryFragment.newInstance(mHandler), getString(R.string.upload_manager_file_history));

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);

        mTabAdapter = new TabAdapter(this);
        mTabView.setAdapter(mTabAdapter);
        setOnClickListener(R.id.tv_instance_content, R.id.btn_upload);
    }

    @Override
    protected void initData() {
        mTabAdapter.addItem(getString(R.string.upload_manager_apk_title));
        mTabAdapter.addItem(getString(R.string.upload_manager_file_title));
        mTabAdapter.addItem(getString(R.string.upload_manager_file_history));
        mTabAdapter.setOnTabListener(this);

        // The instance list comes from the "instances" parcelable extra. When it is null or empty,
        // the count and list labels keep their layout defaults.
        mInstances = getIntent().getExtras().getParcelableArrayList("instances");
        if (mInstances == null) return;

        int size = mInstances.size();
        if (size == 0) return;
        mInstanceCount.setText(String.format(getString(R.string.upload_apk_count), size));
        mInstanceList.setText(getInstanceListContent());
    }

    /**
     * Joins the instance codes with ";" and no trailing separator; codes A, B and C give "A;B;C".
     */
    private String getInstanceListContent() {
        StringBuilder instanceStringBuilder = new StringBuilder();
        if (mInstances.isEmpty()) return "";

        for (int i = 0; i < mInstances.size(); i++) {
            if (i == mInstances.size() - 1) {
                instanceStringBuilder.append(mInstances.get(i).getJzyCode());
            } else {
                instanceStringBuilder.append(mInstances.get(i).getJzyCode());
                instanceStringBuilder.append(";");
            }
        }

        return instanceStringBuilder.toString();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_instance_content:

                // The dialog only shows the codes. A selection does nothing, and with auto-dismiss
                // off only cancel closes it.
                List<String> strings = new ArrayList<>();
                for (InstanceChannelData instance : mInstances) {
                    strings.add(instance.getJzyCode());
                }
                new MenuDialog.Builder(this)
                        // 设置点击按钮后不关闭对话框
                        .setAutoDismiss(false)
                        .setList(strings)
                        .setListener(new MenuDialog.OnListener<String>() {
                            @Override
                            public void onSelected(BaseDialog dialog, int position, String string) {

                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();

                break;
            case R.id.btn_upload:
                // upload() runs on a pool thread, so its MD5Util.getFileMD5 call and the checks
                // before the first request do not block the UI thread.
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {

                        if (isUploading){
                            ToastUtils.show("正在上传中，请勿重复点击。。。");
                            return;
                        }

                        upload();
                    }
                });
                break;

        }

    }

    /**
     * Branches on the tab that is highlighted, not on the fragment the data came from. Each
     * rejection clears isUploading so that the next tap can retry.
     */
    private void upload() {

        isUploading=true;

        // Tab 0 is the APK page. Only the first selected APK is uploaded, but the size limit
        // counts the whole selection.
        if (mTabAdapter.getSelectedPosition() == 0) {
            if (mSelectApk == null || mSelectApk.isEmpty()) {
                ToastUtils.show("请选择应用");
                isUploading=false;
                return;
            }

            //大于3G大小
            if (mTotalSize / (1024.0 * 1024 * 1024) > 3) {
                // The check is strictly greater than, so exactly 3 × 1024³ bytes passes and 3.5 GB
                // (3758096384 bytes, ratio 3.5) is rejected.
                runOnUiThread( () ->  ToastUtils.show("仅支持上传3GB以内文件"));
                isUploading=false;
                return;
            }

            ApkInfo apkInfo = mSelectApk.get(0);
            // For example, package com.example.app becomes "com.example.app.apk".
            mFileName = apkInfo.getPackageName() + ".apk";
            String fileMD5 = MD5Util.getFileMD5(apkInfo.getApkDir());
            // Must run after mFileName is set, because the object key ends with it.
            setUploadName();
            fileCheck(apkInfo.getApkDir(), fileMD5, apkInfo.getSize());
        } else {
            if (mSelectFile == null) {
                toast("请选择文件");
                isUploading=false;
                return;
            }

            //大于3G大小
            if (mSelectFile.getSize()/ (1024.0 * 1024 * 1024) > 3) {
                runOnUiThread(() -> ToastUtils.show("仅支持上传1GB以内文件"));
                isUploading=false;
                return;
            }


            if (mSelectFile.getPath().endsWith("apk")) {
                PackageManager pm = getPackageManager();
                PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(mSelectFile.getPath(), 0);
                String packageName = packageArchiveInfo != null ? packageArchiveInfo.packageName : null;
                mFileName = mSelectFile.getName();
            } else {
                mFileName = mSelectFile.getName();
            }

            Log.e(TAG, "upload: "+mSelectFile.getPath()+","+mSelectFile.getName() );

            // As in the APK branch, the name is fixed before the key is built. The digest and size
            // of this file are then sent for validation.
            setUploadName();
            String fileMD5 = MD5Util.getFileMD5(mSelectFile.getPath());
            fileCheck(mSelectFile.getPath(), fileMD5, mSelectFile.getSize());
        }
    }


    /**
     * Builds the key as user id / "android" / date / file name. The user id is read as an int from
     * the "account_cache" MMKV store. Month and day are not zero-padded, so month 3, day 7 appends
     * "37" after the year.
     */
    private void setUploadName() {
        //设置上传文件名称
        Calendar calendar = Calendar.getInstance();
        //获取年、月、日等日期信息
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1; // 注意月份从0开始，所以需要加1
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        //UID+android+当前时间+文件名
        mObjectName = mmkv.decodeInt("account_user_id") + "/android/" + year + "" + month + "" + day + "/" + mFileName;
    }

    /**
     * Sends the MD5 as the sign. The progress dialog shown in onStart is hidden later by onFail
     * here or by the uploadToInstance callbacks. filePath and fileSize are passed on unchanged to
     * whichever branch follows.
     */
    private void fileCheck(String filePath, String sign, long fileSize) {
        EasyHttp.get(this)
                .api(new FileValidationApi()
                        .setSign(sign))
                .request(new HttpCallback<HttpData<FileValidationResultData>>(this) {

                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                    @Override
                    public void onSucceed(HttpData<FileValidationResultData> result) {
                        if (result == null) {
                            EasyLog.print("文件校验失败，返回空值");
                            isUploading=false;
                            return;
                        }

                        if (result.getCode() != 200 || result.getData() == null) {
                            EasyLog.print("文件校验失败 code ： ", String.valueOf(result.getCode()));
                            isUploading=false;
                            return;
                        }

                        FileValidationResultData fileValidationResultData = result.getData();
                        //判断每日上传上限
                        String total = fileValidationResultData.getTotal();
                        String dayNumber = fileValidationResultData.getDayNumber();

                        // The quota left is total minus dayNumber, both numeric strings. "10" and
                        // "10" give 0 and stop here; "10" and "7" give 3 and continue.
                        int i = Integer.parseInt(total) - Integer.parseInt(dayNumber);
                        if (i <= 0) {
                            runOnUiThread(() -> toast("今日上传已达上限"));
                            isUploading=false;
                            return;
                        }


                        // The server already holds a file with this digest, so its uploadUrl is
                        // synced and the OSS upload is skipped.
                        if (fileValidationResultData.isExist()) {
                            //文件已经被上传
                            toast("上传成功,正在同步云手机");
                            uploadToInstance(fileValidationResultData.getUploadUrl(), sign,fileSize);

                        } else {
                            getClient(filePath, sign,fileSize);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        EasyLog.print(e);
                        hideDialog();
                        isUploading=false;
                    }
                });
    }

    /**
     * Reuses the client cached by OssUtil when there is one. Otherwise it first fetches temporary
     * credentials (access key id, secret and security token) from the server and builds a client
     * from them.
     */
    private void getClient(String filePath, String sign,long fileSize) {
        Log.e(TAG, "getClient: "+filePath+","+sign+","+fileSize );
        //获取上传的oss对象
        OSSClient ossClient = OssUtil.getOSSClient();
        if (ossClient == null) {
            EasyHttp.get(this)
                    .api(new OssUploadInfoApi())
                    .request(new HttpCallback<HttpData<OssConfig>>(this) {
                        @Override
                        public void onSucceed(HttpData<OssConfig> result) {
                            if (result == null) {
                                EasyLog.print("获取oss凭证失败");
                                isUploading=false;
                                return;
                            }

                            if (result.getCode() != 200 || result.getData() == null) {
                                EasyLog.print("获取oss凭证失败 code : " + result.getCode());
                                isUploading=false;
                                return;
                            }

                            EasyLog.print("ossresult", result.getData().toString());

                            OssConfig ossConfig = result.getData();
                            OSSClient client = OssUtil.initOSS(UploadManagerActivity.this,
                                    ossConfig.getAccessKeyId(),
                                    ossConfig.getAccessKeySecret(),
                                    ossConfig.getSecurityToken());

                            uploadToOss(client, filePath, sign,fileSize);


                        }

                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                            isUploading=false;
                        }
                    });
        } else {
            uploadToOss(ossClient, filePath, sign,fileSize);
        }
    }

    /**
     * The PutObjectRequest arguments are the bucket name, the object key and the local file path;
     * the SDK reads the file from that path.
     */
    private void uploadToOss(OSSClient ossClient, String filePath, String sign, long fileSize) {
        if (ossClient == null) {
            EasyLog.print("开始上传OSS服务器失败，服务对象空值");
            return;
        }

        PutObjectRequest putObjectRequest = new PutObjectRequest("jzy-phone", mObjectName, filePath);

        // 异步上传时可以设置进度回调
        putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Multiplies before dividing, in long, so the whole-number percent stays exact:
                // 52428800 of 104857600 bytes gives 50. Progress callbacks arrive off the UI
                // thread, so the views are updated through runOnUiThread.
                int progress = (int) (currentSize * 100 / totalSize);

                runOnUiThread(() -> {
                    mUploadProgressBar.setProgress(progress);
                    mUploadProgress.setText(String.format(getString(R.string.upload_status_running), progress));
                });

            }
        });


        // Shown before the async put starts and hidden again in both completion callbacks.
        mUploadLayout.setVisibility(View.VISIBLE);
        // 上传文件的NAME和本地路径
        ossClient.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                runOnUiThread(() -> {
                    mUploadLayout.setVisibility(View.GONE);
                    toast("上传成功,正在同步云手机");
                });

                //上传成功后获取URL
                String url = "https://apk.files.example/" + mObjectName;
                // The public URL is a fixed host plus mObjectName, so the field must still hold
                // this upload's key when onSuccess fires.
                Log.e(TAG, "onSuccess: "+url );
                uploadToInstance(url, sign, fileSize);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The flag is cleared here and not in onSuccess, because on success
                // uploadToInstance clears it when the sync finishes.
                isUploading=false;
                runOnUiThread(() -> {
                    mUploadLayout.setVisibility(View.GONE);
                    toast("上传失败,请稍后重试");
                });
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    EasyLog.print("ErrorCode", serviceException.getErrorCode());
                    EasyLog.print("RequestId", serviceException.getRequestId());
                    EasyLog.print("HostId", serviceException.getHostId());
                    EasyLog.print("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * The final step for every path. It needs a URL and at least one instance, and sends all
     * instances, the name, key, digest and size together through InstanceUtil.uploadFile.
     */
    private void uploadToInstance(String url, String sign, long fileSize) {
        if (url == null || mInstances == null || mInstances.isEmpty()) {
            Log.e(TAG, "uploadToInstance: "+mInstances+",url = "+url );
            isUploading=false;
            return;
        }
        Log.e(TAG, "onSucceed: "+url );
        //同步数据
        InstanceUtil.uploadFile(this,mInstances, url, mFileName, mObjectName, sign,fileSize,new HttpCallback<HttpData<InstanceUtil.UploadBean>>(this) {
            @Override
            public void onStart(Call call) {
                EasyLog.print("开始同步文件至云手机");
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideDialog();
                isUploading=false;
            }

            @Override
            public void onSucceed(HttpData<InstanceUtil.UploadBean> result) {
                // The dialog shown by fileCheck is closed here, and isUploading is cleared before
                // the result is inspected, so any response ends the run.
                hideDialog();
                isUploading=false;
                if (result == null) {
                    EasyLog.print("上传失败,未知错误");
                    return;
                }

                // A non-200 code is only logged. On success the server's message is shown as a
                // toast.
                if (result.getCode() != 200) {
                    EasyLog.print("上传失败..code:", String.valueOf(result.getCode()));
                } else {
                    toast(result.getMessage());
                }
            }
        });
    }


    /**
     * Picks the largest unit that holds at least one whole unit and formats it to two decimals.
     * For 1572864 bytes the GB step gives 0 and the MB step gives 1, so the result is "1.50MB";
     * 512 stays "512B".
     */
    private String byteConversion(long total) {
        DecimalFormat fnum = new DecimalFormat("0.00");
        long i = total / (1024 * 1024 * 1024);
        if (i >= 1) {
            return fnum.format(total / (float) (1024 * 1024 * 1024)) + "GB";
        }
        i = total / (1024 * 1024);
        if (i >= 1) {
            return fnum.format(total / (float) (1024 * 1024)) + "MB";
        }
        i = total / 1024;
        if (i >= 1) {
            return fnum.format(total / (float) 1024) + "KB";
        }
        return total + "B";
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the tab highlight in step with swipes and shows only the total label for the current
     * page. Page 2 (history) leaves whichever label was last visible.
     */
    @Override
    public void onPageSelected(int position) {
        if (mTabAdapter == null) return;
        mTabAdapter.setSelectedPosition(position);
        switch (position) {
            case 0:
                mApkTotalView.setVisibility(View.VISIBLE);
                mFileTotalView.setVisibility(View.GONE);
                break;
            case 1:
                mApkTotalView.setVisibility(View.GONE);
                mFileTotalView.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onTabSelected(RecyclerView recyclerView, int position) {
        // Moving the pager fires onPageSelected, which updates the tab highlight and the total
        // labels.
        mViewPager.setCurrentItem(position);
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Detaches the pager adapter and both listeners, so the fragments and callbacks no longer
     * reference this Activity through them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewPager.setAdapter(null);
        mViewPager.removeOnPageChangeListener(this);
        mTabAdapter.setOnTabListener(null);
    }
}
