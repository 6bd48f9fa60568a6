/*
 * Builds a popup, sliding in from the bottom by default, for filtering instances by group and by
 * state, each shown in its own list with its own adapter. The group adapter is handed the state
 * adapter and the lifecycle owner, so the two lists are tied together through it. Callers chain
 * the data and preselection setters. Reset clears both selections and refills the state list with
 * zero counts. Confirm passes both current selections to the listener and then dismisses.
 */
package com.vellara.ysj.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseDialog;
import com.vellara.base.BasePopupWindow;
import com.vellara.base.action.AnimAction;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.ui.adapter.InstanceGroupSiftAdapter;
import com.vellara.ysj.ui.adapter.InstanceStateAdapter;
import com.vellara.ysj.ui.fragment.SiftListener;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.List;

public final class FilterPopup {

    public static final class Builder extends BasePopupWindow.Builder<Builder> {

        private final RecyclerView mGroupView;
        private final RecyclerView mInstanceStateView;
        private final InstanceGroupSiftAdapter mGroupAdapter;
        private final InstanceStateAdapter mStateAdapter;
        private final AppCompatTextView mGroupTitle;
        private SiftListener mListener;
        private LifecycleOwner mLifecycleOwner;

        /**
         * The owner is stored before the adapters are built because the group adapter receives it
         * at construction.
         */
        public Builder(Context context, LifecycleOwner owner) {
            super(context);

            setContentView(R.layout.instance_sift_dialog);

            mLifecycleOwner = owner;
            setContentView(R.layout.instance_sift_dialog);
            setAnimStyle(BaseDialog.ANIM_BOTTOM);

            mGroupView = findViewById(R.id.rv_group_list);
            mInstanceStateView = findViewById(R.id.rv_instance_state_list);
            mGroupTitle = findViewById(R.id.tv_group_title);

            mStateAdapter = new InstanceStateAdapter(getContext());
            mGroupAdapter = new InstanceGroupSiftAdapter(getContext(), mStateAdapter,this.mLifecycleOwner );


            mGroupView.setAdapter(mGroupAdapter);
            mInstanceStateView.setAdapter(mStateAdapter);

            // Only the reset and confirm views are routed to onClick; taps on list rows are left
            // to the adapters.
            setOnClickListener(
                    R.id.tv_reset,
                    R.id.tv_confirm);
        }

        @Override
        public Builder setGravity(int gravity) {
            // A centered popup gets a scale animation in place of the bottom slide set in the
            // constructor; any other gravity keeps the slide.
            if (gravity == Gravity.CENTER_VERTICAL ||
                    gravity == Gravity.CENTER) {
                setAnimStyle(AnimAction.ANIM_SCALE);
            }
            return super.setGravity(gravity);
        }

        public Builder setInstanceGroupListData(List<InstanceGroupData> data) {

            // Null or empty input is swapped for a one-element list holding a single default-named
            // group, so the list is never blank.
            if ((data == null) || (data.isEmpty())) {
                data = new ArrayList<>();
                InstanceGroupData groupData = new InstanceGroupData();
                groupData.setGroupName("默认分组");
                data.add(groupData);
            }
            mGroupAdapter.setData(data);
            // The title shows the adapter's count; for empty input it reads 1, the one group added
            // above.
            mGroupTitle.setText(getString(R.string.instance_group_count, mGroupAdapter.getCount()));
            return this;
        }

        public Builder setInstanceGroupSelect(InstanceGroupData selectData) {
            mGroupAdapter.setSelect(selectData);

            return this;
        }

        public Builder setInstanceStateSelect(int index) {
            mStateAdapter.setSelect(index);

            return this;
        }

        public Builder setListener(SiftListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setAutoDismiss(boolean dismiss) {
            return this;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Reset clears both selections, but only the state list gets new data; the group list
            // keeps its items.
            if (id == R.id.tv_reset) {
                mStateAdapter.cancel();
                mGroupAdapter.cancel();
                mStateAdapter.setData(getEmptyCount());
            } else if (id == R.id.tv_confirm) {
                // setListener must have been called before the user confirms, since the listener
                // is used here without a null check.
                mListener.onSift(mGroupAdapter.getSelect(), mStateAdapter.getSelect());
                dismiss();
            }
        }

        /**
         * Builds four state labels in the state list's order, each status string formatted with a
         * count of 0.
         */
        private List<String> getEmptyCount() {
            List<String> list = new ArrayList<>();
            list.add(String.format(getString(R.string.instance_status_0), 0));
            list.add(String.format(getString(R.string.instance_status_1), 0));
            list.add(String.format(getString(R.string.instance_status_2), 0));
            list.add(String.format(getString(R.string.instance_status_3), 0));

            return list;
        }
    }
}
