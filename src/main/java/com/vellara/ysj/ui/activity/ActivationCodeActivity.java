package com.vellara.ysj.ui.activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vellara.base.FragmentPagerAdapter;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.ui.adapter.TabAdapter;
import com.vellara.ysj.ui.fragment.ActivationCodeAddFragment;
import com.vellara.ysj.ui.fragment.ActivationCodeRenewFragment;
import com.dranevel.app.R;

/**
 *    激活码：添加云机 / 续费云机
 */
public final class ActivationCodeActivity extends AppActivity implements TabAdapter.OnTabListener, ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private TabAdapter mTabAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activation_code_activity;
    }

    @Override
    protected void initView() {
        RecyclerView tabView = findViewById(R.id.rv_activation_tab);
        mViewPager = findViewById(R.id.vp_activation_pager);

        mTabAdapter = new TabAdapter(this);
        mTabAdapter.setOnTabListener(this);
        tabView.setAdapter(mTabAdapter);

        FragmentPagerAdapter<AppFragment<?>> pagerAdapter = new FragmentPagerAdapter<>(this);
        pagerAdapter.addFragment(ActivationCodeAddFragment.newInstance(), getString(R.string.activation_code_tab_add));
        pagerAdapter.addFragment(ActivationCodeRenewFragment.newInstance(), getString(R.string.activation_code_tab_renew));
        mTabAdapter.addItem(getString(R.string.activation_code_tab_add));
        mTabAdapter.addItem(getString(R.string.activation_code_tab_renew));
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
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
        mViewPager.setAdapter(null);
        mViewPager.removeOnPageChangeListener(this);
        mTabAdapter.setOnTabListener(null);
    }
}
