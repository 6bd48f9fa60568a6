/*
 * Exchanges points for an instance. The point balance and the redemption rules load in two
 * independent requests, and an empty result from either closes the screen after one second. The
 * rules fill a collapsible level list and a numbered description, and the first rule is the
 * default level. The user picks a level, enters a count and picks a multiplier of 10 or 100.
 * Confirm checks the product against the balance, posts the redemption and returns to a fresh home
 * task.
 */
package com.vellara.ysj.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.base.BaseAdapter;
import com.vellara.widget.view.ClearEditText;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.PointCountApi;
import com.vellara.ysj.http.api.PointsRulesListApi;
import com.vellara.ysj.http.api.PurchaseInstanceByPointApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.ui.adapter.InstanceLevelAdapter;
import com.dranevel.app.R;

import java.util.List;

import okhttp3.Call;

public class PurchaseInstanceByPointActivity extends AppActivity implements BaseAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    private InstanceLevelAdapter mAdapter;
    private DrawableTextView mInstanceLevel;
    private TextView mCurrentPoint;
    private ClearEditText mInputPointNumber;
    private AppCompatCheckBox mTenCheckBox;
    private AppCompatCheckBox mHundredCheckBox;
    private ImageView mArrowView;
    private TextView mDescription;

    private String mLevel;
    /**
     * Stays 0 until the balance arrives, so before then any positive total is rejected.
     */
    private int mRemainingPoints;

    @Override
    protected int getLayoutId() {
        return R.layout.purchase_instance_by_points_activity;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.rv_instance_level);
        mAdapter = new InstanceLevelAdapter(this);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mInstanceLevel = findViewById(R.id.tv_instance_level);
        mCurrentPoint = findViewById(R.id.dv_current_point);
        mInputPointNumber = findViewById(R.id.et_point_number);
        mTenCheckBox = findViewById(R.id.cb_ten);
        mHundredCheckBox = findViewById(R.id.cb_hundred);
        mArrowView = findViewById(R.id.iv_arrow);
        mDescription = findViewById(R.id.tv_description);

        // Keeps the two boxes mutually exclusive. Unchecking one checks the other, and the loop
        // ends because setChecked only notifies when the state actually changes.
        mTenCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> mHundredCheckBox.setChecked(!isChecked));
        mHundredCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> mTenCheckBox.setChecked(!isChecked));

        setOnClickListener(R.id.ll_level, R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        EasyHttp.get(this).api(new PointCountApi()).request(new HttpCallback<HttpData<PointCountApi.Bean>>(this) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<PointCountApi.Bean> result) {
                if (result.getData() == null) {
                    toast("网络异常，请稍后重试");

                    postDelayed(() -> finish(), 1000);

                    return;
                }

                mRemainingPoints = result.getData().getRemainingPoints();

                mCurrentPoint.setText(String.format(getString(R.string.sign_in_current_point, mRemainingPoints)));
            }
        });

        EasyHttp.get(this).api(new PointsRulesListApi().setPointType("1")).request(new HttpCallback<HttpData<List<PointsRulesListApi.Bean>>>(this) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<List<PointsRulesListApi.Bean>> result) {
                List<PointsRulesListApi.Bean> data = result.getData();

                if (data == null || data.isEmpty()) {
                    toast("网络异常，请稍后重试");

                    postDelayed(() -> finish(), 1000);

                    return;
                }

                mAdapter.setData(data);
                setDescription(data);

                initLevel();
            }
        });
    }

    private void initLevel() {
        // Leaves mLevel null when there are no rules, and purchaseInstance then stops with "数据异常".
        if (mAdapter.getItemCount() == 0) return;
        mLevel = mAdapter.getItem(0).getInstanceGrade();

        mInstanceLevel.setText(mAdapter.getItem(0).getPointName());
    }

    private void setDescription(List<PointsRulesListApi.Bean> list) {
        StringBuilder content = new StringBuilder();

        for (int i = 0; i < list.size(); ++i) {
            PointsRulesListApi.Bean item = list.get(i);
            // Each rule becomes one indented line numbered from 1 with its name and duration. The
            // lines are then inserted into the purchase_des template.
            content.append("    ")
                    .append(getString(R.string.purchase_des_sub_level,
                            String.valueOf(i + 1),
                            item.getPointName(),
                            item.getDuration()))
                    .append("\n");
        }

        mDescription.setText(getString(R.string.purchase_des, content.toString()));
    }

    @Override
    public void onRightClick(View view) {
        startActivity(PointsRedemptionRecordsActivity.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_level:
                // Toggles the level list and swaps the arrow icon to match.
                if (mRecyclerView.isShown()) {
                    mRecyclerView.setVisibility(View.GONE);
                    mArrowView.setBackground(AppCompatResources.getDrawable(this, R.drawable.arrows_top_ic));
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mArrowView.setBackground(AppCompatResources.getDrawable(this, R.drawable.arrows_bottom_ic));
                }
                break;
            case R.id.btn_confirm:
                purchaseInstance();
                break;
            default:
                break;
        }
    }

    private void purchaseInstance() {
        String inputNumber = String.valueOf(mInputPointNumber.getText());

        if (inputNumber.isEmpty()) {
            toast("请输入有效数量");

            return;
        }

        // Any state other than "ten checked" counts as 100, including neither box being checked.
        int redemptionNum = mTenCheckBox.isChecked() ? 10 : 100;

        // Example: input 3 with ten checked gives 30 points. With hundred checked it gives 300.
        int totalPoints = Integer.parseInt(inputNumber) * redemptionNum;

        if (totalPoints > mRemainingPoints) {
            toast("超出当前剩余积分数");

            return;
        }

        if (mLevel == null || mLevel.isEmpty()) {
            toast("数据异常");

            return;
        }

        EasyHttp.post(this)
                .api(new PurchaseInstanceByPointApi().setInstanceGrade(mLevel).setRedemptionNumber(totalPoints / 10))
                .request(new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        // A response can succeed at the HTTP level yet carry a non-200 code. In
                        // that case the user stays on this screen.
                        if (result.getCode() != 200) {
                            toast("网络异常，请稍后重试");

                            return;
                        }

                        toast(result.getMessage());
                        backToHome();
                    }
                });
    }

    private void backToHome() {
        // The one-second delay lets the success toast show. The home screen is started from the
        // application context, so FLAG_ACTIVITY_NEW_TASK is required, and CLEAR_TASK removes the
        // existing activities.
        postDelayed(() -> {
            Application application = ActivityManager.getInstance().getApplication();
            Intent intent = new Intent(application, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);

            getActivity().finish();
        }, 1000);
    }

    /**
     * {@link BaseAdapter.OnItemClickListener}
     */

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        mInstanceLevel.setText(mAdapter.getItem(position).getPointName());
        // The chosen rule's grade is what purchaseInstance sends. The list collapses after each
        // choice.
        mLevel = mAdapter.getItem(position).getInstanceGrade();
        mRecyclerView.setVisibility(View.GONE);
    }
}
