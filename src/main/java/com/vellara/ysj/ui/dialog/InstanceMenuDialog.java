/*
 * Builds a menu dialog that slides up from the bottom for one InstanceData record, and turns each
 * tap on a menu row into a numbered callback on the InstanceMenuListener given to the constructor.
 * The constructor inflates the layout, looks up the rows and registers the builder as their click
 * handler. setInstanceData then fills in the code text and remaining time, and shows or hides rows
 * based on the record's auth value. onClick reads the stored record and its source, so
 * setInstanceData must run before any row can be tapped.
 */
package com.vellara.ysj.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseDialog;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.ui.fragment.InstanceMenuListener;
import com.dranevel.app.R;

import java.sql.Timestamp;

public class InstanceMenuDialog {

    /**
     * The builder is itself the click handler: the setOnClickListener call in the constructor
     * routes taps to the onClick override below.
     */
    public static final class Builder extends BaseDialog.Builder<Builder> {

        private InstanceData mInstanceData;

        private final AppCompatTextView mInstanceValidTime;
        private final AppCompatTextView mInstanceCodeCopy;
        private final ImageView mCopy;
        private final LinearLayout mRebootLayout;
        private final LinearLayout mResetLayout;
        private final LinearLayout mUploadLayout;
        private final LinearLayout mChangeNameLayout;
        private final LinearLayout mNewPhoneLayout;
        private final LinearLayout mScreenshotLayout;
        private final LinearLayout mChangePhoneLayout;
        private final LinearLayout mCancelShareLayout;
        private final LinearLayout mPlaceholderLayout;
        private final LinearLayout ll_transfer;
        private final LinearLayout ll_renew;

        private final LinearLayout ll_grant;
        private final LinearLayout ll_root_device;
        private InstanceMenuListener mListener;
        /**
         * Both flags start true and are overwritten by setInstanceData; afterwards at most one can
         * be true, since the auth value cannot equal both "1" and "2".
         */
        private boolean mIsAuth = true;
        private boolean mAuthorized = true;
        private static final String TAG = "Builder";

        public Builder(Context context, InstanceMenuListener listener) {
            super(context);
            mListener = listener;
            // The layout must be set before the findViewById calls below, or they have no views to
            // find.
            setContentView(R.layout.instance_menu_dialog);
            setAnimStyle(BaseDialog.ANIM_BOTTOM);
            ll_grant = findViewById(R.id.ll_grant);
            ll_root_device = findViewById(R.id.ll_root_device);
            ll_transfer = findViewById(R.id.ll_transfer);
            ll_renew = findViewById(R.id.ll_renew);
            mRebootLayout = findViewById(R.id.ll_chongqi);
            mResetLayout = findViewById(R.id.ll_reset_device);
            mUploadLayout = findViewById(R.id.ll_upload);
            mChangeNameLayout = findViewById(R.id.ll_gaiming);
            mNewPhoneLayout = findViewById(R.id.ll_yijianxinji);
            mScreenshotLayout = findViewById(R.id.ll_screentshot);
            mChangePhoneLayout = findViewById(R.id.ll_genghuanyunji);
            mCancelShareLayout = findViewById(R.id.ll_cancel_share);
            mPlaceholderLayout = findViewById(R.id.ll_placeholder);
            mInstanceValidTime = findViewById(R.id.tv_instance_time);
            mInstanceCodeCopy = findViewById(R.id.tv_copy_instance_id);
            mCopy = findViewById(R.id.tv_copy);

            // Thirteen views are registered; mPlaceholderLayout and the two text views get no
            // click handling.
            setOnClickListener(mRebootLayout, mResetLayout, mUploadLayout,
                    mChangeNameLayout, mNewPhoneLayout, mCopy, mScreenshotLayout,
                    mChangePhoneLayout, mCancelShareLayout, ll_renew, ll_transfer, ll_root_device, ll_grant);
        }

        public Builder setInstanceData(InstanceData instanceData) {
            mInstanceData = instanceData;

            // The copy button later copies this formatted text, not the raw instance code.
            mInstanceCodeCopy.setText(String.format(getString(R.string.instance_copy_id),
                    mInstanceData.getInstanceCode()));
            // remaining days and hours until expiry
            long diff = Timestamp.valueOf(instanceData.getExpireTime()).getTime() - System.currentTimeMillis();
            String time = "";
            if (diff > 0) {
                // For example, diff = 90,000,000 ms gives day = 90,000,000 / 86,400,000 = 1, and
                // total hours 90,000,000 / 3,600,000 = 25, so hour = 25 - 24 = 1.
                long day = diff / (24L * 60 * 60 * 1000);
                long hour = (diff / (60 * 60 * 1000) - day * 24);
                time = String.format(getString(R.string.instance_valid_time), String.valueOf(day), String.valueOf(hour));
            }

            // When the expire time has already passed, diff is not positive and the text view is
            // cleared to an empty string.
            mInstanceValidTime.setText(time);

            // An auth value of "1" sets mIsAuth, "2" sets mAuthorized, and any other value,
            // including null, leaves both false.
            mIsAuth = TextUtils.equals("1", mInstanceData.getAuth());
            mAuthorized = TextUtils.equals("2", mInstanceData.getAuth());
            
            Log.e(TAG, "setInstanceData: " + mIsAuth + "," + mInstanceData.getAuth());
            // Cancel-share and the placeholder swap places, so exactly one of the two takes that
            // slot.
            mCancelShareLayout.setVisibility(mIsAuth?View.VISIBLE:View.GONE);
            mPlaceholderLayout.setVisibility(mIsAuth?View.GONE:View.VISIBLE);
            // INVISIBLE rather than GONE keeps each hidden row's space, so the remaining rows do
            // not shift position.
            mChangePhoneLayout.setVisibility(mAuthorized?View.INVISIBLE:View.VISIBLE);
            mChangeNameLayout.setVisibility(mAuthorized?View.INVISIBLE:View.VISIBLE);
            mResetLayout.setVisibility(mAuthorized?View.INVISIBLE:View.VISIBLE);
            
            ll_transfer.setVisibility(mAuthorized?View.INVISIBLE:View.VISIBLE);
            ll_grant.setVisibility(mAuthorized?View.INVISIBLE:View.VISIBLE);

            return this;
        }


        /**
         * Returns null until setInstanceData has been called.
         */
        public InstanceData getmInstanceData() {
            return mInstanceData;
        }

        @Override
        public void onClick(View view) {
            mInstanceData.getJzyCode();
            // The source value is passed through unchanged to every listener callback.
            int source = mInstanceData.getSource();
            if (view == mCopy) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", mInstanceCodeCopy.getText().toString());
                // Copying leaves the dialog open, unlike the menu rows, which all dismiss it.
                cm.setPrimaryClip(mClipData);
                ToastUtils.show("\u4e91\u53f7\u590d\u5236\u6210\u529f");

            } else if (view == mRebootLayout) {
                // Each row sends a fixed index from 0 to 11, which the listener uses to tell the
                // actions apart; changing an index changes which action the listener runs.
                mListener.onMenuItem(0, mInstanceData, source);
                dismiss();

            } else if (view == mResetLayout) {
                // For authorized records, the reset, rename and change-phone rows show a tip and
                // return without calling the listener or closing the dialog.
                if(mAuthorized){
                    ToastUtils.show(getString(R.string.authorized_tips));
                    return;
                }
                mListener.onMenuItem(1, mInstanceData, source);
                dismiss();

            } else if (view == mUploadLayout) {
                mListener.onMenuItem(2, mInstanceData, source);
                dismiss();

            } else if (view == mChangeNameLayout) {
                if(mAuthorized){
                    ToastUtils.show(getString(R.string.authorized_tips));
                    return;
                }
                mListener.onMenuItem(3, mInstanceData, source);
                dismiss();

            } else if (view == mNewPhoneLayout) {
                mListener.onMenuItem(4, mInstanceData, source);
                dismiss();

            } else if (view == mScreenshotLayout) {
                mListener.onMenuItem(5, mInstanceData, source);
                dismiss();
            } else if (view == mChangePhoneLayout) {
                if(mAuthorized){
                    ToastUtils.show(getString(R.string.authorized_tips));
                    return;
                }
                mListener.onMenuItem(6, mInstanceData, source);
                dismiss();
            } else if (view == mCancelShareLayout) {
                // This row is only visible when mIsAuth is true.
                mListener.onMenuItem(7, mInstanceData, source);
                dismiss();

            } else if (view == ll_renew) {
                mListener.onMenuItem(8, mInstanceData, source);
                dismiss();

            } else if (view == ll_transfer) {
                mListener.onMenuItem(9, mInstanceData, source);
                dismiss();

            } else if (view == ll_root_device) {
                mListener.onMenuItem(10, mInstanceData, source);
                dismiss();

            } else if (view == ll_grant) {
                mListener.onMenuItem(11, mInstanceData, source);
                dismiss();
            }
        }
    }
}
