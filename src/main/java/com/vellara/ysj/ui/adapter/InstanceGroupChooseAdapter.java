/*
 * Lists instance groups with their names and sizes, and highlights at most one of them: the one at
 * mSelectPosition.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.dranevel.app.R;

public class InstanceGroupChooseAdapter extends AppAdapter<InstanceGroupData> {

    /**
     * -1 means no group is highlighted.
     */
    private int mSelectPosition = -1;

    public InstanceGroupChooseAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Redraws both the previous and the new row so the highlight moves between them. Passing the
     * current position again just redraws that row twice.
     */
    public void setSelectPosition(int position) {
        int lastPosition = mSelectPosition;
        mSelectPosition = position;
        notifyItemChanged(lastPosition);
        notifyItemChanged(mSelectPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    private final class ViewHolder extends BaseAdapter<ViewHolder>.ViewHolder {
        private LinearLayout mChooseLayout = findViewById(R.id.ll_instance_group_choose);
        private AppCompatTextView mInstanceGroup = findViewById(R.id.tv_instance_id);
        private AppCompatTextView mCount = findViewById(R.id.tv_instance_count);

        private ViewHolder() {
            super(R.layout.instance_group_choose_item);
        }

        @Override
        public void onBindView(int position) {
            // Drives the layout's selected state, which is how the highlight is shown.
            mChooseLayout.setSelected(position == mSelectPosition);
            InstanceGroupData groupData = getItem(position);
            mInstanceGroup.setText(getItem(position).getGroupName());
            // The count comes from the group's reported size.
            mCount.setText(String.format(getString(R.string.renewal_instance_total), groupData.getSize()));
        }
    }
}
