/*
 * Full-screen ad shown before entering the app, with a five-second countdown ring that also works
 * as a skip button. initData reads the "msg" extra, and only the value "success" counts as logged
 * in. When logged in, the skip ring or the countdown reaching 100 opens the home screen, and
 * tapping the ad opens the purchase screen after 500 ms. When not logged in, each of those paths
 * goes to the verification-code login screen instead. mIsClick keeps the countdown from navigating
 * once a logged-in user has tapped, and the back key is swallowed.
 */
package com.vellara.ysj.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.widget.CircleProgressbar;
import com.dranevel.app.R;

public class AdvertisementActivity extends AppActivity {

    private CircleProgressbar mCircleProgressbar;
    private boolean mIsClick = false;
    /**
     * True only when the "msg" extra equals "success"; a missing extra gives false.
     */
    private boolean mIsLogin;
    private String mIsLoginMsg;

    @Override
    protected int getLayoutId() {
        return R.layout.advertisement_activity;
    }

    @Override
    protected void initView() {
        mCircleProgressbar = findViewById(R.id.tv_skip);
        mCircleProgressbar.setOutLineColor(Color.TRANSPARENT);
        mCircleProgressbar.setInCircleColor(getColor(com.vellara.base.R.color.transparent_half));
        mCircleProgressbar.setProgressColor(Color.parseColor("#0099ff"));
        mCircleProgressbar.setProgressLineWidth(4);
        mCircleProgressbar.setProgressType(CircleProgressbar.ProgressType.COUNT);
        // A 5000 ms count; the listener is registered under id 1, which onProgress checks before
        // acting.
        mCircleProgressbar.setTimeMillis(5000);
        mCircleProgressbar.reStart();
        mCircleProgressbar.setCountdownProgressListener(1, mProgressListener);

        mCircleProgressbar.setOnClickListener(v -> {
            if (!mIsLogin) {
                startLogin();
                return;
            }
            // Marks that the user has already navigated, so the countdown reaching 100 does
            // nothing afterwards.
            mIsClick = true;
            HomeActivity.start(getContext());
            finish();
        });

        setOnClickListener(R.id.iv_advertisement);

    }

    @Override
    protected void initData() {
        mIsLoginMsg = getString("msg");
        mIsLogin = "success".equals(mIsLoginMsg);
    }

    private void startLogin() {
        // Any message other than "notLogin" is shown to the user as a toast before the login
        // screen opens.
        if (!mIsLoginMsg.equals("notLogin")) {
            ToastUtils.show(mIsLoginMsg);
        }

        Application application = ActivityManager.getInstance().getApplication();
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, since it is not an
        // Activity.
        Intent intent = new Intent(application, VerificationCodeLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
        ActivityManager.getInstance().finishAllActivities(VerificationCodeLoginActivity.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_advertisement) {
            if (!mIsLogin) {
                startLogin();
                return;
            }

            mIsClick = true;
            extracted();
        }
    }

    private void extracted() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(PurchaseActivity.class);
                finish();
            }
        }, 500);
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                .hideBar(BarHide.FLAG_HIDE_BAR);
    }

    @Override
    public void onBackPressed() {
        // 拦截返回键
    }

    private final CircleProgressbar.OnCountdownProgressListener mProgressListener
            = new CircleProgressbar.OnCountdownProgressListener() {
        @Override
        public void onProgress(int what, int progress) {
            if (what == 1) {
                // Fires once when the count completes, unless a logged-in user already tapped the
                // ad or the skip ring.
                if (progress == 100 && !mIsClick) {
                    if (!mIsLogin) {
                        startLogin();
                    } else {
                        HomeActivity.start(getContext());
                        finish();
                    }
                }
            }

        }
    };

}
