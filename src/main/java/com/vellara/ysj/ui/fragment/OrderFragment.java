/*
 * Shows the order list passed in at construction, or the empty status view when that list is null
 * or empty. The layout's StatusLayout is returned by getStatusLayout for the StatusAction calls,
 * and the given Handler is passed on to the OrderAdapter.
 */
package com.vellara.ysj.ui.fragment;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.action.StatusAction;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.model.OrderData;
import com.vellara.ysj.ui.activity.OrderActivity;
import com.vellara.ysj.ui.adapter.OrderAdapter;
import com.vellara.ysj.widget.StatusLayout;
import com.dranevel.app.R;

import java.util.List;

public class OrderFragment extends AppFragment<OrderActivity> implements StatusAction {
    private StatusLayout mStatusLayout;
    private RecyclerView mOrderList;
    private OrderAdapter mAdapter;
    private List<OrderData> mOrdersData;
    private Handler mHandler;

    /**
     * Both arguments are only stored here; the views are bound later.
     */
    public static OrderFragment newInstance(List<OrderData> data, Handler handler) {
        return new OrderFragment(data, handler);
    }

    /**
     * Leaves data and handler null, so initData shows the empty state.
     */
    public OrderFragment() {
    }

    public OrderFragment(List<OrderData> data, Handler handler) {
        this.mOrdersData = data;
        this.mHandler = handler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.oreder_fragment;
    }

    @Override
    protected void initView() {
        mStatusLayout = findViewById(R.id.rl_status);
        mOrderList = findViewById(R.id.rv_order_list);

        // initData relies on the adapter built here.
        mAdapter = new OrderAdapter(getContext(), mHandler);
        mOrderList.setAdapter(mAdapter);
    }


    @Override
    protected void initData() {
        if (mOrdersData == null || mOrdersData.isEmpty())
            showEmpty();
        else {
            mAdapter.setData(mOrdersData);
            // If getCount returns 10, six item views are kept cached off screen.
            mOrderList.setItemViewCacheSize(mAdapter.getCount() - 4);
        }
    }


    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }
}
