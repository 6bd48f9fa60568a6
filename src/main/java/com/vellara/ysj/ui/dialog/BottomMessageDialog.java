package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellara.base.BaseDialog;
import com.vellara.ysj.aop.SingleClick;
import com.dranevel.app.R;

/**
 *    desc   : 底部消息对话框
 */
public final class BottomMessageDialog {

    public interface OnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }

    public static final class Builder
            extends CommonBottomDialog.Builder<Builder> {

        private final TextView mMessageView;

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.bottom_message_dialog);
            mMessageView = findViewById(R.id.tv_message_message);
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.tv_ui_confirm) {
                autoDismiss();
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            } else if (viewId == R.id.tv_ui_cancel) {
                autoDismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }
    }
}
