package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseAdapter;
import com.vellara.base.BaseDialog;
import com.vellara.ysj.aop.SingleClick;
import com.vellara.ysj.app.AppAdapter;
import com.dranevel.app.R;

import java.util.Arrays;

/**
 *    desc   : 一键新机：选择品牌和机型（列表见 R.array.phone_models，每项为 "品牌|机型"）
 */
public final class PhoneDialog {

    public interface OnListener {

        /**
         * 选定机型后点击确定时回调
         */
        void onSelected(BaseDialog dialog, String brand, String model);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }

    public static final class Builder
            extends CommonBottomDialog.Builder<Builder>
            implements BaseAdapter.OnItemClickListener {

        private final PhoneAdapter mAdapter;

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.phone_dialog);
            RecyclerView recyclerView = findViewById(R.id.rv_phone_list);
            mAdapter = new PhoneAdapter(getContext());
            mAdapter.setOnItemClickListener(this);
            mAdapter.setData(Arrays.asList(getContext().getResources().getStringArray(R.array.phone_models)));
            recyclerView.setAdapter(mAdapter);
            setConfirm(R.string.common_confirm);
            setCancel(R.string.common_cancel);
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            mAdapter.setSelectedPosition(position);
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.tv_ui_confirm) {
                autoDismiss();
                if (mListener != null) {
                    String[] phone = mAdapter.getItem(mAdapter.mSelectedPosition).split("\\|");
                    mListener.onSelected(getDialog(), phone[0], phone[1]);
                }
            } else if (viewId == R.id.tv_ui_cancel) {
                autoDismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }
    }

    private static final class PhoneAdapter extends AppAdapter<String> {

        private int mSelectedPosition;

        private PhoneAdapter(Context context) {
            super(context);
        }

        private void setSelectedPosition(int position) {
            int last = mSelectedPosition;
            mSelectedPosition = position;
            notifyItemChanged(last);
            notifyItemChanged(position);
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
                mTextView.setText(getItem(position).replace('|', ' '));
                mTextView.setSelected(position == mSelectedPosition);
            }
        }
    }
}
