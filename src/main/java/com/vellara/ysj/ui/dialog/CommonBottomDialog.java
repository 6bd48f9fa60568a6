/*
 * Provides a reusable builder for a bottom-anchored dialog with a title, cancel and confirm
 * buttons, and a container for custom content. The type parameter B is the concrete builder type,
 * so every setter returns it and calls can be chained in subclasses. Custom views are placed into
 * the container layout. Clicks on cancel and confirm are registered on the builder. The
 * autoDismiss() helper closes the dialog only while the auto-dismiss flag is set.
 */
package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.vellara.base.BaseDialog;
import com.dranevel.app.R;

public class CommonBottomDialog {

    /**
     * The (B) casts in the setters are unchecked and hold only when a subclass declares itself as
     * B.
     */
    public static class Builder<B extends Builder<?>>
            extends BaseDialog.Builder<B> {

        private final ViewGroup mContainerLayout;

        private final TextView mTitleView;
        private final TextView mCancelView;
        private final View mLineView;
        private final TextView mConfirmView;

        private boolean mAutoDismiss = true;

        public Builder(Context context) {
            super(context);

            setContentView(R.layout.ui_bottom_dialog);
            setAnimStyle(BaseDialog.ANIM_IOS);
            setGravity(Gravity.BOTTOM);
            mContainerLayout = findViewById(R.id.ll_ui_container);

            mTitleView = findViewById(R.id.tv_ui_title);
            mCancelView = findViewById(R.id.tv_ui_cancel);
            mLineView = findViewById(R.id.v_ui_line);
            mConfirmView = findViewById(R.id.tv_ui_confirm);
            setOnClickListener(mCancelView, mConfirmView);
        }

        public B setCustomView(@LayoutRes int id) {
            // Inflates with the container as parent so its layout params apply, but without
            // attaching, because the overload below does the adding.
            return setCustomView(LayoutInflater.from(getContext()).inflate(id, mContainerLayout, false));
        }

        public B setCustomView(View view) {
            // Inserts at index 1, so the container must already have at least one child. Each
            // later custom view also goes to index 1, so it lands above any earlier one.
            mContainerLayout.addView(view, 1);
            return (B) this;
        }
        
        public B setTitle(@StringRes int id) {
            return setTitle(getString(id));
        }

        public B setTitle(CharSequence text) {
            mTitleView.setText(text);
            return (B) this;
        }

        public B setCancel(@StringRes int id) {
            return setCancel(getString(id));
        }

        public B setCancel(CharSequence text) {
            mCancelView.setText(text);
            // The separator is shown only when there is cancel text. For example, "Cancel" shows
            // it, while null or "" hides it.
            mLineView.setVisibility(text != null && !"".equals(text.toString()) ? View.VISIBLE : View.GONE);
            return (B) this;
        }

        public B setConfirm(@StringRes int id) {
            return setConfirm(getString(id));
        }

        public B setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return (B) this;
        }

        /**
         * Defaults to true. Passing false keeps the dialog open after a button press until
         * dismiss() is called directly.
         */
        public B setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return (B) this;
        }

        /**
         * Closes the dialog only while auto-dismiss is enabled; otherwise the call has no effect.
         */
        public void autoDismiss() {
            if (mAutoDismiss) {
                dismiss();
            }
        }
    }
}
