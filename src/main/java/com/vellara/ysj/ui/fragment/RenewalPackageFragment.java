/*
 * Shows the renewal packages for one instance grade, the user's instances of that grade that
 * qualify for renewal, and a grid of package features. initView binds the views and adapters, and
 * initData then requests the package list with a GET call. Only a successful, non-empty response
 * stores mPackageDataList, and only after that does it start the instance-list request and fill
 * the feature grid. Both of those read the first package in that list, so they depend on that
 * order. A select-all checkbox is tied to the instance adapter. Pausing clears every selection,
 * and resuming re-clicks the package row that was selected.
 */
package com.vellara.ysj.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.api.GetPackCategoryListApi;
import com.vellara.ysj.http.api.GetPackListApi;
import com.vellara.ysj.http.model.Feature;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.PackageData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.ui.activity.RenewalActivity;
import com.vellara.ysj.ui.adapter.FunctionAdapter;
import com.vellara.ysj.ui.adapter.PackageAdapter;
import com.vellara.ysj.ui.adapter.RenewalInstanceAdapter;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

public class RenewalPackageFragment extends AppFragment<RenewalActivity> {

    private static final String TAG = "RenewalPackageFragment";
    private RecyclerView mPackageList;
    private TextView mPackageTitle;
    private RecyclerView mInstanceList;
    private DrawableTextView mInstanceTotal;
    private RecyclerView rvFunctions;
    private CheckBox mCheckBox;
    /**
     * Set by the constructor, or read back from the "instanceGrade" argument when the fragment was
     * recreated through the no-argument constructor.
     */
    private GetPackCategoryListApi.GradeItem mInstanceGrade;
    /**
     * Passed to both adapters; when not given through the constructor it comes from the attached
     * activity in initView.
     */
    private Handler mHandler;
    private List<PackageData> mPackageDataList;
    /**
     * Codes of the instances that passed the filter in getInstanceData; its size is the total
     * shown, and it stays null until that request succeeds with rows.
     */
    private List<String> mInstanceCodes;
    private RenewalInstanceAdapter mInstanceAdapter;
    private PackageAdapter mAdapter;
    private ImageView mEmptyView;
    private EditText etSearch;

    public RenewalPackageFragment() {
    }

    /**
     * Only the grade is put into the arguments Bundle; the Handler cannot be, so after recreation
     * initView takes the activity's handler instead.
     */
    public RenewalPackageFragment(Handler mHandler, GetPackCategoryListApi.GradeItem instanceGrade) {
        this.mHandler = mHandler;
        mInstanceGrade = instanceGrade;
        Bundle bundle = new Bundle();
        bundle.putSerializable("instanceGrade", instanceGrade);
        setArguments(bundle);
    }


    public static RenewalPackageFragment newInstance(Handler mHandler, GetPackCategoryListApi.GradeItem instanceGrade) {
        return new RenewalPackageFragment(mHandler, instanceGrade);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.renew_package_fragment;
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
        mInstanceList = findViewById(R.id.rv_instance_list);
        mInstanceTotal = findViewById(R.id.tv_instance_total);
        rvFunctions = findViewById(R.id.rv_functions);
        mCheckBox = findViewById(R.id.cb_select_check);
        mEmptyView = findViewById(R.id.ic_empty);

        mAdapter = new PackageAdapter(getAttachActivity(), mHandler, null);
        mInstanceAdapter = new RenewalInstanceAdapter(getAttachActivity(), mHandler);
        mInstanceAdapter.setParentCheckBox(mCheckBox);
        // mPackageDataList is normally still null here; the real list is set on the adapter in
        // initData's success callback.
        mAdapter.setData(mPackageDataList);
        mPackageList.setAdapter(mAdapter);
        mInstanceList.setAdapter(mInstanceAdapter);
        // Clicks go to the row that contains the checkbox; onClick flips the checkbox itself and
        // applies the result to every instance row.
        setOnClickListener(R.id.ll_check_box);

        mFunctionAdapter = new FunctionAdapter(getAttachActivity());
        // 设置功能说明列表
        rvFunctions = findViewById(R.id.rv_functions);
        // 使用网格布局，每行显示4个项目
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 4);
        rvFunctions.setLayoutManager(layoutManager);
        rvFunctions.setAdapter(mFunctionAdapter);

        //查询实例
        etSearch = findViewById(R.id.etSearch);
        // Only onTextChanged does work: each edit passes the full current text to the instance
        // adapter's filter, so the list narrows or widens on every keystroke.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入内容变化时调用
                mInstanceAdapter.filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initData() {
        // mInstanceGrade must be non-null here, because its grade value is the request parameter.
        EasyHttp.get(this)
                .api(new GetPackListApi().setInstanceGrade(mInstanceGrade.getInstanceGrade()))
                .request(new HttpCallback<GetPackListApi.Bean>(this) {
                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                    @Override
                    public void onSucceed(GetPackListApi.Bean data) {
                        // A null body gives a generic failure toast, a non-200 code shows the
                        // server message, and a null or empty package list also shows the message;
                        // in all three cases the instance list and feature grid are left unloaded.
                        if (data == null) {
                            hideDialog();
                            toast("加载失败");
                            return;
                        }
                        if (data.getCode() != 200) {
                            hideDialog();
                            toast(data.getMsg());
                            return;
                        }
                        if (data.getData().getPackageList() != null && !data.getData().getPackageList().isEmpty()) {
                            mPackageDataList = data.getData().getPackageList();
                            Log.e(TAG, "onSucceed: " + mPackageDataList.size());
                            mAdapter.setData(mPackageDataList);
                            // Must follow the assignment above, because getInstanceData's callback
                            // and setData both read element 0 of mPackageDataList.
                            getInstanceData();
                            setData();
                            hideDialog();
                            return;
                        }
                        hideDialog();
                        toast(data.getMsg());
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }
                });

    }

    private void setData() {
        // The title format receives the grade's label, so the heading names the grade this
        // fragment was built for.
        mPackageTitle.setText(String.format(getString(R.string.purchase_package_rights), mInstanceGrade.getLabel()));
        String tempDesc = null;
        List<Feature> descList = null;
        try {
            // Drops literal "<p>" and "</p>" tags and parses what remains as a JSON array of
            // Feature; for example "<p>[{...}]</p>" becomes "[{...}]". A null description or bad
            // JSON lands in the catch, which leaves descList null so the grid keeps its current
            // items.
            tempDesc = mPackageDataList.get(0).getContentDesc().replaceAll("<p>", "").replaceAll("</p>", "");
            descList = GsonUtils.fromJson(tempDesc, new TypeToken<List<Feature>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "setdata: " + tempDesc);
        }


        if (descList != null) {
            mFunctionAdapter.setData(descList);
        }
    }

    private void getInstanceData() {
        Log.e(TAG, "getInstanceData: ");
        InstanceUtil.getInstanceList(this, 0, 0, 0, new HttpCallback<InstanceUtil.InstanceListBean>(this) {
            @Override
            public void onSucceed(InstanceUtil.InstanceListBean result) {
                // A null result, a non-200 code, or no rows returns silently: the total text is
                // not updated and the empty view stays as it is.
                if (result == null) {
                    return;
                }
                if (result.getCode() != 200) {
                    return;
                }
                if (result.getRows() == null || result.getRows().isEmpty()) {
                    return;
                }

                List<InstanceData> tempList = new ArrayList<>();
                mInstanceCodes = new ArrayList<>();
                // The grade is taken from the first package rather than from mInstanceGrade, so
                // the filter matches whatever grade the server returned.
                String instanceGrade = mPackageDataList.get(0).getInstanceGrade();
                for (InstanceData data : result.getRows()) {
                    // An instance is kept only if its grade matches, its customization is 0, and
                    // its auth is not "2"; its code goes into mInstanceCodes and the instance
                    // itself goes into the adapter list.
                    if (TextUtils.equals(instanceGrade, data.getInstanceGrade()) && data.getCustomization() == 0 && !TextUtils.equals("2", data.getAuth())) {
                        mInstanceCodes.add(data.getJzyCode());
                        tempList.add(data);
                    }
                }

                // If nothing matched, the empty view and the list keep their layout visibility,
                // yet the total below is still written, e.g. as 0.
                if (!mInstanceCodes.isEmpty()) {
                    mEmptyView.setVisibility(View.GONE);
                    mInstanceAdapter.setData(tempList);
                    mInstanceList.setVisibility(View.VISIBLE);
                }

                // For example, 5 rows with 2 matches produce the total string formatted with 2.
                mInstanceTotal.setText(String.format(getString(R.string.renewal_instance_total), mInstanceCodes.size()));
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }

    private FunctionAdapter mFunctionAdapter;

    /**
     * Removes every character in the range U+4E00 to U+9FA5 by matching each character, one at a
     * time, against a single-character class; a label mixing such characters with "Pro 30" comes
     * back as "Pro 30".
     */
    private String getPackageTitle(String content) {
        StringBuilder builder = new StringBuilder();
        for (char c : content.toCharArray()) {
            if (!String.valueOf(c).matches("[\u4e00-\u9fa5]")) builder.append(c);
        }
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        // The checkbox's current state decides the direction: a checked box is cleared along with
        // all rows, and an unchecked box is set and all rows are selected, so parent and rows stay
        // in step.
        if (v.getId() == R.id.ll_check_box) {
            // 保证父子类选中状态同步
            if (mCheckBox.isChecked()) {
                mCheckBox.setChecked(false);
                mInstanceAdapter.cancelAll();
            } else {
                mCheckBox.setChecked(true);
                mInstanceAdapter.selectAll();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 恢复父项选中状态
        if (mCheckBox != null && mInstanceAdapter != null) {
            mCheckBox.setChecked(false);
            mInstanceAdapter.cancelAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 恢复选中项
        if (mAdapter != null && mAdapter.getData() != null && !mAdapter.getData().isEmpty()
                &&mAdapter.getRecyclerView() != null &&  mAdapter.getRecyclerView().findViewHolderForAdapterPosition(mAdapter.getSelectPosition()) != null) {
            Objects.requireNonNull(mAdapter.getRecyclerView()
                            .findViewHolderForAdapterPosition(mAdapter.getSelectPosition()))
                    .itemView.performClick();
        }
    }
}
