/*
 * Loads the user's upload history and shows it in a list. The handler comes from the constructor,
 * or from the host activity when none was given, and is passed to the adapter. A loading dialog is
 * shown before the request starts and hidden on both success and failure.
 */
package com.vellara.ysj.ui.fragment;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.api.UploadHistoryApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.UploadItem;
import com.vellara.ysj.ui.activity.UploadManagerActivity;
import com.vellara.ysj.ui.adapter.UploadHistoryAdapter;
import com.dranevel.app.R;

import java.util.List;

import okhttp3.Call;

public class UploadHistoryFragment extends AppFragment<UploadManagerActivity> {

    private static final String TAG = "UploadHistoryFragment";
    private RecyclerView mUploadHistoryView;
    private UploadHistoryAdapter mUploadHistoryAdapter;
    /**
     * Holds the last rows received; null when the response has no data.
     */
    private List<UploadItem> mUplodHistoys;
    private Handler mHandler;


    /**
     * Leaves mHandler null; initView then takes the handler from the host activity.
     */
    public UploadHistoryFragment() {
    }

    public UploadHistoryFragment(Handler handler) {
        this.mHandler = handler;
    }

    public static UploadHistoryFragment newInstance(Handler handler) {
        return new UploadHistoryFragment(handler);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_upload_history;
    }

    @Override
    protected void initView() {
        // The activity's handler is used only when none was passed to the constructor.
        if (mHandler == null) {
            mHandler = getAttachActivity().getHandler();
        }
        mUploadHistoryView = findViewById(R.id.rv_upload_history);

        mUploadHistoryAdapter = new UploadHistoryAdapter(getContext(), mHandler);
        mUploadHistoryView.setAdapter(mUploadHistoryAdapter);
    }

    @Override
    protected void initData() {
        // The dialog is shown here because onStart below is overridden with an empty body.
        showDialog();
        EasyHttp.get(this)
                .api(new UploadHistoryApi())
                .request(new HttpCallback<HttpData<UploadHistoryApi.Bean>>(this) {
                    @Override
                    public void onStart(Call call) {
                    }

                    @Override
                    public void onSucceed(HttpData<UploadHistoryApi.Bean> result) {
                        // A null data object gives a null list, which, like an empty list, leaves
                        // the adapter unchanged.
                        mUplodHistoys = result.getData() != null ? result.getData().getRows() : null;
                        if (mUplodHistoys != null && !mUplodHistoys.isEmpty()) {
                            mUploadHistoryAdapter.setData(mUplodHistoys);
                        }
                        // Hidden whether or not any rows arrived.
                        hideDialog();
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Does not call super, so the only effect of a failure is closing the
                        // dialog.
                        hideDialog();
                    }
                });


    }
}
