/*
 * Shows a list of strings in a three-column grid and tracks at most one selected cell, where -1
 * means nothing is selected. The adapter registers itself as its own item click listener, so taps
 * toggle or move the selection, while cancel and setSelect change it from code. Each change
 * redraws only the affected rows through notifyItemChanged, and the view holder reads the shared
 * selection index while binding to mark the chosen cell.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.AppAdapter;
import com.dranevel.app.R;

public class InstanceStateAdapter extends AppAdapter<String> implements BaseAdapter.OnItemClickListener {

    /**
     * Index of the single selected item, or -1 when none is selected.
     */
    private int mSelectPosition = -1;

    public InstanceStateAdapter(Context context) {
        super(context);
        setOnItemClickListener(this);
    }

    /**
     * Saves the old index before resetting it so that the old row can be redrawn without its
     * selected state.
     */
    public void cancel() {
        int item = mSelectPosition;
        mSelectPosition = -1;
        notifyItemChanged(item);
    }

    @NonNull
    @Override
    public InstanceStateAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new InstanceStateAdapter.ViewHolder();
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position) {
        // Handles three cases. With no selection, the tapped item becomes selected. Tapping the
        // selected item clears the selection. Tapping another item moves the selection and redraws
        // both rows; for example, with 2 selected, a tap on 5 redraws rows 2 and 5.
        if (mSelectPosition == -1) {
            mSelectPosition = position;
            notifyItemChanged(position);
        } else if (mSelectPosition == position) {
            mSelectPosition = -1;
            notifyItemChanged(position);
        } else {
            int selectItem = mSelectPosition;
            mSelectPosition = position;
            notifyItemChanged(selectItem);
            notifyItemChanged(position);
        }
    }

    /**
     * Ignores out-of-range positions. Unlike a click, it redraws only the new row, so any
     * previously selected row keeps its highlight until it is rebound.
     */
    public void setSelect(int position) {
        if (position >= 0 && position < getCount()) {
            mSelectPosition = position;
            notifyItemChanged(position);
        }
    }

    public int getSelect() {
        return mSelectPosition;
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final LinearLayout mSiftLayout;
        private final AppCompatTextView mStatusName;

        private ViewHolder() {
            super(R.layout.instance_sift_item);
            mSiftLayout = findViewById(R.id.ll_sift_item);
            mStatusName = findViewById(R.id.tv_value);
        }

        @Override
        public void onBindView(int position) {
            // Sets the selected state on both the container and the text so that state-dependent
            // backgrounds and colors can react.
            mSiftLayout.setSelected(position == mSelectPosition);
            mStatusName.setSelected(position == mSelectPosition);
            mStatusName.setText(getItem(position));
        }
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new GridLayoutManager(context, 3);
    }
}
