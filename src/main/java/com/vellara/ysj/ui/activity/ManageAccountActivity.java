/*
 * Lists the accounts saved on the device and lets the user switch between them or add another.
 * Saved accounts live as one JSON array under "ACCOUNT_LIST" in the "account_cache" MMKV store.
 * getAccounts reads that array, and addAccount replaces any entry with the same user id before
 * writing the list back. Tapping an account whose user id differs from the cached
 * "account_user_id" swaps the Authorization header and stored token, then refreshAccountInfo
 * caches that account's profile and restarts the app at HomeActivity. Adding an account clears the
 * token and opens VerificationCodeLoginActivity.
 */
package com.vellara.ysj.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.ysj.aop.Log;
import com.vellara.ysj.aop.SingleClick;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.GetAccountInfoApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.ui.adapter.AccountAdapter;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

/**
 *  管理账户
 */
public final class ManageAccountActivity extends AppActivity {

    @Log
    public static void start(Context context) {
        Intent intent = new Intent(context, ManageAccountActivity.class);
        // A context that is not an Activity has no task to join, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private RecyclerView mAccoutRecyclerView;
    private AccountAdapter mAccountAdapter;
    @Override
    protected int getLayoutId() {
        return R.layout.manage_account_activity;
    }

    @Override
    protected void initView() {
        mAccoutRecyclerView = findViewById(R.id.rv_account);
        mAccountAdapter = new AccountAdapter(this);
        setOnClickListener(R.id.add_account_layout);
    }

    @Override
    protected void initData() {

        // The list is built only from the local cache; no request is made here.
        mAccountAdapter.setData(getAccounts());
        mAccountAdapter.setOnItemClickListener((recyclerView, itemView, position) -> {

            MMKV mmkv = MMKV.mmkvWithID("account_cache");
            GetAccountInfoApi.Bean account = mAccountAdapter.getItem(position);
            // Tapping the account that is already active does nothing; only a different user id
            // starts a switch.
            if (account.getUserId() != mmkv.decodeInt("account_user_id")) {
                // 切换账号
                EasyConfig.getInstance().addHeader("Authorization", account.getToken());
                // The token goes into both the live HTTP header and the persisted cache, so
                // requests made now and after a restart use the chosen account.
                mmkv.encode("account_token", account.getToken());
                // Until this request succeeds, the cached profile fields still describe the
                // previous account.
                refreshAccountInfo();
            }


        });
        mAccoutRecyclerView.setAdapter(mAccountAdapter);

    }


    @SingleClick
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add_account_layout:
                // The header and stored token are emptied before the login screen opens, so the
                // new login starts without the current account's credentials.
                EasyConfig.getInstance().addHeader("Authorization", "");
                MMKV mmkv = MMKV.mmkvWithID("account_cache");
                mmkv.encode("account_token", "");
                startActivity(VerificationCodeLoginActivity.class);
                ActivityManager.getInstance().finishAllActivities(VerificationCodeLoginActivity.class);
                break;
            default:
                break;
        }

    }

    /**
     * Returns a new mutable list when nothing is stored or parsing yields null, so callers such as
     * addAccount can always add to the result.
     */
    public static List<GetAccountInfoApi.Bean> getAccounts() {
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        String accountListInfo = mmkv.decodeString("ACCOUNT_LIST");
        if (accountListInfo == null || accountListInfo.isEmpty()) {
            return new ArrayList<>();
        } else {
            List<GetAccountInfoApi.Bean> accounts = GsonUtils.fromJson(accountListInfo,new TypeToken<List<GetAccountInfoApi.Bean>>() {}.getType());
            return accounts == null ? new ArrayList<>() : accounts;
        }
    }

    /**
     * Acts as an upsert by user id. With stored ids [5, 7], adding id 5 gives [7, 5]: the new data
     * moves to the end. Iterator.remove is used because removing inside a for-each loop would
     * throw ConcurrentModificationException.
     */
    public static void addAccount(GetAccountInfoApi.Bean account) {
        List<GetAccountInfoApi.Bean> accounts = getAccounts();
        Iterator<GetAccountInfoApi.Bean> iterator = accounts.iterator();
        while(iterator.hasNext()) {
            if (iterator.next().getUserId() == account.getUserId()) {
                iterator.remove();
            }
        }
        accounts.add(account);
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        mmkv.encode("ACCOUNT_LIST", GsonUtils.toJson(accounts));
    }

    private void refreshAccountInfo() {

        EasyHttp.get(this)
                .api(new GetAccountInfoApi())
                .request(new HttpCallback<HttpData<GetAccountInfoApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<GetAccountInfoApi.Bean> result) {

                        // Profile fields are written only when the response is non-null, has code
                        // 200 and carries data; otherwise the cache keeps the old profile.
                        if (result == null) {
                            // 获取数据失败
                            return;
                        }
                        GetAccountInfoApi.Bean account = result.getData();
                        if (result.getCode() == 200 && account != null) {
                            MMKV mmkv = MMKV.mmkvWithID("account_cache");
                            mmkv.encode("account_user_id", account.getUserId());
                            mmkv.encode("account_username", account.getUserName());
                            mmkv.encode("account_user_nickName", account.getNickName());
                            mmkv.encode("account_user_phone_number", account.getPhoneNumber());
                            mmkv.encode("account_user_avatar", account.getAvatar());
                        }

                    }

                    @Override
                    public void onEnd(Call call) {
                        super.onEnd(call);
                        // onEnd runs once the request ends, after the success branch above has had
                        // its chance to write the cache. Every activity is then closed and Home is
                        // started fresh, so no screen built for the previous account survives.
                        ActivityManager.getInstance().finishAllActivities();
                        startActivity(HomeActivity.class);
                    }
                });

    }

}
