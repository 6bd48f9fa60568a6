/*
 * Shows one game's packages: the game name as title, the first package's contentDesc rendered from
 * HTML as the description, and all packages listed through PackageAdapter. The data comes from the
 * constructor or, after recreation, from the "gameData" argument, and the handler falls back to
 * the activity's. When the page is resumed, or is marked visible, it performs a click on the
 * adapter's selected row view so the adapter's own click handling runs for the current selection.
 */
package com.vellara.ysj.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.api.CheckPurchaseApi;
import com.vellara.ysj.http.model.GameData;
import com.vellara.ysj.http.model.PackageData;
import com.vellara.ysj.ui.activity.PurchaseActivity;
import com.vellara.ysj.ui.adapter.PackageAdapter;
import com.dranevel.app.R;

import java.util.List;

public class PurchaseGamePackageFragment extends AppFragment<PurchaseActivity> {
    private TextView mPackageTitle;
    private TextView mPackageDesc;
    private RecyclerView mPackageList;
    private PackageAdapter mAdapter;
    private GameData mGameData;
    private List<PackageData> mPackageDataList;
    private Handler mHandler;

    private static final String TAG = "PurchaseGamePackageFragment";
    /**
     * Set by setUserVisibleHint and by onResume; setdata replays the selected-row click only when
     * one of them is true.
     */
    private boolean isVisibleToUser = false;
    private boolean isOnresume = false;
    private CheckPurchaseApi.Bean isFirstPurchase;

    public static PurchaseGamePackageFragment newInstance(Handler handler, GameData mGameData, CheckPurchaseApi.Bean isFirstPurchase) {
        return new PurchaseGamePackageFragment(handler, mGameData, isFirstPurchase);
    }

    public PurchaseGamePackageFragment() {
    }

    public PurchaseGamePackageFragment(Handler handler, GameData mGameData, CheckPurchaseApi.Bean isFirstPurchase) {
        this.mHandler = handler;
        this.isFirstPurchase = isFirstPurchase;
        this.mGameData = mGameData;
        // The package list is read from the game data here; initView reads it again only when the
        // game data had to come back from the arguments.
        this.mPackageDataList = mGameData.getSmallSysInstancePackageVOList();
        Bundle bundle = new Bundle();
        bundle.putSerializable("gameData", mGameData);
        setArguments(bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.purchase_game_package_fragment;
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
        mPackageTitle = (TextView) findViewById(R.id.tv_package_title);
        mPackageDesc = (TextView) findViewById(R.id.tv_package_desc);
        mPackageList = (RecyclerView) findViewById(R.id.rv_package_list);
        // The adapter receives the activity, handler and purchase bean, and it is created empty
        // before setdata fills it.
        mAdapter = new PackageAdapter(getAttachActivity(), mHandler, isFirstPurchase);
        mPackageList.setAdapter(mAdapter);
        mPackageList.performClick();

        setdata();

    }


    private void setdata() {
        // Any exception is only printed. A null package list fails at the log line before the
        // adapter is filled. An empty list fails at get(0) after the title is set, leaving the
        // description unchanged.
        try {
            Log.e(TAG, "setdata: " + mPackageDataList.size());
            mAdapter.setData(mPackageDataList);
            // On first creation isOnresume is still false, so the click is replayed here only when
            // the visibility hint was already true or onResume had run earlier.
            if (isVisibleToUser || isOnresume) {
                // 可见时若选中项已布局则模拟点击选中项
                if (mAdapter != null && mAdapter.getData() != null && !mAdapter.getData().isEmpty()
                        && mAdapter.getRecyclerView() != null
                        && mAdapter.getRecyclerView().findViewHolderForAdapterPosition(mAdapter.getSelectPosition()) != null) {
                    mAdapter.getRecyclerView().findViewHolderForAdapterPosition(mAdapter.getSelectPosition()).itemView.performClick();
                }
            }
            mPackageTitle.setText(mGameData.getAppName());
            // The description always comes from the first package, whichever one is selected.
            String packDesc = mPackageDataList.get(0).getContentDesc();
            if (packDesc == null) {
                return;
            }
            // The description is HTML; compact mode separates block elements with single line
            // breaks.
            Spanned packDescSpanned = Html.fromHtml(packDesc, Html.FROM_HTML_MODE_COMPACT);
            mPackageDesc.setText(packDescSpanned);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is only recorded here; setdata reads it later.
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the click replay so that later setdata calls also replay it.
        isOnresume = true;
        try {
            Log.e(TAG, "111onResume: " + mAdapter.getData().size() + "," + mAdapter.getSelectPosition() + mAdapter.getRecyclerView().findViewHolderForAdapterPosition(mAdapter.getSelectPosition()));
            // A row's view holder exists only once the list has laid it out. If the selected
            // position is not bound yet, the lookup returns null and no click happens.
            if (mAdapter != null && mAdapter.getData() != null && !mAdapter.getData().isEmpty()) {
                if (mAdapter.getRecyclerView() != null) {
                    if (mAdapter.getRecyclerView().findViewHolderForAdapterPosition(mAdapter.getSelectPosition()) != null) {
                        mAdapter.getRecyclerView().findViewHolderForAdapterPosition(mAdapter.getSelectPosition()).itemView.performClick();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initData() {
    }
}
