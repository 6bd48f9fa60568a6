/*
 * Shows the user's messages fetched from the server, with pull-to-refresh that repeats the same
 * request. initView wires the adapter and the refresh listener. initData sends the GET, and its
 * callback either fills the adapter and hides the empty-state icon and text, or shows them when
 * the response is missing, has a code other than 200, or has no items. The refresh indicator is
 * stopped in both the success and failure callbacks.
 */
package com.vellara.ysj.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.ysj.aop.Log;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.GetMessageCenterApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.ui.adapter.MessageAdapter;
import com.dranevel.app.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 *    消息中心
 */
public final class MessageCenterActivity extends AppActivity {

    @Log
    public static void start(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private RecyclerView mMessageRecyclerView;
    private MessageAdapter mMessageAdapter;
    private ImageView iv_status_icon;
    private TextView tv_no_data;
    private SmartRefreshLayout mRefresh;

    @Override
    protected int getLayoutId() {
        return R.layout.message_center_activity;
    }

    @Override
    protected void initView() {
        mMessageRecyclerView = findViewById(R.id.rv);
        iv_status_icon = findViewById(R.id.iv_status_icon);
        tv_no_data = findViewById(R.id.tv_no_data);
        mRefresh = findViewById(R.id.refresh);
        mMessageAdapter = new MessageAdapter(this);
        mMessageRecyclerView.setAdapter(mMessageAdapter);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh reruns the whole request. The adapter's data is replaced only when the
                // new response has items.
                initData();
            }
        });
    }

    @Override
    protected void initData() {

        EasyHttp.get(this)
                .api(new GetMessageCenterApi())
                .request(new HttpCallback<HttpData<List<GetMessageCenterApi.Bean>>>(this) {
                    @Override
                    public void onSucceed(HttpData<List<GetMessageCenterApi.Bean>> result) {
                        // The spinner is stopped first, so every return path below also ends the
                        // refresh.
                        mRefresh.finishRefresh();
                        // On these empty or error paths the adapter is not cleared, so items from
                        // an earlier load stay in the list beneath the empty-state views.
                        if (result == null || result.getCode() != 200) {
                            tv_no_data.setVisibility(View.VISIBLE);
                            iv_status_icon.setVisibility(View.VISIBLE);
                            return;
                        }
                        if (result.getData() == null || result.getData().isEmpty()) {
                            tv_no_data.setVisibility(View.VISIBLE);
                            iv_status_icon.setVisibility(View.VISIBLE);
                            return;
                        }
                        mMessageAdapter.setData(result.getData());
                        tv_no_data.setVisibility(View.GONE);
                        iv_status_icon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // On failure the exception message is shown, and the empty-state views
                        // keep whatever visibility they had.
                        toast(e.getMessage());
                        mRefresh.finishRefresh();
                    }
                });


    }
}
