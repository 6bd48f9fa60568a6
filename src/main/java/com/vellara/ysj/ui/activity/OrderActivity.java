/*
 * Shows the user's orders in four tabs: all, awaiting payment, completed and closed. Each tab is
 * an OrderFragment page in a ViewPager, kept in step with a RecyclerView tab strip. getData
 * fetches the full order list once, groups it by order status into mOrderDataMap, and setData
 * builds the pages from that grouping. Every fragment receives mHandler. Messages with what 1001
 * open PayActivity and messages with 1002 ask to cancel; both first store the order in mOrderData,
 * which cancelOrder reads later. After a successful cancel the activity restarts itself so the
 * list is reloaded.
 */
package com.vellara.ysj.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.base.BaseDialog;
import com.vellara.base.FragmentPagerAdapter;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.api.CancelOrderApi;
import com.vellara.ysj.http.api.GetOrderListApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.OrderData;
import com.vellara.ysj.ui.adapter.TabAdapter;
import com.vellara.ysj.ui.dialog.BottomMessageDialog;
import com.vellara.ysj.ui.fragment.OrderFragment;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;

/**
 *    查看全部订单
 */
public class OrderActivity extends AppActivity implements TabAdapter.OnTabListener, ViewPager.OnPageChangeListener {

    private RecyclerView mTabView;
    private ViewPager mViewPager;
    private TabAdapter mTabAdapter;
    private FragmentPagerAdapter<AppFragment<?>> mPagerAdapter;

    /**
     * Holds the response rows as received; it backs the "all" tab.
     */
    private List<OrderData> mOrderList = new ArrayList<>();
    /**
     * Maps each raw order status value to the orders having it; filled by getData and read by
     * setData.
     */
    private HashMap<Integer, List<OrderData>> mOrderDataMap = new HashMap<>();
    private OrderData mOrderData;

    /**
     * Bound to the main looper, so messages posted by the fragments run on the UI thread, where
     * starting activities and showing dialogs is allowed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be an OrderData, or the cast throws. It is stored before the switch so
            // that the cancel dialog's confirm handler can still find the order later.
            mOrderData = (OrderData) msg.obj;
            switch (msg.what) {
                // 支付
                case 1001:
                    // putExtra accepts the OrderData only as a Parcelable or Serializable, so
                    // PayActivity receives the order as a copy made through the Intent.
                    Intent intent = new Intent();
                    intent.setClass(getContext(), PayActivity.class);
                    intent.putExtra("order", mOrderData);
                    startActivity(intent);
                    break;
                // 取消订单
                case 1002:
                    showCancelDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.order_activity;
    }

    @Override
    protected void initView() {
        mTabView = findViewById(R.id.rv_order_tab);
        mViewPager = findViewById(R.id.vp_order_pager);

        mTabAdapter = new TabAdapter(this);
        mTabAdapter.setOnTabListener(this);
        mTabView.setAdapter(mTabAdapter);

        mPagerAdapter = new FragmentPagerAdapter<>(this);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        EasyHttp.get(this)
                .api(new GetOrderListApi())
                .request(new HttpCallback<GetOrderListApi.Bean>(this) {
                    @Override
                    public void onStart(Call call) {
                        // The loading dialog opened here is closed explicitly on each onSucceed
                        // path below.
                        showDialog();
                    }

                    @Override
                    public void onSucceed(GetOrderListApi.Bean bean) {
                        if (bean == null) {
                            hideDialog();
                            toast("加载失败");
                            return;
                        }
                        // If the code is not 200 or there are no rows, the server's message is
                        // shown and no tabs or pages are built.
                        if (bean.getCode() != 200 || bean.getRows() == null ) {
                            hideDialog();
                            toast(bean.getMessage());
                            return;
                        }
                        mOrderList = bean.getRows();
                        // 按类别添加订单
                        for (OrderData data : mOrderList){
                            // For example, orders a, b, c, d with statuses 1, 2, 1, 4 give the map
                            // {1: [a, c], 2: [b], 4: [d]}.
                            int type = data.getOrderStatus();
                            if (!mOrderDataMap.containsKey(type)) {
                                mOrderDataMap.put(type, new ArrayList<>());
                            }
                            // requireNonNull cannot fail here, because the key was ensured just
                            // above.
                            Objects.requireNonNull(mOrderDataMap.get(type)).add(data);
                        }

                        setData();
                        hideDialog();
                    }

                });
    }

    /**
     * Each tab label is added right after its page, so a tab's index equals its page index.
     * onTabSelected and onPageSelected depend on this.
     */
    private void setData() {
        // 全部订单
        mPagerAdapter.addFragment(OrderFragment.newInstance(mOrderList, mHandler), "全部");
        mTabAdapter.addItem("全部");

        List<OrderData> waitData = new ArrayList<>();
        List<OrderData> completeData = new ArrayList<>();
        List<OrderData> closedData = new ArrayList<>();
        // Status 1 goes to pending, 2 or 3 to completed, and any other value to closed. With the
        // map above, pending is [a, c], completed is [b] and closed is [d]. Within a tab, order
        // follows the HashMap's key iteration, then each list's own order.
        for (Map.Entry<Integer, List<OrderData>> entry : mOrderDataMap.entrySet()) {
            if (entry.getKey() == 1 ) {
                waitData.addAll(entry.getValue());
            } else if (entry.getKey() == 2 || entry.getKey() == 3) {
                completeData.addAll(entry.getValue());
            } else {
                closedData.addAll(entry.getValue());
            }
        }

        // 待付款
        mPagerAdapter.addFragment(OrderFragment.newInstance(waitData, mHandler), "待付款");
        mTabAdapter.addItem("待付款");

        // 已完成
        mPagerAdapter.addFragment(OrderFragment.newInstance(completeData, mHandler), "已完成");
        mTabAdapter.addItem("已完成");

        // 已关闭
        mPagerAdapter.addFragment(OrderFragment.newInstance(closedData, mHandler), "已关闭");
        mTabAdapter.addItem("已关闭");

    }

    // 显示取消订单对话框
    private void showCancelDialog() {
        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.cancel_order_title))
                .setMessage(getString(R.string.cancel_order_content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        cancelOrder();
                    }
                })
                .show();
    }

    // 取消订单
    private void cancelOrder() {
        // Reads the order stored by the last handler message. The only way to reach this method is
        // a 1002 message, which sets mOrderData first.
        CancelOrderApi api = new CancelOrderApi().setOrderId(mOrderData.getOrderId());
        EasyHttp.get(this)
                .api(api)
                .request(new HttpCallback<HttpData<Void>>(this) {
                    // Overridden with an empty body, so this request skips whatever the base
                    // callback does on start.
                    @Override
                    public void onStart(Call call) {
                    }

                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        if (result.getCode() != 200) {
                            toast(result.getMessage());
                            return;
                        }
                        // Finishes this screen and opens a new OrderActivity, which loads the list
                        // again from the server.
                        finish();
                        Intent intent = new Intent();
                        intent.setClass(getContext(), OrderActivity.class);
                        startActivity(intent);
                        // A zero transition makes the restart look like an in-place reload instead
                        // of a new screen sliding in.
                        overridePendingTransition(0, 0);
                    }

                });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Guards against page callbacks arriving before initView has created the tab adapter.
        if (mTabAdapter == null) {
            return;
        }
        mTabAdapter.setSelectedPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onTabSelected(RecyclerView recyclerView, int position) {
        // A tab tap moves the pager. The pager's onPageSelected then updates the tab highlight, so
        // both controls stay in step whichever one the user touches.
        mViewPager.setCurrentItem(position);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and listeners, so the pager and tab adapter keep no reference back
        // to this destroyed activity.
        mViewPager.setAdapter(null);
        mViewPager.removeOnPageChangeListener(this);
        mTabAdapter.setOnTabListener(null);
    }
}
