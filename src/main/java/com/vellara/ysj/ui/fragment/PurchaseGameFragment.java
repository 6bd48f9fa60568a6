/*
 * Loads the pack list for one grade and turns it into a tab strip plus a swipeable pager, with one
 * package page per game. initData sends the request using the grade that initView restores. On
 * success, setdata fills the tab adapter and adds one page per game in the same order, so tab
 * index and page index match. Tab clicks move the pager and page selection highlights the tab,
 * which keeps the two in step. The handler and the purchase-check bean are passed unchanged to
 * every page.
 */
package com.vellara.ysj.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.base.BaseAdapter;
import com.vellara.base.FragmentPagerAdapter;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.api.CheckPurchaseApi;
import com.vellara.ysj.http.api.GetPackCategoryListApi;
import com.vellara.ysj.http.api.GetPackListApi;
import com.vellara.ysj.http.model.GameData;
import com.vellara.ysj.ui.activity.PurchaseActivity;
import com.vellara.ysj.ui.adapter.GameTabAdapter;
import com.dranevel.app.R;

import java.util.List;

import okhttp3.Call;

public class PurchaseGameFragment extends AppFragment<PurchaseActivity> implements ViewPager.OnPageChangeListener {
    private RecyclerView mTabView;
    private ViewPager mViewPager;
    private FragmentPagerAdapter<AppFragment<?>> mPagerAdapter;
    private GameTabAdapter mTabAdapter;
    /**
     * Handler given to each package page; when the constructor did not supply it, initView takes
     * it from the host activity.
     */
    private Handler mHandler;
    private List<GameData> mGameDataList;
    /**
     * Purchase-check result passed unchanged to every package page; only the argument constructor
     * sets it.
     */
    private CheckPurchaseApi.Bean isFirstPurchase;

    private static final String TAG = "PurchasePackageFragment";
    /**
     * Grade whose packs are requested, kept both in this field and in the arguments under
     * "instanceGrade".
     */
    private GetPackCategoryListApi.GradeItem mInstanceGrade;

    public static PurchaseGameFragment newInstance(Handler handler, GetPackCategoryListApi.GradeItem instanceGrade, CheckPurchaseApi.Bean isFirstPurchase) {
        return new PurchaseGameFragment(handler, instanceGrade, isFirstPurchase);
    }

    /**
     * No-argument constructor that Android uses when it recreates the fragment; initView then
     * rebuilds the fields from the arguments and the activity.
     */
    public PurchaseGameFragment() {
    }

    public PurchaseGameFragment(Handler handler, GetPackCategoryListApi.GradeItem instanceGrade, CheckPurchaseApi.Bean isFirstPurchase) {
        this.mHandler = handler;
        this.mInstanceGrade = instanceGrade;
        this.isFirstPurchase = isFirstPurchase;
        // Saving the grade in the arguments lets initView recover it when the instance was built
        // with the empty constructor.
        Bundle bundle = new Bundle();
        bundle.putSerializable("instanceGrade", instanceGrade);
        setArguments(bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.purchase_game_fragment;
    }

    @Override
    protected void initView() {
        // Fall back to the activity's handler and the saved grade when this instance came from the
        // no-argument constructor.
        if (mHandler == null) {
            mHandler = getAttachActivity().getHandler();
        }
        if (mInstanceGrade == null) {
            mInstanceGrade = (GetPackCategoryListApi.GradeItem) getArguments().getSerializable("instanceGrade");
        }
        mTabView = (RecyclerView) findViewById(R.id.rv_game_tab);
        mViewPager = (ViewPager) findViewById(R.id.vp_game_pager);
        mPagerAdapter = new FragmentPagerAdapter<>(this);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        mTabAdapter = new GameTabAdapter(getContext());
        // Tab positions map one to one onto pager pages, so a tap on tab i shows page i.
        mTabAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                mViewPager.setCurrentItem(position);
            }
        });
        mTabView.setAdapter(mTabAdapter);
    }

    @Override
    protected void initData() {
        // The request reads mInstanceGrade, so the grade must already be set by the constructor or
        // restored by initView.
        EasyHttp.get(this)
                .api(new GetPackListApi()
                        .setInstanceGrade(mInstanceGrade.getInstanceGrade()))
                .request(new HttpCallback<GetPackListApi.Bean>(this) {

                    @Override
                    public void onStart(Call call) {
                        // Shows the loading dialog; every later outcome, success or failure, hides
                        // it again.
                        showDialog();
                    }

                    @Override
                    public void onSucceed(GetPackListApi.Bean data) {
                        // Each failure branch hides the dialog and shows a toast. A null body
                        // gives the fixed failure text, while a code other than 200 or a null or
                        // empty app list shows the server's msg. For example, code 500 stops here
                        // and no tabs are built.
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
                        if (data.getData().getAppList() == null || data.getData().getAppList().isEmpty()) {
                            hideDialog();
                            toast(data.getMsg());
                        } else {
                            mGameDataList = data.getData().getAppList();
                            setdata();
                            // The dialog is hidden only after all tabs and pages have been added.
                            hideDialog();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Keeps the base failure handling and also closes the dialog opened in
                        // onStart.
                        super.onFail(e);
                        hideDialog();
                    }
                });
    }

    /**
     * Builds tabs and pages from mGameDataList in list order. With three games it adds three tabs
     * and three pages, and indices 0 to 2 line up on both sides.
     */
    private void setdata() {
        if (mGameDataList.isEmpty()) {
            return;
        }
        mTabAdapter.setData(mGameDataList);
        for (GameData game : mGameDataList) {
            String title = game.getAppName();
            // The game's app name becomes the page title.
            mPagerAdapter.addFragment(PurchaseGamePackageFragment.newInstance(mHandler, game,isFirstPurchase), title);
        }

    }

    private String getPackageTitle(String smallSysInstancePackageName) {
        StringBuilder title = new StringBuilder();
        for (char c : smallSysInstancePackageName.toCharArray()) {
            if (!String.valueOf(c).matches("[\u4E00-\u9FA5]")) {
                title.append(c);
            }
        }
        return title.toString();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Guards against a page change arriving before the tab adapter exists.
        if (mTabAdapter == null) {
            return;
        }
        mTabAdapter.setSelectPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and this listener so the pager no longer holds the page fragments
        // or calls back into this fragment.
        mViewPager.setAdapter(null);
        mViewPager.removeOnPageChangeListener(this);
    }

}
