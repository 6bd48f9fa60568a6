package com.vellara.ysj.ui.activity;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.ysj.aop.SingleClick;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.GetAccountInfoApi;
import com.vellara.ysj.http.api.UpdateAvatarApi;
import com.vellara.ysj.http.api.UpdateProfileApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.other.AppConfig;
import com.vellara.ysj.ui.dialog.InputDialog;
import com.vellara.ysj.ui.dialog.MenuDialog;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 *    desc   : 个人资料：头像、昵称、邮箱、性别
 */
public final class PersonalDataActivity extends AppActivity {

    private ImageView mAvatarView;
    private TextView mIdView;
    private TextView mPhoneView;
    private TextView mNameView;
    private TextView mEmailView;
    private TextView mSexView;

    private ActivityResultLauncher<String> mImageLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.personal_data_activity;
    }

    @Override
    protected void initView() {
        mAvatarView = findViewById(R.id.iv_person_data_avatar);
        mIdView = findViewById(R.id.tv_person_data_id);
        mPhoneView = findViewById(R.id.tv_person_data_phone);
        mNameView = findViewById(R.id.tv_person_data_name);
        mEmailView = findViewById(R.id.tv_person_data_email);
        mSexView = findViewById(R.id.tv_person_data_sex);
        setOnClickListener(R.id.ll_person_data_avatar, R.id.ll_person_data_name,
                R.id.ll_person_data_email, R.id.ll_person_data_sex);
        mImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), this::updateAvatar);
    }

    @Override
    protected void initData() {
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        mIdView.setText(String.valueOf(mmkv.decodeInt("account_user_id")));
        mPhoneView.setText(mmkv.decodeString("account_user_phone_number"));
        mNameView.setText(mmkv.decodeString("account_user_nickName"));
        refreshAccountInfo();
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ll_person_data_avatar) {
            mImageLauncher.launch("image/*");
        } else if (viewId == R.id.ll_person_data_name) {
            new InputDialog.Builder(this)
                    .setTitle(getString(R.string.personal_data_name_hint))
                    .setContent(mNameView.getText())
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener((dialog, content) -> updateProfile(new UpdateProfileApi().setNickName(content)))
                    .show();
        } else if (viewId == R.id.ll_person_data_email) {
            new InputDialog.Builder(this)
                    .setTitle(getString(R.string.personal_data_email_hint))
                    .setContent(mEmailView.getText())
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener((dialog, content) -> updateProfile(new UpdateProfileApi().setEmail(content)))
                    .show();
        } else if (viewId == R.id.ll_person_data_sex) {
            new MenuDialog.Builder(this)
                    .setList(Arrays.asList(getResources().getStringArray(R.array.personal_data_sex)))
                    .setListener((MenuDialog.OnListener<String>) (dialog, position, data) ->
                            updateProfile(new UpdateProfileApi().setSex(String.valueOf(position))))
                    .show();
        }
    }

    private void updateProfile(UpdateProfileApi api) {
        EasyHttp.post(this)
                .api(api)
                .request(new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onSucceed(HttpData<Void> data) {
                        if (data.getCode() != 200) {
                            toast(data.getMessage());
                            return;
                        }
                        toast(R.string.personal_data_success);
                        refreshAccountInfo();
                    }
                });
    }

    /**
     * 上传选中的图片作为头像
     */
    private void updateAvatar(Uri uri) {
        if (uri == null) {
            return;
        }
        File file = new File(getCacheDir(), "avatar.png");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | NullPointerException e) {
            toast(R.string.personal_data_avatar_error);
            return;
        }
        EasyHttp.post(this)
                .api(new UpdateAvatarApi().setImage(file))
                .request(new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onSucceed(HttpData<Void> data) {
                        if (data.getCode() != 200) {
                            toast(data.getMessage());
                            return;
                        }
                        toast(R.string.personal_data_success);
                        refreshAccountInfo();
                    }
                });
    }

    private void refreshAccountInfo() {
        EasyHttp.get(this)
                .api(new GetAccountInfoApi())
                .request(new HttpCallback<HttpData<GetAccountInfoApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<GetAccountInfoApi.Bean> result) {
                        GetAccountInfoApi.Bean account = result.getData();
                        if (result.getCode() != 200 || account == null) {
                            return;
                        }
                        MMKV mmkv = MMKV.mmkvWithID("account_cache");
                        mmkv.encode("account_user_nickName", account.getNickName());
                        mmkv.encode("account_user_avatar", account.getAvatar());
                        mNameView.setText(account.getNickName());
                        mEmailView.setText(account.getEmail());
                        String[] sex = getResources().getStringArray(R.array.personal_data_sex);
                        mSexView.setText("0".equals(account.getSex()) ? sex[0] : "1".equals(account.getSex()) ? sex[1] : "");
                        Glide.with(PersonalDataActivity.this)
                                .load(account.getAvatar() == null ? null : AppConfig.getHostUrl() + account.getAvatar())
                                .placeholder(R.drawable.avatar_placeholder_ic)
                                .error(R.drawable.avatar_placeholder_ic)
                                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                                .into(mAvatarView);
                    }
                });
    }
}
