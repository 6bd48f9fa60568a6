/*
 * Shows the packages on sale for one instance grade. initData fetches the grade's package list
 * over HTTP and feeds it to PackageAdapter. setdata then titles the page with the grade label and
 * parses the first package's description as a JSON list of features for a four-column grid. A
 * separate list shows two fixed version labels. After recreation through the default constructor,
 * initView takes the handler from the host activity and the grade from the arguments, while
 * isFirstPurchase stays null. initView must run before initData, because the request callback
 * writes into the adapters built there.
 */
package com.vellara.ysj.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.api.CheckPurchaseApi;
import com.vellara.ysj.http.api.GetPackCategoryListApi;
import com.vellara.ysj.http.api.GetPackListApi;
import com.vellara.ysj.http.model.Feature;
import com.vellara.ysj.http.model.PackageData;
import com.vellara.ysj.ui.activity.PurchaseActivity;
import com.vellara.ysj.ui.adapter.AndroidVersionAdapter;
import com.vellara.ysj.ui.adapter.FunctionAdapter;
import com.vellara.ysj.ui.adapter.PackageAdapter;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PurchasePackageFragment extends AppFragment<PurchaseActivity> {

    private static final String TAG = "PurchasePackageFragment";

    /**
     * Only the grade is written to the arguments bundle. The handler and the first-purchase flag
     * live only in fields, so they do not survive recreation of the fragment.
     */
    public static PurchasePackageFragment newInstance(Handler handler, GetPackCategoryListApi.GradeItem instanceGrade, CheckPurchaseApi.Bean isFirstPurchase) {
        return new PurchasePackageFragment(handler, instanceGrade, isFirstPurchase);
    }

    private PackageAdapter mAdapter;
    private FunctionAdapter mFunctionAdapter;
    private AndroidVersionAdapter mAndroidVersionAdapter;
    private TextView mPackageTitle;

    private RecyclerView mPackageList;
    private RecyclerView rvFunctions;
    private RecyclerView rv_android_version;

    private Handler mHandler;
    private GetPackCategoryListApi.GradeItem mInstanceGrade;
    private List<PackageData> mPackageDataList;
    private CheckPurchaseApi.Bean isFirstPurchase;
    /**
     * isVisibleToUser and isOnresume together decide whether setdata replays the click on the
     * selected package row. isOnresume is set in onResume and never cleared in this class.
     */
    private boolean isVisibleToUser = false;
    private boolean isOnresume = false;


    /**
     * This is the path used when the system recreates the fragment. All fields start null and
     * initView fills in what it can.
     */
    public PurchasePackageFragment() {
    }

    public PurchasePackageFragment(Handler handler, GetPackCategoryListApi.GradeItem instanceGrade, CheckPurchaseApi.Bean isFirstPurchase) {
        mHandler = handler;
        this.isFirstPurchase = isFirstPurchase;
        mInstanceGrade = instanceGrade;
        Bundle bundle = new Bundle();
        // The grade is stored as a Serializable so that initView can restore it when
        // mInstanceGrade is null.
        bundle.putSerializable("instanceGrade", instanceGrade);
        setArguments(bundle);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.purchase_package_fragment;
    }


    @Override
    protected void initView() {
        if (mHandler == null) {
            mHandler = getAttachActivity().getHandler();
        }
        if (mInstanceGrade == null) {
            mInstanceGrade = (GetPackCategoryListApi.GradeItem) getArguments().getSerializable("instanceGrade");
        }
        mPackageTitle = findViewById(R.id.tv_package_title);
        mPackageList = findViewById(R.id.rv_package_list);
        rv_android_version = findViewById(R.id.rv_android_version);
        mAdapter = new PackageAdapter(getAttachActivity(), mHandler, isFirstPurchase);
        mFunctionAdapter = new FunctionAdapter(getAttachActivity());
        mAndroidVersionAdapter = new AndroidVersionAdapter(getAttachActivity(),mHandler);

        mPackageList.setAdapter(mAdapter);
        // This performs a click on the RecyclerView itself, not on any of its rows.
        mPackageList.performClick();
        rvFunctions = findViewById(R.id.rv_functions);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 4);
        rvFunctions.setLayoutManager(gridLayoutManager);
        rvFunctions.setAdapter(mFunctionAdapter);
        rv_android_version.setAdapter(mAndroidVersionAdapter);
        // The version adapter gets these two fixed labels and the shared handler. No server data
        // is involved.
        List<String> data = new ArrayList<>();
        data.add("安卓10");
        data.add("安卓12");
        mAndroidVersionAdapter.setData(data);
    }


    @Override
    protected void initData() {
        // The request is keyed by the grade's getInstanceGrade value. The dialog opened in onStart
        // is hidden on every outcome branch below.
        EasyHttp.get(this).api(new GetPackListApi().setInstanceGrade(mInstanceGrade.getInstanceGrade())).request(new HttpCallback<GetPackListApi.Bean>(this) {
            @Override
            public void onStart(Call call) {
                showDialog();
            }

            @Override
            public void onSucceed(GetPackListApi.Bean result) {
                if (result == null) {
                    hideDialog();
                    toast("加载失败");
                } else {
                    // A code other than 200 toasts the server message and leaves whatever the
                    // adapters already show.
                    if (result.getCode() != 200) {
                        hideDialog();
                        toast(result.getMsg());
                        return;
                    }
                    // Only a non-empty package list replaces the adapter data. A null or empty
                    // list just toasts the message.
                    if (result.getData().getPackageList() != null && !result.getData().getPackageList().isEmpty()) {
                        mPackageDataList = result.getData().getPackageList();
                        mAdapter.setData(mPackageDataList);
                        // setdata runs after the adapter receives the list, because it reads
                        // mPackageDataList and the adapter's data.
                        setdata();
                        hideDialog();
                    } else {
                        hideDialog();
                        toast(result.getMsg());
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideDialog();
            }
        });
    }

    private void setdata() {
        // The string resource is formatted with the grade's label as its single argument.
        mPackageTitle.setText(String.format(getString(R.string.purchase_package_rights), mInstanceGrade.getLabel()));

        String replace = null;
        List<Feature> features = null;
        try {
            // Only the first package's contentDesc is used. Its paragraph tags are stripped so the
            // rest can parse as JSON; for example, "<p>[{...}]</p>" becomes "[{...}]". Any
            // exception here, such as a null description or malformed JSON, is logged together
            // with the stripped text, and features stays null.
            replace = mPackageDataList.get(0).getContentDesc().replaceAll("<p>", "").replaceAll("</p>", "");

            features = GsonUtils.fromJson(replace,  new TypeToken<List<Feature>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "setdata: "+replace);
        }

        // When parsing fails, the feature grid keeps its previous contents.
        if (features != null) {
            mFunctionAdapter.setData(features);
        }
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. Because of
        // that, the click on the selected row is replayed only when that row is currently bound.
        if (isVisibleToUser || isOnresume) {
            if (mAdapter != null) {
                if (mAdapter.getData() != null && !mAdapter.getData().isEmpty() && mAdapter.getRecyclerView() != null) {
                    if (mAdapter.getRecyclerView().findViewHolderForAdapterPosition(mAdapter.getSelectPosition()) != null) {
                        if (mAdapter.getRecyclerView().findViewHolderForAdapterPosition(mAdapter.getSelectPosition()).itemView != null) {
                            mAdapter.getRecyclerView().findViewHolderForAdapterPosition(mAdapter.getSelectPosition()).itemView.performClick();
                        }
                    }
                }
            }
        }
    }

    private String getPackageTitle(String contentDesc) {
        StringBuilder stringBuilder = new StringBuilder();
        for (char ch : contentDesc.toCharArray()) {
            if (!(String.valueOf(ch).matches("[\\u4e00-\\u9fa5]"))) {
                stringBuilder.append(ch).append("");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Records the flag that setdata checks before replaying the row click.
        Log.e(TAG, "setUserVisibleHint: " + mInstanceGrade);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 更新当前选中的权益类型
        isOnresume = true;
        // Any exception raised during the replay is printed and swallowed. That includes a null
        // adapter or RecyclerView, a selected position out of range, or an unbound view holder.
        try {
            Log.e(TAG, "onResume: " + mInstanceGrade);
            Log.e(TAG, "111onResume: " + mAdapter.getSelectPosition() + mAdapter.getRecyclerView().findViewHolderForAdapterPosition(mAdapter.getSelectPosition()));
            if (mAdapter != null) {
                if (mAdapter.getData() != null && !mAdapter.getData().isEmpty() && mAdapter.getRecyclerView() != null) {
                    // Unlike setdata, this path does not check the view holder for null. An
                    // unbound row therefore throws and ends up in the catch block.
                    if (mAdapter.getData().get(mAdapter.getSelectPosition()) != null) {
                        mAdapter.getRecyclerView().findViewHolderForAdapterPosition(mAdapter.getSelectPosition()).itemView.performClick();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
