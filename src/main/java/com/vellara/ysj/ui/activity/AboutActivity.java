package com.vellara.ysj.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.vellara.ysj.aop.SingleClick;
import com.vellara.ysj.app.AppActivity;
import com.dranevel.app.BuildConfig;
import com.dranevel.app.R;

/**
 *    desc   : 关于我们
 */
public final class AboutActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    protected void initView() {
        setOnClickListener(R.id.sb_about_agreement, R.id.sb_about_privacy);
    }

    @Override
    protected void initData() {
        TextView versionView = findViewById(R.id.tv_about_version);
        versionView.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.sb_about_agreement) {
            BrowserActivity.start(getContext(), "https://agreements.example/user_agreement.html");
        } else if (viewId == R.id.sb_about_privacy) {
            BrowserActivity.start(getContext(), "https://agreements.example/privacy_agreement.html");
        }
    }
}
