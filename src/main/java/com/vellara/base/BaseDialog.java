package com.vellara.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.vellara.base.action.AnimAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog 技术基类
 */
public class BaseDialog extends AppCompatDialog
        implements AnimAction, android.content.DialogInterface.OnDismissListener {

    private final List<OnDismissListener> mDismissListeners = new ArrayList<>();

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        super.setOnDismissListener(this);
    }

    public void addOnDismissListener(OnDismissListener listener) {
        mDismissListeners.add(listener);
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        for (OnDismissListener listener : new ArrayList<>(mDismissListeners)) {
            listener.onDismiss(this);
        }
    }

    /**
     * 销毁监听器
     */
    public interface OnDismissListener {

        void onDismiss(BaseDialog dialog);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>>
            implements View.OnClickListener {

        private final Context mContext;
        private final Activity mActivity;
        private BaseDialog mDialog;
        private View mContentView;

        private int mAnimStyle = ANIM_DEFAULT;
        private int mGravity = Gravity.NO_GRAVITY;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private final List<OnDismissListener> mDismissListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
            mActivity = findActivity(context);
        }

        public B setContentView(@LayoutRes int id) {
            return setContentView(LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false));
        }

        public B setContentView(View view) {
            mContentView = view;
            return (B) this;
        }

        public B setAnimStyle(int id) {
            mAnimStyle = id;
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = Gravity.getAbsoluteGravity(gravity, mContext.getResources().getConfiguration().getLayoutDirection());
            return (B) this;
        }

        public B setCancelable(boolean cancel) {
            mCancelable = cancel;
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return (B) this;
        }

        public B addOnDismissListener(@NonNull OnDismissListener listener) {
            mDismissListeners.add(listener);
            return (B) this;
        }

        /**
         * 创建对话框
         */
        public BaseDialog create() {
            if (mContentView == null) {
                throw new IllegalArgumentException("are you ok?");
            }
            if (isShowing()) {
                dismiss();
            }
            if (mContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mContentView.getParent()).removeView(mContentView);
            }
            mDialog = new BaseDialog(mContext, R.style.BaseDialogTheme);
            mDialog.setContentView(mContentView);
            mDialog.setCancelable(mCancelable);
            if (mCancelable) {
                mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            }
            for (OnDismissListener listener : mDismissListeners) {
                mDialog.addOnDismissListener(listener);
            }
            Window window = mDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
                params.width = layoutParams != null ? layoutParams.width : ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = mGravity;
                if (mAnimStyle != ANIM_DEFAULT) {
                    params.windowAnimations = mAnimStyle;
                }
                window.setAttributes(params);
            }
            return mDialog;
        }

        public void show() {
            if (mActivity != null && (mActivity.isFinishing() || mActivity.isDestroyed())) {
                return;
            }
            if (!isCreated()) {
                create();
            }
            if (isShowing()) {
                return;
            }
            mDialog.show();
        }

        public boolean isCreated() {
            return mDialog != null;
        }

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        public void dismiss() {
            if (mActivity != null && (mActivity.isFinishing() || mActivity.isDestroyed())) {
                return;
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        public BaseDialog getDialog() {
            return mDialog;
        }

        public View getContentView() {
            return mContentView;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            if (mContentView == null) {
                throw new IllegalStateException("are you ok?");
            }
            return mContentView.findViewById(id);
        }

        public void setOnClickListener(@IdRes int... ids) {
            for (int id : ids) {
                findViewById(id).setOnClickListener(this);
            }
        }

        public void setOnClickListener(View... views) {
            for (View view : views) {
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {}

        public Context getContext() {
            return mContext;
        }

        public Activity getActivity() {
            return mActivity;
        }

        public Resources getResources() {
            return mContext.getResources();
        }

        public String getString(@StringRes int id) {
            return mContext.getString(id);
        }

        public String getString(@StringRes int id, Object... formatArgs) {
            return mContext.getString(id, formatArgs);
        }

        public Drawable getDrawable(@DrawableRes int id) {
            return ContextCompat.getDrawable(mContext, id);
        }

        public int getColor(@ColorRes int id) {
            return ContextCompat.getColor(mContext, id);
        }

        public boolean post(Runnable runnable) {
            return mContentView != null && mContentView.post(runnable);
        }

        public void startActivity(Class<? extends Activity> clazz) {
            startActivity(new Intent(mContext, clazz));
        }

        public void startActivity(Intent intent) {
            if (mActivity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }

        private static Activity findActivity(Context context) {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }
    }
}
