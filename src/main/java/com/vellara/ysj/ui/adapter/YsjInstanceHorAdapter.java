/*
 * Backs a RecyclerView of instance cards. It keeps the full unfiltered list next to the shown,
 * keyword-filtered list, and binds each card's name, remaining time, authorization badge, expiry
 * banners and corner label. A scroll listener recomputes which positions are on screen and gives
 * each newly visible position a task on a four-thread pool. Every two seconds that task posts a
 * payload change to the main thread, which reloads only that card's screenshot. Tasks for
 * positions that leave the screen are cancelled, and release() stops the pool.
 */
package com.vellara.ysj.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.glide.DynamicRotateTransformation;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.ScreenInstance;
import com.vellara.ysj.http.util.InstanceUtil;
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
import java.util.concurrent.TimeUnit;

public final class YsjInstanceHorAdapter extends AppAdapter<InstanceData> implements LifecycleOwner, OnHttpListener {

    private static final String TAG = "YsjInstanceAdapter";

    /**
     * The adapter is its own LifecycleOwner and OnHttpListener, so it can be passed as both to
     * InstanceUtil and HttpCallback in the screenshot request.
     */
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    /**
     * Written on the main thread by updateVisiblePositions and read by RefreshTask on pool threads
     * to decide whether a tick still applies.
     */
    private final Set<Integer> mVisiblePositions = new HashSet<>();
    /**
     * At most one periodic task per adapter position; entries are added and removed only in
     * scheduleVisibleRefresh.
     */
    private final Map<Integer, Future> mTaskFutures = new ConcurrentHashMap<>();
    /**
     * Built as a scheduled pool, so the cast to ScheduledExecutorService in scheduleVisibleRefresh
     * holds. All periodic refresh tasks share these four threads.
     */
    private final ExecutorService mExecutor = Executors.newScheduledThreadPool(4);
    private RecyclerView mRecyclerView;

    /**
     * Every item received, unfiltered; filterData re-derives the shown list from this.
     */
    private List<InstanceData> mTotalInstanceDatas = new ArrayList<>();
    /**
     * An empty or blank keyword means the shown list equals the total list.
     */
    private String filter = "";

    /**
     * The scroll listener is registered right away, so the RecyclerView passed in must be
     * non-null.
     */
    public YsjInstanceHorAdapter(@NonNull Context context, RecyclerView mRecyclerView) {
        super(context);
        this.mRecyclerView = mRecyclerView;
        setupScrollListener();
    }

    @NonNull
    @Override
    public YsjInstanceHorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    /**
     * The shown list gets the filtered copy, while the total list keeps the whole input. For
     * example, with keyword "ab" and 10 items of which 2 match, the card list shows 2 and
     * mTotalInstanceDatas holds 10. A null input leaves the total list empty.
     */
    public void setData(@Nullable List<InstanceData> data) {
        if (!filter.isEmpty() && !filter.isBlank()) {
            super.setData(filterByKeyword(data, filter));
        } else {
            super.setData(data);
        }
        mTotalInstanceDatas.clear();
        if (data != null && data.size() != 0) {
            mTotalInstanceDatas.addAll(data);
        }
        // Resyncs the refresh tasks at once, without waiting for a scroll, since positions may now
        // point at different items.
        updateVisiblePositions();
        scheduleVisibleRefresh();
    }
    /**
     * Appends every new item to the total list but only the matching ones to the shown list. data
     * must not be null, because its size is logged before any check.
     */
    public void addData(@Nullable List<InstanceData> data) {
        Log.e(TAG, "addData: " + data.size());
        mTotalInstanceDatas.addAll(data);
        if (!filter.isEmpty() && !filter.isBlank()) {
            super.addData(filterByKeyword(data, filter));
        } else {
            super.addData(data);
        }
    }

    /**
     * The keyword must be non-null. The shown list is rebuilt from the total list, so clearing the
     * keyword brings back every item.
     */
    public void filterData(String filter) {
        this.filter = filter;
        if (!filter.isEmpty() && !this.filter.isBlank()) {
            super.setData(filterByKeyword(mTotalInstanceDatas, this.filter));
        } else {
            super.setData(mTotalInstanceDatas);
        }
    }

    /**
     * Returns the adapter's own list, so changes made by the caller affect later filtering.
     */
    public List<InstanceData> getmTotalInstanceDatas() {
        return mTotalInstanceDatas;
    }

    /**
     * Case-insensitive substring match on name, jzyCode or instanceCode, with null fields treated
     * as empty and null items dropped. The keyword is trimmed but the fields are not. For example,
     * " AB " becomes "ab" and matches a name "Cabin". A keyword that is blank after trimming
     * returns a copy of every item.
     */
    public List<InstanceData> filterByKeyword(@Nullable List<InstanceData> data, String keyword) {
        List<InstanceData> result = new ArrayList<>();

        if (data == null || data.size() == 0) {
            return result;
        }

        String keywordLower = keyword.toLowerCase().trim();
        if (keywordLower.isEmpty()) {
            result.addAll(data);
            return result;
        }

        for (InstanceData item : data) {
            if (item == null) continue;

            String name = item.getName() != null ? item.getName().toLowerCase() : "";
            String jzyCode = item.getJzyCode() != null ? item.getJzyCode().toLowerCase() : "";
            String instanceCode = item.getInstanceCode() != null ? item.getInstanceCode().toLowerCase() : "";

            boolean match = name.contains(keywordLower)
                    || jzyCode.contains(keywordLower)
                    || instanceCode.contains(keywordLower);

            if (match) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * RecyclerView also calls onScrolled with dx and dy of 0 when the visible range changes after
     * a layout pass, so the visible set tracks relayouts as well as scrolls.
     */
    private void setupScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateVisiblePositions();
                scheduleVisibleRefresh();
            }
        });
    }

    /**
     * The range is inclusive: first 3 and last 6 give {3, 4, 5, 6}. On an empty list both lookups
     * return -1, so -1 is added; RefreshTask's bounds check ignores it. Any layout manager other
     * than a LinearLayoutManager leaves the set empty, so no refresh runs.
     */
    private void updateVisiblePositions() {
        mVisiblePositions.clear();
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int first = llm.findFirstVisibleItemPosition();
            int last = llm.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                mVisiblePositions.add(i);
            }
        }
    }

    /**
     * The first pass cancels, interrupting if running, and drops tasks for positions no longer
     * visible. It iterates a snapshot of the keys so removal inside the loop is allowed. The
     * second pass starts a task only where none exists, with zero delay so the screenshot
     * refreshes immediately. For example, going from {0, 1, 2} to {2, 3, 4} cancels 0 and 1, keeps
     * 2, and starts 3 and 4.
     */
    private void scheduleVisibleRefresh() {
        for (Integer pos : new HashSet<>(mTaskFutures.keySet())) {
            if (!mVisiblePositions.contains(pos)) {
                Future f = mTaskFutures.get(pos);
                if (f != null && !f.isDone()) {
                    f.cancel(true);
                }
                mTaskFutures.remove(pos);
            }
        }
        for (Integer pos : mVisiblePositions) {
            if (!mTaskFutures.containsKey(pos)) {
                Future<?> future = ((ScheduledExecutorService) mExecutor).scheduleAtFixedRate(
                        new RefreshTask(pos), 0, 2000, TimeUnit.MILLISECONDS
                );
                mTaskFutures.put(pos, future);
            }
        }
    }

    /**
     * Runs on a pool thread, so it only checks state and posts the view change to the main looper.
     * The payload makes the bind take the screenshot-only branch of onBindViewHolder instead of a
     * full rebind.
     */
    private class RefreshTask implements Runnable {
        private final int position;

        RefreshTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Rechecks on each tick, because the position may have scrolled away or the list
            // shrunk since the task was scheduled.
            if (!isPositionVisible(position)) return;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(()->notifyItemChanged(position, "refresh_payload"));
        }

        private boolean isPositionVisible(int pos) {
            return mVisiblePositions.contains(pos) && pos >= 0 && pos < getCount();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseAdapter<?>.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A bind without payloads redraws the whole card. Payloads come only from RefreshTask, and
        // they reload just the screenshot.
        if (payloads.isEmpty()) {
            holder.onBindView(position);
        } else {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final InstanceData data = getItem(position);
            if (!TextUtils.isEmpty(data.getScreenshotUrl())) {
                loadImage(viewHolder.mImageView, data, data.getScreenshotUrl());
            } else {
                // With no cached URL, a screenshot of this one instance is requested. Its first
                // result is stored on the item, so later ticks reuse the URL instead of asking
                // again.
                List<InstanceChannelData> channelList = new ArrayList<>();
                channelList.add(new InstanceChannelData(data.getSource(), data.getJzyCode()));
                InstanceUtil.screenShotInstances(this, channelList, 15, 0, "AUTO", 1000, 60 * 60 * 1000, new HttpCallback<HttpData<List<ScreenInstance>>>(this) {

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onSucceed(HttpData<List<ScreenInstance>> data1) {
                        // Anything short of code 200 with a non-null first element changes
                        // nothing. The URL stays empty, so the next tick repeats the request.
                        if (data1 != null && data1.getCode() == 200 && data1.getData() != null && !data1.getData().isEmpty() && data1.getData().get(0) != null) {
                            String url = data1.getData().get(0).getScreenshotUrl();
                            data.setScreenshotUrl(url);
                            loadImage(viewHolder.mImageView, data, data.getScreenshotUrl());
                        }
                    }
                });
            }
        }
    }

    /**
     * Defers the load to the next pre-draw, so the view's measured width and height can size the
     * decode. The listener removes itself first so each call loads only once. A view that is never
     * drawn never loads.
     */
    private void loadImage(ImageView screenshotView, InstanceData data, String url) {
        screenshotView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                screenshotView.getViewTreeObserver().removeOnPreDrawListener(this);
                // The signature includes the current time, and both caches are off, so every call
                // fetches and decodes again instead of reusing the last bitmap. The current
                // drawable serves as placeholder and error image, so the previous screenshot stays
                // visible while loading or on failure.
                Glide.with(screenshotView)
                        .asBitmap()
                        .load(url)
                        .signature(new ObjectKey(data.getJzyCode() + System.currentTimeMillis()))
                        .override(screenshotView.getWidth(), screenshotView.getHeight())
                        .format(DecodeFormat.PREFER_ARGB_8888)       // 强制加载原色
                        .placeholder(screenshotView.getDrawable())
                        .error(screenshotView.getDrawable())
                        .dontAnimate()
                        .transform(new DynamicRotateTransformation(getContext()))
                        .skipMemoryCache(true)           // 禁用内存缓存
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource,
                                                        @Nullable Transition<? super Bitmap> transition) {
                                screenshotView.setImageBitmap(resource);
                            }
                        });
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    /**
     * Interrupts running tasks and cancels all periodic ones. The pool cannot be restarted, so any
     * later call that schedules refreshes is rejected by the executor. Call this only when the
     * adapter is done.
     */
    public void release() {
        mExecutor.shutdownNow();
        mTaskFutures.clear();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    /**
     * Clears the Glide request, so a screenshot that arrives late is not drawn into a holder
     * reused for another item.
     */
    @Override
    public void onViewRecycled(@NonNull BaseAdapter<?>.ViewHolder holder) {
        super.onViewRecycled(holder);
        final ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(viewHolder.mImageView).clear(viewHolder.mImageView);
    }

    @Override
    public void onSucceed(Object result) {

    }

    @Override
    public void onFail(Exception e) {

    }

    /**
     * Looks up each view once from horizontal_instance_item when the holder is created.
     */
    private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final ImageView mLevelImage = findViewById(R.id.iv_level);
        private final LinearLayout ll_corner_name = findViewById(R.id.ll_corner_name);
        private final TextView tv_corner_name = findViewById(R.id.tv_corner_name);
        private final AppCompatImageView mImageView = findViewById(R.id.iv_instance_screenshot_image);
        private final ImageView mShareImage = findViewById(R.id.iv_share_show);
        private final TextView mNameView = findViewById(R.id.tv_instance_name);
        private final TextView mTimeView = findViewById(R.id.tv_instance_ex_time);
        private final LinearLayout mExpireRemindLayout = findViewById(R.id.layout_expire_remind);
        private final TextView mExpireRemindText = findViewById(R.id.tv_expire_remind);
        private final ImageView mCloseRemind = findViewById(R.id.iv_close_remind);
        private final RelativeLayout rl_over_time_24 = findViewById(R.id.rl_over_time_24);
        private final ImageView iv_over_time_close = findViewById(R.id.iv_over_time_close);
        private final TextView tv_renew_now = findViewById(R.id.tv_renew_now);
        private final LinearLayout ll_auth_name = findViewById(R.id.ll_auth_name);
        private final TextView tv_auth_name = findViewById(R.id.tv_auth_name);


        private ViewHolder() {
            super(R.layout.horizontal_instance_item);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onBindView(int position) {
            mShareImage.setVisibility(View.GONE);
            InstanceData item = getItem(position);
            YsjInstanceAdapter.loadLevelImage(mLevelImage, item);
            mTimeView.setText(TextUtils.isEmpty(item.getExpireTime()) ? "" : getInstanceValidTime(item.getExpireTime()));
            // Falls back to jzyCode when the name is empty.
            String name = TextUtils.isEmpty(item.getName()) ? item.getJzyCode() : item.getName();
            mNameView.setText(name);
            if (TextUtils.equals("2", item.getAuth())) { //被授权
                mShareImage.setImageDrawable(getDrawable(R.drawable.shared_item_ic));
                mShareImage.setVisibility(View.VISIBLE);
                ll_auth_name.setVisibility(View.VISIBLE);
                tv_auth_name.setVisibility(View.VISIBLE);
                tv_auth_name.setText("被授权");
            } else if (TextUtils.equals("1", item.getAuth())) { //已授权
                mShareImage.setImageDrawable(getDrawable(R.drawable.share_item_ic));
                mShareImage.setVisibility(View.VISIBLE);
                ll_auth_name.setVisibility(View.VISIBLE);
                tv_auth_name.setVisibility(View.VISIBLE);
                tv_auth_name.setText("已授权");
            } else {
                ll_auth_name.setVisibility(View.GONE);
                tv_auth_name.setVisibility(View.GONE);
            }
            boolean showExpireRemind = false;
            boolean showOverTime24 = false;
            // Both banners start hidden and are shown only by the branches below. A malformed
            // expire time makes Timestamp.valueOf throw, which is caught and leaves both hidden.
            if (!TextUtils.isEmpty(item.getExpireTime())) {
                try {
                    long diff = Timestamp.valueOf(item.getExpireTime()).getTime() - System.currentTimeMillis();
                    // Integer division truncates, so 2.5 days left gives 2 and 10 hours gives 0.
                    // The text then shows 1 day, because 0 is raised to 1.
                    long daysLeft = diff / 86400000L;
                    // 检查有效期是否剩余三天内
                    if (diff > 0 && daysLeft <= 3) {
                        // 检查该到期提醒是否已被关闭
                        String key = "expire_remind_closed_" + item.getJzyCode() + "_" + SignInDateUtil.getCurrentDate();
                        // The key includes jzyCode and the current date from SignInDateUtil, so a
                        // dismissal hides this instance's reminder only until that date value
                        // changes.
                        boolean isClosed = MMKV.defaultMMKV().getBoolean(key, false);
                        if (!isClosed) {
                            showExpireRemind = true;
                            mExpireRemindText.setText("云手机时长已不足" + (daysLeft <= 0 ? 1 : daysLeft) + "天！");
                            mExpireRemindLayout.setVisibility(View.VISIBLE);
                            mCloseRemind.setOnClickListener(v -> {
                                mExpireRemindLayout.setVisibility(View.GONE);
                                MMKV.defaultMMKV().putBoolean(key, true); // 存储关闭状态
                            });
                        }
                    } else if (diff < 0) {
                        // Uses a separate key prefix, so dismissing the expired banner does not
                        // affect the expiring-soon one. A diff of exactly 0 matches neither
                        // branch.
                        String key = "expire_remind_closed_24_" + item.getJzyCode() + "_" + SignInDateUtil.getCurrentDate();
                        boolean isClosed = MMKV.defaultMMKV().getBoolean(key, false);
                        if (!isClosed) {
                            rl_over_time_24.setVisibility(View.VISIBLE);
                            showOverTime24 = true;
                            iv_over_time_close.setOnClickListener(v -> {
                                rl_over_time_24.setVisibility(View.GONE);
                                MMKV.defaultMMKV().putBoolean(key, true);
                            });
                        }
                        // Opens the renew screen with the item at the bound position. The item is
                        // passed as a Serializable extra, so InstanceData must implement
                        // Serializable.
                        tv_renew_now.setOnClickListener(v -> {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), RenewInstanceActivity.class);
                            intent.putExtra("instance", (Serializable) getItem(position));
                            getContext().startActivity(intent);
                        });
                    }
                } catch (Exception ignored) {
                }
            }
            if (!showExpireRemind) {
                mExpireRemindLayout.setVisibility(View.GONE);
            }
            if (!showOverTime24) {
                rl_over_time_24.setVisibility(View.GONE);
            }
            // The corner label shows only when the name is non-null and not blank.
            if (item.getCornerName() != null && !item.getCornerName().isEmpty() && !item.getCornerName().isBlank()) {
                ll_corner_name.setVisibility(View.VISIBLE);
                tv_corner_name.setText(item.getCornerName());
            } else {
                ll_corner_name.setVisibility(View.GONE);
            }
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        private Drawable getLevelImage(InstanceData item) {
            if (item.getCustomization() == 1) {
                return getDrawable(R.drawable.customer_vip_ic);
            } else {
                Drawable image;
                switch (item.getInstanceGrade()) {
                    case "2":
                    case "3":
                        image = getDrawable(R.drawable.gvip_ic);
                        break;
                    case "4":
                        image = getDrawable(R.drawable.svip_ic);
                        break;
                    case "5":
                        image = getDrawable(R.drawable.kvip_ic);
                        break;
                    case "6":
                        image = getDrawable(R.drawable.vip_ic);
                        break;
                    default:
                        image = getDrawable(R.drawable.vip_ic_small);
                        break;
                }
                return image;
            }
        }

        /**
         * Splits the time left into whole days plus the remaining hours. For example, 26 h 30 min
         * gives days 1 and hour 2, using instance_valid_time. Under one hour, such as 45 min, days
         * and hour are both 0, so minutes are shown as 45. An expired time returns an empty
         * string.
         */
        private String getInstanceValidTime(String expireTime) {
            long end = Timestamp.valueOf(expireTime).getTime();
            long now = System.currentTimeMillis();
            long diff = end - now;
            String time = "";
            if (diff > 0) {
                long days = diff / (1000 * 60 * 60 * 24);
                long hour = diff / (1000 * 60 * 60) - (days * 24);
                if (days <= 0 && hour <= 0) {
                    long min = diff / (1000 * 60);
                    time = String.format(getString(R.string.instance_valid_time_minutes), String.valueOf(min));
                } else {
                    time = String.format(getString(R.string.instance_valid_time), String.valueOf(days), String.valueOf(hour));
                }
            }
            return time;
        }
    }
}
