/*
 * Shows a popup list of text items and marks one position with a checked box and selected text.
 * Items can come from string resources, varargs or any list, and each row shows the item's
 * toString. The builder registers itself as the adapter's click listener. A tap dismisses the
 * popup when auto-dismiss is on, then reports the popup, position and item to the listener.
 */
package com.vellara.ysj.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseAdapter;
import com.vellara.base.BasePopupWindow;
import com.vellara.base.action.AnimAction;
import com.vellara.ysj.app.AppAdapter;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SelectPopup {

    public interface OnListener<T> {

        /**
         * 条目被选中
         *
         * @param popupWindow   菜单对象
         * @param position      列表位置
         * @param data          条目数据
         */
        void onSelected(BasePopupWindow popupWindow, int position, T data);
    }

    public static final class Builder
            extends BasePopupWindow.Builder<Builder>
            implements BaseAdapter.OnItemClickListener {

        private final MenuAdapter mAdapter;

        /**
         * A tap closes the popup unless this is turned off.
         */
        private boolean mAutoDismiss = true;

        /**
         * Raw type, so onSelected gets the item as a plain Object whatever the list held.
         */
        private OnListener mListener;

        public Builder(Context context) {
            super(context);

            // The list is built in code rather than inflated: full width, height wrapping its
            // rows.
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setContentView(recyclerView);

            mAdapter = new MenuAdapter(getContext());
            mAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(mAdapter);
        }

        @Override
        public Builder setGravity(int gravity) {
            if (gravity == Gravity.CENTER_VERTICAL ||
                    gravity == Gravity.CENTER) {
                setAnimStyle(AnimAction.ANIM_SCALE);
            }
            return super.setGravity(gravity);
        }

        /**
         * Each resource id is resolved in order; for example, two ids produce a two-element list
         * passed to the List overload.
         */
        public Builder setList(@StringRes int... id) {
            List<String> data = new ArrayList<>(id.length);
            for (int i : id) {
                data.add(getString(i));
            }
            return setList(data);
        }

        public Builder setList(String... data) {
            // Arrays.asList gives a fixed-size list backed by the given array.
            return setList(Arrays.asList(data));
        }

        public Builder setList(List data) {
            mAdapter.setData(data);
            return this;
        }

        public Builder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The index is not range-checked; a value outside the list, such as -1, marks no row.
         */
        public Builder setSelectedPosition(int index) {
            mAdapter.setSelectedPosition(index);
            return this;
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            // Dismissal comes before the callback, so the listener runs once the popup is already
            // closing.
            if (mAutoDismiss) {
                dismiss();
            }

            // With no listener a tap does nothing beyond the optional dismissal.
            if (mListener == null) {
                return;
            }

            mListener.onSelected(getPopupWindow(), position, mAdapter.getItem(position));
        }
    }

    private static final class MenuAdapter extends AppAdapter<Object> {

        /**
         * Starts at 0, so the first row shows as selected until another index is set.
         */
        private int mSelectedPosition;
        private MenuAdapter(Context context) {
            super(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        /**
         * No redraw is requested here; the new index shows only when rows are bound.
         */
        public void setSelectedPosition(int mSelectedPosition) {
            this.mSelectedPosition = mSelectedPosition;
        }

        private final class ViewHolder extends AppAdapter<?>.ViewHolder {
            private final TextView tv_sort_name;
            private final AppCompatCheckBox iv_group_select_check;

            ViewHolder() {
                super(R.layout.sort_group_item);
                tv_sort_name = findViewById(R.id.tv_sort_name);
                iv_group_select_check = findViewById(R.id.iv_group_select_check);
            }

            @Override
            public void onBindView(int position) {
                tv_sort_name.setText(getItem(position).toString());
                // Both branches set the checkbox and the text state, so a recycled row never keeps
                // the mark from its last position.
                if (position == mSelectedPosition) {
                    iv_group_select_check.setChecked(true);
                    tv_sort_name.setSelected(true);
                } else {
                    iv_group_select_check.setChecked(false);
                    tv_sort_name.setSelected(false);
                }
            }
        }
    }
}
