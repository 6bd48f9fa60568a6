/*
 * Builds a tab strip and a ViewPager with one renewal page per game for a given instance grade
 * string. Tab clicks move the pager, and page changes highlight the matching tab through
 * onPageSelected, which keeps the two in step. initData fetches the grade's app list, and setdata
 * adds one RenewalGamePackageFragment per app, titled with the app name and sharing this
 * fragment's handler. A fragment recreated through the default constructor takes its handler from
 * the activity and its grade from the arguments. onDestroy detaches the pager adapter and the
 * listener.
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
import com.vellara.ysj.http.api.GetPackListApi;
import com.vellara.ysj.http.model.GameData;
import com.vellara.ysj.ui.activity.RenewalActivity;
import com.vellara.ysj.ui.adapter.GameTabAdapter;
import com.dranevel.app.R;

import java.util.List;

import okhttp3.Call;

public class RenewalGameFragment extends AppFragment<RenewalActivity> implements ViewPager.OnPageChangeListener {

    private static final String TAG = "PurchasePackageFragment";

    public static RenewalGameFragment newInstance(Handler handler, String instanceGrade) {
        return new RenewalGameFragment(handler, instanceGrade);
    }

    private RecyclerView mTabView;
    private ViewPager mViewPager;


    private Handler mHandler;
    private GameTabAdapter mTabAdapter;
    private FragmentPagerAdapter<AppFragment<?>> mPagerAdapter;
    private String mInstanceGrade;
    private List<GameData> mGameDataList;

    public RenewalGameFragment() {
    }

    public RenewalGameFragment(Handler handler, String instanceGrade) {
        mHandler = handler;
        mInstanceGrade = instanceGrade;
        Bundle bundle = new Bundle();
        // The grade is kept as a plain String argument so initView can restore it.
        bundle.putString("instanceGrade", instanceGrade);
        setArguments(bundle);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.purchase_game_fragment;
    }


    @Override
    protected void initView() {
        if (mHandler == null) {
            mHandler = getAttachActivity().getHandler();
        }
        if (mInstanceGrade == null) {
            mInstanceGrade = getArguments().getString("instanceGrade");
        }
        mTabView = findViewById(R.id.rv_game_tab);
        mViewPager = findViewById(R.id.vp_game_pager);

        // The pager starts empty. Pages are added only in setdata, after the request succeeds.
        mPagerAdapter = new FragmentPagerAdapter<>(this);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);

        mTabAdapter = new GameTabAdapter(getContext());
        // A tab click sets the current page, which in turn calls onPageSelected to highlight that
        // tab.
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
        // This request has the same shape as the purchase page's, but it reads the app list
        // instead of the package list.
        EasyHttp.get(this).api(new GetPackListApi().setInstanceGrade(mInstanceGrade)).request(new HttpCallback<GetPackListApi.Bean>(this) {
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
                    if (result.getCode() != 200) {
                        hideDialog();
                        toast(result.getMsg());
                        return;
                    }
                    // Only a non-empty app list is stored and shown. Otherwise the server message
                    // is toasted and no tabs or pages are created.
                    if (result.getData().getAppList() != null && !result.getData().getAppList().isEmpty()) {
                        mGameDataList = result.getData().getAppList();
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
        if (mGameDataList.isEmpty()) {
            return;
        }
        mTabAdapter.setData(mGameDataList);

        // Tabs and pages come from the same list in the same order, so index i refers to one app
        // in both. For example, apps [A, B] give tab 0 and page 0 for A, and tab 1 and page 1 for
        // B.
        for (int i = 0; i < mGameDataList.size(); i++) {
            GameData gameData = mGameDataList.get(i);
            String name = gameData.getAppName();
            // Each page receives its own GameData, which carries the package list that the page
            // displays.
            mPagerAdapter.addFragment(RenewalGamePackageFragment.newInstance(mHandler, gameData), name);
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

    /**
     * 页面滚动状态改变监听
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 页面位置滚动偏移监听
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 页面选择监听
     */
    @Override
    public void onPageSelected(int position) {
        // Page selection can arrive before initView has created the tab adapter. In that case it
        // is ignored.
        if (mTabAdapter == null) {
            return;
        }
        mTabAdapter.setSelectPosition(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the adapter and removing this listener leaves the pager holding no references
        // to this fragment's pages or to the fragment itself.
        mViewPager.setAdapter(null);
        mViewPager.removeOnPageChangeListener(this);
    }
}
