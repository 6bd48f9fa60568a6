/*
 * Lists point rules from PointsRulesListApi, binding each rule's point name into a
 * DrawableTextView of instance_level_item. It adds no click handling or state beyond the base
 * adapter's data.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.vellara.base.BaseAdapter;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.api.PointsRulesListApi;
import com.dranevel.app.R;

/**
 * 点位信息列表
 */
public class InstanceLevelAdapter extends AppAdapter<PointsRulesListApi.Bean> {

    public InstanceLevelAdapter(Context context) {
        super(context);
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

        private final DrawableTextView mInstanceView;

        private ViewHolder() {
            super(R.layout.instance_level_item);
            mInstanceView = findViewById(R.id.tv_instance_id);
        }

        @Override
        public void onBindView(int position) {
            // Only the point name is shown; no other field of the bean is read here.
            mInstanceView.setText(getItem(position).getPointName());
        }

    }

}
