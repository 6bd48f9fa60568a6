/*
 * Lists transfer-history records of one distinguish type. The type comes from the constructor or,
 * after recreation, from the fragment arguments. initView binds the status layout and list and
 * builds the adapter with that type. initData then fetches records filtered by the same type with
 * a GET request and gives them to the adapter, or shows the empty state when there are none.
 */
package com.vellara.ysj.ui.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.ysj.action.StatusAction;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.api.TransferHistoryApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.TransferHistoryData;
import com.vellara.ysj.ui.activity.TransferHistoryActivity;
import com.vellara.ysj.ui.adapter.TransferHistoryAdapter;
import com.vellara.ysj.widget.StatusLayout;
import com.dranevel.app.R;

import java.util.List;

public class TransferHistoryFragment extends AppFragment<TransferHistoryActivity> implements StatusAction {

    private String mDistinguishType;
    private StatusLayout mStatusLayout;
    private RecyclerView mTransferList;
    private TransferHistoryAdapter mAdapter;

    public TransferHistoryFragment() {
    }

    /**
     * Storing the type in the arguments lets initView restore it when the system recreates the
     * fragment through the no-argument constructor.
     */
    public TransferHistoryFragment(String distinguishType) {
        mDistinguishType = distinguishType;
        Bundle bundle = new Bundle();
        bundle.putString("distinguishType", distinguishType);
        setArguments(bundle);
    }


    public static TransferHistoryFragment newInstance(String distinguishType) {
        return new TransferHistoryFragment(distinguishType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transfer_fragment;
    }

    @Override
    protected void initView() {
        if (mDistinguishType == null) {
            mDistinguishType = getArguments().getString("distinguishType");
        }
        mStatusLayout = findViewById(R.id.rl_status);
        mTransferList = findViewById(R.id.rv_transfer_list);

        // The adapter receives the same type used for the request, so the rows are drawn for that
        // kind of record.
        mAdapter = new TransferHistoryAdapter(getContext(), mDistinguishType);
        mTransferList.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        EasyHttp.get(this)
                .api(new TransferHistoryApi().setDistinguishType(mDistinguishType))
                .request(new HttpCallback<HttpData<List<TransferHistoryData>>>(this) {
                    @Override
                    public void onSucceed(HttpData<List<TransferHistoryData>> result) {
                        // A null response, null data and an empty list all show the empty state;
                        // failures are left to HttpCallback's default onFail because it is not
                        // overridden here.
                        if (result == null || result.getData()  == null || result.getData().isEmpty()) {
                            showEmpty();
                            return;
                        }

                        mAdapter.setData(result.getData());
                    }
                });
    }

    /**
     * StatusAction's showEmpty draws into this layout, which is null until initView has run.
     */
    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }
}
