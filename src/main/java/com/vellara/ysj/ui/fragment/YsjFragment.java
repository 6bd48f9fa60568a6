/*
 * Displays the user's instances as a list or grid and loads them from the server. It filters them
 * by group, state and search text, and a tap opens either a play screen or a per-instance action
 * menu. A full load runs initData → getAllInstances → fetchAllPagesRecursive, which pages through
 * the server 100 rows at a time and requests screenshots for each page; processCompleteData then
 * sorts and filters the whole set and gives it to YsjInstanceAdapter. getData → getInstances →
 * batchScreenshots is a one-page path used by load-more. Fields shared by both paths hold the
 * selected group, the state filter and the server total, while the sort order and view mode live
 * in the MMKV store account_cache and are read again on each load. Menu and dialog actions call
 * InstanceUtil and most reload through initData, and a Handler loop that runs only between
 * onResume and onPause polls the server and reloads when it reports a change.
 */
package com.vellara.ysj.ui.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.bumptech.glide.Glide;
import com.hjq.http.EasyHttp;
import com.hjq.http.EasyLog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseAdapter;
import com.vellara.base.BaseDialog;
import com.vellara.base.BasePopupWindow;
import com.vellara.ysj.action.StatusAction;
import com.vellara.ysj.aop.SingleClick;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.app.TitleBarFragment;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.api.InstanceNeedRefreshApi;
import com.vellara.ysj.http.api.ScriptCommandApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.http.model.ScreenInstance;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.manager.ThreadPoolManager;
import com.vellara.ysj.other.PermissionCallback;
import com.vellara.ysj.ui.activity.BdInstancePlayActivity;
import com.vellara.ysj.ui.activity.ByInstancePlayActivity;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.HyInstancePlayActivity;
import com.vellara.ysj.ui.activity.PurchaseActivity;
import com.vellara.ysj.ui.activity.RenewInstanceActivity;
import com.vellara.ysj.ui.activity.SettingActivity;
import com.vellara.ysj.ui.activity.ShareOperationActivity;
import com.vellara.ysj.ui.activity.TransferOperationActivity;
import com.vellara.ysj.ui.activity.UploadManagerActivity;
import com.vellara.ysj.ui.adapter.YsjInstanceAdapter;
import com.vellara.ysj.ui.dialog.BottomMessageDialog;
import com.vellara.ysj.ui.dialog.InputDialog;
import com.vellara.ysj.ui.dialog.InstanceMenuDialog;
import com.vellara.ysj.ui.dialog.PhoneDialog;
import com.vellara.ysj.ui.dialog.SlidingMenuDialog;
import com.vellara.ysj.ui.popup.FilterPopup;
import com.vellara.ysj.ui.popup.SelectPopup;
import com.vellara.ysj.util.PermisstionsUtil;
import com.vellara.ysj.util.sort.AlphanumericComparator;
import com.vellara.ysj.util.sort.InstanceDataSorter;
import com.vellara.ysj.widget.StatusLayout;
import com.dranevel.app.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

/**
 * Adapter item and child taps, the status-layout helpers, and the refresh layout's refresh and
 * load-more callbacks are all handled by methods of this one fragment.
 */
public final class YsjFragment extends TitleBarFragment<HomeActivity>
        implements BaseAdapter.OnItemClickListener, BaseAdapter.OnChildClickListener,
        StatusAction, OnRefreshLoadMoreListener {
    private static final String TAG = "YsjFragment";

    /**
     * Built without a message listener, the first view-mode option in onClick falls through to a
     * plain reload instead of calling onChange.
     */
    public static YsjFragment newInstance() {
        return new YsjFragment();
    }

    /**
     * The given listener is what onClick calls when the user picks the first entry of the
     * view-mode popup.
     */
    public static YsjFragment newInstance(OnMessageListener onListener) {
        return new YsjFragment(onListener);
    }

    private StatusLayout mStatusLayout;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Holds the shown instances; the load paths below read and write its data, page number and
     * last-page flag, and the search box drives its filterData.
     */
    private YsjInstanceAdapter mAdapter;
    /**
     * The count label; the adapter observer and showEmpty both rewrite it from mInstanceCount, or
     * from 0 when nothing is shown.
     */
    private TextView mFilter;
    /**
     * Created on the first menu tap and reused for later taps.
     */
    private SlidingMenuDialog.Builder mSlidingBuilder;
    /**
     * Group chosen in the filter popup; null means no group is chosen, and loads then request
     * group id 0.
     */
    private InstanceGroupData mSiftInstanceGroup;
    /**
     * State filter from the filter popup: -1 keeps every instance, 0 keeps ONLINE, 1 keeps
     * MAINTAIN, 2 keeps NORMAL and 3 keeps OFFLINE, as applied in getSiftInstanceDataList and
     * getInstanceDataList; any other value keeps none.
     */
    private int mSiftState = -1;
    /**
     * Created on the first settings tap and reused; setInstanceData is called before each show, so
     * the builder always points at the row that was tapped.
     */
    private InstanceMenuDialog.Builder mInstanceMenuBuilder;
    /**
     * Total from the last list response, not the filtered size; it feeds the count label and the
     * end-of-list checks in onLoadMore and the finish steps.
     */
    private int mInstanceCount;
    private EditText etSearch;
    private LinearLayout ll_search;
    private ImageView ivClear;
    /**
     * Receiver for the first view-mode option; it is cleared in onDestroy, and each use checks it
     * for null.
     */
    private OnMessageListener mMessageListener;


    /**
     * The no-argument form leaves mMessageListener null; both places that use it check for null
     * first.
     */
    public YsjFragment() {

    }

    public YsjFragment(OnMessageListener mOnListener) {
        this.mMessageListener = mOnListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ysj_fragment;
    }

    @Override
    protected void initView() {
        mStatusLayout = findViewById(R.id.rl_refresh_status);
        mRefreshLayout = findViewById(R.id.rl_refresh);
        etSearch = findViewById(R.id.etSearch);
        ll_search = findViewById(R.id.ll_search);
        ivClear = findViewById(R.id.ivClear);
        setTitleMargin();
        mFilter = findViewById(R.id.tv_filter);
        mRecyclerView = findViewById(R.id.rv_instance_list);
        // The adapter gets the RecyclerView as well as the context; row taps go to onItemClick,
        // and taps on the setting_floating and tv_xushi children go to onChildClick.
        mAdapter = new YsjInstanceAdapter(getContext(), mRecyclerView);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnChildClickListener(R.id.setting_floating, this);
        mAdapter.setOnChildClickListener(R.id.tv_xushi, this);
        // Every full data change rewrites the count label from mInstanceCount, which is the server
        // total, so the label can differ from the number of rows left after the state or search
        // filter.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mFilter.setText(String.format(getString(R.string.instance_sift_count), String.valueOf(mInstanceCount)));
            }
        });

        // With no item animator, setData and addData redraw rows without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mAdapter);
        // Thumbnail requests pause while the user drags the list and resume in any other scroll
        // state, that is, while settling or idle.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Glide.with(YsjFragment.this).pauseRequests();
                } else {
                    Glide.with(YsjFragment.this).resumeRequests();
                }
            }
        });
        // The fragment receives both refresh and load-more events; refresh is then switched off,
        // so only load-more can be triggered by the user from the list itself.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableOverScrollBounce(true);
        // Every toolbar view shares onClick, which dispatches on the view id.
        setOnClickListener(R.id.dv_add_instance, R.id.iv_menu, R.id.iv_sort, R.id.iv_model, R.id.iv_search, R.id.iv_refresh, R.id.iv_filter, R.id.iv_setting, R.id.ivClear);
        setSearchListener();
    }

    // 搜索框监听
    private void setSearchListener() {
        // Each text change filters the adapter by the whole current text, and the clear button is
        // visible only while the text is non-empty; emptying the field calls filterData with an
        // empty string.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据搜索内容过滤数据
                mAdapter.filterData(s.toString());
                if (s.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    // 设置标题栏距离顶部
    private void setTitleMargin() {
        // Pushes the title bar down by the status bar height so it starts below the system bar;
        // the cast requires the title's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.rl_title).getLayoutParams();
        params.setMargins(0, BarUtils.getStatusBarHeight(), 0, 0);
        findViewById(R.id.rl_title).setLayoutParams(params);
    }

    @Override
    protected void initData() {
        // Reloads everything for the current group filter, passing 0 when no group is selected;
        // most actions and popups in this fragment end by calling this.
        getAllInstances(mSiftInstanceGroup != null ? mSiftInstanceGroup.getGroupId() : 0);
    }

    /**
     * 获取所有实例
     *
     * @param groupId 分组id
     */
    private void getAllInstances(int groupId) {
        // The loading state is shown and the adapter emptied before paging starts, so the list
        // stays blank until processCompleteData sets the new rows; the new accumulator is shared
        // by every recursive page call.
        showLoading();
        mAdapter.clearData();
        List<InstanceData> allInstances = new ArrayList<>();
        fetchAllPagesRecursive(1, groupId, allInstances);
    }

    /**
     * Requests one page and, on success, either recurses for the next page or finishes. With 250
     * instances, pages 1 and 2 each return 100 rows and recurse, and page 3 returns 50, which is
     * under 100, so processCompleteData runs with all 250. Paging stops only on a page shorter
     * than pageSize, so with exactly 200 instances a third page is requested.
     */
    private void fetchAllPagesRecursive(int pageNum, int groupId, List<InstanceData> allInstances) {
        final int pageSize = 100;

        InstanceUtil.getInstanceList(this, pageNum, pageSize, groupId, new HttpCallback<InstanceUtil.InstanceListBean>(this) {
            @Override
            public void onSucceed(InstanceUtil.InstanceListBean data) {
                // A null body or a non-200 code stops paging with the error tips, and pages
                // already gathered in allInstances are not shown.
                if (data == null) {
                    EasyLog.print("GroupInstanceListApi 空值");
                    showErrorTips();
                    return;
                }

                if (data.getCode() != 200) {
                    EasyLog.print("获取分组内实例列表失败 code：" + data.getCode() + " msg：" + data.getMessage());
                    showErrorTips();
                    return;
                }

                // The total is refreshed on every page, so the label and the load-more checks use
                // the latest server value.
                mInstanceCount = data.getTotal(); // 更新总实例数

                // A zero total ends the load with the empty view; getAllInstances already cleared
                // the adapter, so showEmpty takes its empty-layout branch.
                if (data.getTotal() == 0) {
                    EasyLog.print("分组无实例");
                    showEmpty();
                    return;
                }

                List<InstanceData> batch = data.getRows();

                // Screenshots are requested separately for each page after a delay, and the reply
                // writes URLs into the same InstanceData objects that are added to allInstances on
                // the next line.
                batchScreenshots2(pageNum, batch);
                allInstances.addAll(batch);

                // A page holding pageSize rows or more may have a successor, so the next page is
                // fetched; a shorter page ends the recursion.
                if (data.getRows().size() >= pageSize) {
                    // 还有更多数据，继续递归获取下一页
                    fetchAllPagesRecursive(pageNum + 1, groupId, allInstances);
                } else {
                    // 所有数据获取完成，处理完整数据
                    processCompleteData(allInstances);
                }
            }
        });
    }

    /**
     * Runs once, after the last page, with every fetched instance. It sorts by the stored order,
     * applies the state filter, sends a package command to the kept instances, and then shows
     * them.
     */
    private void processCompleteData(List<InstanceData> allInstances) {
        sortInstances(allInstances);
        List<InstanceData> data = getSiftInstanceDataList(allInstances);
        Log.e(TAG, "1processCompleteData: " + data.size());

        // If the state filter removes everything, the empty view is shown and neither the command
        // nor setData runs.
        if (data.isEmpty()) {
            showEmpty();
            return;
        }

        Log.e(TAG, "2processCompleteData: " + data.size());
        // The command string depends on AppApplication.mChannel. The callback wraps an
        // OnHttpListener whose methods are empty, so this request's success and failure are both
        // ignored, and the list is shown without waiting for it.
        EasyHttp.post(this).api(
                new ScriptCommandApi()
                        .setCommand(AppApplication.mChannel.equals("huawei") ? "pm disable com.android.market  " : "pm enable com.android.market")
                        .setInstances(getChannelData(data))
        ).request(new HttpCallback<InstanceUtil.InstanceListBean>(new OnHttpListener() {
            @Override
            public void onSucceed(Object result) {
            }

            @Override
            public void onFail(Exception e) {
            }
        }) {
            @Override
            public void onSucceed(InstanceUtil.InstanceListBean data) {
            }
        });


        // The whole sorted and filtered list is set at once; nothing is appended on this path.
        mAdapter.setData(data);

        // The refresh layout is finished through runOnUiThread. After a load-more, the adapter's
        // row count compared with mInstanceCount decides whether the footer switches to
        // no-more-data.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.finishRefresh();
                } else if (mRefreshLayout.isLoading()) {
                    mRefreshLayout.finishLoadMore();
                    mAdapter.setLastPage(mAdapter.getCount() >= mInstanceCount);
                    mRefreshLayout.setNoMoreData(mAdapter.isLastPage());
                }
                showComplete();
            }
        });
    }

    // 批量截图
    private void batchScreenshots2(int pageNum, List<InstanceData> batch) {
        // Waits pageNum * 1000 before asking for screenshots, so page 1 waits 1000 and page 3
        // waits 3000, spacing the requests for consecutive pages apart.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the same AUTO-mode arguments as batchScreenshots, but only for this page's
                // instances.
                InstanceUtil.screenShotInstances(YsjFragment.this, getChannelData(batch), 15, 0, "AUTO", 1000, 3600000,
                        new HttpCallback<HttpData<List<ScreenInstance>>>(YsjFragment.this) {
                            @Override
                            public void onFail(Exception e) {
                                super.onFail(e);
                            }

                            @Override
                            public void onSucceed(HttpData<List<ScreenInstance>> data) {
                                // A failed reply, or one whose first entry is null, calls
                                // showEmpty; with rows already in the adapter, that marks the list
                                // as the last page instead of showing the empty layout.
                                if (data == null || data.getCode() != 200 || data.getData() == null || data.getData().isEmpty() || data.getData().get(0) == null) {
                                    showEmpty();
                                    return;
                                }
                                // Each screenshot is matched to an instance by instance code,
                                // stopping at the first match; screenshots with no matching
                                // instance are dropped, and instances without a screenshot keep
                                // their old URL.
                                for (ScreenInstance screenInstance : data.getData()) {
                                    String screenshotUrl = screenInstance.getScreenshotUrl();
                                    for (InstanceData instanceData : batch) {
                                        if (TextUtils.equals(instanceData.getInstanceCode(), screenInstance.getInstanceCode())) {
                                            instanceData.setScreenshotUrl(screenshotUrl);
                                            break;
                                        }
                                    }
                                }
                                return;
                            }
                        });
            }
        }, pageNum * 1000);
    }

    /**
     * Loads one page for the load-more path. A what of 0 means a fresh load, which resets the
     * footer, closes the header or footer, and clears the adapter; any other value appends. The
     * request starts on the thread pool, and the result continues in getInstances and then
     * batchScreenshots.
     */
    private void getData(int pageNum, int pageSize, int groupId, int what) {
        if (what == 0) {
            showLoading();
            mRefreshLayout.resetNoMoreData();
            mRefreshLayout.closeHeaderOrFooter();
            mAdapter.clearData();
        }
        ThreadPoolManager.getInstance().execute(
                () -> getInstances(pageNum, pageSize, groupId, what)
        );
    }

    @Override
    public boolean isStatusBarEnabled() {
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Opening an instance needs both the camera and record-audio permissions. With both
        // granted it opens at once; if neither refusal flag is stored it asks for them; once
        // either flag is stored it sends the user to the app's permission settings instead of
        // asking again.
        if (XXPermissions.isGrantedPermission(getContext(), PermissionLists.getCameraPermission()) && XXPermissions.isGrantedPermission(getContext(), PermissionLists.getRecordAudioPermission())) {
            startControlInstance(position);
        } else if (!PermisstionsUtil.isPermissionRefused(getContext(), "INSTANCE_PERMISSION_KEY_CAMERA_REFUSE") && !PermisstionsUtil.isPermissionRefused(getContext(), "INSTANCE_PERMISSION_KEY_RECODER_REFUSE")) {
            // The grant callback opens the instance only when every requested permission was
            // granted; a partial grant does nothing.
            XXPermissions.with(getContext())
                    .permission(PermissionLists.getCameraPermission())
                    .permission(PermissionLists.getRecordAudioPermission())
                    .request(new PermissionCallback() {
                        @Override
                        public void onGranted(@NonNull List<IPermission> permissions, boolean allGranted) {
                            if (allGranted) {
                                startControlInstance(position);
                            }
                        }

                        @Override
                        public void onDenied(@NonNull List<IPermission> permissions, boolean doNotAskAgain) {
                            super.onDenied(permissions, doNotAskAgain);
                            // Any denial stores both refusal flags, even if only one permission
                            // was denied, so every later tap without both permissions goes to the
                            // settings branch.
                            PermisstionsUtil.savePermissionRefused(getContext(), "INSTANCE_PERMISSION_KEY_CAMERA_REFUSE", true);
                            PermisstionsUtil.savePermissionRefused(getContext(), "INSTANCE_PERMISSION_KEY_RECODER_REFUSE", true);
                            if (doNotAskAgain) {
                                Toast.makeText(getContext(), "相机权限被永久拒绝，请前往设置页开启", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), "相机权限已拒绝，相关功能无法使用", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            // Reached when at least one permission is missing and either refusal flag is already
            // stored.
            toast("相机权限或录音权限已关闭，请前往设置页开启后使用");
            XXPermissions.startPermissionActivity(this);

        }
    }

    /**
     * Fetches page 1 again for the current group, with a page size equal to the adapter's row
     * count. It sorts the result and builds the list the play screen receives through
     * getInstanceDataList, then starts the play activity for the tapped row.
     */
    private void startControlInstance(int position) {
        int pageSize = mAdapter.getCount();
        InstanceUtil.getInstanceList(this, 1, pageSize, mSiftInstanceGroup != null ? mSiftInstanceGroup.getGroupId() : 0, new HttpCallback<InstanceUtil.InstanceListBean>(this) {
            @Override
            public void onSucceed(InstanceUtil.InstanceListBean data) {
                if (data == null) {
                    EasyLog.print("GroupInstanceListApi 空值");
                    showErrorTips();
                    return;
                }

                if (data.getCode() != 200) {
                    EasyLog.print("获取实例列表失败 code：" + data.getCode() + " msg：" + data.getMessage());
                    showErrorTips();
                    return;
                }

                // A zero total only logs and returns, so the tap opens nothing and shows no
                // message.
                if (data.getTotal() == 0) {
                    EasyLog.print("实例数据异常，请稍后重试");
                    return;
                }

                // The fetched rows are sorted and passed to getInstanceDataList, which drops as
                // many leading rows as the adapter holds and puts the adapter's rows first. When
                // no more rows come back than the page size asked for, every fetched row is
                // dropped and the list becomes a copy of the adapter's rows.
                sortInstances(data.getRows());
                // The list is stored in the static AppApplication.mInstances and also sent in the
                // intent below.
                AppApplication.mInstances = getInstanceDataList(data.getRows());
                if (AppApplication.mInstances.isEmpty()) {
                    toast("实例数据异常，请稍后重试");
                    return;
                }
                Intent intent = new Intent();
                InstanceData instanceData = mAdapter.getItem(position);
                // The instance's source picks the play activity: 1, 2 and 3 each map to one
                // activity. Source 1 also requires AppApplication.mBdSdkPreLoadSuccess; otherwise
                // a toast asks the user to retry and nothing starts.
                if (instanceData.getSource() == 1) {
                    if (AppApplication.mBdSdkPreLoadSuccess) {
                        intent.setClass(getContext(), BdInstancePlayActivity.class);
                    } else {
                        toast("正在初始化，请等片刻重进");
                        return;
                    }
                } else if (instanceData.getSource() == 2) {
                    intent.setClass(getContext(), HyInstancePlayActivity.class);
                } else if (instanceData.getSource() == 3) {
                    intent.setClass(getContext(), ByInstancePlayActivity.class);
                }
                // The position is sent as a string rather than an int, and the list as a
                // Serializable ArrayList under the key instances.
                intent.putExtra("position", position + "");
                intent.putExtra("instances", (ArrayList) AppApplication.mInstances);
                startActivity(intent);
            }
        });
    }

    // 使用Comparator进行排序
    public static void sortInstances(List<InstanceData> instanceDataList) {
        // Reads the sort choice from the MMKV store account_cache. A missing, empty or name sort
        // name sorts by name in natural alphanumeric order; otherwise a sort type of ascending
        // uses InstanceDataSorter's ascending comparator, and any other type uses the descending
        // one. Sorts the given list in place, and being static it needs no fragment instance.
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        String sortName = mmkv.decodeString("account_user_sort_name");
        String sortType = mmkv.decodeString("account_user_sort_type");
        if (sortName == null || sortName.isEmpty() || sortName.equals("name")) {
            Collections.sort(instanceDataList, AlphanumericComparator.getNameNaturalAscComparator());
        } else if (sortType.equals("ascending")) {
            instanceDataList.sort(InstanceDataSorter.sortByCreateTimeAsc());
        } else {
            instanceDataList.sort(InstanceDataSorter.sortByCreateTimeDesc());
        }
    }

    /**
     * Main-thread handler and task for the polling loop; both are null while the fragment is
     * paused.
     */
    Handler mRefreshHandler;
    Runnable mRefreshRunnable;

    /**
     * Cancels anything queued on the previous handler, then posts a task on a new main-looper
     * handler. The task asks InstanceNeedRefreshApi whether data changed and calls initData when
     * the reply's refresh field equals 1.
     */
    private void startRefreshLoop() {
        if (mRefreshHandler != null) {
            mRefreshHandler.removeCallbacksAndMessages(null);
        }
        mRefreshHandler = new Handler(Looper.getMainLooper());
        mRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                EasyHttp.get(YsjFragment.this).api(new InstanceNeedRefreshApi()).request(new HttpCallback<InstanceNeedRefreshApi.Bean>(YsjFragment.this) {
                    @Override
                    public void onSucceed(InstanceNeedRefreshApi.Bean bean) {
                        if (bean.getData().getRefresh() != null && bean.getData().getRefresh().equals("1")) {
                            initData();
                        }
                    }
                });
                // Rescheduling happens right after the request is sent, not when the reply
                // arrives, so polling keeps its 5000 ms pace even when replies are slow or fail.
                mRefreshHandler.postDelayed(this, 5000);
            }
        };
        mRefreshHandler.post(mRefreshRunnable);
    }

    /**
     * Removing every callback stops the self-rescheduling task; nulling the handler lets
     * startRefreshLoop build a fresh one on the next resume.
     */
    private void stopRefreshLoop() {
        if (mRefreshHandler != null) {
            mRefreshHandler.removeCallbacksAndMessages(null);
            mRefreshHandler = null;
        }
        mRefreshRunnable = null;
    }

    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {
        // Handles taps on a row's child views: the setting_floating child opens the per-instance
        // menu, and the other registered child opens RenewInstanceActivity unless the instance's
        // auth is 2.
        InstanceData instanceData = mAdapter.getItem(position);
        if (childView.getId() == R.id.setting_floating) {
            // The menu listener receives the chosen index, the instance and its source from the
            // dialog, and each case turns them into a one-item InstanceChannelData list or an
            // intent.
            if (mInstanceMenuBuilder == null)
                mInstanceMenuBuilder = new InstanceMenuDialog.Builder(getContext(), (which, instanceData1, source) -> {
                    switch (which) {
                        case 0:
                            showReboot(instanceData1.getJzyCode(), source);
                            break;
                        case 1:
                            showReset(instanceData1.getJzyCode(), source);
                            break;
                        case 2:
                            // The upload manager gets the single instance as a parcelable list
                            // under instances.
                            ArrayList<InstanceChannelData> instanceChannelData = new ArrayList<>();
                            instanceChannelData.add(new InstanceChannelData(source, instanceData1.getJzyCode()));
                            Intent intent = new Intent(getContext(), UploadManagerActivity.class);
                            intent.putParcelableArrayListExtra("instances", instanceChannelData);
                            startActivity(intent);
                            break;
                        case 3:
                            showRename(instanceData1.getJzyCode(), TextUtils.isEmpty(instanceData1.getName()) ? instanceData1.getJzyCode() : instanceData1.getName(), source);
                            break;
                        case 4:
                            // After the user picks a brand and name, a second confirmation runs
                            // before newDevice sends them.
                            new PhoneDialog.Builder(getContext())
                                    .setTitle(getString(R.string.phone_title))
                                    .setListener(new PhoneDialog.OnListener() {
                                        @Override
                                        public void onSelected(BaseDialog dialog, String brand, String name) {
                                            newDeviceConfirmDialog(instanceData1.getJzyCode(), source, brand, name);
                                        }
                                    }).show();
                            break;
                        case 5:
                            // Saving a screenshot first asks for the media read and external write
                            // permissions; anything thrown while starting it is sent to the crash
                            // reporter instead of propagating.
                            XXPermissions.with(getContext())
                                    .permission(PermissionLists.getReadMediaAudioPermission())
                                    .permission(PermissionLists.getReadMediaImagesPermission())
                                    .permission(PermissionLists.getReadMediaVideoPermission())
                                    .permission(PermissionLists.getWriteExternalStoragePermission())
                                    .request(new PermissionCallback() {
                                        @Override
                                        public void onGranted(@NonNull List<IPermission> permissions, boolean allGranted) {
                                            if (allGranted) {
                                                try {
                                                    ArrayList<InstanceChannelData> instanceChannelData1 = new ArrayList<>();
                                                    instanceChannelData1.add(new InstanceChannelData(source, instanceData1.getJzyCode()));
                                                    screenShot(instanceChannelData1);
                                                } catch (Throwable e) {
                                                    CrashReport.postCatchedException(e);
                                                }
                                            }
                                        }
                                    });

                            break;
                        case 6:
                            showChangePhone(instanceData1.getJzyCode(), source);
                            break;
                        case 7:
                            cancelShare(instanceData1.getJzyCode(), source);
                            break;
                        case 8:

                            Log.e(TAG, "onChildClick: " + instanceData1);
                            // Renewal passes the instance itself as a Serializable extra under
                            // instance.
                            Intent intent1 = new Intent();
                            intent1.setClass(getContext(), RenewInstanceActivity.class);
                            intent1.putExtra("instance", (java.io.Serializable) instanceData1);
                            startActivity(intent1);
                            break;
                        case 9:
                            // Transfer and, in case 11, share both pass a one-element ArrayList of
                            // InstanceData under instances.
                            ArrayList<InstanceData> list = new ArrayList<>();
                            list.add(instanceData1);
                            Intent transferIntent = new Intent();
                            transferIntent.setClass(getContext(), TransferOperationActivity.class);
                            transferIntent.putExtra("instances", list);
                            startActivity(transferIntent);
                            break;
                        case 10:
                            showRoot(instanceData1.getJzyCode(), source);
                            break;
                        case 11:
                            ArrayList<InstanceData> shareList = new ArrayList<>();
                            shareList.add(instanceData1);
                            Intent shareIntent = new Intent();
                            shareIntent.setClass(getContext(), ShareOperationActivity.class);
                            shareIntent.putExtra("instances", shareList);
                            startActivity(shareIntent);
                            break;

                        default:
                            // Menu indices with no case show a not-ready toast.
                            toast("正在开发中，敬请期待");
                            break;
                    }
                });
            // setInstanceData runs on every tap, so the shared builder shows the row that was
            // tapped.
            mInstanceMenuBuilder.setInstanceData(instanceData).show();
        } else {
            // An auth value of 2 blocks renewal with a toast; any other value opens the renewal
            // screen for this instance.
            if (instanceData.getAuth().equals("2")) {
                toast("被授权设备不可续费");
            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), RenewInstanceActivity.class);
                intent.putExtra("instance", (java.io.Serializable) instanceData);
                startActivity(intent);
            }
        }
    }

    private void showReboot(String code, int source) {
        // Wraps one instance in a list and asks for confirmation; reboot runs only when the user
        // confirms.
        ArrayList<InstanceChannelData> instanceChannelData = new ArrayList<>();
        instanceChannelData.add(new InstanceChannelData(source, code));
        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_reboot_title))
                .setMessage(getString(R.string.instance_reboot_content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        reboot(instanceChannelData);
                    }
                }).show();
    }

    private void reboot(ArrayList<InstanceChannelData> instanceChannelData) {
        // Tied to the view's lifecycle. On failure the exception text is toasted, a null body or
        // non-200 code is ignored silently, and success shows a tip and reloads the list.
        InstanceUtil.rebootInstances(getViewLifecycleOwner(), instanceChannelData, new HttpCallback<HttpData<List<InstanceUtil.RebootBean>>>(this) {
            @Override
            public void onFail(Exception e) {
                toast(e.toString());
            }

            @Override
            public void onSucceed(HttpData<List<InstanceUtil.RebootBean>> data) {
                if (data == null || data.getCode() != 200) {
                    return;
                }
                ToastUtils.show(getString(R.string.instance_reboot_tips));
                initData();
            }
        });
    }

    private void showReset(String code, int source) {
        // Same confirm-then-act shape as showReboot, with the reset texts.
        ArrayList<InstanceChannelData> instanceChannelData = new ArrayList<>();
        instanceChannelData.add(new InstanceChannelData(source, code));
        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_reset_title))
                .setMessage(getString(R.string.instance_reset_content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        reset(instanceChannelData);
                    }
                }).show();
    }

    private void reset(ArrayList<InstanceChannelData> instanceChannelData) {
        // Handles errors the same way as reboot, and on success shows the reset tip and reloads.
        InstanceUtil.resetInstances(getViewLifecycleOwner(), instanceChannelData, new HttpCallback<HttpData<List<InstanceUtil.ResetBean>>>(this) {
            @Override
            public void onFail(Exception e) {
                toast(e.toString());
            }

            @Override
            public void onSucceed(HttpData<List<InstanceUtil.ResetBean>> data) {
                if (data == null || data.getCode() != 200) {
                    return;
                }
                ToastUtils.show(getString(R.string.instance_reset_tips));
                initData();
            }
        });
    }

    private void showRename(String code, String instanceName, int source) {
        ArrayList<InstanceChannelData> instanceChannelData = new ArrayList<>();
        instanceChannelData.add(new InstanceChannelData(source, code));
        // The input starts with the current name, or with the jzy code when the name is empty as
        // the menu passes it, and the entered text goes to rename as is.
        new InputDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_change_name_title))
                .setContent(instanceName)
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener((dialog, content) -> {
                    rename(instanceChannelData, content);
                }).show();
    }

    private void rename(ArrayList<InstanceChannelData> instanceChannelData, String content) {
        // A non-200 reply toasts the server's message; success reloads so the new name appears.
        InstanceUtil.renameInstances(getViewLifecycleOwner(), instanceChannelData, content, new HttpCallback<InstanceUtil.RenameBean>(this) {
            @Override
            public void onFail(Exception e) {
                toast(e.toString());
            }

            @Override
            public void onSucceed(InstanceUtil.RenameBean data) {
                super.onSucceed(data);
                if (data.getCode() != 200) {
                    toast(data.getMessage());
                    return;
                }
                toast("修改成功");
                initData();
            }
        });
    }

    private void newDeviceConfirmDialog(String jzyCode, int source, String brand, String name) {
        // Confirms the brand and name picked in PhoneDialog, reusing the reboot title string with
        // its own message.
        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_reboot_title))
                .setMessage(getString(R.string.instance_new_device_content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        newDevice(jzyCode, source, brand, name);
                    }
                }).show();
    }

    private void newDevice(String jzyCode, int source, String brand, String name) {
        List<InstanceChannelData> instanceChannelData = new ArrayList<>();
        instanceChannelData.add(new InstanceChannelData(source, jzyCode));
        // Sends the brand and name for one instance; success shows the reboot tip and reloads.
        InstanceUtil.newDevice(getViewLifecycleOwner(), instanceChannelData, name, brand, new HttpCallback<HttpData<String>>(this) {
            @Override
            public void onFail(Exception e) {
                toast(e.toString());
            }

            @Override
            public void onSucceed(HttpData<String> data) {
                if (data == null || data.getCode() != 200) {
                    return;
                }
                ToastUtils.show(getString(R.string.instance_reboot_tips));
                initData();
            }
        });
    }

    private void showChangePhone(String jzyCode, int source) {
        ArrayList<InstanceChannelData> instanceChannelData = new ArrayList<>();
        instanceChannelData.add(new InstanceChannelData(source, jzyCode));
        // Confirm-then-act for changeDevice, which builds its own one-item list from the same code
        // and source.
        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_change))
                .setMessage(getString(R.string.instance_change_content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        changeDevice(jzyCode, source);
                    }
                }).show();
    }

    private void showRoot(String jzyCode, int source) {
        ArrayList<InstanceChannelData> instanceChannelData = new ArrayList<>();
        instanceChannelData.add(new InstanceChannelData(source, jzyCode));
        // Confirm-then-act for root, with the root texts.
        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_root_title))
                .setMessage(getString(R.string.instance_root_content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        root(instanceChannelData);
                    }
                }).show();
    }

    private void root(ArrayList<InstanceChannelData> instanceChannelData) {
        // Unlike the other actions here, a successful root only shows its tip and does not reload
        // the list.
        InstanceUtil.rootInstances(getViewLifecycleOwner(), instanceChannelData, new HttpCallback<HttpData<List<InstanceUtil.RebootBean>>>(this) {
            @Override
            public void onFail(Exception e) {
                toast(e.toString());
            }

            @Override
            public void onSucceed(HttpData<List<InstanceUtil.RebootBean>> data) {
                if (data == null || data.getCode() != 200) {
                    return;
                }
                ToastUtils.show(getString(R.string.instance_root_tips));
            }
        });
    }

    private void changeDevice(String jzyCode, int source) {
        ArrayList<InstanceChannelData> list = new ArrayList<>();
        list.add(new InstanceChannelData(source, jzyCode));
        // Uses the fragment, not its view, as the lifecycle owner; a non-200 reply toasts the
        // server message, and success shows the reboot tip and reloads.
        InstanceUtil.changeDevice(this, list, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onFail(Exception e) {
                toast(e.getMessage());
            }

            @Override
            public void onSucceed(HttpData<Void> data) {
                if (data == null) {
                    return;
                }
                if (data.getCode() != 200) {
                    ToastUtils.show(data.getMessage());
                    return;
                }
                ToastUtils.show(getString(R.string.instance_reboot_tips));
                initData();
            }
        });
    }

    private void screenShot(ArrayList<InstanceChannelData> instanceChannelData) {
        // Requests a ONCE-mode screenshot with its own fixed arguments; only the first returned
        // entry's URL is saved.
        InstanceUtil.screenShotInstances(this, instanceChannelData, 100, 0, "ONCE", 5000, 3600000, new HttpCallback<HttpData<List<ScreenInstance>>>(this) {
            @Override
            public void onFail(Exception e) {
                toast(e.toString());
            }

            @Override
            public void onSucceed(HttpData<List<ScreenInstance>> data) {
                if (data == null || data.getCode() != 200 || data.getData() == null || data.getData().isEmpty()) {
                    return;
                }
                // The progress toast is posted to the UI thread before the download begins.
                getAttachActivity().runOnUiThread(
                        () -> ToastUtils.show("截图成功，正在保存至相册")
                );
                saveScreenshot(data.getData().get(0).getScreenshotUrl());
            }
        });
    }

    private void saveScreenshot(String screenshotUrl) {
        // Download, decode and save run on the thread pool, so the network read stays off the main
        // thread.
        ThreadPoolManager.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        saveImageFile(getBitmap(screenshotUrl));
                    }
                }
        );
    }

    /**
     * Reads the whole response into memory through 1024-byte buffers and decodes it. An
     * IOException, including a malformed URL, is printed and yields null, and bytes that are not
     * an image also give null from decodeByteArray, which saveImageFile treats as nothing to save.
     */
    private Bitmap getBitmap(String spec) {
        try {
            BufferedInputStream is = new BufferedInputStream(new URL(spec).openStream(), 1024);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(os, 1024);
            copy(is, out);
            // Flushing pushes the buffered tail into the byte array before toByteArray reads it.
            out.flush();
            byte[] buffer = os.toByteArray();
            return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int c;
        // Copies until read returns -1, writing only the c bytes actually read on each pass.
        while ((c = in.read(buffer)) != -1) {
            out.write(buffer, 0, c);
        }
    }

    /**
     * Saves the bitmap to the gallery. MediaStore.Images.Media.insertImage is tried first; a
     * non-null result means it was stored and the method returns without a toast.
     */
    private void saveImageFile(Bitmap bitmap) {
        if (bitmap == null) {
            EasyLog.print("ysjfragment bitmap == null");
            return;
        }
        if (MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "", "") != null) {
            return;
        }
        try {
            // Fallback when insertImage returns null: an empty row is inserted under
            // EXTERNAL_CONTENT_URI, the bitmap is written to it as PNG at quality 100, and the
            // result is toasted on the UI thread. Any exception here is printed and swallowed.
            Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            if (!TextUtils.isEmpty(uri.toString())) {
                OutputStream outputStream = getContext().getContentResolver().openOutputStream(uri);
                boolean compress = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                if (compress) {
                    getAttachActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show("截图成功，已保存至相册");
                                }
                            }
                    );

                } else {
                    getAttachActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show("截图失败");
                                }
                            }
                    );
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelShare(String jzyCode, int source) {
        // Cancels sharing for one instance; a non-200 reply toasts the server message, and success
        // shows the tip and reloads.
        InstanceUtil.cancelShareDevice(this, new InstanceChannelData(source, jzyCode), new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> data) {
                if (data == null) {
                    return;
                }
                if (data.getCode() != 200) {
                    ToastUtils.show(data.getMessage());
                    return;
                }
                ToastUtils.show(getString(R.string.instance_cancel_share_tips));
                initData();
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        removeCallbacks();
    }

    private void getInstances(int pageNum, int pageSize, int gruopId, int what) {
        // Single-page loader used by getData. It applies the same checks as
        // fetchAllPagesRecursive, then sorts, applies the state filter, sends the fire-and-forget
        // package command, and calls batchScreenshots, which is the only step that puts rows into
        // the adapter.
        InstanceUtil.getInstanceList(this, pageNum, pageSize, gruopId, new HttpCallback<InstanceUtil.InstanceListBean>(this) {
            @Override
            public void onSucceed(InstanceUtil.InstanceListBean data) {
                if (data == null) {
                    EasyLog.print("GroupInstanceListApi 空值");
                    showErrorTips();
                    return;
                }

                if (data.getCode() != 200) {
                    EasyLog.print("获取分组内实例列表失败 code：" + data.getCode() + " msg：" + data.getMessage());
                    showErrorTips();
                    return;
                }

                mInstanceCount = data.getTotal();

                if (data.getTotal() == 0) {
                    EasyLog.print("分组无实例");
                    showEmpty();
                    return;
                }


                // Only this page is sorted, so across appended pages the order holds within each
                // page rather than over the whole list.
                sortInstances(data.getRows());

                List<InstanceData> totalInstancesDataList = getSiftInstanceDataList(data.getRows());
                if (totalInstancesDataList.isEmpty()) {
                    showEmpty();
                    return;
                }

                EasyHttp.post(YsjFragment.this).api(
                        new ScriptCommandApi()
                                .setCommand(AppApplication.mChannel.equals("huawei") ? "pm disable com.android.market  " : "pm enable com.android.market")
                                .setInstances(getChannelData(totalInstancesDataList))
                ).request(new HttpCallback<InstanceUtil.InstanceListBean>(new OnHttpListener() {
                    @Override
                    public void onSucceed(Object result) {
                    }

                    @Override
                    public void onFail(Exception e) {
                    }
                }) {
                    @Override
                    public void onSucceed(InstanceUtil.InstanceListBean data) {

                    }
                });

                // The what flag is passed on so batchScreenshots can decide between replacing and
                // appending.
                batchScreenshots(what, totalInstancesDataList);

            }
        });
    }

    private void batchScreenshots(int what, List<InstanceData> data) {
        // Fetches screenshots for the given rows and copies the URLs by instance code. It then
        // replaces the adapter data when what is 0, or appends and advances the page number
        // otherwise. If the screenshot reply fails, showEmpty runs and these rows are never added.
        InstanceUtil.screenShotInstances(this, getChannelData(data), 15, 0, "AUTO", 1000, 3600000,
                new HttpCallback<HttpData<List<ScreenInstance>>>(this) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onSucceed(HttpData<List<ScreenInstance>> bean) {
                        if (bean == null || bean.getCode() != 200 || bean.getData() == null || bean.getData().isEmpty() || bean.getData().get(0) == null) {
                            showEmpty();
                            return;
                        }
                        for (ScreenInstance screenInstance : bean.getData()) {
                            String screenshotUrl = screenInstance.getScreenshotUrl();
                            for (InstanceData instanceData : data) {
                                if (TextUtils.equals(instanceData.getInstanceCode(), screenInstance.getInstanceCode())) {
                                    instanceData.setScreenshotUrl(screenshotUrl);
                                    break;
                                }
                            }
                        }
                        if (what == 0) {
                            mAdapter.setData(data);
                        } else {
                            mAdapter.addData(data);
                            // The page number advances only after an append, so the next
                            // onLoadMore asks for the following page.
                            mAdapter.setPageNumber(mAdapter.getPageNumber() + 1);
                        }

                        // Finishes the pull state on the UI thread; after a load-more, the footer
                        // switches to no-more-data once the adapter holds at least mInstanceCount
                        // rows.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mRefreshLayout.isRefreshing()) {
                                    mRefreshLayout.finishRefresh();
                                } else if (mRefreshLayout.isLoading()) {
                                    mRefreshLayout.finishLoadMore();
                                    mAdapter.setLastPage(mAdapter.getCount() >= mInstanceCount);
                                    mRefreshLayout.setNoMoreData(mAdapter.isLastPage());
                                }
                                showComplete();
                            }
                        });
                    }
                });
    }

    /**
     * Turns each instance into a pair of source and jzy code, in the same order, which is the form
     * the instance and command APIs take; an empty input gives an empty list.
     */
    private List<InstanceChannelData> getChannelData(List<InstanceData> data) {
        List<InstanceChannelData> list = new ArrayList<>();
        for (InstanceData instanceData : data) {
            list.add(new InstanceChannelData(instanceData.getSource(), instanceData.getJzyCode()));
        }
        return list;
    }

    /**
     * Builds the play-screen list from a copy of the adapter's rows, then appends the fetched rows
     * that come after the ones the adapter already holds. All of them are appended when mSiftState
     * is below 0, and otherwise only those passing the state filter. Example: with 40 adapter
     * rows, 50 fetched rows and state -1, the first 40 fetched rows are cut and the result holds
     * 40 + 10 = 50 rows.
     */
    private List<InstanceData> getInstanceDataList(List<InstanceData> instances) {
        List<InstanceData> siftInstances = new ArrayList<>(mAdapter.getData());
        if (mAdapter.getCount() > 0 && instances != null && !instances.isEmpty()) {
            Log.e(TAG, "getInstanceDataList: " + instances.size());
            // subList(...).clear() removes the leading rows from the caller's own list, not from a
            // copy.
            instances.subList(0, Math.min(mAdapter.getCount(), instances.size())).clear();
        }
        for (int i = 0; i < instances.size(); i++) {
            // With no state filter, the first pass appends every remaining row and returns, so the
            // loop body runs once; if no rows remain, the loop is skipped and only the copy of the
            // adapter rows is returned.
            if (mSiftState < 0) {
                siftInstances.addAll(instances);
                return siftInstances;
            }
            InstanceData data = instances.get(i);
            switch (mSiftState) {
                case 0:
                    if (TextUtils.equals(data.getOnlineStatus(), "ONLINE")) {
                        siftInstances.add(data);
                    }
                    break;
                case 1:
                    if (TextUtils.equals(data.getMaintainStatus(), "MAINTAIN")) {
                        siftInstances.add(data);
                    }
                    break;
                case 2:
                    if (TextUtils.equals(data.getMaintainStatus(), "NORMAL")) {
                        siftInstances.add(data);
                    }
                    break;
                case 3:
                    if (TextUtils.equals(data.getOnlineStatus(), "OFFLINE")) {
                        siftInstances.add(data);
                    }
                    break;
            }
        }
        return siftInstances;
    }

    /**
     * Applies the state filter. With mSiftState below 0, a non-empty input is returned as the same
     * list object, not a copy; an empty input gives a new empty list in every state. Example:
     * state 3 over ONLINE, OFFLINE, OFFLINE keeps the two OFFLINE rows.
     */
    private List<InstanceData> getSiftInstanceDataList(List<InstanceData> instances) {
        List<InstanceData> siftInstances = new ArrayList<>();
        for (InstanceData data : instances) {
            if (mSiftState < 0) {
                return instances;
            }
            switch (mSiftState) {
                case 0:
                    if (TextUtils.equals(data.getOnlineStatus(), "ONLINE")) {
                        siftInstances.add(data);
                    }
                    break;
                case 1:
                    if (TextUtils.equals(data.getMaintainStatus(), "MAINTAIN")) {
                        siftInstances.add(data);
                    }
                    break;
                case 2:
                    if (TextUtils.equals(data.getMaintainStatus(), "NORMAL")) {
                        siftInstances.add(data);
                    }
                    break;
                case 3:
                    if (TextUtils.equals(data.getOnlineStatus(), "OFFLINE")) {
                        siftInstances.add(data);
                    }
                    break;
            }
        }
        return siftInstances;
    }

    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }

    @Override
    public void onFail(Exception e) {
        EasyLog.print(TAG, e.toString());
        showErrorTips();
    }

    @Override
    public void showEmpty() {
        // With no rows shown, the label is set to 0 and the empty layout offers a purchase screen.
        if (mAdapter.getCount() <= 0) {
            mFilter.setText(String.format(getString(R.string.instance_sift_count), String.valueOf(0)));
            showLayout(R.drawable.empty_view, R.string.order_title, null, false,
                    view -> startActivity(PurchaseActivity.class));
        } else {
            // With rows already shown, an empty or failed follow-up marks the list as the last
            // page and restores the label from mInstanceCount on the UI thread.
            mAdapter.setLastPage(true);
            mRefreshLayout.setNoMoreData(mAdapter.isLastPage());
            getActivity().runOnUiThread(
                    () -> mFilter.setText(String.format(getString(R.string.instance_sift_count), String.valueOf(mInstanceCount)))
            );
        }
    }

    private void showErrorTips() {
        // With rows shown, a failure only toasts and stops the load-more footer; with none, the
        // error layout's retry action shows loading and reloads.
        if (mAdapter.getCount() > 0) {
            toast("加载失败，请稍后重试");
            mRefreshLayout.finishLoadMore();
        } else {
            showError(layout -> {
                showLoading();
                initData();
            });
        }
    }

    @Override
    @SingleClick
    public void onClick(View view) {
        // Dispatches the toolbar views registered in initView by id; ids not listed do nothing.
        switch (view.getId()) {
            case R.id.dv_add_instance:
                startActivity(PurchaseActivity.class);
                break;
            case R.id.iv_sort:
                // Derives the popup's highlighted row from the stored choice: a missing, empty or
                // name sort name gives 0; expireTime with type ascending, which is the default
                // when the type is absent, gives 1, and any other type gives 2; any other name
                // gives 0.
                MMKV mmkv = MMKV.mmkvWithID("account_cache");
                String sortName = mmkv.decodeString("account_user_sort_name");
                int sortState;
                if (sortName == null || sortName.isEmpty() || sortName.equals("name")) {
                    sortState = 0;
                } else {
                    if (sortName.equals("expireTime")) {
                        String sortType = mmkv.decodeString("account_user_sort_type", "ascending");
                        if (sortType.equals("ascending")) {
                            sortState = 1;
                        } else {
                            sortState = 2;
                        }
                    } else {
                        sortState = 0;
                    }
                }
                new SelectPopup.Builder(getContext())
                        .setList("名称排序", "时间正序", "时间倒序")
                        .setSelectedPosition(sortState)
                        .setListener((popup, position, data) -> {
                            switch (position) {
                                case 0:
                                    sortDefault();
                                    break;
                                case 1:
                                    sortAscending();
                                    break;
                                case 2:
                                    sortDescending();
                                    break;
                            }
                            // Each pick writes a new sort to MMKV and then reloads, and
                            // sortInstances reads it during that reload.
                            initData();
                        })
                        .showAsDropDown(view);
                break;
            case R.id.iv_model:
                MMKV mmkv1 = MMKV.mmkvWithID("account_cache");
                // The stored view model runs from 1 to 4, with 1 as the default, so subtracting 1
                // gives popup positions 0 to 3.
                int viewModel = mmkv1.decodeInt("account_user_view_model", 1) - 1;
                new SelectPopup.Builder(view.getContext())
                        .setList("主图", "4宫格", "9宫格", "16宫格")
                        .setSelectedPosition(viewModel)
                        .setListener(new SelectPopup.OnListener<String>() {
                            @Override
                            public void onSelected(BasePopupWindow popupWindow, int position, String data) {
                                // The adapter is cleared before every branch, including the first,
                                // which hands over to mMessageListener and returns without
                                // reloading when a listener is set.
                                mAdapter.clearData();
                                switch (position) {
                                    case 0:
                                        mmkv1.encode("account_user_view_model", 1);
                                        if (mMessageListener != null) {
                                            mMessageListener.onChange(0, YsjFragment.this);
                                            return;
                                        }
                                        break;
                                    case 1:
                                        mmkv1.encode("account_user_view_model", 2);
                                        // Positions 1 to 3 store models 2 to 4 and switch to a
                                        // grid with that many columns; for example, position 2
                                        // stores 3 and uses 3 columns.
                                        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                                        break;
                                    case 2:
                                        mmkv1.encode("account_user_view_model", 3);
                                        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                                        break;
                                    case 3:
                                        mmkv1.encode("account_user_view_model", 4);
                                        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
                                        break;
                                }
                                // Reloads after the layout change so the cleared grid refills; the
                                // first option reaches this line only when no listener is set.
                                initData();
                            }
                        })
                        .showAsDropDown(view);
                break;
            case R.id.iv_search:
                // Hiding the search bar also empties the text, which through the watcher resets
                // the adapter's filter.
                if (ll_search.getVisibility() == View.VISIBLE) {
                    // 如果搜索框当前是显示的，则隐藏它
                    etSearch.setText(""); // 清空搜索框
                    ll_search.setVisibility(View.GONE);
                } else {
                    // 如果搜索框当前是隐藏的，则显示它
                    ll_search.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_refresh:
                initData();
                break;
            case R.id.iv_filter:
                showSiftDialog(view);
                break;
            case R.id.iv_menu:
                if (mSlidingBuilder == null) {
                    mSlidingBuilder = new SlidingMenuDialog.Builder(getAttachActivity());
                }
                mSlidingBuilder.show();
                break;
            case R.id.iv_setting:
                startActivity(SettingActivity.class);
                break;
            case R.id.ivClear:
                etSearch.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Each of the three sort writers sets both keys, so after a pick sortInstances and the sort
     * popup read a matching name and type.
     */
    private void sortDefault() {
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        mmkv.encode("account_user_sort_name", "name");
        mmkv.encode("account_user_sort_type", "ascending");
    }

    private void sortAscending() {
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        mmkv.encode("account_user_sort_name", "expireTime");
        mmkv.encode("account_user_sort_type", "ascending");
    }

    private void sortDescending() {
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        mmkv.encode("account_user_sort_name", "expireTime");
        mmkv.encode("account_user_sort_type", "descending");
    }

    @Override
    public void onLeftClick(View view) {
        initData();
    }

    @Override
    public void onRightClick(View view) {
        showSiftDialog(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.release();
        }
        if (mMessageListener != null) {
            mMessageListener = null;
        }
    }

    private void showSiftDialog(View v) {
        // Fetches the instance groups first, with a dialog shown while the request runs; only a
        // 200 reply with at least one group opens FilterPopup, preset with the current group and
        // state.
        EasyHttp.get(this).api(new GetInstanceGroupApi()).request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {

            @Override
            public void onStart(Call call) {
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
                new FilterPopup.Builder(getContext(), YsjFragment.this)
                        .setInstanceGroupListData(data.getRows())
                        .setInstanceGroupSelect(mSiftInstanceGroup)
                        .setInstanceStateSelect(mSiftState)
                        .setListener(new SiftListener() {
                            @Override
                            public void onSift(InstanceGroupData instanceGroup, int state) {
                                // Both filter values are updated before initData, so the reload
                                // requests the new group and filters by the new state.
                                mSiftInstanceGroup = instanceGroup;
                                mSiftState = state;
                                initData();
                            }
                        }).showAsDropDown(v);
                hideDialog();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideDialog();
            }
        });

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        EasyLog.print("loadmore");
        List<InstanceData> list = mAdapter.getmTotalInstanceDatas();
        if (list.size() >= mInstanceCount) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.finishLoadMore();
                    mAdapter.setLastPage(true);
                    mRefreshLayout.setNoMoreData(true);
                }
            });
        } else {
            postDelayed(() ->
                            getData(mAdapter.getPageNumber() + 1, 100, mSiftInstanceGroup != null ? mSiftInstanceGroup.getGroupId() : 0, 1)
                    , 1000);
        }

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        postDelayed(() ->
                        initData()
                , 1000);
    }

    @Override
    public void onStart(Call call) {
    }

    @Override
    public void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
        stopRefreshLoop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
        startRefreshLoop();
    }
}
