/*
 * Shows two pages of transfer history, one TransferHistoryFragment each (arguments "0" and "1"),
 * with a tab list kept in step with the pager. A tab tap moves the pager and a page change marks
 * the matching tab, so the two stay in sync in both directions. The pager adapter and listeners
 * are detached in onDestroy.
 */
package com.vellara.ysj.ui.activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vellara.base.FragmentPagerAdapter;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.ui.adapter.TabAdapter;
import com.vellara.ysj.ui.fragment.TransferHistoryFragment;
import com.dranevel.app.R;

/**
 *    desc   :  我的转移记录
 */
public class TransferHistoryActivity extends AppActivity
        implements TabAdapter.OnTabListener,
        ViewPager.OnPageChangeListener
{

    private RecyclerView mTabView;
    private ViewPager mViewPager;
    private TabAdapter mTabAdapter;
    private FragmentPagerAdapter<AppFragment<?>> mPagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.transfer_history_activity;
    }

    @Override
    protected void initView() {
        mTabView = findViewById(R.id.rv_transfer_tab);
        mViewPager = findViewById(R.id.vp_transfer_pager);

        mTabAdapter = new TabAdapter(this);
        mTabAdapter.setOnTabListener(this);
        mTabView.setAdapter(mTabAdapter);

        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        // Fragments and tabs are added in pairs, so tab position i matches page i. The tab labels
        // differ from the page titles given to the pager adapter.
        mPagerAdapter = new FragmentPagerAdapter<>(this);
        mPagerAdapter.addFragment(TransferHistoryFragment.newInstance("0"), "发起");
        mTabAdapter.addItem("转出");

        mPagerAdapter.addFragment(TransferHistoryFragment.newInstance("1"), "接收");
        mTabAdapter.addItem("转入");

        mViewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public boolean onTabSelected(RecyclerView recyclerView, int position) {
        mViewPager.setCurrentItem(position);
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Skips the tab update if a page callback arrives while mTabAdapter is unset.
        if (mTabAdapter == null) {
            return;
        }
        mTabAdapter.setSelectedPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the pager adapter and both listeners drops the references they hold back to
        // this activity.
        mViewPager.setAdapter(null);
        mViewPager.removeOnPageChangeListener(this);
        mTabAdapter.setOnTabListener(null);
    }
}
