/*
 * Shows the renewal page for one game. It lists the game's packages, renders the first package's
 * HTML description, and offers a searchable, multi-selectable list of the user's instances that
 * can be renewed for that app. The game data arrives through the constructor or the arguments, not
 * from initData. initView builds the adapters, starts the instance request and fills in the text.
 * The select-all checkbox is shared with RenewalInstanceAdapter. Tapping its row toggles selection
 * of every instance, onPause clears the selection, and onResume replays the click on the selected
 * package row.
 */
package com.vellara.ysj.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.listener.HttpCallback;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.model.GameData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.PackageData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.ui.activity.RenewalActivity;
import com.vellara.ysj.ui.adapter.PackageAdapter;
import com.vellara.ysj.ui.adapter.RenewalInstanceAdapter;
import com.dranevel.app.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class RenewalGamePackageFragment extends AppFragment<RenewalActivity> {

    private static final String TAG = "RenewalPackageFragment";

    private PackageAdapter mAdapter;
    private RenewalInstanceAdapter mInstanceAdapter;
    private TextView mPackageTitle, mPackageDesc;
    private DrawableTextView mInstanceTotal;
    private CheckBox mCheckBox;
    private ImageView mEmptyView;

    private RecyclerView mPackageList;
    private RecyclerView mInstanceList;
    private EditText etSearch;

    private Handler mHandler;
    private GameData mGameData;
    private List<PackageData> mPackageDataList;
    private List<String> mInstanceCodes;

    public static RenewalGamePackageFragment newInstance(Handler handler, GameData gameData) {
        return new RenewalGamePackageFragment(handler, gameData);
    }

    public RenewalGamePackageFragment() {
    }

    public RenewalGamePackageFragment(Handler handler, GameData gameData) {
        mHandler = handler;
        mGameData = gameData;
        // The package list comes straight from the GameData. When that is absent, initView reads
        // it again from the restored argument.
        mPackageDataList = gameData.getSmallSysInstancePackageVOList();
        Bundle bundle = new Bundle();
        bundle.putSerializable("gameData", gameData);
        setArguments(bundle);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.renew_game_package_fragment;
    }


    @Override
    protected void initView() {
        if (mHandler == null) {
            mHandler = getAttachActivity().getHandler();
        }
        if (mGameData == null) {
            mGameData = (GameData) getArguments().getSerializable("gameData");
            mPackageDataList = mGameData.getSmallSysInstancePackageVOList();
        }
        mPackageTitle = findViewById(R.id.tv_package_title);
        mPackageDesc = findViewById(R.id.tv_package_desc);
        mPackageList = findViewById(R.id.rv_package_list);
        mInstanceList = findViewById(R.id.rv_instance_list);
        mInstanceTotal = findViewById(R.id.tv_instance_total);
        mCheckBox = findViewById(R.id.cb_select_check);
        mEmptyView = findViewById(R.id.ic_empty);

        // No first-purchase flag is passed here, unlike on the purchase page.
        mAdapter = new PackageAdapter(getAttachActivity(), mHandler, null);
        mInstanceAdapter = new RenewalInstanceAdapter(getAttachActivity(), mHandler);
        // The instance adapter is given the checkbox so it can work with the same control that
        // onClick toggles.
        mInstanceAdapter.setParentCheckBox(mCheckBox);

        mAdapter.setData(mPackageDataList);

        mPackageList.setAdapter(mAdapter);
        mInstanceList.setAdapter(mInstanceAdapter);
        // Taps on the row that wraps the checkbox are routed to onClick.
        setOnClickListener(R.id.ll_check_box);

        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit passes the full current text to the adapter's filter, not just the
                // changed part.
                mInstanceAdapter.filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The request runs asynchronously. setData uses only local data, so it does not wait for
        // the request.
        getInstanceData();
        setData();
    }

    private void setData() {
        try {
            mPackageTitle.setText(mGameData.getAppName());
            // Only the first package's description is shown. An empty package list throws here,
            // and the exception is printed and ignored.
            String contentDesc = mPackageDataList.get(0).getContentDesc();
            // 如果contentDesc为空判断
            if (contentDesc == null) {
                return;
            }
            // Compact mode converts the HTML into styled text for the description view.
            Spanned spanned = Html.fromHtml(contentDesc, Html.FROM_HTML_MODE_COMPACT);
            mPackageDesc.setText(spanned);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getInstanceData() {
        // A null result or a code other than 200 returns without changing anything, so the empty
        // view stays visible.
        InstanceUtil.getInstanceList(this, 0, 0, 0, new HttpCallback<InstanceUtil.InstanceListBean>(this) {
            @Override
            public void onSucceed(InstanceUtil.InstanceListBean result) {
                if (result == null) {
                    return;
                }
                if (result.getCode() != 200) {
                    return;
                }
                // Both the returned rows and this game's packages must be non-empty. Otherwise
                // neither the list nor the total text is updated.
                if (result.getRows() != null && !result.getRows().isEmpty() && mPackageDataList != null && mPackageDataList.size() != 0) {
                    List<InstanceData> instanceList = new ArrayList<>();
                    mInstanceCodes = new ArrayList<>();
                    for (InstanceData instanceData : result.getRows()) {
                        // An instance is kept only if customization is 1, its expire time (parsed
                        // with Timestamp.valueOf) is after now, and auth is not "2". A string that
                        // Timestamp.valueOf cannot parse throws out of the callback.
                        if (instanceData.getCustomization() == 1 && Timestamp.valueOf(instanceData.getExpireTime()).getTime() > System.currentTimeMillis() && !TextUtils.equals("2", instanceData.getAuth())) {
                            // Among the instances that pass the filter, only those whose app id
                            // matches this page's game are listed.
                            if (mGameData.getAppId() == instanceData.getAppId()) {
                                mInstanceCodes.add(instanceData.getJzyCode());
                                instanceList.add(instanceData);
                            }
                        }
                    }
                    // When nothing matches, the empty view stays visible and the instance adapter
                    // keeps its earlier data.
                    if (!mInstanceCodes.isEmpty()) {
                        mEmptyView.setVisibility(View.GONE);
                        mInstanceAdapter.setData(instanceList);
                        mInstanceList.setVisibility(View.VISIBLE);
                    }
                    // The count fills the resource's format argument. For example, three matching
                    // instances format the string with 3.
                    mInstanceTotal.setText(String.format(getString(R.string.renewal_instance_total), mInstanceCodes.size()));
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        // The checkbox's current state decides the direction. A checked box is cleared and all
        // instances are deselected; otherwise the box is checked and all instances are selected.
        if (view.getId() == R.id.ll_check_box) {
            if (mCheckBox.isChecked()) {
                mCheckBox.setChecked(false);
                mInstanceAdapter.cancelAll();
            }else {
                mCheckBox.setChecked(true);
                mInstanceAdapter.selectAll();
            }
        }
    }

    /**
     * 当前页面暂停时，取消全选
     */
    @Override
    public void onPause() {
        super.onPause();
        // The views and adapter exist only after initView. Clearing the selection on pause means a
        // returning user starts with nothing selected.
        if (mCheckBox != null && mInstanceAdapter != null) {
            mCheckBox.setChecked(false);
            mInstanceAdapter.cancelAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 更新当前选中的权益类型
        try {
            // The click on the selected package row is replayed only when its view holder is
            // currently bound. Any other failure is printed and ignored.
            if (mAdapter != null && mAdapter.getData() != null && !mAdapter.getData().isEmpty() && mAdapter.getRecyclerView() != null) {
                if (mAdapter.getRecyclerView().findViewHolderForAdapterPosition(mAdapter.getSelectPosition()) != null) {
                    mAdapter.getRecyclerView().findViewHolderForAdapterPosition(mAdapter.getSelectPosition()).itemView.performClick();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
