/*
 * Renews an instance by spending points instead of paying. initData shows the instance passed in
 * the "instance" extra and then fires two independent requests: one loads the user's remaining
 * points, the other loads the point rules and turns them into a numbered description. The user
 * enters a count and picks a unit of ten or a hundred with two checkboxes that are kept opposite.
 * Confirming checks the total against the loaded balance and posts the redemption. A successful
 * redemption returns to HomeActivity in a fresh task after one second.
 */
package com.vellara.ysj.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.widget.view.ClearEditText;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.PointCountApi;
import com.vellara.ysj.http.api.PointsRulesListApi;
import com.vellara.ysj.http.api.RenewInstanceByPointApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.manager.ActivityManager;
import com.dranevel.app.R;

import java.sql.Timestamp;
import java.util.List;

import okhttp3.Call;

public class RenewInstanceByPointActivity extends AppActivity {

    private InstanceData mInstanceData;
    private TextView mInstanceName;
    private TextView mInstanceTime;
    private ClearEditText mInputPointNumber;
    private TextView mCurrentPoint;
    private AppCompatCheckBox mTenCheckBox;
    private AppCompatCheckBox mHundredCheckBox;
    /**
     * Balance loaded by PointCountApi; it stays 0 until that request succeeds, so any positive
     * amount is rejected before then.
     */
    private int mRemainingPoints;//剩余积分
    private TextView mDescription;

    @Override
    protected int getLayoutId() {
        return R.layout.renew_instance_by_points_activity;
    }

    @Override
    protected void initView() {

        mInstanceName = findViewById(R.id.tv_instance_name);
        mInstanceTime = findViewById(R.id.tv_instance_time);
        mInputPointNumber = findViewById(R.id.et_point_number);
        mCurrentPoint = findViewById(R.id.dv_current_point);
        mTenCheckBox = findViewById(R.id.cb_ten);
        mHundredCheckBox = findViewById(R.id.cb_hundred);
        mDescription = findViewById(R.id.tv_description);

        setOnClickListener(R.id.btn_confirm);
    }

    @Override
    protected void initData() {

        // Must be passed under "instance"; without it the screen closes before any request is
        // made.
        mInstanceData = (InstanceData) getSerializable("instance");
        if (mInstanceData == null) {
            toast("数据异常，请稍后重试");
            finish();
            return;
        }

        mInstanceName.setText(!TextUtils.isEmpty(mInstanceData.getName()) ? mInstanceData.getName()
                : mInstanceData.getJzyCode());
        mInstanceTime.setText(getInstanceValidTime(mInstanceData.getExpireTime()));


        // Balance request; a response without data shows a toast and closes the screen after one
        // second.
        EasyHttp.get(this).api(new PointCountApi()).request(new HttpCallback<HttpData<PointCountApi.Bean>>(this) {

            @Override
            public void onSucceed(HttpData<PointCountApi.Bean> data) {
                if (data.getData() == null) {
                    toast("网络异常，请稍后重试");
                    postDelayed(() -> finish(), 1000);
                    return;
                }
                mRemainingPoints = data.getData().getRemainingPoints();
                mCurrentPoint.setText(String.format(getString(R.string.sign_in_current_point, mRemainingPoints)));
            }
        });

        // Each box sets the other to its opposite value, so after any change exactly one of the
        // two is checked. setChecked with the current value fires no event, which stops the two
        // listeners from calling each other forever.
        mTenCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mHundredCheckBox.setChecked(!isChecked);
        }));

        mHundredCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            mTenCheckBox.setChecked(!isChecked);
        });

        // Rules for point type "0"; a missing or empty list leaves the description as the layout
        // has it.
        EasyHttp.get(this).api(new PointsRulesListApi().setPointType("0")).request(new HttpCallback<HttpData<List<PointsRulesListApi.Bean>>>(this) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<List<PointsRulesListApi.Bean>> data) {

                List<PointsRulesListApi.Bean> beans = data.getData();

                if (beans == null || beans.isEmpty()) return;
                setDescription(beans);
            }
        });

    }


    /**
     * Works the same way as in RenewInstanceActivity: 2 days 5 hours left shows 2 and 5, 30
     * minutes left shows 30, and a passed expiry gives an empty string.
     */
    private String getInstanceValidTime(String expireTime) {

        //将 String 类型的时间转换为时间戳
        long ts = Timestamp.valueOf(expireTime).getTime();
        //获取当前系统时间的时间戳
        long currentTimeMillis = System.currentTimeMillis();
        //两个时间戳作差，并从中取出天数和小时数
        long leisTime = ts - currentTimeMillis;
        String validTime = "";
        if (leisTime > 0) {
            //天
            long leisureTime1 = leisTime / (1000 * 60 * 60 * 24);
            //小时
            long leisureTime2 = leisTime / (1000 * 60 * 60) - (leisureTime1 * 24);
            //分钟
            long leisureTime3 = leisTime / (1000 * 60) - (leisureTime1 * 24 * 60 - leisureTime2 * 60);
            //判断并赋值
            if (leisureTime1 > 0 || leisureTime2 > 0) {
                validTime = String.format(getString(R.string.instance_valid_time), String.valueOf(leisureTime1), String.valueOf(leisureTime2));
            } else {
                validTime = String.format(getString(R.string.instance_valid_time_minutes), String.valueOf(leisureTime3));
            }
        }
        return validTime;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_confirm:
                renewInstance();
                break;
        }
    }

    private void renewInstance() {
        String pointNumber = String.valueOf(mInputPointNumber.getText());
        if (pointNumber.isEmpty()) {
            toast("请输入有效数量");
            return;
        }
        // The unit is a hundred points by default and becomes ten only when the ten box is
        // checked; e.g. an input of 3 with the hundred box means 300 points.
        int multiple = 100;
        if (mTenCheckBox.isChecked()) multiple = 10;
        int realPointNumber = Integer.parseInt(pointNumber) * multiple;
        // Compared against the balance loaded when the screen opened, not a freshly fetched value.
        if (realPointNumber > mRemainingPoints) {
            toast("超出当前剩余积分数");
            return;
        }

        // The server receives the point total divided by ten, e.g. 300 points send 30 and 30
        // points send 3.
        EasyHttp.post(this).api(new RenewInstanceByPointApi().setInstance(new InstanceChannelData(mInstanceData.getSource(), mInstanceData.getJzyCode())).setRedemptionNumber(realPointNumber / 10)).request(new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> data) {
                // A response that reaches onSucceed with a code other than 200 keeps the user on
                // this screen.
                if (data.getCode() != 200) {
                    toast("网络异常，请稍后重试");
                    return;
                }
                toast(data.getMessage());

                backToHome();
            }
        });
    }

    /**
     * After one second, starts HomeActivity in a new task that clears the back stack, then
     * finishes this screen. Starting from the application context requires FLAG_ACTIVITY_NEW_TASK.
     */
    private void backToHome() {
        postDelayed(() -> {
            Application applicationContext = ActivityManager.getInstance().getApplication();
            Intent backIntent = new Intent(applicationContext, HomeActivity.class);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            applicationContext.startActivity(backIntent);
            getActivity().finish();
        }, 1000);
    }

    /**
     * Builds one indented, numbered line per rule, counting from 1 and filled with the rule's
     * point name and duration, then places all lines into the purchase_des text.
     */
    private void setDescription(List<PointsRulesListApi.Bean> beans) {

        StringBuilder des = new StringBuilder();

        for (int i = 0; i < beans.size(); i++) {

            PointsRulesListApi.Bean topic = beans.get(i);
            des.append("    ").append(getString(R.string.purchase_des_sub_level, String.valueOf(i + 1), topic.getPointName(), topic.getDuration())).append("\n");
        }
        mDescription.setText(getString(R.string.purchase_des, des.toString()));
    }

    /**
     * The right-side action opens the points redemption records screen.
     */
    @Override
    public void onRightClick(View v) {
        startActivity(PointsRedemptionRecordsActivity.class);
    }
}
