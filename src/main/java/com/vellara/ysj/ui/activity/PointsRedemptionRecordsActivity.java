package com.vellara.ysj.ui.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.ysj.action.StatusAction;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.PointsRedemptionRecordsApi;
import com.vellara.ysj.ui.adapter.RedemptionRecordsAdapter;
import com.vellara.ysj.widget.StatusLayout;
import com.dranevel.app.R;

import okhttp3.Call;

/**
 * @description - 积分兑换记录页面
 */
public final class PointsRedemptionRecordsActivity extends AppActivity implements StatusAction {

    private StatusLayout mStatusLayout;
    private RedemptionRecordsAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.points_redemption_records_activity;
    }

    @Override
    protected void initView() {
        mStatusLayout = findViewById(R.id.rl_status);
        RecyclerView recordList = findViewById(R.id.rv_records_list);
        mAdapter = new RedemptionRecordsAdapter(this);
        recordList.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        EasyHttp.get(this).api(new PointsRedemptionRecordsApi()).request(new HttpCallback<PointsRedemptionRecordsApi.Bean>(this) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(PointsRedemptionRecordsApi.Bean result) {
                if (result.getRows() == null || result.getRows().isEmpty()) {
                    showEmpty();
                    return;
                }
                mAdapter.setData(result.getRows());
            }
        });
    }

    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }
}
