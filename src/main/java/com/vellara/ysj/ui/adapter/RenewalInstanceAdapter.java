/*
 * Shows a filterable list of InstanceData rows with a check box on each and keeps the set of
 * ticked rows. Every change in selection is reported to the owner's Handler as a Message whose
 * Bundle holds the affected instances: 110 and 111 for a single row ticked or unticked, 112 for
 * selectAll and 113 for cancelAll. setData and filterData share the full list in
 * mTotalInstanceDatas and the keyword in filter. Whichever of the two is called last decides what
 * is displayed.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.InstanceData;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.List;

public class RenewalInstanceAdapter extends AppAdapter<InstanceData>
        implements BaseAdapter.OnItemClickListener {

    /**
     * Selected rows, kept in tap order. contains checks stop duplicates, so two rows count as the
     * same when InstanceData's equals says so. The selection survives filtering, so it can hold
     * rows that are not shown.
     */
    private final ArrayList<InstanceData> mSelectSet = new ArrayList<>();
    private Bundle mBundle;
    private Message mMessage;
    /**
     * Receives every selection Message. It is called unconditionally, so it must be set before any
     * click, selectAll or cancelAll.
     */
    private Handler mHandler;
    /**
     * Optional "select all" box owned by the screen. It is only ever unticked from here.
     */
    private CheckBox mParentCheckBox;
    /**
     * Unfiltered copy of the last list given to setData. filterData always filters from this copy,
     * so clearing or widening the keyword brings hidden rows back.
     */
    private List<InstanceData> mTotalInstanceDatas;
    /**
     * 筛选关键字
     */
    private String filter = "";

    /**
     * Registers the adapter as its own item click listener, so row taps arrive at onItemClick.
     */
    public RenewalInstanceAdapter(Context context, Handler handler) {
        super(context);
        mBundle = new Bundle();
        mTotalInstanceDatas = new ArrayList<>();
        setOnItemClickListener(this);
        mHandler = handler;
    }

    public void setParentCheckBox(CheckBox checkBox) {
        mParentCheckBox = checkBox;
    }

    /**
     * Stores the keyword and redisplays from the full copy. An empty or blank keyword shows
     * everything; any other keyword shows only the rows whose names match.
     */
    public void filterData(String filter){
        this.filter = filter;
        if (filter.isEmpty() || this.filter.isBlank()) {
            super.setData(mTotalInstanceDatas);
        } else {
            super.setData(filterByKeyword(mTotalInstanceDatas, this.filter));
        }
    }

    @Override
    public void setData(List<InstanceData> data) {
        if (filter.isEmpty() || filter.isBlank()) {
            super.setData(data);
        } else {
            super.setData(filterByKeyword(data,filter));
        }
        mTotalInstanceDatas.clear();
        if (data != null && data.size() != 0) {
            mTotalInstanceDatas.addAll(data);
        }
    }

    /**
     * Case-insensitive substring match on the name, with the keyword trimmed first. For example, "
     * Web " becomes "web", which matches a row named "MyWeb01". Null entries are skipped and a
     * null name never matches a non-empty keyword. A null or empty input gives a new empty list.
     */
    public List<InstanceData> filterByKeyword(List<InstanceData> dataList, String keyword) {
        List<InstanceData> filteredList = new ArrayList<>();
        if (dataList == null || dataList.size() == 0) return filteredList;
        keyword = keyword.toLowerCase().trim(); // 转小写并去空格
        if (keyword.isEmpty()) {
            filteredList.addAll(dataList);
            return filteredList;
        }
        for (InstanceData data : dataList) {
            if (data == null) continue;
            String name = data.getName() != null ? data.getName().toLowerCase() : "";
            if (name.contains(keyword)) {
                filteredList.add(data);
            }
        }
        return filteredList;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public RenewalInstanceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RenewalInstanceAdapter.ViewHolder();
    }

    /**
     * Only works on the rows currently shown, so filtered-out rows are neither selected nor
     * reported. The Message lists every visible row, including rows that were already selected.
     */
    public void selectAll() {
        ArrayList<InstanceData> instanceData = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (!mSelectSet.contains(getItem(i))) {
                mSelectSet.add(getItem(i));
            }
            instanceData.add(getItem(i));
        }
        mBundle.clear();
        mMessage = Message.obtain();
        mBundle.putSerializable("addInstances", instanceData);
        mMessage.setData(mBundle);
        mMessage.what = 112;
        mHandler.sendMessage(mMessage);
        notifyDataSetChanged();
    }

    /**
     * Reports every selected row, including rows hidden by the current filter, before the
     * selection is cleared.
     */
    public void cancelAll() {
        ArrayList<InstanceData> instanceData = new ArrayList<>();
        for (InstanceData instance : mSelectSet) {
            instanceData.add(instance);
        }
        mBundle.clear();
        mMessage = Message.obtain();
        mBundle.putSerializable("deleteInstances", instanceData);
        mMessage.setData(mBundle);
        mMessage.what = 113;
        mHandler.sendMessage(mMessage);
        mSelectSet.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        final RenewalInstanceAdapter.ViewHolder viewHolder = (RenewalInstanceAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) {
            // Could not find the view
            return;
        }
        // Any single toggle unticks the parent "select all" box.
        if (mParentCheckBox != null && mParentCheckBox.isChecked()) {
            mParentCheckBox.setChecked(false);
        }
        // The shared Bundle is cleared so that only the "instance" key travels with this Message.
        mBundle.clear();
        mMessage = Message.obtain();
        mBundle.putSerializable("instance", getItem(position));
        mMessage.setData(mBundle);
        if (mSelectSet.contains(getItem(position))) {
            mSelectSet.remove(getItem(position));
            mMessage.what = 111;
            mHandler.sendMessage(mMessage);
            viewHolder.mCheckBox.setChecked(false);
        } else {
            mSelectSet.add(getItem(position));
            mMessage.what = 110;
            mHandler.sendMessage(mMessage);
            viewHolder.mCheckBox.setChecked(true);
        }

    }

    private final class ViewHolder extends AppAdapter<InstanceData>.ViewHolder {

        private final AppCompatTextView mInstanceView;

        private final CheckBox mCheckBox;

        private ViewHolder() {
            super(R.layout.renew_instance_select_item);
            mInstanceView = findViewById(R.id.tv_instance_id);
            mCheckBox = findViewById(R.id.iv_instance_select_check);
        }

        @Override
        public void onBindView(int position) {
            InstanceData instanceData = getItem(position);
            mInstanceView.setText(TextUtils.isEmpty(instanceData.getName()) ? instanceData.getJzyCode() : instanceData.getName());
            mCheckBox.setChecked(mSelectSet.contains(getItem(position)));
        }
    }
}
