/*
 * Shows cloud-phone instances in a RecyclerView and keeps an unfiltered master list beside the
 * displayed list, so a keyword filter can be applied and cleared without losing items. A scroll
 * listener works out which adapter positions are on screen. It keeps one periodic task per visible
 * position on a shared scheduled pool. Each tick posts a payload change to the main thread, and
 * that change reloads only the screenshot, fetching its URL over HTTP when the item has none. A
 * full bind fills in name, grade icon, remaining time, authorization badge and expiry panels that
 * can be dismissed once per day. release() shuts the pool down, after which no refresh task can be
 * scheduled.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.ScreenInstance;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.ui.activity.RenewInstanceActivity;
import com.vellara.ysj.widget.SignInDateUtil;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class YsjInstanceAdapter extends AppAdapter<InstanceData> implements LifecycleOwner, OnHttpListener {

    private static final String TAG = "YsjInstanceAdapter";
    /**
     * Returned by getLifecycle so the adapter can act as the lifecycle owner and listener passed
     * to the screenshot HTTP request in the payload bind.
     */
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    // 当前可见的Item位置集合
    private final Set<Integer> mVisiblePositions = new HashSet<>();
    // 存储每个Item对应的定时任务Future，用于取消/管理
    private final Map<Integer, Future> mTaskFutures = new ConcurrentHashMap<>();
    // 定时任务线程池
    private final ExecutorService mExecutor = Executors.newScheduledThreadPool(4);
    /**
     * Supplies the layout manager for visibility checks and receives the scroll listener in the
     * constructor, so it must not be null.
     */
    private RecyclerView mRecyclerView;
    /**
     * Unfiltered items from setData and addData; filterData rebuilds the displayed list from this,
     * so clearing the keyword restores every item.
     */
    private List<InstanceData> mTotalInstanceDatas = new ArrayList<>();
    /**
     * Current keyword; empty or whitespace-only means no filtering. It must stay non-null because
     * setData, addData and filterData call isEmpty on it.
     */
    private String filter = "";

    /**
     * Returns the live master list itself, so a caller that edits it changes what the next
     * filterData call displays.
     */
    public List<InstanceData> getmTotalInstanceDatas() {
        return mTotalInstanceDatas;
    }

    /**
     * The scroll listener is attached at once, but visibility can only be computed after the
     * RecyclerView has a LinearLayoutManager or subclass; before that the visible set stays empty.
     */
    public YsjInstanceAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        this.mRecyclerView = recyclerView;
        // 初始化滚动监听
        setupScrollListener();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    /**
     * Displays the filtered subset when a keyword is set but caches the whole unfiltered list. For
     * example, with filter "ab", a list of 10 items where 2 match shows 2 rows and keeps all 10.
     * Passing null leaves the cache empty. The visible positions and refresh tasks are then
     * recomputed for the new contents.
     */
    @Override
    public void setData(@Nullable List<InstanceData> data) {
        if (!filter.isEmpty() && !filter.isBlank()) {
            List<InstanceData> filteredData = filterByKeyword(data, filter);
            super.setData(filteredData);
        } else {
            super.setData(data);

        }
        mTotalInstanceDatas.clear();
        if (data != null && data.size() != 0) {
            mTotalInstanceDatas.addAll(data);
        }
        // 初始化可见Item
        updateVisiblePositions();
        // 启动定时刷新任务

        scheduleVisibleRefresh();
    }

    /**
     * Appends every new item to the master list but only the new items that match the current
     * keyword to the display. data must be non-null because addAll and size are called on it.
     */
    @Override
    public void addData(@NonNull List<InstanceData> data) {
        mTotalInstanceDatas.addAll(data);
        Log.e(TAG, "addData: " + data.size());
        if (!filter.isEmpty() && !filter.isBlank()) {
            List<InstanceData> filteredData = filterByKeyword(data, filter);
            super.addData(filteredData);
        } else {
            super.addData(data);
        }
    }

    /**
     * Matches case-insensitively by substring on name, jzy code and instance code, with null
     * fields counting as empty and null entries skipped. For example, keyword " AB " becomes "ab"
     * and matches a name "Lab-1". A blank keyword returns a copy of the whole input. The result is
     * always a new list, never null, but a null keyword throws.
     */
    public List<InstanceData> filterByKeyword(List<InstanceData> mInstanceDatas, String keyword) {
        Log.e(TAG, "filterByKeyword: keyword = " + keyword + "," + (mInstanceDatas == null ? 0 : mInstanceDatas.size()));
        List<InstanceData> filteredList = new ArrayList<>();
        if (mInstanceDatas == null || mInstanceDatas.size() == 0) {
            return filteredList;
        }
        // 将关键字转为小写，实现不区分大小写的搜索
        String lowerKeyword = keyword.toLowerCase().trim();
        if (lowerKeyword.isEmpty()) {
            filteredList.addAll(mInstanceDatas);
            return filteredList;
        }
        for (InstanceData instance : mInstanceDatas) {
            if (instance == null) {
                continue;
            }
            // 处理name等字段（可能为null的情况）
            String lowerName = instance.getName() != null ? instance.getName().toLowerCase() : "";
            String lowerJZY = instance.getJzyCode() != null ? instance.getJzyCode().toLowerCase() : "";
            String lowerInstanceCode = instance.getInstanceCode() != null ? instance.getInstanceCode().toLowerCase() : "";
            Log.e(TAG, "filterByKeyword: " + lowerName + "," + lowerJZY + "," + lowerInstanceCode);
            if (lowerName.contains(lowerKeyword) || lowerJZY.contains(lowerKeyword) || lowerInstanceCode.contains(lowerKeyword)) {
                filteredList.add(instance);
            }
        }
        return filteredList;
    }

    /**
     * 监听RecyclerView滚动，实时更新可见Item
     */
    private void setupScrollListener() {
        // onScrolled also runs with zero deltas when a layout pass changes the visible range, so
        // tasks follow list changes as well as scrolling.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateVisiblePositions();
                scheduleVisibleRefresh();
            }
        });
    }

    /**
     * 计算当前屏幕可见的Item位置范围
     */
    private void updateVisiblePositions() {
        // The set is cleared before it is refilled, so a layout manager that is not linear leaves
        // no visible positions, and the next schedule pass cancels every task.
        mVisiblePositions.clear();
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // GridLayoutManager, which generateDefaultLayoutManager returns, extends
        // LinearLayoutManager, so grid layouts pass this check.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // With no items both ends are RecyclerView.NO_POSITION (-1), so -1 is added and gets a
            // task; RefreshTask's range check keeps that task from notifying.
            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
            Log.d(TAG, "updateVisiblePositions: " + firstVisible + "," + lastVisible);
            for (int i = firstVisible; i <= lastVisible; i++) {
                mVisiblePositions.add(i);
            }
        }
    }

    /**
     * 为可见的每个Item创建/管理定时刷新任务
     */
    private void scheduleVisibleRefresh() {
        // 1. 取消不可见Item的任务
        Set<Integer> taskPositions = new HashSet<>(mTaskFutures.keySet());
        // Iterates a snapshot of the keys so that removing entries from the map does not disturb
        // the loop.
        for (Integer pos : taskPositions) {
            if (!mVisiblePositions.contains(pos)) {
                Future future = mTaskFutures.get(pos);
                if (future != null && !future.isDone()) {
                    // cancel(true) also interrupts a tick that is running. Removing the entry lets
                    // the position get a fresh task if it scrolls back into view.
                    future.cancel(true); // 取消任务
                }
                mTaskFutures.remove(pos);
            }
        }

        // 2. 为新的可见Item创建任务
        for (Integer pos : mVisiblePositions) {
            Log.e(TAG, "scheduleVisibleRefresh: " + pos);
            // Keeping a single task per position avoids stacking duplicate timers when onScrolled
            // fires many times for the same range.
            if (!mTaskFutures.containsKey(pos)) {
                // The cast holds because newScheduledThreadPool returns a
                // ScheduledExecutorService. It throws RejectedExecutionException once release has
                // shut the pool down.
                ScheduledExecutorService scheduledExecutor = (ScheduledExecutorService) mExecutor;
                // A position that stays visible for 5 seconds gets ticks at about 1, 3 and 5
                // seconds after it appeared, each one posting a payload refresh.
                ScheduledFuture<?> future = scheduledExecutor.scheduleAtFixedRate(
                        new RefreshTask(pos),
                        1000, // 首次执行延迟1秒
                        2000, // 每2秒刷新一次
                        TimeUnit.MILLISECONDS
                );
                mTaskFutures.put(pos, future);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseAdapter<?>.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a normal full bind. Any payload takes the screenshot-only
        // path, and the only payload sent here is the refresh tick's "refresh_payload".
        if (payloads.isEmpty()) {
            holder.onBindView(position);
        } else {
            // 处理局部刷新（只更新截图）
            ViewHolder viewHolder = (ViewHolder) holder;
            InstanceData item = getItem(position);
            // When the item already has a URL, each tick just reloads that image, so the
            // screenshot can change without rebinding the text.
            if (!TextUtils.isEmpty(item.getScreenshotUrl())) {
                loadImage(viewHolder.mImageView, item, item.getScreenshotUrl());
            } else {
                List<InstanceChannelData> instanceChannelDataList = new ArrayList<>();
                InstanceChannelData instanceChannelData = new InstanceChannelData(item.getSource(), item.getJzyCode());
                instanceChannelDataList.add(instanceChannelData);
                // The adapter is passed as both the lifecycle owner and the listener for the
                // request. The single-element list asks for a screenshot of this item's source and
                // jzy code only.
                InstanceUtil.screenShotInstances(this, instanceChannelDataList, 15, 0, "AUTO", 1000, 60 * 60 * 1000, new HttpCallback<HttpData<List<ScreenInstance>>>(this) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onSucceed(HttpData<List<ScreenInstance>> data) {
                        // The URL is used only for code 200 with a non-empty list whose first
                        // entry is non-null. Any other response leaves the URL empty, so the next
                        // tick asks again.
                        if (data != null && data.getCode() == 200
                                && data.getData() != null && !data.getData().isEmpty() && data.getData().get(0) != null) {
                            String url = data.getData().get(0).getScreenshotUrl();
                            // Storing the URL on the item moves later ticks for this item onto the
                            // direct Glide branch above.
                            item.setScreenshotUrl(url);
                            loadImage(viewHolder.mImageView, item, item.getScreenshotUrl());
                        }
                    }
                });

            }
        }

    }

    /**
     * Customized instances (customization == 1) show their customization icon and all others show
     * their grade icon. The default phone drawable appears while loading and on failure.
     */
    public static void loadLevelImage(ImageView view, InstanceData item) {
        Glide.with(ActivityManager.getInstance().getApplication())
                .asBitmap()
                .load(item.getCustomization() == 1 ? item.getCustomizationIcon() : item.getInstanceGradeIcon())
                .placeholder(R.drawable.defalut_phone)
                .error(R.drawable.defalut_phone)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .dontAnimate()
                .into(view);
    }

    /**
     * Glide is bound to the application context, so loads follow the app's lifecycle rather than
     * an activity's. The same default drawable covers both loading and error.
     */
    private void loadImage(ImageView view, InstanceData item, String url) {
        Glide.with(ActivityManager.getInstance().getApplication())
                .asBitmap()
                .load(url)
                .placeholder(R.drawable.defalut_phone)
                .error(R.drawable.defalut_phone)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .dontAnimate()
                .into(view);
    }

    /**
     * 销毁时取消所有任务
     */
    public void release() {
        // shutdownNow interrupts running ticks and drops every periodic task. The map is cleared
        // so no stale futures stay behind, but the scroll listener remains attached.
        mExecutor.shutdownNow();
        mTaskFutures.clear();
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    /**
     * 定时刷新任务实现类
     */
    private class RefreshTask implements Runnable {
        private final int position;

        RefreshTask(int position) {
            this.position = position;
        }

        /**
         * Runs on a pool thread. A refresh is skipped when its position is no longer in the
         * visible set or no longer inside the list.
         */
        @Override
        public void run() {
            // 检查Item是否仍然可见，不可见则跳过刷新
            if (!isPositionVisible(position)) {
                return;
            }

            // 切换到主线程刷新指定Item
            new Handler(Looper.getMainLooper()).post(() -> {
                notifyItemChanged(position,"refresh_payload");
            });
        }

        /**
         * 检查位置是否在可见范围内
         */
        private boolean isPositionVisible(int pos) {
            // The bounds check rejects -1 from an empty list and positions past the end after a
            // setData or filterData shrinks the list.
            return mVisiblePositions.contains(pos) && pos >= 0 && pos < getCount();
        }
    }

    @Override
    public void onFail(Exception e) {

    }

    @Override
    public void onSucceed(Object result) {

    }

    /**
     * 视图持有者
     */
    private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final ImageView mLevelImage;
        private final TextView tv_corner_name;
        private final LinearLayout ll_corner_name;
        private final AppCompatImageView mImageView;
        private final ImageView mShareImage;
        private final TextView mNameView;
        private final TextView mTimeView;
        private final RelativeLayout rl_over_time_24;
        private final ImageView iv_over_time_close;
        private final TextView tv_renew_now;
        private final LinearLayout ll_auth_name;
        private final TextView tv_auth_name;
        private final LinearLayout mExpireRemindLayout;
        private final TextView mExpireRemindText;
        private final ImageView mCloseRemind;


        /**
         * Inflates instance_item once per holder and caches every child view that binding uses.
         */
        private ViewHolder() {
            super(R.layout.instance_item);
            mLevelImage = findViewById(R.id.iv_level);
            tv_corner_name = findViewById(R.id.tv_corner_name);
            ll_corner_name = findViewById(R.id.ll_corner_name);
            mImageView = findViewById(R.id.iv_instance_screenshot_image);
            mShareImage = findViewById(R.id.iv_share_show);
            mNameView = findViewById(R.id.tv_instance_name);
            mTimeView = findViewById(R.id.tv_instance_ex_time);
            rl_over_time_24 = findViewById(R.id.rl_over_time_24);
            iv_over_time_close = findViewById(R.id.iv_over_time_close);
            tv_renew_now = findViewById(R.id.tv_renew_now);
            ll_auth_name = findViewById(R.id.ll_auth_name);
            tv_auth_name = findViewById(R.id.tv_auth_name);
            mExpireRemindLayout = findViewById(R.id.layout_expire_remind);
            mExpireRemindText = findViewById(R.id.tv_expire_remind);
            mCloseRemind = findViewById(R.id.iv_close_remind);
        }

        /**
         * Each piece of state that varies, such as badges, panels and corner label, is set or
         * hidden on every bind, because recycled holders keep views from earlier items.
         */
        @Override
        public void onBindView(int position) {
            // 重置分享图片为隐藏状态
            mShareImage.setVisibility(View.GONE);
            InstanceData item = getItem(position);
            loadLevelImage(mLevelImage, item);
            mTimeView.setText(getInstanceValidTime(item.getExpireTime()));
            // Falls back to the jzy code when the name is null or empty.
            mNameView.setText(TextUtils.isEmpty(item.getName()) ? item.getJzyCode() : item.getName());

            Log.e(TAG, "onBindView: " + item.getAuth());
            // Auth "2" shows the shared icon with "被授权" and "1" the share icon with "已授权". Any
            // other value, including null, hides the label, and the icon stays hidden from the
            // reset above.
            if (TextUtils.equals("2", item.getAuth())) {
                mShareImage.setImageDrawable(getDrawable(R.drawable.shared_item_ic));
                mShareImage.setVisibility(View.VISIBLE);
                ll_auth_name.setVisibility(View.VISIBLE);
                tv_auth_name.setVisibility(View.VISIBLE);
                tv_auth_name.setText("被授权");
            } else if (TextUtils.equals("1", item.getAuth())) {
                mShareImage.setImageDrawable(getDrawable(R.drawable.share_item_ic));
                mShareImage.setVisibility(View.VISIBLE);
                ll_auth_name.setVisibility(View.VISIBLE);
                tv_auth_name.setVisibility(View.VISIBLE);
                tv_auth_name.setText("已授权");
            } else {
                Log.e(TAG, "onBindView: " + item.toString());
                ll_auth_name.setVisibility(View.GONE);
                tv_auth_name.setVisibility(View.GONE);
            }
            String date = item.getExpireTime();
            boolean showRemind = false;
            boolean showOverTime = false;
            // 判断有效期
            if (!TextUtils.isEmpty(date)) {
                try {
                    Timestamp ts = Timestamp.valueOf(date);
                    long remainingMs = ts.getTime() - System.currentTimeMillis();
                    // Integer division truncates; for example, 2.5 days left is 216,000,000 ms,
                    // and dividing by 86,400,000 gives 2.
                    long remainingDays = remainingMs / (1000 * 60 * 60 * 24);

                    // 即将过期：距过期还有3天内，每天可关闭一次
                    if (remainingMs > 0 && remainingDays <= 3) {
                        // The key combines the jzy code with today's date, so closing the reminder
                        // hides it only for that instance and day; a new date brings it back.
                        String key = "expire_remind_closed_" + item.getJzyCode() + "_" + SignInDateUtil.getCurrentDate();
                        boolean closed = MMKV.defaultMMKV().getBoolean(key, false);
                        if (!closed) {
                            // Less than a full day left gives 0 days, which is shown as 1. For
                            // example, 10 hours remaining reads "云手机时长已不足1天！".
                            mExpireRemindText.setText("云手机时长已不足" + (remainingDays <= 0 ? 1 : remainingDays) + "天！");
                            mExpireRemindLayout.setVisibility(View.VISIBLE);
                            mCloseRemind.setOnClickListener(v -> {
                                mExpireRemindLayout.setVisibility(View.GONE);
                                MMKV.defaultMMKV().putBoolean(key, true);
                            });
                            showRemind = true;
                        }
                    } else if (remainingMs < 0) {
                        // 已过期：显示超时未续费面板，每天可关闭一次
                        String overTimeKey = "expire_remind_closed_24_" + item.getJzyCode() + "_" + SignInDateUtil.getCurrentDate();
                        // The expired panel uses its own per-day key, so dismissing the three-day
                        // reminder does not hide this panel, and the reverse holds too.
                        boolean closed24 = MMKV.defaultMMKV().getBoolean(overTimeKey, false);
                        if (!closed24) {
                            rl_over_time_24.setVisibility(View.VISIBLE);
                            iv_over_time_close.setOnClickListener(v -> {
                                rl_over_time_24.setVisibility(View.GONE);
                                MMKV.defaultMMKV().putBoolean(overTimeKey, true);
                            });
                            showOverTime = true;
                        }
                        // The renew action is attached whenever the instance has expired, even if
                        // today's panel was dismissed. It reads the item at click time.
                        tv_renew_now.setOnClickListener(v -> {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), RenewInstanceActivity.class);
                            InstanceData instanceData = getItem(position);
                            // The cast needs InstanceData to be Serializable for the extra to be
                            // passed to RenewInstanceActivity.
                            intent.putExtra("instance", (Serializable) instanceData);
                            getContext().startActivity(intent);
                        });
                    }
                } catch (Exception ignored) {
                }
            }

            // Hiding here also covers an unparsable date, swallowed by the catch, and remainingMs
            // == 0, where neither branch runs.
            if (!showRemind) {
                mExpireRemindLayout.setVisibility(View.GONE);
            }
            if (!showOverTime) {
                rl_over_time_24.setVisibility(View.GONE);
            }
            // The corner label shows only for a non-blank name; null, empty or whitespace hides
            // it.
            if (item.getCornerName() != null && !item.getCornerName().isEmpty() && !item.getCornerName().isBlank()) {
                ll_corner_name.setVisibility(View.VISIBLE);
                tv_corner_name.setText(item.getCornerName());
            } else {
                ll_corner_name.setVisibility(View.GONE);
            }

        }

        /**
         * Returns "" for an unparsable or past time. For example, 106,200,000 ms left gives days 1
         * and hours 29 − 24 = 5 in the day-hour string, while 2,700,000 ms gives days 0 and hours
         * 0, so the minutes string shows 45.
         */
        private String getInstanceValidTime(String date) {
            Timestamp ts;
            try {
                ts = Timestamp.valueOf(date);
            } catch (Exception e) {
                return "";
            }
            long timeDiff = ts.getTime() - System.currentTimeMillis();
            String expireTime = "";
            if (timeDiff > 0) {
                long days = timeDiff / (1000 * 60 * 60 * 24);
                long hours = timeDiff / (1000 * 60 * 60) - days * 24;
                if (days <= 0 && hours <= 0) {
                    long minutes = timeDiff / (60 * 1000);
                    expireTime = String.format(getString(R.string.instance_valid_time_minutes), String.valueOf(minutes));
                } else {
                    expireTime = String.format(getString(R.string.instance_valid_time), String.valueOf(days), String.valueOf(hours));
                }
            }
            return expireTime;
        }

        private Drawable getLevelImage(InstanceData instanceData) {
            if (instanceData.getCustomization() == 1) {
                return getDrawable(R.drawable.customer_vip_ic);
            }
            Drawable levelDrawable;
            switch (instanceData.getInstanceGrade()) {
                case "2":
                    levelDrawable = getDrawable(R.drawable.gvip_ic);
                    break;
                case "3":
                    levelDrawable = getDrawable(R.drawable.gvip_ic);
                    break;
                case "4":
                    levelDrawable = getDrawable(R.drawable.svip_ic);
                    break;
                case "5":
                    levelDrawable = getDrawable(R.drawable.kvip_ic);
                    break;
                case "6":
                    levelDrawable = getDrawable(R.drawable.vip_ic);
                    break;
                default:
                    levelDrawable = getDrawable(R.drawable.vip_ic_small);
                    break;
            }
            return levelDrawable;
        }
    }

    /**
     * Span count comes from the "account_user_view_model" value in the "account_cache" store, with
     * 3 columns when it is unset.
     */
    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        MMKV userInfo = MMKV.mmkvWithID("account_cache");
        int spanCount = userInfo.decodeInt("account_user_view_model", 3);
        return new GridLayoutManager(context, spanCount);
    }

    /**
     * Clearing the screenshot request stops a load started for an earlier item from finishing into
     * this holder after it is reused.
     */
    @Override
    public void onViewRecycled(@NonNull BaseAdapter<?>.ViewHolder holder) {
        super.onViewRecycled(holder);
        ViewHolder viewHolder = (ViewHolder) holder;
        // 清除Glide图片加载
        Glide.with(viewHolder.mImageView).clear(viewHolder.mImageView);
    }

    /**
     * Always rebuilds the display from the master list, so narrowing then widening the keyword
     * brings back hidden items. A blank keyword shows everything. Visible positions are not
     * recomputed here; the next scroll or layout callback does that.
     */
    public void filterData(String filter) {
        this.filter = filter;
        if (!filter.isEmpty() && !this.filter.isBlank()) {
            List<InstanceData> filteredData = filterByKeyword(mTotalInstanceDatas, this.filter);
            super.setData(filteredData);
        } else {
            super.setData(mTotalInstanceDatas);
        }
    }
}
