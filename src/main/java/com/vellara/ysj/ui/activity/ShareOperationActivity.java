/*
 * Receives a list of instances through the "instances" extra, shows how many there are and the
 * shortest time any of them has left, and shares all of them to a mobile number. The share lasts a
 * number of days or hours, or the whole remaining time. initData must run getInstanceValidTime
 * first, because it fills mValidDay and mValidHour, which confirmShare later uses as the upper
 * limit for the entered duration. When the server answers with code 200, the whole task is
 * replaced by HomeActivity after a one-second delay.
 */
package com.vellara.ysj.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.listener.HttpCallback;
import com.vellara.widget.view.ClearEditText;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.ui.adapter.TransferInstanceAdapter;
import com.dranevel.app.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ShareOperationActivity extends AppActivity {
    private DrawableTextView mSmallValidTime;
    private DrawableTextView mValidTimeTip;
    private LinearLayout mValidView;
    private RecyclerView mRecyclerView;
    private TransferInstanceAdapter mAdapter;
    private TextView mTotalView;
    private ImageView mArrowView;
    private ClearEditText mPhoneNumber;
    private ClearEditText mTimeNumber;
    private AppCompatCheckBox mDayCheckBox;
    private AppCompatCheckBox mHourCheckBox;
    private TextView tv_all_time;
    /**
     * Whole days and leftover hours of the shortest remaining validity. They stay 0 when no time
     * remains, so any positive entered duration is rejected unless the whole-duration option is
     * selected.
     */
    private long mValidDay;
    private long mValidHour;

    private ArrayList<InstanceData> mInstances;

    @Override
    protected int getLayoutId() {
        return R.layout.share_operation_activity;
    }

    @Override
    protected void initView() {
        mSmallValidTime = findViewById(R.id.dv_small_valid_time);
        mValidTimeTip = findViewById(R.id.dv_valid_time_tip);
        mValidView = findViewById(R.id.ll_valid_layout);
        mRecyclerView = findViewById(R.id.rv_instance_code_list);
        tv_all_time = findViewById(R.id.tv_all_time);
        mAdapter = new TransferInstanceAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mTotalView = findViewById(R.id.tv_instance_codes);
        mArrowView = findViewById(R.id.iv_arrow);
        mDayCheckBox = findViewById(R.id.cb_day);
        mHourCheckBox = findViewById(R.id.cb_hour);
        mTimeNumber = findViewById(R.id.et_time_number);
        mPhoneNumber = findViewById(R.id.et_phone_number);
    }

    @Override
    protected void initData() {
        // With no list or an empty list, the method returns here, so the count and validity views
        // stay unfilled and no click or check box listeners are registered.
        mInstances = (ArrayList<InstanceData>) getSerializable("instances");
        if (mInstances == null || mInstances.isEmpty()) {
            return;
        }
        mTotalView.setText(String.format(getString(R.string.instance_group_select_instance_count),
                mInstances.size()));
        mSmallValidTime.setText(getInstanceValidTime());
        mValidTimeTip.setText(String.format(getString(R.string.instance_share_time_tips),
                String.valueOf(mValidDay), String.valueOf(mValidHour)));
        mAdapter.setData(mInstances);
        setOnClickListener(R.id.iv_close_valid, R.id.ll_instance_codes, R.id.btn_confirm, R.id.tv_all_time);
        // Keeps exactly one unit chosen. Changing either box sets the other to the opposite state.
        // The second listener then sets the first box to the state it already has, which fires no
        // further change, so the chain stops after one step.
        mDayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> mHourCheckBox.setChecked(!isChecked));
        mHourCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> mDayCheckBox.setChecked(!isChecked));
    }

    /**
     * Takes the smallest expireTime minus now over all instances, with 0 meaning "not set yet".
     * Each expire time must be in the form Timestamp.valueOf accepts, and it is read in the
     * default time zone. Example: 278,400,000 ms left gives 278,400,000 / 86,400,000 = 3 days, and
     * 278,400,000 / 3,600,000 = 77 hours, minus 3 × 24, giving 5 hours.
     */
    private String getInstanceValidTime() {
        String result = "未获取到正确数据";
        long minExpired = 0;
        for (InstanceData data : mInstances) {
            if (minExpired == 0) {
                minExpired = Timestamp.valueOf(data.getExpireTime()).getTime() - System.currentTimeMillis();
            } else {
                long temp = Timestamp.valueOf(data.getExpireTime()).getTime() - System.currentTimeMillis();
                if (temp < minExpired) {
                    minExpired = temp;
                }
            }
        }
        // If the shortest remaining time is zero or negative, the fields keep their previous
        // values and the placeholder text is returned.
        if (minExpired > 0) {
            mValidDay = minExpired / (24 * 60 * 60 * 1000);
            mValidHour = minExpired / (60 * 60 * 1000) - mValidDay * 24;
            result = String.format(getString(R.string.instance_share_valid_time),
                    String.valueOf(mValidDay), String.valueOf(mValidHour));
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close_valid) {
            mValidView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.ll_instance_codes) {
            // isShown also accounts for the visibility of ancestors. The arrow drawable is swapped
            // to match the new list state.
            if (mRecyclerView.isShown()) {
                mRecyclerView.setVisibility(View.GONE);
                mArrowView.setBackground(AppCompatResources.getDrawable(this, R.drawable.arrows_top_ic));
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mArrowView.setBackground(AppCompatResources.getDrawable(this, R.drawable.arrows_bottom_ic));
            }
        } else if (v.getId() == R.id.btn_confirm) {
            confirmShare();
        } else if (v.getId() == R.id.tv_all_time) {
            tv_all_time.setSelected(!tv_all_time.isSelected());
        }
    }

    private void confirmShare() {

        String timeStr = String.valueOf(mTimeNumber.getText());
        String mobile = String.valueOf(mPhoneNumber.getText());
        // A blank duration is allowed only with the whole-duration option. It is then sent as "0".
        if (timeStr.isBlank() && !tv_all_time.isSelected()) {
            toast("请输入授权时间,或者选择全部时长");
            return;
        }
        if (timeStr.isEmpty() || timeStr.isBlank()) {
            timeStr = "0";
        }
        // The limit depends on the unit. Days may not exceed mValidDay. Hours may not exceed the
        // total hours left, so 3 days and 5 hours allows up to 77 hours. When the whole-duration
        // option is selected, no limit is checked.
        if (!tv_all_time.isSelected()) {
            if (mDayCheckBox.isChecked()) {
                if (Long.parseLong(timeStr) > mValidDay) {
                    toast("请输入有效时间");
                    return;
                }
            } else {
                if (Long.parseLong(timeStr) > mValidDay * 24 + mValidHour) {
                    toast("请输入有效时间");
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(mobile) || !isValidPhone(mobile)) {
            toast(R.string.common_phone_input_error);
            return;
        }

        // The unit code is "3" for days and "2" for hours, and the whole-duration flag is "1" or
        // "0". The time is sent as the text typed, or "0".
        InstanceUtil.shareDevice(this, getSelectDataList(), mobile,
                mDayCheckBox.isChecked() ? "3" : "2", (timeStr),
                tv_all_time.isSelected() ? "1" : "0", new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        // A null result produces no message and no navigation.
                        if (result == null) {
                            return;
                        }
                        if (result.getCode() == 200) {
                            toast("云手机授权成功");
                            backToHome();
                        } else {
                            toast(result.getMessage());
                        }
                    }
                });
    }

    /**
     * Turns every received instance into a source and code pair, in list order. Nothing is
     * filtered, so the share always covers the full list.
     */
    private ArrayList<InstanceChannelData> getSelectDataList() {
        ArrayList<InstanceChannelData> list = new ArrayList<>();
        for (InstanceData data : mInstances) {
            list.add(new InstanceChannelData(data.getSource(), data.getJzyCode()));
        }
        return list;
    }

    private boolean isValidPhone(final String phoneNo) {
        // Matches exactly 11 digits that start with 1, followed by a digit from 3 to 9.
        String regExp = "^(1[3-9]\\d{9})$";
        return Pattern.matches(regExp, phoneNo);
    }

    private void backToHome() {
        // After 1000 ms, HomeActivity is started from the application context. NEW_TASK is
        // required when starting from a non-activity context, and CLEAR_TASK removes every
        // activity already in that task. This activity is then finished.
        postDelayed(() -> {
            Application application = ActivityManager.getInstance().getApplication();
            Intent intent = new Intent(application, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
            getActivity().finish();
        }, 1000);
    }
}
