/*
 * Builds a menu dialog that slides in from the left, shows the cached account avatar, nickname and
 * id, and opens a screen for each menu entry. The constructor inflates the layout, binds the
 * views, registers them for clicks and then fills the header from the "account_cache" MMKV store.
 * onClick opens the single-purpose entries directly and passes every other clicked view to
 * getIntent, which targets BulkOperationsActivity with an integer "type" extra. Every branch
 * dismisses the dialog right after starting its activity.
 */
package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.vellara.base.BaseDialog;
import com.vellara.widget.layout.SettingBar;
import com.vellara.ysj.ui.activity.BulkOperationsActivity;
import com.vellara.ysj.ui.activity.InstanceGroupManagerActivity;
import com.vellara.ysj.ui.activity.PurchaseActivity;
import com.vellara.ysj.ui.activity.RenewalActivity;
import com.vellara.ysj.ui.activity.TemplateManagerActivity;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

public final class SlidingMenuDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final ImageView mAvatar;
        private final SettingBar sb_manage_phone;
        private final TextView mUseName;
        private final TextView mUseId;
        private final SettingBar mBatchRenewal;
        private final SettingBar mReName;
        private final SettingBar mReboot;
        private final SettingBar mFileUpload;
        private final SettingBar mNewMachine;
        private final SettingBar mFactoryReset;
        private final SettingBar mGroupManagement;
        private final SettingBar mClone;
        private final SettingBar sb_share_phone;
        private final SettingBar sb_transfer_phone;
        private final View cl_order_now;
        private final SettingBar sb_change_phone;

        public Builder(Context context) {
            super(context);
            // The layout must be set before any findViewById call below, or those lookups have no
            // views to find.
            setContentView(R.layout.sliding_menu_dialog);
            setAnimStyle(BaseDialog.ANIM_LEFT);
            setGravity(Gravity.LEFT);
            mAvatar = findViewById(R.id.iv_avatar);
            cl_order_now =findViewById(R.id.cl_order_now);
            sb_share_phone =findViewById(R.id.sb_share_phone);
            sb_manage_phone =findViewById(R.id.sb_manage_phone);
            mUseName =findViewById(R.id.tv_user_nick_name);
            mUseId =findViewById(R.id.tv_user_id);
            mBatchRenewal = findViewById(R.id.sb_batch_renewal);
            mReName = findViewById(R.id.sb_rename);
            mReboot = findViewById(R.id.sb_reboot);
            mFileUpload = findViewById(R.id.sb_file_upload);
            mNewMachine = findViewById(R.id.sb_new_machine);
            mFactoryReset =findViewById(R.id.sb_factory_reset);
            mGroupManagement =findViewById(R.id.sb_group_management);
            mClone =findViewById(R.id.sb_clone);
            sb_change_phone =findViewById(R.id.sb_change_phone);
            sb_transfer_phone =findViewById(R.id.sb_transfer_phone);
            // Only views registered here reach onClick, so a new menu entry must be added to this
            // list and also handled in onClick or getIntent.
            setOnClickListener(sb_share_phone, sb_manage_phone, mBatchRenewal, mReboot, mReName, mFileUpload, mNewMachine, mFactoryReset, mGroupManagement, mClone,sb_change_phone,sb_transfer_phone,cl_order_now);
            // The header is filled only after all fields are bound, because these methods use
            // mAvatar, mUseName and mUseId.
            setIcon();
            setAccountName();
            setAccountId();
        }
        private void setIcon() {
            String avatarStr = MMKV.mmkvWithID("account_cache").decodeString ("account_user_avatar");
            // A missing or empty cached URL shows the placeholder directly and skips Glide
            // entirely.
            if (TextUtils.isEmpty(avatarStr)) {
                mAvatar.setImageDrawable(getDrawable(R.drawable.avatar_placeholder_ic));
            } else {
                // Glide shows the placeholder while loading and also on a failed load, and
                // CenterCrop runs before CircleCrop so a non-square image is first cropped to a
                // square and then to a circle.
                Glide.with(getActivity())
                        .load(avatarStr)
                        .placeholder(R.drawable.avatar_placeholder_ic)
                        .error(R.drawable.avatar_placeholder_ic)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(mAvatar);
            }
        }

        private void setAccountName(){
            String accountName =MMKV.mmkvWithID("account_cache").decodeString ("account_user_nickName");
            // With no cached nickname, the text from the layout is left unchanged.
            if (TextUtils.isEmpty(accountName)) return;
            mUseName.setText(accountName);
        }

        private void setAccountId(){
            // decodeInt returns an int, and a missing key decodes as MMKV's default 0, which
            // becomes "0"; for id 1234 the string "1234" is placed into the account_id_title
            // format.
            String accountId =String.valueOf(MMKV.mmkvWithID("account_cache").decodeInt ("account_user_id"));
            if (TextUtils.isEmpty(accountId)) return;
            mUseId.setText(String.format(getString(R.string.account_id_title),accountId));
        }

        /**
         * {@link View.OnClickListener}
         *
         * @param view 被点击的 View
         */
        @Override
        public void onClick(View view) {
            // Views are matched by reference against the bound fields, and the first matching
            // branch wins.
            if (view == mBatchRenewal) {
                //批量续期
                startActivity(RenewalActivity.class);
                dismiss();
            }else if (view == sb_manage_phone) {
                startActivity(InstanceGroupManagerActivity.class);
                dismiss();
            }else if (view == mGroupManagement) {
                //实例组管理
                startActivity(InstanceGroupManagerActivity.class);
                dismiss();
            }else if (view == mClone) {
                //自定义镜像
                startActivity(TemplateManagerActivity.class);
                dismiss();
            }else if (view == cl_order_now) {
                //立即购买
                startActivity(PurchaseActivity.class);
                dismiss();
            } else {
                // Every batch entry lands here, and so would any other registered view that no
                // branch above matches.
                Intent intent = getIntent(view);
                startActivity(intent);
                dismiss();
            }
        }
        /**
         * Maps a batch entry to a distinct "type" extra from 0 to 7; for example, mReboot gives 0
         * and sb_change_phone gives 7.
         */
        private Intent getIntent(View view) {
            Intent intent = new Intent(getActivity(), BulkOperationsActivity.class);
            if (view == mReboot) {
                //批量重启
                intent.putExtra("type", 0);
            } else if (view == mFileUpload) {
                //批量上传
                intent.putExtra("type", 1);
            } else if (view == mNewMachine) {
                //批量换机
                intent.putExtra("type", 2);
            } else if (view == mFactoryReset) {
                //批量重置
                intent.putExtra("type", 3);
            } else if (view == mReName) {
                //批量重命名
                intent.putExtra("type", 4);
            } else if (view == sb_share_phone) {
                //分享手机
                intent.putExtra("type", 5);
            } else if (view == sb_transfer_phone) {
                //批量转移
                intent.putExtra("type", 6);
            }else if (view == sb_change_phone) {
                //批量即刻换机
                intent.putExtra("type", 7);
            }
            // A view matching no branch still gets an intent for BulkOperationsActivity, but
            // without a "type" extra.
            return intent;
        }
    }
}
