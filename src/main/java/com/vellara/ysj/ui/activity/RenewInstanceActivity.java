/*
 * Shows the instance passed in the "instance" extra, with its name and remaining time, and loads
 * the renewal packages for it so the user can pick a package and a quantity before creating a
 * renewal order. The package request depends on the instance's customization flag. On success the
 * first package becomes the selection and fills the price, title and feature grid. Later
 * selections arrive as messages on mHandler, and quantity changes come through the buttons and the
 * text watcher; both paths recompute the total as quantity times unit price. Confirming posts the
 * order and opens PayActivity with the returned order id, and a separate action passes the same
 * instance to the points-based renewal screen.
 */
package com.vellara.ysj.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.CreateRenewOrderApi;
import com.vellara.ysj.http.api.GetPackListApi;
import com.vellara.ysj.http.model.Feature;
import com.vellara.ysj.http.model.GameData;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.PackageData;
import com.vellara.ysj.ui.adapter.FunctionAdapter;
import com.vellara.ysj.ui.adapter.PackageAdapter;
import com.vellara.ysj.ui.dialog.OrderDialog;
import com.dranevel.app.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Implements TextWatcher so that edits to the quantity field flow through afterTextChanged,
 * whether the user types them or the plus and minus buttons set them.
 */
public class RenewInstanceActivity extends AppActivity
        implements TextWatcher {

    private InstanceData mInstanceData;
    private TextView mInstanceName;
    private TextView mInstanceTime;
    private TextView mPackageTitle;
    private TextView mPackageDesc;
    private DrawableTextView mInstanceTotal;
    private DrawableTextView mInstanceTotalPrice;
    private AppCompatEditText mMount;
    private RecyclerView mPackageList;

    /**
     * Quantity being renewed; starts at 1, the buttons keep it between 1 and maxNum, and
     * afterTextChanged copies typed values into it.
     */
    private int mCurrentNum = 1;
    private final int maxNum = 500;

    PackageAdapter mAdapter;
    /**
     * Starts as an empty list so setData and the emptiness checks work before any response
     * arrives; getPackageData replaces it with the list it picks.
     */
    private ArrayList<PackageData> mPackageListData = new ArrayList<>();

    private static final String TAG = "RenewInstanceActivity";

    /**
     * Package currently chosen; null until the package list loads, which the order buttons check
     * before using it.
     */
    private PackageData mSelectPackage;
    /**
     * Unit price of mSelectPackage, its getCurrentPrice divided by 100; e.g. 1990 becomes 19.9 and
     * shows as 19.90 in the total.
     */
    private double mSelectPrice;


    private FunctionAdapter mFunctionAdapter;
    private OrderDialog.Builder mOrderBuilder;

    private RecyclerView rvFunctions;

    /**
     * Bound to the main looper so selection messages update views on the UI thread; only messages
     * with what 100 are handled.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // The chosen package comes in the message bundle under "selectPackage". Only the
                // selection and the total price change here, so the title and feature grid keep
                // showing the first package.
                mSelectPackage = (PackageData) msg.getData().getSerializable("selectPackage");
                mSelectPrice = mSelectPackage.getCurrentPrice() / 100.0;
                // Total is quantity times unit price, e.g. 3 × 19.9 shows 59.70.
                mInstanceTotalPrice.setText(String.format("%.2f", mCurrentNum * mSelectPrice));
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.renew_instance_activity;
    }

    @Override
    protected void initView() {
        mInstanceName = findViewById(R.id.tv_instance_name);
        mInstanceTime = findViewById(R.id.tv_instance_time);
        mPackageTitle = findViewById(R.id.tv_package_title);
        mPackageDesc = findViewById(R.id.tv_package_desc);
        mInstanceTotal = findViewById(R.id.tv_total);
        mInstanceTotalPrice = findViewById(R.id.tv_total_price);
        mMount = findViewById(R.id.et_mount);
        mPackageList = findViewById(R.id.rv_package_list);

        mFunctionAdapter = new FunctionAdapter(this);
        rvFunctions = findViewById(R.id.rv_functions);
        // Feature grid lays its items out four per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);

        rvFunctions.setLayoutManager(layoutManager);
        rvFunctions.setAdapter(mFunctionAdapter);


        // Registered here so quantity edits recompute the totals through afterTextChanged.
        mMount.addTextChangedListener(this);
        setOnClickListener(R.id.btn_decrease,R.id.btn_increase,R.id.btn_purchase_confirm,R.id.dv_detail,R.id.tv_points_renew);
    }

    @Override
    protected void initData() {
        // The instance must come from the launching intent. Without it the screen closes before
        // getPackageData runs, so the request code can rely on mInstanceData being set.
        mInstanceData = (InstanceData) getSerializable("instance");
        if (mInstanceData == null) {
            toast("数据异常，请稍后重试");
            finish();
            return;
        }
        // Falls back to the JzyCode when the name is null or empty.
        mInstanceName.setText(!TextUtils.isEmpty(mInstanceData.getName()) ? mInstanceData.getName()
                : mInstanceData.getJzyCode());
        mInstanceTime.setText(getInstanceValidTime(mInstanceData.getExpireTime()));
        // Passing mHandler gives the adapter the channel that handleMessage listens on for package
        // selections.
        mAdapter = new PackageAdapter(this,mHandler,null);
        mPackageList.setAdapter(mAdapter);
        getPackageData();
    }


    /**
     * Turns an expiry string into remaining days and hours, or into minutes when no full hour is
     * left. Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form and throws
     * IllegalArgumentException otherwise. Returns an empty string once the expiry has passed.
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
                // With 1 day 3 hours 20 minutes left (98,400,000 ms), days is 1 and hours is 27 −
                // 24 = 3, so this shows 1 and 3.
                validTime = String.format(getString(R.string.instance_valid_time), String.valueOf(leisureTime1), String.valueOf(leisureTime2));
            } else {
                // Reached only when days and hours are both 0, where the minute value equals the
                // total minutes; e.g. 2,700,000 ms shows 45.
                validTime = String.format(getString(R.string.instance_valid_time_minutes), String.valueOf(leisureTime3));
            }
        }
        return validTime;
    }

    private void getPackageData() {

        // Customized instances (customization 1) send grade "0" and later read their packages from
        // the app list; other instances send their own grade and read the plain package list.
        EasyHttp.get(this).api(new GetPackListApi().setInstanceGrade(mInstanceData.getCustomization()==1?"0":mInstanceData.getInstanceGrade())).request(new HttpCallback<GetPackListApi.Bean>(this) {
            @Override
            public void onStart(Call call) {
                showDialog();
            }

            @Override
            public void onSucceed(GetPackListApi.Bean response) {
                // Each failure path hides the progress dialog opened in onStart before returning.
                if (response == null) {
                    hideDialog();
                    toast("加载失败");
                    return;
                }
                if (response.getCode() != 200) {
                    hideDialog();
                    toast(response.getMsg());
                    return;
                }
                //自定义实例/普通实例
                if (mInstanceData.getCustomization() == 1) {
                    Log.e(TAG, "onSucceed: " + mInstanceData.toString());
                    if (response.getData().getAppList() == null || response.getData().getAppList().isEmpty()) {
                        hideDialog();
                        toast(response.getMsg());
                        return;
                    }
                    for (GameData data : response.getData().getAppList()) {
                        Log.e(TAG, "onSucceed: " + data.toString() + ", mInstanceData.appid=" + mInstanceData.getAppId());
                        // Takes the package list of the app whose id matches the instance's. If
                        // none matches, mPackageListData keeps its previous value and the check
                        // below decides.
                        if (mInstanceData.getAppId() == data.getAppId()) {
                            mPackageListData = (ArrayList<PackageData>) (data.getSmallSysInstancePackageVOList());
                            break;
                        }
                    }
                } else {
                    //获取可用套餐数据
                    if (response.getData().getPackageList() == null || response.getData().getPackageList().isEmpty()) {
                        hideDialog();
                        toast(response.getMsg());
                        return;
                    }
                    mPackageListData = (ArrayList<PackageData>) response.getData().getPackageList();
                }
                // Catches a missing match above as well as an app whose package list is null or
                // empty.
                if (mPackageListData == null || mPackageListData.isEmpty()) {
                    hideDialog();
                    toast("加载失败");
                    return;
                }
                mAdapter.setData(mPackageListData);
                // The first package is the default selection until the user taps another.
                mSelectPackage = mPackageListData.get(0);
                mSelectPrice = mSelectPackage.getCurrentPrice() / 100.0;
                setData();
                hideDialog();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideDialog();
            }
        });
    }

    private void setData() {
        // Guard for an empty list, since the get(0) calls below would throw.
        if (mPackageListData.isEmpty()) return;
        setInstanceTotal();
        // Title and features always come from the first package in the list, whichever package is
        // selected.
        mPackageTitle.setText(String.format(getString(R.string.purchase_package_rights), getPackageTitle(mPackageListData.get(0).getName())));
        List<Feature> features = null;
        try {
            // contentDesc is parsed as a JSON array of Feature after its <p> tags are stripped. A
            // parse error or a null contentDesc is caught, which leaves features null and the grid
            // unchanged.
            features = GsonUtils.fromJson(mPackageListData.get(0).getContentDesc().replaceAll("<p>", "").replaceAll("</p>", ""), new TypeToken<List<Feature>>() {
            }.getType());

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (features != null)
            mFunctionAdapter.setData(features);

    }

    /**
     * Drops each character in the range U+4E00 to U+9FA5 and keeps the rest in order; e.g. "A套餐1"
     * becomes "A1".
     */
    private String getPackageTitle(String title) {

        StringBuilder stringBuilder = new StringBuilder();
        for (char c : title.toCharArray()) {
            //使用字符串匹配中文
            if (!String.valueOf(c).matches("[\u4e00-\u9fa5]")) {
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Refreshes both the quantity label and the total price from mCurrentNum and mSelectPrice.
     */
    private void setInstanceTotal() {
        mInstanceTotal.setText(String.format(getString(R.string.purchase_instance_total), mCurrentNum));
        mInstanceTotalPrice.setText(String.format("%.2f", mCurrentNum * mSelectPrice));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.dv_detail:
                // The dialog builder is created on first use and reused afterwards.
                if (mOrderBuilder == null) mOrderBuilder = new OrderDialog.Builder(getActivity(), this);
                if (mSelectPackage == null) {
                    ToastUtils.show("未选择有效套餐，请选择后重试");
                    return;
                }
                mOrderBuilder.setOrder(mSelectPackage,mCurrentNum);
                mOrderBuilder.show();
                break;
            case R.id.btn_purchase_confirm:
                // mCurrentNum can fall below 1 only by typing, since the decrease button stops at
                // 1.
                if (mCurrentNum < 1) {
                    ToastUtils.show("请输入有效数量");
                    return;
                }
                if (mSelectPackage == null) {
                    ToastUtils.show("未选择有效套餐，请选择后重试");
                    return;
                }
                List<InstanceChannelData> instances = new ArrayList<>();
                // The order covers just this instance, identified by its source and JzyCode.
                instances.add(new InstanceChannelData(mInstanceData.getSource(),mInstanceData.getJzyCode()));

                // Pay type 2 and order type 1 are fixed values sent with every renewal order from
                // this screen.
                EasyHttp.post(this).api(new CreateRenewOrderApi().setPackageId(mSelectPackage.getId()).setQuantity(mCurrentNum).setPayType(2).setOrderType(1).setInstances(instances))
                        .request(new HttpCallback<HttpData<CreateRenewOrderApi.Bean>>(this) {

                            @Override
                            public void onSucceed(HttpData<CreateRenewOrderApi.Bean> data) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), PayActivity.class);
                                // PayActivity receives only the order id returned by the server.
                                intent.putExtra("orderId", data.getData().getOrderId());
                                startActivity(intent);
                            }
                        });
                break;
            case R.id.btn_decrease:
                if (mCurrentNum > 1) {
                    mCurrentNum--;
                    // Setting the text fires afterTextChanged, which re-reads the count and
                    // refreshes the totals, so the buttons make no direct update call.
                    mMount.setText(String.valueOf(mCurrentNum));
                    mMount.clearFocus();
                }
                break;
            case R.id.btn_increase:
                // Increase stops at maxNum, 500.
                if (mCurrentNum < maxNum) {
                    mCurrentNum++;
                    mMount.setText(String.valueOf(mCurrentNum));
                    mMount.clearFocus();
                }
                break;
            case R.id.tv_points_renew:
                Intent intent = new Intent();
                intent.setClass(getContext(), RenewInstanceByPointActivity.class);
                // The cast selects the Serializable overload of putExtra, and the points screen
                // reads the value back under the same "instance" key.
                intent.putExtra("instance", (java.io.Serializable) mInstanceData);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // An empty field, e.g. while the user clears it, leaves mCurrentNum and the totals
        // unchanged.
        if (s.toString().isEmpty()) return;
        mCurrentNum = Integer.parseInt(s.toString());
        // Above 500, resetting the text to 500 re-enters this method, which sets mCurrentNum to
        // 500 and refreshes; the outer call then refreshes again with 500. Typing 650 ends with
        // 500 shown.
        if (mCurrentNum > maxNum) mMount.setText(String.valueOf(maxNum));
        setInstanceTotal();
    }
}
