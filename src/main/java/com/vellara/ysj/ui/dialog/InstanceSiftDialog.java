/*
 * Presents a filter sheet with two linked lists, instance groups and instance states, and reports
 * the chosen pair through SiftListener on confirm. The state adapter is created first and handed
 * to the group adapter, so the two lists share one state adapter. Callers fill the groups with
 * setInstanceGroupListData, may preselect a group and a state position, and must set a listener
 * before confirm is tapped. Reset clears both selections and returns the state labels to zero
 * counts without closing the sheet.
 */
package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseDialog;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.ui.adapter.InstanceGroupSiftAdapter;
import com.vellara.ysj.ui.adapter.InstanceStateAdapter;
import com.vellara.ysj.ui.fragment.SiftListener;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.List;

public class InstanceSiftDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private final RecyclerView mGroupView;
        private final RecyclerView mInstanceStateView;
        private final AppCompatTextView mGroupTitle;
        private final InstanceStateAdapter mStateAdapter;
        private final InstanceGroupSiftAdapter mGroupAdapter;

        private LifecycleOwner mLifecycleOwner;

        private SiftListener mListener;

        public Builder(Context context,
                       LifecycleOwner lifecycleOwner) {
            super(context);
            mLifecycleOwner = lifecycleOwner;
            setContentView(R.layout.instance_sift_dialog);

            setAnimStyle(BaseDialog.ANIM_BOTTOM);

            mGroupView = findViewById(R.id.rv_group_list);
            mInstanceStateView = findViewById(R.id.rv_instance_state_list);
            mGroupTitle = findViewById(R.id.tv_group_title);

            // Created before mGroupAdapter because that adapter's constructor takes it.
            mStateAdapter = new InstanceStateAdapter(getContext());

            mGroupAdapter = new InstanceGroupSiftAdapter(getContext(), mStateAdapter, mLifecycleOwner);

            mGroupView.setAdapter(mGroupAdapter);
            mInstanceStateView.setAdapter(mStateAdapter);

            setOnClickListener(R.id.tv_reset, R.id.tv_confirm);
        }

        /**
         * A null or empty list is replaced by one group that has only its name set. The group list
         * and its count title therefore show at least one entry; with no data the title shows a
         * count of 1.
         */
        public Builder setInstanceGroupListData(List<InstanceGroupData> instanceGroupDataList) {
            List<InstanceGroupData> list = instanceGroupDataList;
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
                InstanceGroupData instanceGroupData = new InstanceGroupData();
                instanceGroupData.setGroupName("默认分组");
                list.add(instanceGroupData);
            }
            mGroupAdapter.setData(list);

            // The count comes from the adapter after setData, so it includes the placeholder group
            // when one was added.
            mGroupTitle.setText(getString(R.string.instance_group_count, mGroupAdapter.getCount()));

            return this;
        }

        public Builder setInstanceGroupSelect(InstanceGroupData instanceGroupData) {
            mGroupAdapter.setSelect(instanceGroupData);

            return this;
        }

        /**
         * The position indexes the state list, whose order matches the four status strings in
         * getEmptyCount.
         */
        public Builder setInstanceStateSelect(int position) {
            mStateAdapter.setSelect(position);

            return this;
        }

        public Builder setListener(SiftListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Confirm reads both adapters' current selections at the moment of the tap and then closes
         * the sheet. Reset clears both selections and keeps the sheet open.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_confirm) {
                mListener.onSift(mGroupAdapter.getSelect(), mStateAdapter.getSelect());
                dismiss();
            } else if (v.getId() == R.id.tv_reset) {
                mStateAdapter.cancel();
                mGroupAdapter.cancel();
                mStateAdapter.setData(getEmptyCount());
            }
        }

        /**
         * Builds the four state labels, statuses 0 to 3, each formatted with a count of 0. Reset
         * uses these so the state list keeps its four positions while showing no counts.
         */
        private List<String> getEmptyCount(){
            List<String> list = new ArrayList<>();
            String format = getString(R.string.instance_status_0);
            list.add(String.format(format,0));
            format = getString(R.string.instance_status_1);
            list.add(String.format(format,0));
            format = getString(R.string.instance_status_2);
            list.add(String.format(format,0));
            format = getString(R.string.instance_status_3);
            list.add(String.format(format,0));

            return list;
        }
    }
}
