/*
 * Runs a horizontal home screen that lists remote instances in a snapping RecyclerView and acts on
 * them. initData fetches pages of 100 rows one after another, merges them, filters them by the
 * chosen status and hands them to the adapter, while delayed screenshot requests write preview
 * URLs onto the same objects. Tapping a card checks camera and audio permissions before opening a
 * play activity chosen by the instance source; one child view opens a menu that confirms and sends
 * reboot, reset, rename, screenshot and similar requests. A main-thread handler polls a refresh
 * flag every five seconds between onResume and onPause.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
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
import com.vellara.ysj.ui.adapter.YsjInstanceHorAdapter;
import com.vellara.ysj.ui.dialog.BottomMessageDialog;
import com.vellara.ysj.ui.dialog.InputDialog;
import com.vellara.ysj.ui.dialog.InstanceMenuDialog;
import com.vellara.ysj.ui.dialog.PhoneDialog;
import com.vellara.ysj.ui.dialog.SlidingMenuDialog;
import com.vellara.ysj.ui.popup.FilterPopup;
import com.vellara.ysj.ui.popup.SelectPopup;
import com.vellara.ysj.util.PermisstionsUtil;
import com.vellara.ysj.widget.StatusLayout;
import com.dranevel.app.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.horizontal.SmartRefreshHorizontal;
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
import java.util.List;

import okhttp3.Call;

/**
 *    desc   : 首页横屏模式
 */
public final class YsjHorizontalFragment extends TitleBarFragment<HomeActivity> implements
        BaseAdapter.OnItemClickListener, BaseAdapter.OnChildClickListener, StatusAction, OnRefreshLoadMoreListener {

    /**
     * Prefix for the log lines written by saveImageFile and onFail.
     */
    private static final String TAG = "YsjHorizontalFragment";
    private StatusLayout mStatusLayout;
    private SmartRefreshHorizontal mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Label showing "last fully visible position / total". It is refreshed when scrolling stops
     * and set to 1 of the total after a first-page load.
     */
    private TextView mProportionCount;
    /**
     * Counter label that shows mInstanceCount whenever the adapter reports a full data change, or
     * 0 when the list is empty.
     */
    private TextView mFilter;
    private YsjInstanceHorAdapter mAdapter;
    private EditText etSearch;
    private LinearLayout ll_search;
    private ImageView ivClear;

    /**
     * Created on the first menu tap and reused, so the sliding menu keeps one builder for the
     * fragment's life.
     */
    private SlidingMenuDialog.Builder mSlidingBuilder;
    /**
     * Built on the first tap of the menu child and then reused. Its listener reads the instance
     * from its own callback arguments, so only setInstanceData has to change on each tap.
     */
    private InstanceMenuDialog.Builder mInstanceMenuBuilder;

    /** 筛选分组 */
    private InstanceGroupData mSiftInstanceGroup;

    /** 筛选状态，-1表示未筛选，0表示在线实例，1表示维护实例， 2表示正常实例，3表示离线实例 */
    private int mSiftState = -1;

    /**
     * Server total from the last successful list response, taken before status filtering.
     * Load-more, the last-page checks and both counter labels compare against it.
     */
    private int mInstanceCount;

    /**
     * Host callback used by the display-mode popup. It stays null when the fragment is built with
     * the no-argument constructor, which is also the one the system uses when it recreates a
     * fragment.
     */
    private OnMessageListener mMessageListener;

    /**
     * No-argument constructor; it leaves mMessageListener null, which the mode popup checks before
     * handing over to the host.
     */
    public YsjHorizontalFragment() {
    }

    public YsjHorizontalFragment(OnMessageListener listener) {
        mMessageListener = listener;
    }

    public static YsjHorizontalFragment newInstance() {
        return new YsjHorizontalFragment();
    }

    public static YsjHorizontalFragment newInstance(OnMessageListener listener) {
        return new YsjHorizontalFragment(listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ysj_horizontal_fragment;
    }

    /**
     * Binds the views, wires up the adapter and scroll behaviour, and sets up a refresh layout
     * that only has a footer. It runs before initData, which needs mAdapter to exist.
     */
    @Override
    protected void initView() {
        mStatusLayout = findViewById(R.id.rl_refresh_status);
        mRefreshLayout = findViewById(R.id.rl_horizontal_refresh);
        mRecyclerView = findViewById(R.id.rv_instance_hor_list);
        mProportionCount = findViewById(R.id.tv_count_proportion);
        etSearch = findViewById(R.id.etSearch);
        ll_search = findViewById(R.id.ll_search);
        ivClear = findViewById(R.id.ivClear);
        // Runs after the views are bound; it pushes the title bar down by the status bar height.
        setTitleMargin();

        mFilter = findViewById(R.id.tv_filter);

        // Both child ids registered here are routed to onChildClick; any other child view gets no
        // click handling from this fragment.
        mAdapter = new YsjInstanceHorAdapter(getContext(), mRecyclerView);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnChildClickListener(R.id.setting_floating, this);
        mAdapter.setOnChildClickListener(R.id.tv_xushi, this);
        // onChanged fires only for whole-data notifications such as notifyDataSetChanged, not for
        // item-range updates, so the counter only follows those full changes.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Shows mInstanceCount, the server total, not the adapter's item count. With a
                // status filter active, the label can therefore be larger than the number of
                // cards.
                mFilter.setText(String.format(getString(R.string.instance_sift_count),
                        String.valueOf(mInstanceCount)));
            }
        });
        // 设置数据
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Glide loads are paused while the user drags and resumed once scrolling settles,
                // so thumbnails are not fetched in the middle of a gesture.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Glide.with(YsjHorizontalFragment.this).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(YsjHorizontalFragment.this).resumeRequests();

                    // The manager type is checked at runtime because this listener is added before
                    // setLayoutManager below. By the time a scroll happens, it is the horizontal
                    // LinearLayoutManager.
                    RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                        getAttachActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // findLastCompletelyVisibleItemPosition returns -1 when no card is
                                // fully visible, which shows as 0. If card index 4 is the last
                                // fully visible one out of 30 instances, the label reads 5 of 30.
                                mProportionCount.setText(String.format(getString(R.string.instance_count_proportion),
                                        String.valueOf(llm.findLastCompletelyVisibleItemPosition() + 1),
                                        String.valueOf(mInstanceCount)));
                            }
                        });
                    }
                }
            }
        });

        // 横向布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Lays the instances out side by side in a single horizontal row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // 设置滑动指示效果
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        // After a fling, LinearSnapHelper settles the row so that the card nearest the centre
        // lines up with the centre.
        linearSnapHelper.attachToRecyclerView(mRecyclerView);

        // Pull-to-refresh is switched off, so the user never triggers onRefresh and only the
        // ClassicsFooter load-more path is active. Full reloads go through the refresh button and
        // initData instead.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableOverScrollBounce(true);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Every id listed here, including the search toggle and the clear icon, is dispatched in
        // onClick.
        setOnClickListener(R.id.dv_add_instance, R.id.iv_menu, R.id.iv_sort,
                R.id.iv_model, R.id.iv_refresh, R.id.iv_filter, R.id.iv_setting, R.id.iv_search, R.id.ivClear);

        setSearchListener();
    }

    /**
     * Filters the adapter on every keystroke and shows the clear icon only while there is text.
     * Clearing the field from onClick runs filterData again with an empty string, which resets the
     * filter.
     */
    private void setSearchListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Callback before text change
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter data based on search text as user types
                String filterText = s.toString();
                mAdapter.filterData(filterText);
                ivClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Callback after text change
            }
        });
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the title view's parent has to be a LinearLayout. The
     * top margin equals the status bar height, which keeps the title below the status bar when the
     * bar is drawn over the content.
     */
    private void setTitleMargin() {
        LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) findViewById(R.id.rl_title)
                .getLayoutParams();
        params.setMargins(0, BarUtils.getStatusBarHeight(), 0, 0);
        findViewById(R.id.rl_title).setLayoutParams(params);
    }

    /**
     * Reloads from page 1 for the selected group, or for group 0 when no group filter is set.
     * Reboot, reset, rename, new-device, change-device and cancel-share call this after a 200
     * reply to rebuild the whole list.
     */
    @Override
    protected void initData() {
        getAllInstances(mSiftInstanceGroup != null ? mSiftInstanceGroup.getGroupId() : 0);
    }

    /**
     * Shows loading and empties the adapter before fetching. It then starts the page chain with a
     * fresh accumulator, so rows from an earlier load are never merged in.
     */
    private void getAllInstances(int groupId){
        showLoading();
        mAdapter.clearData();
        List<InstanceData> allInstances = new ArrayList<>();
        int currentPage = 1;
        fetchAllPagesRecursive(currentPage, groupId, allInstances);

    }

    /**
     * Requests one page of 100 rows and starts the next request from inside the success callback,
     * so pages arrive strictly in order. For a total of 250, pages 1 and 2 each return 100 rows
     * and trigger another request; page 3 returns 50 and ends the chain in processCompleteData
     * with all 250 rows in tmp. A null reply or a non-200 code on any page stops the chain through
     * showErrorTips.
     */
    private void fetchAllPagesRecursive(int currentPage, int groupId, List<InstanceData> tmp){
        InstanceUtil.getInstanceList(this, currentPage, 100, groupId,
            new HttpCallback<InstanceUtil.InstanceListBean>(this) {
                @Override
                public void onSucceed(InstanceUtil.InstanceListBean result) {
                    if (result == null) {
                        EasyLog.print("GroupInstanceListApi 空值");
                        showErrorTips();
                        return;
                    }

                    if (result.getCode() != 200) {
                        EasyLog.print("获取分组内实例列表失败 code："
                                + result.getCode() + " msg：" +  result.getMessage());
                        showErrorTips();
                        return;
                    }

                    // The total is stored before filtering. A total of zero ends the chain through
                    // showEmpty.
                    mInstanceCount = result.getTotal();
                    if (result.getTotal() == 0) {
                        EasyLog.print("分组无实例");
                        showEmpty();
                        return;
                    }

                    List<InstanceData> instanceDataList = result.getRows();

                    // The screenshot lookup for this page runs on its own timer and does not hold
                    // up the chain. Its URLs are written onto the same InstanceData objects that
                    // addAll puts into tmp, because the list stores references.
                    batchScreenshots2(currentPage, instanceDataList);

                    tmp.addAll(instanceDataList);

                    // 递归请求
                    if (result.getRows().size() >= 100) {
                        // A full page of 100 means more rows may follow; a shorter page, including
                        // an empty one, is taken as the last. If the total is an exact multiple of
                        // 100, one extra request returns an empty page before the chain ends.
                        fetchAllPagesRecursive(currentPage + 1, groupId, tmp);
                    } else {
                        // 全部获取完成
                        processCompleteData(tmp);
                    }
                }
            });
    }

    // 处理完整数据
    private void processCompleteData(List<InstanceData> allMergedInstances) {
        // sortInstances is called for its effect on the list itself, since its return value is not
        // used. Sorting comes before the status filter, so the filtered result keeps the sorted
        // order.
        YsjFragment.sortInstances(allMergedInstances);

        // 按筛选状态过滤实例列表
        List<InstanceData> temp = getSiftInstanceDataList(allMergedInstances);

        // An empty filter result goes to showEmpty. Because getAllInstances cleared the adapter,
        // this shows the empty view rather than marking a last page.
        if (temp.isEmpty()){
            showEmpty();
            return;
        }

        // 根据渠道禁用或启用应用市场
        EasyHttp.post(this)
                .api(new ScriptCommandApi()
                        .setCommand(AppApplication.mChannel.equals("huawei") ? "pm disable com.android.market  " : "pm enable com.android.market")
                        .setInstances(getChannelData(temp)))
                .request(new HttpCallback<InstanceUtil.InstanceListBean>(new OnHttpListener() {
                    // Sends one shell command to every filtered instance: it disables the market
                    // package when AppApplication.mChannel equals one fixed channel name and
                    // enables it otherwise. Both these listener bodies and the callback body are
                    // empty, so the outcome is ignored and the list below is shown either way.
                    @Override
                    public void onSucceed(Object result) {
                    }

                    @Override
                    public void onFail(Exception e) {
                    }
                }) {
                    @Override
                    public void onSucceed(InstanceUtil.InstanceListBean result) {
                    }
                });

        // The data reaches the adapter right after the command is queued, without waiting for its
        // reply. Screenshot URLs can still arrive later from the delayed batches.
        mAdapter.setData(temp);

        // Closes whichever indicator is running. After a load-more, the adapter is marked as the
        // last page once its count reaches mInstanceCount; for example, 250 items against a total
        // of 250 ends paging.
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

    /**
     * Runs the screenshot request for one page after pageNum seconds, so page 1 waits 1000 ms and
     * page 3 waits 3000 ms, which spreads the requests out over time. Results are matched to
     * instances by instance code: codes with no match are skipped, and the inner break stops at
     * the first matching instance.
     */
    private void batchScreenshots2(int pageNum, List<InstanceData> instanceDataList){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                List<InstanceChannelData> temp = getChannelData(instanceDataList);
                // 60 * 60 * 1000 is 3,600,000, one hour in milliseconds.
                InstanceUtil.screenShotInstances(YsjHorizontalFragment.this, temp, 15, 0, "AUTO", 1000, 60 * 60 * 1000,
                        new HttpCallback<HttpData<List<ScreenInstance>>>(YsjHorizontalFragment.this) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onSucceed(HttpData<List<ScreenInstance>> data) {
                        // An empty or failed reply calls showEmpty. Since the adapter may already
                        // hold items by then, showEmpty can mark the list as the last page instead
                        // of showing the empty view.
                        if (data == null || data.getCode() != 200
                                || data.getData() == null || data.getData().isEmpty() || data.getData().get(0) == null) {
                            showEmpty();
                            return;
                        }

                        for (ScreenInstance item : data.getData()) {
                            String url = item.getScreenshotUrl();
                            for (InstanceData ins : instanceDataList) {
                                if (TextUtils.equals(ins.getInstanceCode(), item.getInstanceCode())) {
                                    ins.setScreenshotUrl(url);
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }, pageNum * 1000);

    }

    /**
     * what selects the mode. 0 means a fresh first page: it shows loading, hides the proportion
     * label, resets the footer's no-more state and empties the adapter. Any other value appends.
     * The request runs as a ThreadPoolManager task, and the reply is handled in getInstances and
     * then batchScreenshots.
     */
    private void getData(int page, int pageSize, int groupId, final int what) {
        if (what == 0) {
            showLoading();
            mProportionCount.setVisibility(View.GONE);
            mRefreshLayout.resetNoMoreData();
            mRefreshLayout.closeHeaderOrFooter();
            mAdapter.clearData();
        }

        ThreadPoolManager.getInstance().execute(() -> getInstances(page, pageSize, groupId, what));
    }

    /**
     * Returns the inverse of the inherited value; the status-bar margin added in setTitleMargin
     * goes together with this.
     */
    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return !super.isStatusBarEnabled();
    }

    /**
     * Opens the tapped instance only when both the camera and the record-audio permissions are
     * held. If either was refused earlier, the user is sent to the permission settings page
     * instead of being asked again. Otherwise the system prompt is shown, and the instance opens
     * only when every requested permission is granted.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (XXPermissions.isGrantedPermission(getContext(), PermissionLists.getCameraPermission())
                && XXPermissions.isGrantedPermission(getContext(), PermissionLists.getRecordAudioPermission())) {
            startControlInstance(position);
            return;
        }

        // These keys match the ones saved as true in onDenied below, which ties this branch to an
        // earlier denial.
        if (PermisstionsUtil.isPermissionRefused(getContext(), "INSTANCE_PERMISSION_KEY_CAMERA_REFUSE")
                || PermisstionsUtil.isPermissionRefused(getContext(), "INSTANCE_PERMISSION_KEY_RECODER_REFUSE")) {
            toast("相机权限或录音权限已关闭，请前往设置页开启后使用");
            XXPermissions.startPermissionActivity(this);
            return;
        }

        XXPermissions.with(getContext())
                .permission(PermissionLists.getCameraPermission())
                .permission(PermissionLists.getRecordAudioPermission())
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<IPermission> permissions, boolean all) {
                        // A partial grant, where all is false, does not open the instance.
                        if (!all) {
                            return;
                        }

                        startControlInstance(position);
                    }

                    @Override
                    public void onDenied(@NonNull List<IPermission> permissions, boolean never) {
                        super.onDenied(permissions, never);
                        // Both keys are saved as refused whichever permission was denied. The next
                        // tap without both permissions therefore skips the prompt and goes to the
                        // settings branch above.
                        PermisstionsUtil.savePermissionRefused(getContext(),
                                "INSTANCE_PERMISSION_KEY_CAMERA_REFUSE", true);
                        PermisstionsUtil.savePermissionRefused(getContext(),
                                "INSTANCE_PERMISSION_KEY_RECODER_REFUSE", true);
                        if (never) {
                            Toast.makeText(getContext(), "相机权限或录音权限被永久拒绝，请前往设置页开启", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "相机权限或录音权限已拒绝，相关功能无法使用", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Fetches as many rows as the adapter holds for the current group, builds the shared
     * AppApplication.mInstances list and opens a play activity for the tapped card. The activity
     * receives the index as a string extra and the whole list as a serializable extra, so it sees
     * the same order as the row.
     */
    private void startControlInstance(int position) {
        int numComm = mAdapter.getCount();
        // Asks for page 0 with a size equal to the adapter count; with 12 cards on screen, this
        // requests 12 rows.
        InstanceUtil.getInstanceList(this, 0, numComm,
                mSiftInstanceGroup != null ? mSiftInstanceGroup.getGroupId() : 0,
                new HttpCallback<InstanceUtil.InstanceListBean>(YsjHorizontalFragment.this) {
            @Override
            public void onSucceed(InstanceUtil.InstanceListBean result) {
                if (result == null) {
                    EasyLog.print("GroupInstanceListApi 空值");
                    showErrorTips();
                    return;
                }

                if (result.getCode() != 200) {
                    EasyLog.print("获取实例列表失败 code：" + result.getCode() + " msg：" +  result.getMessage());
                    showErrorTips();
                    return;
                }

                // A total of zero only writes a log line and returns, with no message to the user.
                if (result.getTotal() == 0) {
                    EasyLog.print("实例数据异常，请稍后重试");
                    return;
                }

                // getInstanceDataList starts from a copy of the adapter's items, so index position
                // in AppApplication.mInstances is the tapped card. Rows beyond the adapter's count
                // are added after it.
                AppApplication.mInstances = getInstanceDataList(result.getRows());
                if (AppApplication.mInstances.isEmpty()) {
                    YsjHorizontalFragment.this.toast("实例数据异常，请稍后重试");
                    return;
                }

                Intent intent = new Intent();
                // The source picks the player: 1, 2 and 3 each map to a different play activity.
                // Source 1 also needs AppApplication.mBdSdkPreLoadSuccess; without it, the user is
                // told to wait and nothing opens.
                InstanceData instanceData = mAdapter.getItem(position);
                if (instanceData.getSource() == 1) {
                    if (!AppApplication.mBdSdkPreLoadSuccess) {
                        YsjHorizontalFragment.this.toast("正在初始化，请等片刻重进");
                        return;
                    }
                    intent.setClass(getContext(), BdInstancePlayActivity.class);
                } else if (instanceData.getSource() == 2) {
                    intent.setClass(getContext(), HyInstancePlayActivity.class);
                } else if (instanceData.getSource() == 3) {
                    intent.setClass(getContext(), ByInstancePlayActivity.class);
                }

                intent.putExtra("position", ""+position);
                // The raw cast sends the list through the Serializable overload of putExtra, which
                // relies on mInstances being the ArrayList that getInstanceDataList builds.
                intent.putExtra("instances", (ArrayList) AppApplication.mInstances);
                startActivity(intent);
            }
        });
    }

    /**
     * Handles the two child ids registered in initView. setting_floating opens the instance menu;
     * the other one, tv_xushi, opens renewal unless the instance's auth value is "2".
     */
    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {
        InstanceData instanceData = mAdapter.getItem(position);
        if (childView.getId() == R.id.setting_floating) {
            if (mInstanceMenuBuilder == null) {
                mInstanceMenuBuilder = new InstanceMenuDialog.Builder(getContext(), new InstanceMenuListener() {
                    @Override
                    public void onMenuItem(int position, InstanceData instanceData, int source) {
                        // The menu index comes from InstanceMenuDialog, and any index outside 0 to
                        // 11 shows a toast saying the feature is not ready. Cases 0, 1, 6 and 10
                        // go through a confirmation dialog before any request is sent. Cases 2, 8,
                        // 9 and 11 open other activities, cases 3 and 4 collect input first, case
                        // 5 checks permissions, and case 7 sends its request straight away.
                        switch (position) {
                            case 0:
                                showReboot(instanceData.getJzyCode(), source);
                                break;
                            case 1:
                                showReset(instanceData.getJzyCode(), source);
                                break;
                            case 2: { //upload file
                                // Upload takes a one-element parcelable list holding the source
                                // and code pair, the same shape that getChannelData builds for
                                // batches.
                                ArrayList<InstanceChannelData> channelUploadDataList = new ArrayList<>();
                                channelUploadDataList.add(new InstanceChannelData(source, instanceData.getJzyCode()));
                                Intent intent = new Intent(getContext(), UploadManagerActivity.class);
                                intent.putParcelableArrayListExtra("instances", channelUploadDataList);
                                startActivity(intent);
                                break;
                            }
                            case 3:// <!-- 编辑实例名称 -->
                                // The rename dialog starts with the current name, falling back to
                                // the code when the name is empty or null.
                                showRename(instanceData.getJzyCode(), TextUtils.isEmpty(instanceData.getName()) ? instanceData.getJzyCode() : instanceData.getName(), source);
                                break;
                            case 4:// <!-- 选择品牌型号后新机 -->
                                new PhoneDialog.Builder(getContext())
                                        .setTitle(getString(R.string.phone_title))
                                        .setListener(new PhoneDialog.OnListener() {
                                            @Override
                                            public void onSelected(BaseDialog dialog, String brand, String model) {
                                                // The brand and model from the picker go through
                                                // newDeviceConfirmDialog, so nothing is sent until
                                                // the user confirms.
                                                newDeviceConfirmDialog(instanceData.getJzyCode(), source, brand, model);
                                            }
                                        }).show();
                                break;
                            case 5:// <!-- 实例截图 -->
                                // Saving a screenshot needs the media-read permissions and the
                                // external-storage write permission, and only a full grant goes
                                // on. Any Throwable thrown while building the request is reported
                                // through CrashReport instead of crashing the screen.
                                XXPermissions.with(getContext())
                                        .permission(PermissionLists.getReadMediaAudioPermission())
                                        .permission(PermissionLists.getReadMediaImagesPermission())
                                        .permission(PermissionLists.getReadMediaVideoPermission())
                                        .permission(PermissionLists.getWriteExternalStoragePermission())
                                        .request(new PermissionCallback() {
                                            @Override
                                            public void onGranted(@NonNull List<IPermission> permissions, boolean all) {
                                                if (all) {
                                                    try {
                                                        ArrayList<InstanceChannelData> channelDataList = new ArrayList<>();
                                                        channelDataList.add(new InstanceChannelData(source, instanceData.getJzyCode()));
                                                        screenShot(channelDataList);
                                                    } catch (Throwable t) {
                                                        CrashReport.postCatchedException(t);
                                                    }
                                                }
                                            }
                                        });
                                break;
                            case 6:// <!-- 换机 -->
                                showChangePhone(instanceData.getJzyCode(), source);
                                break;
                            case 7:// <!-- 取消分享 -->
                                cancelShare(instanceData.getJzyCode(), source);
                                break;
                            case 8: {// <!-- 实例续费 -->
                                Intent intent = new Intent();
                                intent.setClass(getContext(), RenewInstanceActivity.class);
                                // The cast selects the Serializable overload of putExtra, so the
                                // whole InstanceData object travels with the intent.
                                intent.putExtra("instance", (java.io.Serializable) instanceData);
                                startActivity(intent);
                                break;
                            }
                            case 9:// <!-- 转移实例 -->
                                ArrayList<InstanceData> dataList = new ArrayList<>();
                                dataList.add(instanceData);
                                Intent intentTransfer = new Intent();
                                intentTransfer.setClass(getContext(), TransferOperationActivity.class);
                                // The one-element ArrayList is passed as a Serializable extra
                                // under "instances", the same key that the share case uses.
                                intentTransfer.putExtra("instances", dataList);
                                startActivity(intentTransfer);
                                break;
                            case 10:// <!-- 重置并ROOT -->
                                showRoot(instanceData.getJzyCode(), source);
                                break;
                            case 11:// <!-- 实例分享 -->
                                ArrayList<InstanceData> shareDataList = new ArrayList<>();
                                shareDataList.add(instanceData);
                                Intent intentShare = new Intent();
                                intentShare.setClass(getContext(), ShareOperationActivity.class);
                                intentShare.putExtra("instances", shareDataList);
                                startActivity(intentShare);
                                break;
                            default:
                                toast("正在开发中，敬请期待");
                                break;
                        }
                    }
                });
            }
            // setInstanceData is applied on every tap, so the reused builder shows the instance
            // that was just tapped.
            mInstanceMenuBuilder.setInstanceData(instanceData).show();
        } else {
            // An auth value of "2" blocks renewal with a toast. A null auth, or any other value,
            // goes on to RenewInstanceActivity.
            if(instanceData.getAuth()!=null&&instanceData.getAuth().equals("2")){
                toast("被授权设备不可续费");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(getContext(), RenewInstanceActivity.class);
            intent.putExtra("instance", (java.io.Serializable) instanceData);
            startActivity(intent);
        }
    }

    /**
     * Wraps the instance in a one-element list and asks for confirmation first. reboot only runs
     * from onConfirm, so cancelling sends nothing. showRoot and showReset follow the same pattern.
     */
    private void showReboot(String code, int source) {
        ArrayList<InstanceChannelData> channelDataList = new ArrayList<>();
        channelDataList.add(new InstanceChannelData(source, code));
        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_reboot_title))
                .setMessage(getString(R.string.instance_reboot_content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        reboot(channelDataList);
                    }
                })
                .show();
    }

    /**
     * A null reply or a non-200 code ends silently; only a 200 reply shows the tip and rebuilds
     * the list through initData. Failures show the exception's toString as a toast.
     */
    private void reboot(ArrayList<InstanceChannelData> data) {
        InstanceUtil.rebootInstances(getViewLifecycleOwner(), data, new HttpCallback<HttpData<List<InstanceUtil.RebootBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<InstanceUtil.RebootBean>> data) {
                if (data == null) {
                    return;
                }

                if (data.getCode() != 200) {
                    return;
                }

                ToastUtils.show(YsjHorizontalFragment.this.getString(R.string.instance_reboot_tips));
                YsjHorizontalFragment.this.initData();
            }

            @Override
            public void onFail(@NonNull Exception e) {
                toast(e.toString());
            }
        });
    }

    private void showRoot(String code, int source) {
        ArrayList<InstanceChannelData> channelDataList = new ArrayList<>();
        channelDataList.add(new InstanceChannelData(source, code));
        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_root_title))
                .setMessage(getString(R.string.instance_root_content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        root(channelDataList);
                    }
                })
                .show();
    }

    /**
     * Unlike reboot and reset, a successful root request only shows a toast and does not reload
     * the list.
     */
    private void root(ArrayList<InstanceChannelData> data) {
        InstanceUtil.rootInstances(getViewLifecycleOwner(), data, new HttpCallback<HttpData<List<InstanceUtil.RebootBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<InstanceUtil.RebootBean>> data) {
                if (data == null) {
                    return;
                }

                if (data.getCode() != 200) {
                    return;
                }

                ToastUtils.show(YsjHorizontalFragment.this.getString(R.string.instance_root_tips));
            }

            @Override
            public void onFail(@NonNull Exception e) {
                toast(e.toString());
            }
        });
    }

    private void showReset(String code, int source) {
        ArrayList<InstanceChannelData> channelDataList = new ArrayList<>();
        channelDataList.add(new InstanceChannelData(source, code));
        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_reset_title))
                .setMessage(getString(R.string.instance_reset_content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        reset(channelDataList);
                    }
                })
                .show();
    }

    /**
     * Handled like reboot: silent on a null or non-200 reply, and a tip plus a full reload on 200.
     */
    private void reset(ArrayList<InstanceChannelData> data) {
        InstanceUtil.resetInstances(getViewLifecycleOwner(), data, new HttpCallback<HttpData<List<InstanceUtil.ResetBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<InstanceUtil.ResetBean>> data) {
                if (data == null) {
                    return;
                }

                if (data.getCode() != 200) {
                    return;
                }

                ToastUtils.show(YsjHorizontalFragment.this.getString(R.string.instance_reset_tips));
                YsjHorizontalFragment.this.initData();
            }

            @Override
            public void onFail(@NonNull Exception e) {
                toast(e.toString());
            }
        });
    }

    /**
     * The text confirmed in the dialog is passed to rename together with the one-element code
     * list.
     */
    private void showRename(String code, String name, int source) {
        ArrayList<InstanceChannelData> channelDataList = new ArrayList<>();
        channelDataList.add(new InstanceChannelData(source, code));
        new InputDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_change_name_title))
                .setContent(name)
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener((dialog, content) -> rename(channelDataList, content))
                .show();
    }

    /**
     * Unlike reboot and reset, a non-200 reply shows the server's message here. A 200 reply shows
     * a fixed success toast and reloads the list.
     */
    private void rename(ArrayList<InstanceChannelData> data, String name) {
        InstanceUtil.renameInstances(getViewLifecycleOwner(), data,
                name, new HttpCallback<InstanceUtil.RenameBean>(this) {
                    @Override
                    public void onSucceed(InstanceUtil.RenameBean result) {
                        super.onSucceed(result);
                        if (result.getCode() != 200) {
                            toast(result.getMessage());
                        } else {
                            toast("修改成功");
                            YsjHorizontalFragment.this.initData();
                        }
                    }

                    @Override
                    public void onFail(@NonNull Exception e) {
                        toast(e.toString());
                    }
                });
    }

    /**
     * Reuses the reboot title resource together with the new-device message. Confirming calls
     * newDevice with the brand and model that were picked.
     */
    private void newDeviceConfirmDialog(String code, int source, String brand, String model) {
        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_reboot_title))
                .setMessage(getString(R.string.instance_new_device_content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        newDevice(code, source, brand, model);
                    }
                })
                .show();
    }

    /**
     * Silent on a null or non-200 reply; a 200 reply shows the reboot tip text and reloads the
     * list.
     */
    private void newDevice(String code, int source, String brand, String model) {
        List<InstanceChannelData> channelDataList = new ArrayList<>();
        channelDataList.add(new InstanceChannelData(source, code));
        InstanceUtil.newDevice(getViewLifecycleOwner(), channelDataList, model, brand, new HttpCallback<HttpData<String>>(this) {
            @Override
            public void onSucceed(HttpData<String> data) {
                if (data == null) {
                    return;
                }

                if (data.getCode() != 200) {
                    return;
                }
                ToastUtils.show(YsjHorizontalFragment.this.getString(R.string.instance_reboot_tips));
                YsjHorizontalFragment.this.initData();
            }

            @Override
            public void onFail(@NonNull Exception e) {
                toast(e.toString());
            }
        });
    }

    /**
     * Confirmation step for the change-device action; cancelling sends nothing.
     */
    private void showChangePhone(String code, int source) {
        List<InstanceChannelData> channelDataList = new ArrayList<>();
        channelDataList.add(new InstanceChannelData(source, code));
        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_change))
                .setMessage(getString(R.string.instance_change_content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        changeDevice(code, source);
                    }
                })
                .show();
    }

    /**
     * The request is tied to the fragment itself rather than to the view lifecycle owner used by
     * reboot and reset. A non-200 reply shows the server message; a 200 reply shows the reboot tip
     * and reloads.
     */
    private void changeDevice(String code, int source) {
        ArrayList<InstanceChannelData> data = new ArrayList<>();
        data.add(new InstanceChannelData(source, code));
        InstanceUtil.changeDevice(this, data,
                new HttpCallback<HttpData<Void>>(YsjHorizontalFragment.this) {
                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        if (result == null) {
                            return;
                        }
                        if (result.getCode() != 200) {
                            ToastUtils.show(result.getMessage());
                        } else {
                            ToastUtils.show(YsjHorizontalFragment.this.getString(R.string.instance_reboot_tips));
                            YsjHorizontalFragment.this.initData();
                        }

                    }

                    @Override
                    public void onFail(@NonNull Exception e) {
                        // Failures show getMessage here, not the full toString that the other
                        // actions show.
                        toast(e.getMessage());
                    }
                });
    }

    /**
     * Requests a one-off screenshot for the single instance in the list and saves only the first
     * returned URL. A failed or empty reply ends silently after the success check.
     */
    private void screenShot(ArrayList<InstanceChannelData> data) {
        InstanceUtil.screenShotInstances(this, data, 100, 0, "ONCE", 5000, 60 * 60 * 1000,
                new HttpCallback<HttpData<List<ScreenInstance>>>(this) {
                    @Override
                    public void onFail(@NonNull Exception e) {
                        toast(e.toString());
                    }

                    @Override
                    public void onSucceed(HttpData<List<ScreenInstance>> data) {
                        if (data == null || data.getCode() != 200 || data.getData() == null || data.getData().isEmpty()) {
                            return;
                        }
                        getAttachActivity().runOnUiThread(() -> ToastUtils.show("截图成功，正在保存至相册"));

                        // 这里用一张就行了
                        saveScreenshot(data.getData().get(0).getScreenshotUrl());
                    }
                });
    }

    /**
     * Download and save run as a ThreadPoolManager task because getBitmap does blocking network
     * I/O, which Android does not allow on the main thread.
     */
    private void saveScreenshot(String url) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getBitmap(url);
                saveImageFile(bitmap);
            }
        });
    }

    /**
     * Reads the whole response into memory through 1024-byte buffers and then decodes it. Returns
     * null when the URL is malformed, the read fails, or BitmapFactory cannot decode the bytes;
     * MalformedURLException is an IOException, so the catch covers it too.
     */
    private Bitmap getBitmap(String urlStr) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlStr);
            BufferedInputStream in = new BufferedInputStream(url.openStream(), 1024);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(byteArrayOutputStream, 1024);
            copy(in, out);
            // flush moves any bytes still held in the buffered stream into the byte array before
            // it is read. Without it, the tail of the image, up to 1024 bytes, could be missing.
            out.flush();
            byte[] data = byteArrayOutputStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Copies until read returns -1 at the end of the stream, writing only the number of bytes
     * actually read on each pass. A final partial chunk of 300 bytes is therefore written as 300
     * bytes, not 1024.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        while((read = in.read(b)) != -1){
            out.write(b, 0, read);
        }
    }

    /**
     * A null bitmap, from a failed download or decode, is logged and dropped with no toast.
     * Otherwise MediaStore.Images.Media.insertImage is tried first; it returns null on failure,
     * and only then is a row inserted by hand and the bitmap written into it as PNG. The fallback
     * reports success or failure with a toast on the UI thread; the first path adds no toast after
     * the one shown by screenShot.
     */
    private void saveImageFile(Bitmap bitmap) {
        if (bitmap == null) {
            EasyLog.print(TAG + " bitmap == null");
            return;
        }

        if (MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "", "") == null) {
            try {
                ContentValues contentValues = new ContentValues();
                // The row is inserted with empty ContentValues, so this code sets no display name
                // or MIME type for it.
                Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (!TextUtils.isEmpty(uri.toString())) {
                    try {
                        // compress writes the PNG into the stream opened for the new row. The
                        // quality value 100 has no effect for PNG, which is lossless.
                        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
                        // 使用 OutputStream 进行写入操作
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                            getAttachActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show("截图成功，已保存至相册");
                                }
                            });
                        } else {
                            getAttachActivity().runOnUiThread(new Runnable() {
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


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends cancel-share for one instance. A non-200 reply shows the server message; a 200 reply
     * shows a tip and reloads. There is no onFail override here, so a failure goes to the listener
     * passed in, which is this fragment's onFail.
     */
    private void cancelShare(String code, int source) {
        InstanceUtil.cancelShareDevice(this, new InstanceChannelData(source, code),
                new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        if (result == null) {
                            return;
                        }
                        if (result.getCode() != 200) {
                            ToastUtils.show(result.getMessage());
                        } else {
                            ToastUtils.show(YsjHorizontalFragment.this.getString(R.string.instance_cancel_share_tips));
                            // 刷新
                            YsjHorizontalFragment.this.initData();
                        }
                    }
                });
    }

    /**
     * Calls the inherited removeCallbacks when the fragment stops. The delayed screenshot batches
     * and load-more requests in this class are scheduled through the inherited postDelayed.
     */
    @Override
    public void onStop() {
        super.onStop();
        removeCallbacks();
    }

    /**
     * Request-start hook for callbacks built with this fragment as listener. It is left empty, so
     * nothing is shown here when a request starts; showSiftDialog overrides it to show its own
     * dialog.
     */
    @Override
    public void onStart(@NonNull Call call) {

    }

    /**
     * Fetch for the paged path. It hides the dialog on either outcome, filters the page by status,
     * sends the market command, and passes the rows to batchScreenshots, which is where the
     * adapter is finally updated.
     */
    private void getInstances(int page, int limit, int groupId, final int what) {
        InstanceUtil.getInstanceList(this, page, limit, groupId,
                new HttpCallback<InstanceUtil.InstanceListBean>(YsjHorizontalFragment.this) {
            @Override
            public void onFail(@NonNull Exception e) {
                hideDialog();
            }

            @Override
            public void onSucceed(InstanceUtil.InstanceListBean result) {
                hideDialog();
                if (result == null) {
                    EasyLog.print("GroupInstanceListApi 空值");
                    showErrorTips();
                    return;
                }

                if (result.getCode() != 200) {
                    EasyLog.print("获取分组内实例列表失败 code："
                            + result.getCode() + " msg：" +  result.getMessage());
                    showErrorTips();
                    return;
                }

                // The total is refreshed on every page. A total of zero goes to showEmpty, which
                // marks the last page instead of showing the empty view when items are already
                // displayed.
                mInstanceCount = result.getTotal();
                if (result.getTotal() == 0) {
                    EasyLog.print("分组无实例");
                    showEmpty();
                    return;
                }

                // 按筛选状态过滤实例列表
                List<InstanceData> temp = getSiftInstanceDataList(result.getRows());

                if (temp.isEmpty()) {
                    showEmpty();
                    return;
                }

                // 根据渠道禁用或启用应用市场
                EasyHttp.post(YsjHorizontalFragment.this)
                        .api(new ScriptCommandApi()
                                .setCommand(AppApplication.mChannel.equals("huawei") ? "pm disable com.android.market  " : "pm enable com.android.market")
                                .setInstances(getChannelData(temp)))
                        .request(new HttpCallback<InstanceUtil.InstanceListBean>(new OnHttpListener() {
                            @Override
                            public void onSucceed(Object result) {
                            }

                            @Override
                            public void onFail(Exception e) {
                            }
                        }) {
                            @Override
                            public void onSucceed(InstanceUtil.InstanceListBean result) {
                            }
                        });

                batchScreenshots(what, temp);
            }
        });
    }

    /**
     * Unlike batchScreenshots2, this waits for the screenshot URLs before showing the rows, so an
     * empty or failed screenshot reply leaves the page undisplayed and calls showEmpty. On
     * success, what 0 replaces the adapter's data and resets the proportion label to 1 of the
     * total. Any other value appends the rows and advances the adapter's page number by one.
     */
    private void batchScreenshots(final int what, List<InstanceData> instanceDataList) {
        List<InstanceChannelData> temp = getChannelData(instanceDataList);

        InstanceUtil.screenShotInstances(this, temp, 25, 0, "AUTO", 1000, 60 * 60 * 1000,
                new HttpCallback<HttpData<List<ScreenInstance>>>(YsjHorizontalFragment.this) {
                    @Override
                    public void onFail(@NonNull Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onSucceed(HttpData<List<ScreenInstance>> data) {
                        if (data == null || data.getCode() != 200
                                || data.getData() == null || data.getData().isEmpty() || data.getData().get(0) == null) {
                            showEmpty();
                            return;
                        }

                        for (ScreenInstance item : data.getData()) {
                            String url = item.getScreenshotUrl();
                            for (InstanceData ins : instanceDataList) {
                                if (TextUtils.equals(ins.getInstanceCode(), item.getInstanceCode())) {
                                    ins.setScreenshotUrl(url);
                                    break;
                                }
                            }
                        }

                        if (what == 0) {
                            mAdapter.setData(instanceDataList);
                            mProportionCount.setText(String.format(getString(R.string.instance_count_proportion),
                                    String.valueOf(1),
                                    String.valueOf(mInstanceCount)));
                            mProportionCount.setVisibility(View.VISIBLE);
                        } else {
                            mAdapter.addData(instanceDataList);
                            mAdapter.setPageNumber(mAdapter.getPageNumber() + 1);
                        }

                        // Closing the footer compares the count with the total: with 20 of 23
                        // items loaded, more pages are still possible; at 23, the footer is set to
                        // no more data.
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

    // 刷新间隔5秒
    private static final long REFRESH_INTERVAL = 5000;
    /**
     * Handler and task for the refresh poll. Both are null until onResume starts the loop, and
     * become null again after onPause stops it.
     */
    Handler mRefreshHandler;
    Runnable mRefreshRunnable;

    /**
     * Starts a poll on the main thread. Each run asks InstanceNeedRefreshApi whether a reload is
     * due and calls initData when it is. The next run is posted right after the request is sent,
     * so runs stay REFRESH_INTERVAL apart however long the reply takes, and a slow reply can
     * arrive after the next poll has started.
     */
    private void startRefreshLoop() {
        if (mRefreshHandler != null) {  // 如果已经启动刷新循环，先停止
            mRefreshHandler.removeCallbacksAndMessages(null);
        }

        mRefreshHandler = new Handler(Looper.getMainLooper());
        mRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                EasyHttp.get(YsjHorizontalFragment.this)
                        .api(new InstanceNeedRefreshApi())
                        .request((new HttpCallback<InstanceNeedRefreshApi.Bean>(YsjHorizontalFragment.this) {
                            @Override
                            public void onSucceed(InstanceNeedRefreshApi.Bean result) {
                                // The refresh flag must equal "1"; a null flag or any other value
                                // skips the reload.
                                if (result.getData().getRefresh()!=null&&result.getData().getRefresh().equals("1")) {
                                    YsjHorizontalFragment.this.initData();
                                }
                            }
                        }));

                mRefreshHandler.postDelayed(this, REFRESH_INTERVAL);
            }
        };

        // post runs the first check immediately instead of waiting five seconds.
        mRefreshHandler.post(mRefreshRunnable);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending run on this handler, so no new poll is
     * scheduled after onPause.
     */
    private void stopRefreshLoop() {
        if (mRefreshHandler != null) {
            mRefreshHandler.removeCallbacksAndMessages(null);
            mRefreshHandler = null;
        }
        mRefreshRunnable = null;
    }

    /**
     * Maps each instance to a source and jzyCode pair, keeping the order. An empty input gives an
     * empty list.
     */
    private List<InstanceChannelData> getChannelData(List<InstanceData> datas) {
        ArrayList<InstanceChannelData> temp = new ArrayList<>();
        for (InstanceData item : datas) {
            temp.add(new InstanceChannelData(item.getSource(), item.getJzyCode()));
        }
        return temp;
    }

    /**
     * Builds the list that the play activity receives: a copy of the adapter's items, followed by
     * the rows of newData past the adapter's count, filtered by mSiftState. With 10 cards shown
     * and 15 rows returned, the first 10 rows are removed from newData itself and the last 5 are
     * checked. With no status filter, the remaining rows are appended in one step on the first
     * pass; if none remain, only the adapter copy is returned.
     */
    private List<InstanceData> getInstanceDataList(List<InstanceData> newData) {
        List<InstanceData> tmp = new ArrayList<>(mAdapter.getData());

        if (mAdapter.getCount() > 0) {
            try {
                // subList(...).clear() removes those rows from newData in place, which is why the
                // loop below only sees the rows beyond the adapter's count.
                newData.subList(0, mAdapter.getCount()).clear();

            } catch (Exception e) {
                newData.subList(0, newData.size());
                e.printStackTrace();
            }
        }

        for (int i = 0; i < newData.size(); i++) {
            if (mSiftState < 0) { //全部
                tmp.addAll(newData);
                return tmp;
            }

            InstanceData instanceData = newData.get(i);
            switch (mSiftState) {
                case 0:
                    if (TextUtils.equals(instanceData.getOnlineStatus(), "ONLINE")) {
                        tmp.add(instanceData);
                    }
                    break;
                case 1:
                    if (TextUtils.equals(instanceData.getMaintainStatus(), "MAINTAIN")) {
                        tmp.add(instanceData);
                    }
                    break;
                case 2:
                    if (TextUtils.equals(instanceData.getMaintainStatus(), "NORMAL")) {
                        tmp.add(instanceData);
                    }
                    break;
                case 3:
                    if (TextUtils.equals(instanceData.getOnlineStatus(), "OFFLINE")) {
                        tmp.add(instanceData);
                    }
                    break;
            }
        }

        return tmp;
    }

    // 按筛选状态过滤实例列表
    private List<InstanceData> getSiftInstanceDataList(List<InstanceData> oldData) {
        // With no filter (mSiftState below 0), the input list itself is returned on the first
        // pass, not a copy; an empty input falls through and returns a new empty list. States 0
        // and 3 match online status against ONLINE and OFFLINE, states 1 and 2 match maintain
        // status against MAINTAIN and NORMAL, and any other state matches nothing. For rows A
        // ONLINE and B OFFLINE with state 0, only A is kept.
        List<InstanceData> tmp = new ArrayList<>();
        for (InstanceData instanceData : oldData) {
            if (mSiftState < 0) { //全部
                return oldData;
            }
            switch (mSiftState) {
                case 0:
                    if (TextUtils.equals(instanceData.getOnlineStatus(), "ONLINE")) {
                        tmp.add(instanceData);
                    }
                    break;
                case 1:
                    if (TextUtils.equals(instanceData.getMaintainStatus(), "MAINTAIN")) {
                        tmp.add(instanceData);
                    }
                    break;
                case 2:
                    if (TextUtils.equals(instanceData.getMaintainStatus(), "NORMAL")) {
                        tmp.add(instanceData);
                    }
                    break;
                case 3:
                    if (TextUtils.equals(instanceData.getOnlineStatus(), "OFFLINE")) {
                        tmp.add(instanceData);
                    }
                    break;
            }
        }

        return tmp;
    }

    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }

    /**
     * Fragment-level failure handler for callbacks built with this fragment as listener. It logs
     * the exception and then shows either the error view or a toast.
     */
    @Override
    public void onFail(@NonNull Exception e) {
        EasyLog.print(TAG, e.toString());
        showErrorTips();
    }

    /**
     * Depends on what is already shown. With no items, it zeroes the counter and shows the empty
     * view, whose retry opens the purchase screen. With items, it keeps them, marks the list as
     * the last page and shows the server total on the counter.
     */
    @Override
    public void showEmpty() {
        if (mAdapter.getCount() <= 0) {
            mFilter.setText(String.format(getString(R.string.instance_sift_count), String.valueOf(0)));

            showLayout(R.drawable.empty_view, R.string.status_layout_no_data, null, false, new StatusLayout.OnRetryListener() {
                @Override
                public void onRetry(StatusLayout statusLayout) {
                    startActivity(PurchaseActivity.class);
                }
            });
        } else {
            mAdapter.setLastPage(true);
            mRefreshLayout.setNoMoreData(mAdapter.isLastPage());

            getActivity().runOnUiThread(() -> mFilter.setText(String.format(getString(R.string.instance_sift_count),
                    String.valueOf(YsjHorizontalFragment.this.mInstanceCount))));
        }
    }

    /**
     * When items are already shown, a failure only shows a toast and closes the footer. With no
     * items, it shows the error view, whose retry shows loading and reloads from the start.
     */
    private void showErrorTips() {
        if (mAdapter.getCount() > 0) {
            toast("加载失败，请稍后重试");
            mRefreshLayout.finishLoadMore();
        } else {
            showError(statusLayout -> {
                showLoading();
                initData();
            });
        }
    }

    /**
     * Routes the toolbar ids registered in initView.
     */
    @SingleClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dv_add_instance:
                startActivity(PurchaseActivity.class);
                break;
            case R.id.iv_sort:
                // Works out which sort entry to preselect from the stored preference. An empty or
                // "name" sort name selects 0; "expireTime" selects 1 when the sort type is
                // ascending, which is the default, and 2 otherwise; any other stored name stays at
                // 0.
                MMKV mmkv = MMKV.mmkvWithID("account_cache");
                int selectIndex = 0;
                if (mmkv.decodeString("account_user_sort_name", "").isEmpty()
                        || mmkv.decodeString("account_user_sort_name", "").equals("name")) {
                    selectIndex = 0;
                } else if (mmkv.decodeString("account_user_sort_name", "").equals("expireTime")) {
                    if (mmkv.decodeString("account_user_sort_type", "ascending").equals("ascending")) {
                        selectIndex = 1;
                    } else {
                        selectIndex = 2;
                    }
                }

                new SelectPopup.Builder(getContext())
                        .setList(new String[]{"名称排序", "时间正序", "时间倒序"})
                        .setXOffset(v.getWidth()/4)
                        .setSelectedPosition(selectIndex)
                        .setListener(new SelectPopup.OnListener() {
                            @Override
                            public void onSelected(BasePopupWindow popupWindow, int position, Object item) {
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

                                // Each choice only writes the preference through the sort helpers;
                                // the initData call that follows rebuilds the list.
                                initData();
                            }
                        }).showAsDropDown(v);
                break;
            case R.id.iv_filter:
                showSiftDialog(v);
                break;
            case R.id.iv_model:
                MMKV mmkvData = MMKV.mmkvWithID("account_cache");
                // The stored mode runs from 1 to 4, with 1 as the default, and is shifted down by
                // one to preselect the popup row.
                new SelectPopup.Builder(v.getContext())
                        .setList(new String[]{"主图", "4宫格", "9宫格", "16宫格"})
                        .setSelectedPosition(mmkvData.decodeInt("account_user_view_model", 1) - 1)
                        .setListener(new SelectPopup.OnListener() {
                            @Override
                            public void onSelected(BasePopupWindow popupWindow, int position, Object item) {
                                // The adapter is cleared before the choice is handled. Position 0
                                // stores 1 and reloads here. Positions 1 to 3 store 2, 3 or 4 and,
                                // when a host listener exists, hand over through onChange instead
                                // of reloading; without a listener, they also reload here.
                                mAdapter.clearData();
                                switch (position) {
                                    case 0:
                                        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 1);
                                        break;
                                    case 1:
                                        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 2);
                                        break;
                                    case 2:
                                        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 3);
                                        break;
                                    case 3:
                                        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 4);
                                        break;
                                }
                                if (position != 0 && mMessageListener != null) {
                                    mMessageListener.onChange(0, YsjHorizontalFragment.this);
                                } else {
                                    initData();
                                }
                            }
                        }).showAsDropDown(v);
                break;
            case R.id.iv_menu:
                if (mSlidingBuilder == null) {
                    mSlidingBuilder = new SlidingMenuDialog.Builder(getAttachActivity());
                }
                mSlidingBuilder.show();
                break;
            case R.id.iv_refresh:
                initData();
                break;
            case R.id.iv_setting:
                startActivity(SettingActivity.class);
                break;
            case R.id.iv_search:
                // Hiding the bar first clears the text, which resets the adapter filter through
                // the TextWatcher. Showing the bar leaves the empty field as it is.
                if (ll_search.getVisibility()==View.VISIBLE) {
                    etSearch.setText("");
                    ll_search.setVisibility(View.GONE);
                } else {
                    ll_search.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivClear:
                etSearch.setText("");
                break;
        }
    }

    /**
     * Each of the three sort helpers writes a sort name and a direction to the account_cache MMKV
     * store. The default is name ascending; the other two sort by expireTime, one ascending and
     * one descending.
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

    /**
     * The title bar's left action reloads the list.
     */
    @Override
    public void onLeftClick(View view) {
        initData();
    }

    /**
     * Releases the adapter's resources and drops the host listener. The null check covers the case
     * where the adapter was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.release();
        }
        if (mMessageListener != null) mMessageListener = null;
    }

    /**
     * Loads the group list each time the filter icon is tapped, then opens FilterPopup with the
     * current group and state preselected. Choosing stores both and reloads through initData,
     * which then requests that group's id and filters by the chosen state. A null, non-200 or
     * empty group reply opens no popup.
     */
    private void showSiftDialog(View v) {
        EasyHttp.get(this)
                .api(new GetInstanceGroupApi())
                .request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {
                    @Override
                    public void onStart(@NonNull Call call) {
                        // showDialog is called here because the fragment's own onStart(Call) is
                        // empty.
                        YsjHorizontalFragment.this.showDialog();
                    }

                    @Override
                    public void onSucceed(GetInstanceGroupApi.Bean result) {
                        if (result == null) {
                            return;
                        }

                        if (result.getCode() != 200) {
                            return;
                        }

                        if (result.getRows() == null || result.getRows().isEmpty()) {
                            return;
                        }

                        new FilterPopup.Builder(getContext(), YsjHorizontalFragment.this)
                                .setInstanceGroupListData(result.getRows())
                                .setInstanceGroupSelect(mSiftInstanceGroup)
                                .setInstanceStateSelect(mSiftState)
                                .setListener(new SiftListener() {
                                    @Override
                                    public void onSift(InstanceGroupData groupData, int state) {
                                        mSiftInstanceGroup = groupData;
                                        mSiftState = state;
                                        YsjHorizontalFragment.this.initData();
                                    }
                                }).showAsDropDown(v);

                        hideDialog();
                    }

                    @Override
                    public void onFail(@NonNull Exception e) {
                        super.onFail(e);
                        YsjHorizontalFragment.this.hideDialog();
                    }
                });
    }

    /**
     * Left empty: pull-to-refresh is disabled in initView, so only load-more reaches this
     * fragment.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

    }

    /**
     * Stops paging once the adapter's full instance list has reached mInstanceCount. Otherwise,
     * after 300 ms it asks getData with what 1, which appends, for the next page of 10. With page
     * number 2 and 20 of 35 instances held, this requests page 3.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        EasyLog.print("loadmore");
        if (mAdapter.getmTotalInstanceDatas().size() >= mInstanceCount) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.finishLoadMore();
                    mAdapter.setLastPage(true);
                    mRefreshLayout.setNoMoreData(true);
                }
            });
            return;
        }

        postDelayed(() -> getData(mAdapter.getPageNumber() + 1, 10,
                mSiftInstanceGroup != null ? mSiftInstanceGroup.getGroupId() : 0, 1), 300);
    }

    /**
     * Pausing Glide and stopping the poll here pairs with onResume, so the five-second check only
     * runs while the fragment is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        // 暂停图片加载
        Glide.with(this).pauseRequests();
        stopRefreshLoop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 恢复图片加载
        Glide.with(this).resumeRequests();
        // Restarts the poll. startRefreshLoop clears any earlier handler first, so repeated
        // resumes never stack loops.
        startRefreshLoop();
    }

}
