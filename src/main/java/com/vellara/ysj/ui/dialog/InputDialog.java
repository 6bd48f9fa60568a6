package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.vellara.base.BaseDialog;
import com.vellara.ysj.aop.SingleClick;
import com.dranevel.app.R;

/**
 *    desc   : 输入对话框
 */
public final class InputDialog {

    public interface OnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog, String content);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }

    public static final class Builder
            extends CommonBottomDialog.Builder<Builder> {

        private final EditText mInputView;

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.input_dialog);
            mInputView = findViewById(R.id.et_input_message);
        }

        public Builder setHint(CharSequence text) {
            mInputView.setHint(text);
            return this;
        }

        public Builder setContent(CharSequence text) {
            mInputView.setText(text);
            if (text != null) {
                mInputView.setSelection(mInputView.getText().length());
            }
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
                    mListener.onConfirm(getDialog(), mInputView.getText().toString());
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
