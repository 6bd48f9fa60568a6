/*
 * Wraps a text message inside the shared CommonDialog frame and routes its confirm and cancel
 * buttons to an optional OnListener. create refuses to build a dialog whose message text is empty,
 * so one of the setMessage overloads must be called first. Each button closes the dialog through
 * autoDismiss before the listener is checked, so the buttons still close the dialog when no
 * listener was set.
 */
package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.vellara.base.BaseDialog;
import com.vellara.ysj.aop.SingleClick;
import com.dranevel.app.R;

public class MessageDialog {

    /**
     * onCancel has an empty default, so callers that only need confirm implement a single method.
     */
    public interface OnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog){}
    }

    public static final class Builder
            extends CommonDialog.Builder<Builder> {

        private final TextView mMessageView;

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.message_dialog);
            mMessageView = findViewById(R.id.tv_message_message);
        }

        public Builder setMessage(@StringRes int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        /**
         * When isColor is true, LinkMovementMethod makes clickable spans in the text respond to
         * taps, and the transparent highlight hides the colored flash on a tapped span.
         */
        public Builder setMessage(CharSequence text, boolean isColor) {
            mMessageView.setText(text);
            if (isColor) {
                mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
                mMessageView.setHighlightColor(getColor(com.vellara.base.R.color.transparent));
            }
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The check runs on the text already in the view, so calling create without any setMessage
         * call throws IllegalArgumentException.
         */
        @Override
        public BaseDialog create() {
            if ("".equals(mMessageView.getText().toString())) {
                throw new IllegalArgumentException("Dialog message not null");
            }
            return super.create();
        }

        /**
         * autoDismiss runs before the null check, so the dialog closes even when no listener was
         * set.
         */
        @SingleClick
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.tv_ui_confirm) {

                autoDismiss();
                if (mListener == null) {
                    return;
                }
                mListener.onConfirm(getDialog());

            } else if (viewId == R.id.tv_ui_cancel) {

                autoDismiss();
                if (mListener == null) {
                    return;
                }
                mListener.onCancel(getDialog());
            }
        }
    }
}
