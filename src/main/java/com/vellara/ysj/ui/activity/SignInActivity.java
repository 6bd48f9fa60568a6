/*
 * Points sign-in screen: it shows today's date, the total sign-in days, the remaining points and a
 * calendar of the days signed in this month. The date of the last successful sign-in is kept in
 * the MMKV store "account_cache" under "account_sign_in_time". initButton compares that value with
 * today's date to disable the button. A successful sign-in saves the date, disables the button and
 * calls initData again, so the counts and calendar are fetched anew. The title's right action
 * opens the history page, and the purchase link opens buying with points.
 */
package com.vellara.ysj.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.PointCountApi;
import com.vellara.ysj.http.api.SignInApi;
import com.vellara.ysj.http.api.SignInHistoryApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.SignInHistoryData;
import com.vellara.ysj.ui.adapter.SignInDateAdapter;
import com.vellara.ysj.ui.adapter.SignInWeekAdapter;
import com.vellara.ysj.widget.SignInDateUtil;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;

import timber.log.Timber;

/**
 * @description - 积分签到页面
 */
public class SignInActivity extends AppActivity {

    private TextView mCurrentDate;
    private TextView mTotalDay;
    private TextView mCurrentPoint;
    private AppCompatButton mSignInButton;
    private RecyclerView mGvWeek;
    private RecyclerView mGvDate;
    private SignInDateAdapter mDateAdapter;
    private int mSignInCurrentPoint;
    private int mSignInNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.sign_in_activity;
    }

    @Override
    protected void initView() {
        mCurrentDate = findViewById(R.id.tv_current_date);
        mTotalDay = findViewById(R.id.tv_total_day);
        mCurrentPoint = findViewById(R.id.tv_current_point);
        mSignInButton = findViewById(R.id.btn_sign_in);
        mGvWeek = findViewById(R.id.rv_week);
        mGvDate = findViewById(R.id.rv_date);
        // Turns off item animations, so the calendar is redrawn without animating when its data is
        // reset after signing in.
        mGvDate.setItemAnimator(null);
        mGvWeek.setAdapter(new SignInWeekAdapter(getContext()));
        mDateAdapter = new SignInDateAdapter(getContext());
        mGvDate.setAdapter(mDateAdapter);
        setOnClickListener(mSignInButton);
        setOnClickListener(R.id.tv_points_purchase);
        initButton();
    }

    /**
     * The button is disabled only when the stored string equals getCurrentDate() exactly. A
     * different day, or nothing stored, leaves it enabled.
     */
    private void initButton() {
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        String time = mmkv.decodeString("account_sign_in_time");
        if (SignInDateUtil.getCurrentDate().equals(time)) {
            mSignInButton.setText("今日已签到");
            mSignInButton.setEnabled(false);
        }
    }

    @Override
    protected void initData() {
        // The two requests below run independently, and their callbacks may arrive in either
        // order.
        mCurrentDate.setText(SignInDateUtil.getCurrentDate());
        // 获取签到总天数信息
        EasyHttp.get(this)
                .api(new PointCountApi())
                .request(new HttpCallback<HttpData<PointCountApi.Bean>>(this) {

                    @Override
                    public void onSucceed(HttpData<PointCountApi.Bean> result) {
                        // Without data, the page shows a message and closes itself one second
                        // later.
                        if (result.getData() == null) {
                            toast("网络异常，请稍后重试");
                            postDelayed(() -> finish(), 1000);
                            return;
                        }
                        PointCountApi.Bean bean = result.getData();
                        mSignInNumber = bean.getSignNumber();
                        mSignInCurrentPoint = bean.getRemainingPoints();
                        mTotalDay.setText(String.format(getString(R.string.sign_in_total_day, mSignInNumber)));
                        mCurrentPoint.setText(String.valueOf(mSignInCurrentPoint));
                    }
                });

        // 获取签到历史记录
        EasyHttp.get(this)
                .api(new SignInHistoryApi())
                .request(new HttpCallback<SignInHistoryApi.Bean>(this) {

                    @Override
                    public void onStart(Call call) {

                    }

                    @Override
                    public void onSucceed(SignInHistoryApi.Bean result) {
                        // Only this month's days reach the calendar adapter.
                        mDateAdapter.initData(getSignInDate(result.getRows()));
                    }
                });
    }

    /**
     * 按月读取已签到的天数数据
     */
    private ArrayList<Integer> getSignInDate(List<SignInHistoryData> dateList) {
        // Collects the day-of-month of each sign-in in the current month and year, skipping
        // duplicates and unparsable times. Example: two rows on the 5th and one on the 12th of
        // this month give [5, 12]. getYear and getMonth are offset the same way on both sides, so
        // the comparison holds.
        ArrayList<Integer> dateArray = new ArrayList<>();
        if (dateList == null) {
            return dateArray;
        }
        Date now = new Date();
        int currentMonth = now.getMonth();
        int currentYear = now.getYear();
        for (SignInHistoryData data : dateList) {
            Date date = parseTime(data.getSignTime());
            if (date != null && date.getMonth() == currentMonth && date.getYear() == currentYear) {
                int item = date.getDate();
                if (!dateArray.contains(item)) {
                    dateArray.add(item);
                }
            }
        }
        return dateArray;
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" as UTC+8 time. Any parse exception, including one from a null
     * string, is logged, and null is returned.
     */
    private static Date parseTime(String timeStr) {
        Date date = null;
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        try {
            date = timeFormat.parse(timeStr);
        } catch (Exception e) {
            Timber.e(e, "");
        }
        return date;
    }

    @Override
    public void onRightClick(View view) {
        startActivity(SignInHistoryActivity.class);
    }

    @Override
    public void onClick(View v) {
        if (v == mSignInButton) {
            EasyHttp.get(this).api(new SignInApi()).request(new HttpCallback<HttpData<Void>>(this) {

                @Override
                public void onSucceed(HttpData<Void> result) {
                    super.onSucceed(result);
                    // A code other than 200 shows the server message and leaves the button
                    // enabled, so the user can try again.
                    if (result.getCode() != 200) {
                        toast(result.getMessage());
                        return;
                    }
                    toast("签到成功");
                    MMKV mmkv = MMKV.mmkvWithID("account_cache");
                    mmkv.encode("account_sign_in_time", SignInDateUtil.getCurrentDate());
                    // Switches to the main thread before changing the button and starting new
                    // requests.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSignInButton.setText("今日已签到");
                            mSignInButton.setEnabled(false);
                            // Rerunning initData fetches the totals and history again, so today's
                            // sign-in shows up in the counts and the calendar.
                            initData();
                        }
                    });
                }
            });
        } else if (v.getId() == R.id.tv_points_purchase) {
            startActivity(PurchaseInstanceByPointActivity.class);
        }
    }
}
