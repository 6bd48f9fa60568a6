package com.vellara.ysj.ui.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseAdapter;
import com.vellara.base.BasePopupWindow;
import com.vellara.ysj.app.AppAdapter;
import com.dranevel.app.R;

import java.util.Arrays;
import java.util.List;

/**
 * 列表弹窗（与 {@link SelectPopup} 同样用法，不标记选中项）
 */
public final class ListPopup {

    public interface OnListener<T> {

        /**
         * 条目被选中
         */
        void onSelected(BasePopupWindow popupWindow, int position, T data);
    }

    public static final class Builder
            extends BasePopupWindow.Builder<Builder>
            implements BaseAdapter.OnItemClickListener {

        private final MenuAdapter mAdapter;

        private OnListener<String> mListener;

        public Builder(Context context) {
            super(context);

            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            recyclerView.setBackgroundResource(R.color.white);
            setContentView(recyclerView);

            mAdapter = new MenuAdapter(getContext());
            mAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(mAdapter);
        }

        public Builder setList(String... data) {
            return setList(Arrays.asList(data));
        }

        public Builder setList(List<String> data) {
            mAdapter.setData(data);
            return this;
        }

        public Builder setListener(OnListener<String> listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            dismiss();
            if (mListener == null) {
                return;
            }
            mListener.onSelected(getPopupWindow(), position, mAdapter.getItem(position));
        }
    }

    private static final class MenuAdapter extends AppAdapter<String> {

        private MenuAdapter(Context context) {
            super(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        private final class ViewHolder extends AppAdapter<?>.ViewHolder {

            private final TextView mTextView;

            ViewHolder() {
                super(R.layout.list_popup_item);
                mTextView = (TextView) getItemView();
            }

            @Override
            public void onBindView(int position) {
                mTextView.setText(getItem(position));
            }
        }
    }
}
