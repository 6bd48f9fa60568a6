package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseAdapter;
import com.vellara.base.BaseDialog;
import com.vellara.ysj.aop.SingleClick;
import com.vellara.ysj.app.AppAdapter;
import com.dranevel.app.R;

import java.util.List;

/**
 *    desc   : 菜单选择框
 */
public final class MenuDialog {

    public interface OnListener<T> {

        /**
         * 选择条目时回调
         */
        void onSelected(BaseDialog dialog, int position, T data);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }

    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements BaseAdapter.OnItemClickListener {

        private final MenuAdapter mAdapter;

        private OnListener mListener;
        private boolean mAutoDismiss = true;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.menu_dialog);
            setAnimStyle(BaseDialog.ANIM_BOTTOM);
            setGravity(Gravity.BOTTOM);

            RecyclerView recyclerView = findViewById(R.id.rv_menu_list);
            mAdapter = new MenuAdapter(getContext());
            mAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(mAdapter);
            setOnClickListener(R.id.tv_menu_cancel);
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

        @SingleClick
        @Override
        public void onClick(View view) {
            if (mAutoDismiss) {
                dismiss();
            }
            if (view.getId() == R.id.tv_menu_cancel && mListener != null) {
                mListener.onCancel(getDialog());
            }
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            if (mAutoDismiss) {
                dismiss();
            }
            if (mListener != null) {
                mListener.onSelected(getDialog(), position, mAdapter.getItem(position));
            }
        }
    }

    private static final class MenuAdapter extends AppAdapter<Object> {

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
                super(R.layout.menu_item);
                mTextView = findViewById(R.id.tv_menu_text);
            }

            @Override
            public void onBindView(int position) {
                mTextView.setText(getItem(position).toString());
            }
        }
    }
}
