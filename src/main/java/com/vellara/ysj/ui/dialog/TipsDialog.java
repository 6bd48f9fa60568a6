package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.vellara.base.BaseDialog;
import com.dranevel.app.R;

/**
 *    desc   : 提示对话框（显示一段时间后自动关闭）
 */
public final class TipsDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private final ImageView mIconView;
        private final TextView mMessageView;

        private int mDuration = 2000;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.tips_dialog);
            setAnimStyle(BaseDialog.ANIM_SCALE);
            setCancelable(false);
            mIconView = findViewById(R.id.iv_tips_icon);
            mMessageView = findViewById(R.id.tv_tips_message);
        }

        public Builder setIcon(@DrawableRes int id) {
            mIconView.setImageResource(id);
            return this;
        }

        public Builder setMessage(@StringRes int id) {
            mMessageView.setText(id);
            return this;
        }

        public Builder setDuration(int duration) {
            mDuration = duration;
            return this;
        }

        @Override
        public void show() {
            super.show();
            if (isShowing()) {
                getContentView().postDelayed(this::dismiss, mDuration);
            }
        }
    }
}
