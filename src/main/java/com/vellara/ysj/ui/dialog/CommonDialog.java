package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.view.Gravity;

import com.vellara.base.BaseDialog;

/**
 * 项目通用 Dialog 布局封装：与 {@link CommonBottomDialog} 同一布局，居中显示
 */
public final class CommonDialog {

    public static class Builder<B extends Builder<?>>
            extends CommonBottomDialog.Builder<B> {

        public Builder(Context context) {
            super(context);
            setAnimStyle(BaseDialog.ANIM_SCALE);
            setGravity(Gravity.CENTER);
        }
    }
}
