/*
 * Backs the account tab of HomeActivity: it shows the cached avatar, nickname and ID, and sends
 * each tapped row to a screen or an action. initView finds the views and registers one click
 * handler for every row. initData then fills the views from the "account_cache" MMKV store, the
 * same store that logout clears. Tapping update runs checkVersion, which passes the server's
 * answer to showVersion; showVersion compares it with AppConfig and opens UpdateDialog only when
 * the server version is newer.
 */
package com.vellara.ysj.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.vellara.ysj.app.TitleBarFragment;
import com.vellara.ysj.http.api.LogoutApi;
import com.vellara.ysj.http.api.UpdateVersionApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.other.AppConfig;
import com.vellara.ysj.ui.activity.AboutActivity;
import com.vellara.ysj.ui.activity.ActivationCodeActivity;
import com.vellara.ysj.ui.activity.BrowserActivity;
import com.vellara.ysj.ui.activity.BulkOperationsActivity;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.MessageCenterActivity;
import com.vellara.ysj.ui.activity.OrderActivity;
import com.vellara.ysj.ui.activity.PersonalDataActivity;
import com.vellara.ysj.ui.activity.PurchaseActivity;
import com.vellara.ysj.ui.activity.RenewalActivity;
import com.vellara.ysj.ui.activity.SignInActivity;
import com.vellara.ysj.ui.activity.TransferActivity;
import com.vellara.ysj.ui.activity.VerificationCodeLoginActivity;
import com.vellara.ysj.ui.dialog.UpdateDialog;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

import okhttp3.Call;

public final class PersonalFragment extends TitleBarFragment<HomeActivity> {

    private ImageView mPersonalAvatar;
    private TextView mUserNickName;
    private TextView mUserId;

    /**
     * @return 创建一个fragment的实例
     */
    public static PersonalFragment newInstance() {
        return new PersonalFragment();  // 返回PersonalFragment实例
    }

    /**
     * 初始化方法
     */
    @Override
    protected void initView() {
        mPersonalAvatar = (ImageView) findViewById(R.id.iv_personal_avatar);
        mUserNickName = (TextView) findViewById(R.id.tv_user_nick_name);
        mUserId = (TextView) findViewById(R.id.tv_user_id);
        // Every ID here needs a matching case in onClick. An ID left out of this list never
        // reaches onClick, and an ID with no case falls to default and does nothing.
        setOnClickListener(R.id.ll_personal_data, R.id.ll_purchase_device, R.id.ll_renew_device, R.id.ll_sign_in,
                R.id.ll_transaction_history, R.id.sb_activation_code, R.id.sb_transfer, R.id.sb_share, R.id.sb_about_us,
                R.id.btn_quit, R.id.lv_kefu, R.id.sb_update, R.id.sb_message_center, R.id.sb_agency_center);
    }

    /**
     * 初始化数据方法
     */
    @Override
    protected void initData() {
        // All three values come from the same "account_cache" store that logout empties. After it
        // is cleared, decodeString yields null and decodeInt yields 0, so the ID line then shows
        // 0.
        String userAvatar = MMKV.mmkvWithID("account_cache").decodeString("account_user_avatar");
        String userNickName = MMKV.mmkvWithID("account_cache").decodeString("account_user_nickName");
        int userId = MMKV.mmkvWithID("account_cache").decodeInt("account_user_id");

        // The placeholder is also the error image, so a failed load still shows it. CenterCrop
        // runs before CircleCrop, so a non-square picture first fills a square and is then masked
        // to a circle rather than an oval.
        Glide.with(getActivity())
                .load(userAvatar)
                .placeholder(R.drawable.avatar_placeholder_ic)
                .error(R.drawable.avatar_placeholder_ic)
                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                .into(mPersonalAvatar);  // 使用Glide库加载用户头像到ImageView中
        mUserNickName.setText(userNickName);  // 设置用户昵称
        // The ID is passed as a String, so account_id_title must use a string placeholder. For ID
        // 1024, a title such as "ID: %s" reads "ID: 1024".
        mUserId.setText(String.format(getString(R.string.account_id_title), String.valueOf(userId)));  // 设置用户ID
    }

    /**
     * @return 与父类相反的状态栏设置
     */
    @Override
    public boolean isStatusBarEnabled() {
        return !super.isStatusBarEnabled();
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_personal_data:
                startActivity(PersonalDataActivity.class);
                break;
            case R.id.ll_purchase_device:
                startActivity(PurchaseActivity.class);
                break;
            case R.id.ll_renew_device:
                startActivity(RenewalActivity.class);
                break;
            case R.id.ll_sign_in:
                startActivity(SignInActivity.class);
                break;
            case R.id.ll_transaction_history:
                startActivity(OrderActivity.class);
                break;
            case R.id.sb_activation_code:
                startActivity(ActivationCodeActivity.class);
                break;
            case R.id.sb_transfer:
                startActivity(new Intent(getActivity(), TransferActivity.class));
                break;
            case R.id.sb_share:
                Intent intent = new Intent(getActivity(), BulkOperationsActivity.class);
                // BulkOperationsActivity gets the extra "type" as 5 from this row only.
                intent.putExtra("type", 5);
                startActivity(intent);
                break;
            case R.id.sb_about_us:
                startActivity(AboutActivity.class);
                break;
            case R.id.btn_quit:
                //远程登出
                EasyHttp.post(this)
                        .api(new LogoutApi())
                        .request(new HttpCallback<HttpData<Void>>(this) {
                            // All three callbacks are empty, so the server's reply is never used
                            // and the local logout below runs at once without waiting for the
                            // request.
                            @Override
                            public void onFail(Exception e) {

                            }

                            @Override
                            public void onStart(Call call) {

                            }

                            @Override
                            public void onSucceed(HttpData<Void> data) {

                            }
                        });

                //本地登出
                MMKV.mmkvWithID("account_cache").clearAll();
                // Removing the shared Authorization header stops later EasyHttp requests from
                // carrying the old token.
                EasyConfig.getInstance()
                        .removeHeader("Authorization");

                // The login screen is started before finishAllActivities is called with its class,
                // so it is already open when the rest of the stack is closed.
                startActivity(VerificationCodeLoginActivity.class);

                ActivityManager.getInstance().finishAllActivities(VerificationCodeLoginActivity.class);

                break;
            case R.id.lv_kefu:
                // 启动 BrowserActivity 并打开网页
                BrowserActivity.start(getContext(), "https://kf-resource.shengxunwei.com/WebChat/WebChat.html?siteCode=YOUR_SITE_CODE");
                break;
            case R.id.sb_update:
                checkVersion();
                break;
            case R.id.sb_message_center:
                MessageCenterActivity.start(requireContext());
                break;
            case R.id.sb_agency_center:
                // 代理中心
                toast("正在开发，敬请期待");
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the latest version with client type "android" and shows a loading dialog in
     * onStart. A null response or a null payload is reported as already up to date and never
     * reaches showVersion. A network failure shows a retry toast.
     */
    private void checkVersion() {
        EasyHttp.get(this)
                .api(new UpdateVersionApi()
                        .setClientType("android"))
                .request(new HttpCallback<HttpData<UpdateVersionApi.Bean>>(this) {
                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastUtils.show("网络异常，请稍后重试");
                    }

                    @Override
                    public void onSucceed(HttpData<UpdateVersionApi.Bean> data) {
                        if (data == null) {
                            ToastUtils.show("已是最新版本");
                            return;
                        }
                        if (data.getData() == null) {
                            ToastUtils.show("已是最新版本");
                            return;
                        }
                        showVersion(data.getData());
                    }
                });
    }

    private void showVersion(UpdateVersionApi.Bean version) {
        if (version == null || version.getVersionNO() == null) {
            ToastUtils.show("已是最新版本");
            return;
        }
        // versionNO must contain a hyphen, and the second hyphen-separated part is the dotted
        // version. For example, "v-1.2.3" splits to ["v", "1.2.3"], versionName becomes "1.2.3",
        // and removing the dots gives 123.
        String[] split = version.getVersionNO().split("-");
        String versionName = split[1];
        int versionCode = Integer.parseInt(versionName.replace(".", ""));
        // The joined digits are compared with AppConfig.getVersionCode(). A server value of 123
        // against a local 122 opens the dialog, while a local 123 or higher shows the up-to-date
        // toast. Digits are joined without padding, so 1.10.0 gives 1100.
        if (versionCode <= AppConfig.getVersionCode()) {
            ToastUtils.show("已是最新版本");
            return;
        }
        // The update is optional. An empty log is replaced by a default text; otherwise each space
        // in the log becomes a line break, so "fix1 fix2" shows on two lines. The download URL and
        // MD5 are passed to the dialog as received.
        new UpdateDialog.Builder(getContext())
                .setVersionName(versionName)
                .setForceUpdate(false) // 是否强制更新
                .setUpdateLog(TextUtils.isEmpty(version.getUpdateLog()) ? "修复Bug\n优化用户体验" : version.getUpdateLog().replace(" ", "\n")) // 设置更新日志文本
                .setDownloadUrl(version.getUploadUrl())
                .setFileMd5(version.getMd5())
                .show(); // 显示更新对话框
    }

    /**
     * @return 设置fragment的布局
     */
    @Override
    protected int getLayoutId() {
        return R.layout.personal_activity;
    }
}
