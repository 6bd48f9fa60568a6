/*
 * Builds the in-session menu for a running instance and turns each tap into a numeric operation
 * code passed to OnOperateMenuListener.onOperate(op, value). The dialog only reads the MMKV store:
 * picture quality and the two switches are drawn from stored keys, and any change is reported
 * through the listener, not written back here. Quality, mode and virtual-key state use the value
 * argument. Every other action sends value 0 and closes the menu. setCallBack must be called
 * before the user taps anything, because every handler calls the listener directly.
 */
package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.vellara.base.BaseDialog;
import com.vellara.widget.view.SwitchButton;
import com.vellara.ysj.ui.action.OnOperateMenuListener;
import com.vellara.ysj.ui.activity.BrowserActivity;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

public class InstancePlayMenuDialog {


    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements SwitchButton.OnCheckedChangeListener {
        private static final String TAG = "Builder";

        /**
         * Text views that are not listed in the constructor's setOnClickListener call (the name
         * and FPS labels) only display text. The two SwitchButtons report through onCheckedChanged
         * instead of onClick.
         */
        private final AppCompatTextView mInstanceName;
        //clickView
        private final ShapeLinearLayout mChangeInstance;//iv_change_instance
        private final AppCompatTextView mHdAuto;//tv_hd_auto
        private final LinearLayout mLLCustomer;//ll_customer
        private final AppCompatTextView mHdFluency;//tv_hd_fluency
        private final AppCompatTextView mHdHdtv;//tv_hd_hdtv
        private final AppCompatTextView tv_instance_fps;
        private final AppCompatTextView mHdLg;//tv_hd_lg
        private final ShapeLinearLayout mResetLayout;//sl_reset
        private final SwitchButton mModeButton;//sb_mode
        private final SwitchButton mVirtualKeyButton;
        private final ShapeLinearLayout mUploadLayout;//sl_upload
        private final ShapeLinearLayout mScreenshotLayout;//sl_screenshot
        private final ShapeLinearLayout mClipboardLayout;//sl_clipboard
        private final ShapeLinearLayout mRebootLayout;//sl_reboot
        private final ShapeLinearLayout mQuitLayout;//sl_quit
        private OnOperateMenuListener mListener;
        private MMKV mMmkv;

        public Builder(Context context, MMKV mmkv) {
            super(context);

            setContentView(R.layout.instance_play_menu_dialog);

            mMmkv = mmkv;
            //mView
            mInstanceName = findViewById(R.id.tv_instance_name);
            mChangeInstance = findViewById(R.id.iv_change_instance);
            mHdAuto = findViewById(R.id.tv_hd_auto);
            mLLCustomer = findViewById(R.id.ll_customer);
            mHdFluency = findViewById(R.id.tv_hd_fluency);
            mHdHdtv = findViewById(R.id.tv_hd_hdtv);
            tv_instance_fps = findViewById(R.id.tv_instance_fps);
            mHdLg = findViewById(R.id.tv_hd_lg);
            mModeButton = findViewById(R.id.sb_mode);
            mVirtualKeyButton = findViewById(R.id.sb_virtual_key);
            mResetLayout = findViewById(R.id.sl_reset);
            mUploadLayout = findViewById(R.id.sl_upload);
            mScreenshotLayout = findViewById(R.id.sl_screenshot);
            mClipboardLayout = findViewById(R.id.sl_clipboard);
            mRebootLayout = findViewById(R.id.sl_reboot);
            mQuitLayout = findViewById(R.id.sl_quit);

            // Must run after every findViewById above, since initHd and initButton style and check
            // those views.
            initView();

            // The switches are left out here because they deliver changes through
            // onCheckedChanged.
            setOnClickListener(mChangeInstance, mHdAuto, mLLCustomer,
                    mHdFluency, mHdHdtv, mHdLg, mResetLayout, mUploadLayout,
                    mScreenshotLayout, mClipboardLayout, mRebootLayout, mQuitLayout);
        }

        public Builder setInstanceName(String name) {
            mInstanceName.setText(name);
            return this;
        }

        public Builder setFPS(String fps) {
            Log.e(TAG, "setFPS: "+fps );
            tv_instance_fps.setText(fps);
            return this;
        }

        public Builder setCallBack(OnOperateMenuListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Paints the stored quality selection, then the stored switch states.
         */
        private void initView() {
            initHd();
            initButton();
        }

        /**
         * Highlights the stored quality option. All four options are first reset to white so that
         * only one stays highlighted. A missing key reads as 2, so the third option is highlighted
         * by default, and a stored value outside 0–3 leaves all four white.
         */
        private void initHd() {
            if (mMmkv == null) {
                return;
            }
            mHdAuto.setTextColor(getResources().getColor(com.vellara.widget.R.color.white));
            mHdFluency.setTextColor(getResources().getColor(com.vellara.widget.R.color.white));
            mHdHdtv.setTextColor(getResources().getColor(com.vellara.widget.R.color.white));
            mHdLg.setTextColor(getResources().getColor(com.vellara.widget.R.color.white));
            int state = mMmkv.decodeInt("instance_hd", 2);
            switch (state) {
                case 0://自動
                    mHdAuto.setTextColor(getResources().getColor(R.color.common_cancel_text_color));
                    break;
                case 1://流暢
                    mHdFluency.setTextColor(getResources().getColor(R.color.common_cancel_text_color));
                    break;
                case 2://高清

                    mHdHdtv.setTextColor(getResources().getColor(R.color.common_cancel_text_color));
                    break;
                case 3://超清
                    mHdLg.setTextColor(getResources().getColor(R.color.common_cancel_text_color));
                    break;

            }
        }

        /**
         * Each switch is set from its stored value before this builder is attached as listener.
         * The initial setChecked calls therefore cannot reach onCheckedChanged and send a spurious
         * operation. Defaults are false for mode and true for the virtual key.
         */
        private void initButton() {
            mModeButton.setChecked(mMmkv.decodeBool("instance_menu_mode", false));
            mModeButton.setOnCheckedChangeListener(this);
            mVirtualKeyButton.setChecked(mMmkv.decodeBool("instance_show_navigation_key", true));
            mVirtualKeyButton.setOnCheckedChangeListener(this);
        }

        /**
         * Re-reads the quality key on every show, so a reused builder reflects a value changed in
         * the store since the last display.
         */
        @Override
        public void show() {
            initHd();
            super.show();
        }

        /**
         * Views are matched by reference against the fields bound in the constructor. Operation
         * codes 3 to 9 carry value 0 and close the menu. The customer-service entry opens
         * BrowserActivity instead of calling the listener.
         */
        @Override
        public void onClick(View view) {
            if (view == mChangeInstance) {//切换挂机
                mListener.onOperate(9, 0);
                dismiss();
            } else if (view == mHdAuto) {//自动 切换画质。
                setHd(0);
            } else if (view == mHdFluency) {//流暢 切换画质
                setHd(1);
            } else if (view == mHdHdtv) {//高清 切换画质
                setHd(2);
            } else if (view == mHdLg) {//超清 切换画质
                setHd(3);
            } else if (view == mLLCustomer) {//客服
                BrowserActivity.start(getContext(), "https://kf-resource.shengxunwei.com/WebChat/WebChat.html?siteCode=YOUR_SITE_CODE");
                dismiss();
            } else if (view == mResetLayout) {//重置
                mListener.onOperate(3, 0);
                dismiss();
            } else if (view == mUploadLayout) {//上传文件
                mListener.onOperate(4, 0);
                dismiss();
            } else if (view == mScreenshotLayout) {//截图分享
                mListener.onOperate(5, 0);
                dismiss();
            } else if (view == mClipboardLayout) {//剪贴板
                mListener.onOperate(6, 0);
                dismiss();
            } else if (view == mRebootLayout) {//重启云手机
                mListener.onOperate(7, 0);
                dismiss();
            } else if (view == mQuitLayout) {//退出云手机
                mListener.onOperate(8, 0);
                dismiss();
            }
        }

        /**
         * Sends operation 0 with the chosen quality index, 0 to 3, in the same order initHd uses
         * to highlight it. For example, tapping the third option sends onOperate(0, 2).
         */
        private void setHd(int code) {
            mListener.onOperate(0, code);
            dismiss();
        }

        /**
         * Operation 1 reports the mode switch and operation 2 the virtual-key switch, with 1 for
         * on and 0 for off. Only the mode change closes the menu; toggling the virtual key leaves
         * it open.
         */
        @Override
        public void onCheckedChanged(SwitchButton button, boolean isChecked) {
            if (button.getId() == R.id.sb_mode) {//切换模式
                if (isChecked) {
                    mListener.onOperate(1, 1);
                } else {
                    mListener.onOperate(1, 0);
                }
                dismiss();
            } else {
                if (isChecked) {
                    mListener.onOperate(2, 1);
                } else {
                    mListener.onOperate(2, 0);
                }
            }
        }
    }

}
