package com.vellara.ysj.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.ui.fragment.OnMessageListener;
import com.vellara.ysj.ui.fragment.PersonalFragment;
import com.vellara.ysj.ui.fragment.YsjFragment;
import com.vellara.ysj.ui.fragment.YsjHorizontalFragment;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

/**
 * 首页：云机列表（按保存的显示模式为主图或宫格）与个人中心两个页面
 */
public final class HomeActivity extends AppActivity implements OnMessageListener {

    private static final String INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass";

    public static void start(Context context) {
        start(context, YsjFragment.class);
    }

    /**
     * @param fragmentClass     要显示的页面：云机列表（YsjFragment / YsjHorizontalFragment）或 PersonalFragment
     */
    public static void start(Context context, Class<? extends AppFragment<?>> fragmentClass) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(INTENT_KEY_IN_FRAGMENT_CLASS, fragmentClass);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private TextView mHomeTab;
    private TextView mPersonalTab;

    /** 云机列表页 */
    private Fragment mListFragment;
    /** 个人中心页 */
    private Fragment mPersonalFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.home_activity;
    }

    @Override
    protected void initView() {
        mHomeTab = findViewById(R.id.tv_home_tab_list);
        mPersonalTab = findViewById(R.id.tv_home_tab_personal);
        setOnClickListener(mHomeTab, mPersonalTab);
    }

    @Override
    protected void initData() {
        mListFragment = createListFragment();
        mPersonalFragment = PersonalFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fl_home_container) {
                transaction.remove(fragment);
            }
        }
        transaction
                .add(R.id.fl_home_container, mListFragment)
                .add(R.id.fl_home_container, mPersonalFragment)
                .commitNow();
        switchFragment(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        switchFragment(intent);
    }

    /**
     * 按保存的显示模式创建云机列表：1 = 主图，2/3/4 = 宫格
     */
    private Fragment createListFragment() {
        int viewModel = MMKV.mmkvWithID("account_cache").decodeInt("account_user_view_model", 1);
        return viewModel == 1 ? YsjHorizontalFragment.newInstance(this) : YsjFragment.newInstance(this);
    }

    private void switchFragment(Intent intent) {
        showPersonal(PersonalFragment.class.equals(intent.getSerializableExtra(INTENT_KEY_IN_FRAGMENT_CLASS)));
    }

    private void showPersonal(boolean personal) {
        getSupportFragmentManager().beginTransaction()
                .hide(personal ? mListFragment : mPersonalFragment)
                .show(personal ? mPersonalFragment : mListFragment)
                .commitNow();
        mHomeTab.setSelected(!personal);
        mPersonalTab.setSelected(personal);
    }

    @Override
    public void onClick(View view) {
        showPersonal(view == mPersonalTab);
    }

    /**
     * 云机列表切换了显示模式（type 0）：换成对应的列表页
     */
    @Override
    public void onChange(int type, Fragment instance) {
        if (type != 0) {
            return;
        }
        mListFragment = createListFragment();
        getSupportFragmentManager().beginTransaction()
                .remove(instance)
                .add(R.id.fl_home_container, mListFragment)
                .commitNow();
        showPersonal(false);
    }
}
