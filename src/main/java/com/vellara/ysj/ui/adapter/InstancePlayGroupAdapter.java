/*
 * Shows instance groups as expandable rows for picking instances. Each row owns a nested
 * InstancePlaySelectAdapter that reports taps to the shared OnInstanceChangeListener. Tapping a
 * row opens or closes its nested list. On the first tap of a group whose size is above zero and
 * whose nested list is empty, that group's instances are fetched, the expired ones are removed,
 * and the rest fill the nested adapter. Binding empties the nested list and collapses the row.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyLog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.ui.action.OnInstanceChangeListener;
import com.dranevel.app.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 续费分组列表
 */
public class InstancePlayGroupAdapter extends AppAdapter<InstanceGroupData> implements BaseAdapter.OnItemClickListener {

    private final LifecycleOwner mLifecycleOwner;
    /**
     * Shared by every nested adapter, which passes it its instance list and the tapped position.
     */
    private final OnInstanceChangeListener mListener;

    public InstancePlayGroupAdapter(Context context, OnInstanceChangeListener mListener, LifecycleOwner mLifecycleOwner) {
        super(context);
        this.mListener = mListener;
        this.mLifecycleOwner = mLifecycleOwner;
        setOnItemClickListener(this);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    private final class ViewHolder extends BaseAdapter<?>.ViewHolder {

        private final AppCompatTextView mInstanceGroup;
        private final ImageView mArrow;
        private final RecyclerView mInstanceRecyclerView;
        private final AppCompatTextView mCount;
        private final InstancePlaySelectAdapter mInstanceAdapter;

        private ViewHolder() {
            super(R.layout.instance_play_group_item);
            mArrow = findViewById(R.id.iv_arrow);
            mInstanceGroup = findViewById(R.id.tv_instance_id);
            mInstanceRecyclerView = findViewById(R.id.rv_instance);
            mCount = findViewById(R.id.tv_instance_count);
            // 取消动画效果
            mInstanceRecyclerView.setItemAnimator(null);
            // Created once per holder and reused for each group bound to it.
            mInstanceAdapter = new InstancePlaySelectAdapter(getContext(), mListener);
            mInstanceRecyclerView.setAdapter(mInstanceAdapter);
        }

        @Override
        public void onBindView(int position) {
            InstanceGroupData mData = getItem(position);
            mInstanceGroup.setText(mData.getGroupName());
            // The total comes from the group's size field, not from the number of loaded or
            // unexpired instances.
            mCount.setText(String.format(getString(R.string.renewal_instance_total), mData.getSize()));
            // Emptying the recycled nested list makes the next tap on this row fetch the current
            // group's instances.
            mInstanceAdapter.setData(new ArrayList<>());
            mInstanceRecyclerView.setVisibility(View.GONE);
            mArrow.setBackground(getDrawable(R.drawable.arrows_top_ic));
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // The holder is null when the row is not laid out at that position, and then the tap is
        // ignored.
        ViewHolder holder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (null == holder) {
            return;
        }
        // 当分组有实例，但还没有加载实例数据时，获取数据
        if (getItem(position).getSize() > 0 & holder.mInstanceAdapter.getCount() <= 0) {
            // The wrapped listener's methods are empty, so only the overridden onSucceed below
            // acts on the result.
            InstanceUtil.getInstanceList(mLifecycleOwner, 0, 0, getItem(position).getGroupId(), new HttpCallback<InstanceUtil.InstanceListBean>(new OnHttpListener<Object>() {
                @Override
                public void onSucceed(Object result) {

                }

                @Override
                public void onFail(Exception e) {

                }
            }) {
                @Override
                public void onSucceed(InstanceUtil.InstanceListBean result) {
                    // On a null result the nested list stays empty, so a later tap requests it
                    // again.
                    if (null == result) {
                        EasyLog.print("GroupInstanceListApi \u7a7a\u503c");
                        return;
                    }
                    // Any code other than 200 is only logged, and the nested list stays empty.
                    if (result.getCode() != 200) {
                        EasyLog.print("\u83b7\u53d6\u5206\u7ec4\u5185\u5b9e\u4f8b\u5217\u8868\u5931\u8d25 code\uff1a" + result.getCode() + " msg\uff1a" + result.getMessage());
                    } else {
                        // Expired rows are collected first and removed after the loop, because
                        // removing them while iterating would throw
                        // ConcurrentModificationException.
                        if (null != result.getRows() && !result.getRows().isEmpty()) {
                            // 获取该分组下的所有实例
                            List<InstanceData> rows = result.getRows();
                            // 存放已过期的实例
                            List<InstanceData> expire = new ArrayList<>();
                            // 遍历对比
                            for (InstanceData instance : rows) {
                                // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f] form and
                                // throws IllegalArgumentException otherwise. Any instance whose
                                // expire time is earlier than now is dropped.
                                if (Timestamp.valueOf(instance.getExpireTime()).getTime() < System.currentTimeMillis()) {
                                    // 过期了
                                    expire.add(instance);
                                }
                            }
                            // 移除已过期的实例数据
                            rows.removeAll(expire);
                            // 更新Adapter
                            holder.mInstanceAdapter.setData(rows);
                        } else {
                            EasyLog.print("\u5206\u7ec4\u65e0\u5b9e\u4f8b");
                        }
                    }
                }
            });
        }
        // The toggle happens at once, so an opened list stays empty until the response fills it.
        // isShown is true only when the view and all its ancestors are visible.
        if (holder.mInstanceRecyclerView.isShown()) {
            holder.mInstanceRecyclerView.setVisibility(View.GONE);
            // 更换箭头资源
            holder.mArrow.setBackground(getDrawable(R.drawable.arrows_top_ic));
        } else {
            holder.mInstanceRecyclerView.setVisibility(View.VISIBLE);
            // 更换箭头资源
            holder.mArrow.setBackground(getDrawable(R.drawable.arrows_bottom_ic));
        }
    }

}
