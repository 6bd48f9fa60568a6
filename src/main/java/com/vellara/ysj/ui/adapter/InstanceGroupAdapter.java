/*
 * Shows instance groups as expandable rows. Each row holds its own nested InstanceAdapter that
 * shares this adapter's Handler and type, so row and select-all messages from every group reach
 * the same handler. A group's instances are fetched only when first needed, that is, when the
 * group reports members but its nested list is still empty; expired instances are dropped before
 * they are shown. Tapping a row toggles the nested list's visibility. Tapping the group checkbox
 * selects or clears every unlocked instance in it, waiting for the fetch to finish when one is
 * needed. Rebinding a holder to a different group resets its nested list, checkbox and expansion.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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
import com.dranevel.app.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class InstanceGroupAdapter extends AppAdapter<InstanceGroupData> implements BaseAdapter.OnChildClickListener,
        BaseAdapter.OnItemClickListener {

    /**
     * Lifecycle owner that the list requests are bound to.
     */
    private LifecycleOwner mActivity;
    private Handler mHandler;
    private int mType;

    public InstanceGroupAdapter(Context context, Handler handler, LifecycleOwner activity, int type) {
        super(context);
        this.mHandler = handler;
        this.mActivity = activity;
        this.mType = type;
        setOnItemClickListener(this);
        // Only the group checkbox is routed to onChildClick; the rest of the row goes to
        // onItemClick.
        setOnChildClickListener(R.id.iv_group_select_check, this);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {
        // Null when the row is not laid out, in which case the click is dropped.
        ViewHolder viewHolder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) {
            return;
        }

        // 第一次加载数据
        boolean firstLoad = getItem(position).getSize() > 0 & viewHolder.mInstanceAdapter.getCount() <= 0;

        if (firstLoad) {
            // The wrapped listener ignores both outcomes, so a failed request leaves the group
            // empty and the next click tries again.
            InstanceUtil.getInstanceList(mActivity, 0, 0, getItem(position).getGroupId(), new HttpCallback<InstanceUtil.InstanceListBean>(new OnHttpListener<Object>() {
                @Override
                public void onSucceed(Object result) {

                }

                @Override
                public void onFail(Exception e) {

                }
            }) {
                @Override
                public void onSucceed(InstanceUtil.InstanceListBean bean) {
                    if (bean == null) {
                        EasyLog.print("GroupInstanceListApi 空值");
                        return;
                    }
                    if (bean.getCode() != 200) {
                        EasyLog.print("获取分组内实例列表失败 code：" + bean.getCode() + " msg：" + bean.getMessage());
                        return;
                    }
                    if (bean.getRows() == null || bean.getRows().isEmpty()) {
                        EasyLog.print("分组无实例");
                        return;
                    }

                    List<InstanceData> rows = bean.getRows();

                    List<InstanceData> instanceDataList = new ArrayList<>();
                    for (InstanceData i : rows) {
                        // Rows whose expire time is earlier than now are gathered and removed
                        // after the loop, so the list is not changed while it is being iterated.
                        // Timestamp.valueOf expects the yyyy-mm-dd hh:mm:ss form and throws on
                        // anything else.
                        long expire = Timestamp.valueOf(i.getExpireTime()).getTime();
                        if (expire < System.currentTimeMillis()) {
                            // 剔除过期实例
                            instanceDataList.add(i);
                        }
                    }
                    rows.removeAll(instanceDataList);

                    // If every row was expired, the nested list stays empty, so firstLoad stays
                    // true and the next click fetches again.
                    viewHolder.mInstanceAdapter.setData(rows);

                    // 检查是否点击全选
                    if (childView.getId() == R.id.iv_group_select_check) {
                        // The box has already toggled when the click arrives, so its state is the
                        // target: checked selects every unlocked instance, and unchecked clears
                        // them.
                        if (!viewHolder.mCheckBox.isChecked()) {
                            viewHolder.mCheckBox.setChecked(false);
                            viewHolder.mInstanceAdapter.cancelAll();
                        } else {
                            viewHolder.mCheckBox.setChecked(true);
                            viewHolder.mInstanceAdapter.selectAll();
                        }
                    }
                }
            });
        } else {
            // 检查是否点击全选
            if (childView.getId() == R.id.iv_group_select_check) {
                if (!viewHolder.mCheckBox.isChecked()) {
                    viewHolder.mCheckBox.setChecked(false);
                    viewHolder.mInstanceAdapter.cancelAll();
                } else {
                    viewHolder.mCheckBox.setChecked(true);
                    viewHolder.mInstanceAdapter.selectAll();
                }
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        ViewHolder viewHolder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) {
            return;
        }

        // 第一次加载数据
        boolean firstLoad = getItem(position).getSize() > 0 & viewHolder.mInstanceAdapter.getCount() <= 0;

        // This fetch only fills the list and applies no selection. The expand toggle below runs at
        // once, without waiting for it.
        if (firstLoad) {
            InstanceUtil.getInstanceList(mActivity, 0, 0, getItem(position).getGroupId(), new HttpCallback<InstanceUtil.InstanceListBean>(new OnHttpListener<Object>() {
                @Override
                public void onSucceed(Object result) {

                }

                @Override
                public void onFail(Exception e) {

                }
            }) {
                @Override
                public void onSucceed(InstanceUtil.InstanceListBean bean) {
                    if (bean == null) {
                        EasyLog.print("GroupInstanceListApi 空值");
                        return;
                    }
                    if (bean.getCode() != 200) {
                        EasyLog.print("获取分组内实例列表失败 code：" + bean.getCode() + " msg：" + bean.getMessage());
                        return;
                    }
                    if (bean.getRows() == null || bean.getRows().isEmpty()) {
                        EasyLog.print("分组无实例");
                        return;
                    }
                    List<InstanceData> rows = bean.getRows();

                    List<InstanceData> instanceDataList = new ArrayList<>();
                    for (InstanceData i : rows) {
                        long expire = Timestamp.valueOf(i.getExpireTime()).getTime();
                        if (expire < System.currentTimeMillis()) {
                            // 剔除过期实例
                            instanceDataList.add(i);
                        }
                    }
                    rows.removeAll(instanceDataList);

                    viewHolder.mInstanceAdapter.setData(rows);
                }
            });
        }

        // isShown is false while the list or any parent is hidden. Collapsed rows get the top
        // arrow and expanded rows the bottom one.
        if (viewHolder.mInstanceRecyclerView.isShown()) {
            viewHolder.mInstanceRecyclerView.setVisibility(View.GONE);
            viewHolder.mArrow.setBackground(getDrawable(R.drawable.arrows_top_ic));
        } else {
            viewHolder.mInstanceRecyclerView.setVisibility(View.VISIBLE);
            viewHolder.mArrow.setBackground(getDrawable(R.drawable.arrows_bottom_ic));
        }
    }

    @Override
    public void setData(List<InstanceGroupData> data) {
        super.setData(data);
    }

    /**
     * Each holder owns one nested RecyclerView and adapter for its whole life, reused for whatever
     * group it is bound to.
     */
    private final class ViewHolder extends BaseAdapter<ViewHolder>.ViewHolder {
        private ImageView mArrow = findViewById(R.id.iv_arrow);
        private AppCompatTextView mInstanceGroup = findViewById(R.id.tv_instance_id);
        private CheckBox mCheckBox = findViewById(R.id.iv_group_select_check);
        private AppCompatTextView mCount = findViewById(R.id.tv_instance_count);
        private RecyclerView mInstanceRecyclerView;
        private InstanceAdapter mInstanceAdapter;
        /**
         * The group this holder last showed, compared by reference to detect recycling.
         */
        private InstanceGroupData mGroup;

        private ViewHolder() {
            super(R.layout.instance_group_item);

            mInstanceRecyclerView = findViewById(R.id.rv_instance);
            // Removes item animations, so nested rows redraw without animating when their
            // checkboxes change.
            mInstanceRecyclerView.setItemAnimator(null);

            mInstanceAdapter = new InstanceAdapter(getContext(), mHandler, mType);
            // Lets a single-row tap in the nested list uncheck this group's select-all box.
            mInstanceAdapter.setParentCheckBox(mCheckBox);
            mInstanceRecyclerView.setAdapter(mInstanceAdapter);
        }

        @Override
        public void onBindView(int position) {
            InstanceGroupData groupData = getItem(position);
            mInstanceGroup.setText(getItem(position).getGroupName());
            // The count is the group's reported size, not the number of loaded rows, which can be
            // smaller once expired instances are removed.
            mCount.setText(String.format(getString(R.string.renewal_instance_total), groupData.getSize()));
            // Only a different group object resets the holder; rebinding the same group keeps its
            // loaded rows and expanded state. The reset empties the nested list, so the next click
            // fetches it again.
            if (mGroup != groupData) {
                mGroup = groupData;
                mInstanceAdapter.setData(new ArrayList<>());
                mCheckBox.setChecked(false);
                mInstanceRecyclerView.setVisibility(View.GONE);
                mArrow.setBackground(getDrawable(R.drawable.arrows_top_ic));
            }

        }
    }
}
