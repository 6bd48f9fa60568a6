/*
 * Fetches the user's sign-in history once and lists the rows in a RecyclerView. When the response
 * has no rows, the StatusLayout shows its empty state instead.
 */
package com.vellara.ysj.ui.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.ysj.action.StatusAction;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.SignInHistoryApi;
import com.vellara.ysj.ui.adapter.SignInHistoryAdapter;
import com.vellara.ysj.widget.StatusLayout;
import com.dranevel.app.R;

import okhttp3.Call;

/**
 * @description - 签到历史页面
 */
public class SignInHistoryActivity extends AppActivity implements StatusAction {

    private StatusLayout mStatusLayout;
    private RecyclerView mSignInList;
    private SignInHistoryAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.sign_in_histroty_activity;
    }

    @Override
    protected void initView() {
        mStatusLayout = findViewById(R.id.rl_status);
        mSignInList = findViewById(R.id.rv_sign_in_list);
        mAdapter = new SignInHistoryAdapter(this);
        mSignInList.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        EasyHttp.get(this).api(new SignInHistoryApi()).request(new HttpCallback<SignInHistoryApi.Bean>(this) {
            // Overridden with an empty body, so nothing runs when the request starts.
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(SignInHistoryApi.Bean result) {
                // A null or empty row list shows the empty state, and the adapter is left
                // untouched.
                if (result.getRows() == null || result.getRows().isEmpty()) {
                    showEmpty();
                    return;
                }
                mAdapter.setData(result.getRows());
            }
        });
    }

    /**
     * Gives StatusAction the layout that showEmpty acts on. It is assigned in initView, before any
     * response can arrive.
     */
    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }
}
