/*
 * Lists the user's installed non-system apps in a collapsible section so their APKs can be picked
 * for upload. initView binds the views and gives both ApkSelectAdapters one shared Handler, taken
 * from the constructor or else from the host activity. initData asks for the installed-apps
 * permission. On grant it scans packages on a pool thread and posts the result back to fill the
 * installed list. On a permanent denial it offers the settings page instead. The uninstalled
 * section gets its adapter and toggle here but is never given data.
 */
package com.vellara.ysj.ui.fragment;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.vellara.base.BaseDialog;
import com.vellara.ysj.app.ApkInfo;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.manager.ThreadPoolManager;
import com.vellara.ysj.other.PermissionCallback;
import com.vellara.ysj.ui.activity.UploadManagerActivity;
import com.vellara.ysj.ui.adapter.ApkSelectAdapter;
import com.vellara.ysj.ui.dialog.BottomMessageDialog;
import com.dranevel.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkUploadFragment extends AppFragment<UploadManagerActivity> {
    private ApkSelectAdapter mInstalledAdapter;
    private ApkSelectAdapter mUninstalledAdapter;

    private List<ApkInfo> mUninstanlledList;
    /**
     * Written by the pool thread in getAppList and read in the posted callback; it stays null
     * until the scan returns.
     */
    private List<ApkInfo> mInstanlledList;

    private RecyclerView mInstalledListView;
    private RecyclerView mUninstalledListView;
    private LinearLayout mInstalledListLayout;
    private LinearLayout mUninstalledListLayout;
    private ImageView mInstalledArrow;
    private ImageView mUninstalledArrow;
    private AppCompatTextView mInstalledCount;
    private AppCompatTextView mUninstalledCount;
    /**
     * Shared by both adapters; it is null when the no-argument constructor was used, and initView
     * then fills it.
     */
    private Handler mHandler;

    public static ApkUploadFragment newInstance(Handler mHandler){
        return  new ApkUploadFragment(mHandler);
    }

    /**
     * Used when the system recreates the fragment, which needs a public no-argument constructor;
     * the Handler then comes from the activity.
     */
    public ApkUploadFragment(){
    }

    public ApkUploadFragment(Handler mHandler){
        this.mHandler = mHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.apk_upload_fragment;
    }

    @Override
    protected void initView() {
        // Done before the adapters are built so neither receives a null Handler.
        if (mHandler == null) {
            mHandler = getAttachActivity().getHandler();
        }
        mInstalledCount = findViewById(R.id.tv_installed_count);
        mUninstalledCount = findViewById(R.id.tv_uninstalled_count);
        mInstalledListLayout = findViewById(R.id.ll_installed_list);
        mUninstalledListLayout = findViewById(R.id.ll_uninstalled_list);
        mInstalledArrow =findViewById(R.id.iv_arrow);
        mUninstalledArrow = findViewById(R.id.iv_arrow_1);
        mInstalledListView = findViewById(R.id.rv_installed_apk);
        mUninstalledListView = findViewById(R.id.rv_uninstalled_apk);
        mInstalledAdapter = new ApkSelectAdapter(getContext(),mHandler);
        mInstalledListView.setAdapter(mInstalledAdapter);
        mUninstalledAdapter = new ApkSelectAdapter(getContext(),mHandler);
        mUninstalledListView.setAdapter(mUninstalledAdapter);
        // The two header rows act as expand and collapse switches for their lists, handled in
        // onClick.
        setOnClickListener(R.id.ll_installed,R.id.ll_uninstalled);
    }

    @Override
    protected void initData() {
        // Without a context or PackageManager no scan can run, so no permission is requested and
        // both lists stay empty.
        if (getContext() == null || getContext().getPackageManager() == null) {
            return;
        }
        XXPermissions.with(getContext())
                .permission(PermissionLists.getGetInstalledAppsPermission())
                .request(new PermissionCallback() {
                    @Override
                    public void onDenied(List<IPermission> permissions, boolean doNotAskAgain) {
                        // An ordinary denial does nothing and the list stays empty; only "don't
                        // ask again" leads to the settings dialog, since the system prompt can no
                        // longer appear.
                        if (doNotAskAgain) {
                           showPermissionsDialog(permissions);
                        }
                    }
                    @Override
                    public void onGranted(List<IPermission> permissions, boolean allGranted) {
                        if (allGranted) {
                            // The loading dialog is hidden in the posted callback whether the list
                            // came back empty or not.
                            showDialog();
                            // Loading a label and icon for every package is slow, so the scan runs
                            // off the main thread.
                            ThreadPoolManager.getInstance().execute(()->{
                                mInstanlledList = getAppList();
                                // The result goes back through postDelayed with no delay, so the
                                // views are touched outside the pool thread.
                                postDelayed(() -> {
                                // The fragment may have been detached while the scan ran, and
                                // getString or the views would then fail.
                                if (!isAdded()) {
                                    return;
                                }
                                if (mInstanlledList != null && !mInstanlledList.isEmpty()) {
                                    mInstalledAdapter.setData(mInstanlledList);
                                    // Keeps most rows cached off screen: with 20 apps the cache
                                    // holds 16 views.
                                    mInstalledListView.setItemViewCacheSize(mInstalledAdapter.getCount() - 4);
                                    mInstalledCount.setText(String.format(getString(R.string.apk_count),mInstanlledList.size()));
                                }
                                hideDialog();
                                }, 0);
                            });
                        }
                    }
                });
    }

    /**
     * 显示未授权对话框
     *
     * @param permissions         没有授予的权限
     */
    private void showPermissionsDialog(List<IPermission> permissions) {
        // The dialog is built on the current top activity, and is skipped if that activity is
        // closing or gone, because a dialog cannot attach to it.
        Activity activity = ActivityManager.getInstance().getTopActivity();
        if(activity == null || activity.isFinishing() || activity.isDestroyed()){
            return;
        }
        new BottomMessageDialog.Builder(activity)
                .setTitle(R.string.common_permission_alert)
                .setMessage(getString(R.string.common_permission_fail_3,getString(R.string.common_permission_get_app)))
                // 确定按钮文本
                .setConfirm(R.string.common_permission_goto)
                .setCancel(null)
                .setCancelable(false)
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // Opens the system settings page for the denied permissions, then finish()
                        // is called at once.
                        XXPermissions.startPermissionActivity(activity,permissions);
                        finish();
                    }
                }).show();
    }

    /**
     * Builds one ApkInfo per installed app that lacks FLAG_SYSTEM, in the order PackageManager
     * returns them; it returns an empty list when none match.
     */
    private List<ApkInfo> getAppList(){
        //获取PackageManager对象
        PackageManager packageManager = getContext().getPackageManager();
        //创建app集合
        List<ApkInfo> packageList = new ArrayList<>();
        //获取应用安装列表
        List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(0);
        //循环获取每一个应用信息
        for (int i = 0; i < applicationInfos.size(); i++) {
            //app信息
            ApplicationInfo applicationInfo = applicationInfos.get(i);
            //过滤系统应用
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                ApkInfo appInfo = new ApkInfo();
                //设置名字
                appInfo.setAppName(applicationInfo.loadLabel(packageManager).toString());
                //设置图标
                appInfo.setAppIcon(applicationInfo.loadIcon(packageManager));
                // sourceDir is the base APK only, so split APKs are not counted in the size;
                // File.length gives 0 if the file cannot be read.
                File file = new File(applicationInfo.sourceDir);
                //设置大小
                appInfo.setSize(file.length());
                //设置目录
                appInfo.setApkDir(applicationInfo.sourceDir);
                appInfo.setPackageName(applicationInfo.packageName);
                packageList.add(appInfo);
            }
        }
        return packageList;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_installed){
            // isShown is also false when an ancestor view is hidden, and in that case this branch
            // makes the list visible.
            if (mInstalledListLayout.isShown()){
                mInstalledListLayout.setVisibility(View.GONE);
                // The arrow points up while the list is collapsed and down while it is expanded;
                // the uninstalled section below follows the same rule.
                mInstalledArrow.setBackground(getDrawable(R.drawable.arrows_top_ic));
            }else {
                mInstalledListLayout.setVisibility(View.VISIBLE);
                mInstalledArrow.setBackground(getDrawable(R.drawable.arrows_bottom_ic));
            }
        }else if (id == R.id.ll_uninstalled){
            if (mUninstalledListLayout.isShown()){
                mUninstalledListLayout.setVisibility(View.GONE);
                mUninstalledArrow.setBackground(getDrawable(R.drawable.arrows_top_ic));
            }else {
                mUninstalledListLayout.setVisibility(View.VISIBLE);
                mUninstalledArrow.setBackground(getDrawable(R.drawable.arrows_bottom_ic));
            }
        }
    }
}
