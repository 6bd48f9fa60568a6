/*
 * Runs the purchase screen: it fetches the package categories, then the buyer's purchase check,
 * and only then builds one pager page and one tab per category, kept in the same order. Each page
 * gets the shared main-thread handler and reports back through it: what 100 carries the chosen
 * package and what 200 carries a version index. The activity keeps the quantity (1 to 500, from
 * buttons or typed text), the unit price and the total label in step. On confirm it posts an order
 * and opens PayActivity with the returned order id.
 */
package com.vellara.ysj.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.vellara.base.FragmentPagerAdapter;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.api.CheckPurchaseApi;
import com.vellara.ysj.http.api.CreateOrderApi;
import com.vellara.ysj.http.api.GetPackCategoryListApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.PackageData;
import com.vellara.ysj.ui.adapter.TabAdapter;
import com.vellara.ysj.ui.dialog.OrderDialog;
import com.vellara.ysj.ui.fragment.PurchaseGameFragment;
import com.vellara.ysj.ui.fragment.PurchasePackageFragment;
import com.dranevel.app.R;

import java.util.List;

import okhttp3.Call;

public final class PurchaseActivity extends AppActivity implements TabAdapter.OnTabListener,
        ViewPager.OnPageChangeListener, TextWatcher {
    private static final String TAG = "PurchaseActivity";

    private RecyclerView mTabView;
    private ViewPager mViewPager;
    private DrawableTextView mInstanceTotal;
    private DrawableTextView mInstanceTotalPrice;
    private AppCompatEditText mMount;
    /**
     * Starts at 1 and the buttons keep it between 1 and 500, but typing 0 stores 0, which is why
     * confirm checks for values below 1.
     */
    private int mCurrentNum = 1; // 当前购买数量
    private final int maxNum = 500; // 最大购买数量
    /**
     * Null until a page sends message 100; confirm and the detail dialog both refuse to go on
     * while it is null.
     */
    private PackageData mSelectPackage;
    /**
     * Unit price in whole currency units, meaning the server price divided by 100. It stays 0
     * before a selection, so the total shows 0.00.
     */
    private double mSelectPrice;

    /**
     * Index 0 maps to ROM version "10" when the order is created; any other index maps to "12".
     */
    private int versionPosition = 0;

    /**
     * Null until the second request succeeds; the handler then falls back to the package's own
     * price.
     */
    private CheckPurchaseApi.Bean mCheckPurchase;

    private FragmentPagerAdapter<AppFragment<?>> mPagerAdapter;
    private TabAdapter mTabAdapter;

    /**
     * Bound to the main looper, so a page can post a message from any thread and the label updates
     * still happen on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 100) {
                Bundle bundle = msg.getData();
                mSelectPackage = (PackageData) bundle.getSerializable("selectPackage");
                // When the check says the buyer is eligible, the price comes from the first entry
                // of the package's purchase list, e.g. 1999 / 100 gives about 19.99.
                if (mCheckPurchase != null && mCheckPurchase.getData().getSatisfy()) {
                    try {
                        mSelectPrice = (float) mSelectPackage.getPackagePurchaseList().get(0).getCurrentPrice() / 100;
                    } catch (Exception e) {
                        // Used when that list is empty or missing; falls back to the package's
                        // base price.
                        mSelectPrice = (double) mSelectPackage.getCurrentPrice() / 100;
                        e.printStackTrace();
                    }
                } else {
                    mSelectPrice = (double) mSelectPackage.getCurrentPrice() / 100;
                }
                // Total is quantity times unit price, e.g. 3 × 19.99 prints 59.97.
                mInstanceTotalPrice.setText(String.format("%.2f", mCurrentNum * mSelectPrice));
            } else if (msg.what == 200) {
                Bundle bundle = msg.getData();
                // Unboxes the value, so the page must put an Integer under this key.
                versionPosition = (int) bundle.getSerializable("versionPosition");
            }
        }
    };

    /**
     * Exposes the same handler that is passed to the pages.
     */
    public Handler getHandler() {
        return mHandler;
    }

    private OrderDialog.Builder mOrderBuilder; // 订单对话框

    @Override
    protected int getLayoutId() {
        return R.layout.purchase_activity;
    }

    @Override
    protected void initView() {
        mTabView = findViewById(R.id.rv_purchase_tab);
        mViewPager = findViewById(R.id.vp_purchase_pager);
        mInstanceTotal = findViewById(R.id.tv_total);
        mInstanceTotalPrice = findViewById(R.id.tv_total_price);
        mMount = findViewById(R.id.et_mount);

        mPagerAdapter = new FragmentPagerAdapter<>(this);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        // The tab adapter's selection listener is this activity, so tab clicks and page swipes
        // drive each other.
        mTabAdapter = new TabAdapter(this, 2, false);
        mTabAdapter.setOnTabListener(this);
        mTabView.setAdapter(mTabAdapter);
        // Every change to the quantity field, including the activity's own setText calls, passes
        // through afterTextChanged.
        mMount.addTextChangedListener(this);

        setOnClickListener(R.id.btn_decrease, R.id.btn_increase, R.id.btn_purchase_confirm, R.id.dv_detail);

        // Shows quantity 1 and a total of 0.00 until a package is chosen.
        setInstanceTotal();
    }

    @Override
    protected void initData() {
        getData();
    }

    /**
     * The first request. A code other than 200 shows a toast and closes the screen; only a 200
     * reply moves on to setData.
     */
    private void getData() {
        EasyHttp.get(this)
                .api(new GetPackCategoryListApi())
                .request(new HttpCallback<GetPackCategoryListApi.Bean>(this) {
                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                    @Override
                    public void onSucceed(GetPackCategoryListApi.Bean data) {
                        if (data.getCode() == 200) {
                            setData(data.getData());
                        } else {
                            toast("服务器错误");
                            finish();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }
                });
    }

    /**
     * With no categories the check request is never sent and the pager stays empty.
     */
    private void setData(List<GetPackCategoryListApi.GradeItem> datas) {
        if (datas.isEmpty()) {
            return;
        }

        // The pages are built inside this callback so that each one gets the check result it needs
        // for pricing.
        EasyHttp.get(this)
                .api(new CheckPurchaseApi())
                .request(new HttpCallback<CheckPurchaseApi.Bean>(this) {
                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                    @Override
                    public void onSucceed(CheckPurchaseApi.Bean result) {
                        mCheckPurchase = result;

                        for (GetPackCategoryListApi.GradeItem item : datas) {
                            String title = item.getLabel();
                            // Grade "0" gets the game page and any other grade gets the package
                            // page; the tab title is added in the same order, so tab index equals
                            // page index.
                            if (item.getInstanceGrade().equals("0")) {
                                // 游戏实例
                                mPagerAdapter.addFragment(PurchaseGameFragment.newInstance(mHandler, item, result), title);
                            } else {
                                // 普通实例
                                mPagerAdapter.addFragment(PurchasePackageFragment.newInstance(mHandler, item, result), title);
                            }
                            mTabAdapter.addItem(title);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }
                });
    }

    /**
     * Refreshes the quantity label and the total; it is called from initView and afterTextChanged.
     */
    private void setInstanceTotal() {
        mInstanceTotal.setText(
                String.format(getString(R.string.purchase_instance_total),
                        mCurrentNum));
        mInstanceTotalPrice.setText(String.format("%.2f", mCurrentNum * mSelectPrice));
    }

    @Override
    public boolean onTabSelected(RecyclerView recyclerView, int position) {
        mViewPager.setCurrentItem(position);

        // Switching tabs resets the quantity; the setText below runs afterTextChanged, which
        // redraws the total with the last unit price.
        mCurrentNum = 1;
        mMount.setText(String.valueOf(1));
        return true;
    }

    /**
     * {@link ViewPager.OnPageChangeListener}
     */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Guards against page callbacks that arrive before initView has created the tab adapter.
        if (mTabAdapter == null) return;
        mTabAdapter.setSelectedPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and listeners so the pager and tabs stop calling back into a
        // destroyed activity.
        mViewPager.setAdapter(null);
        mViewPager.removeOnPageChangeListener(this);
        mTabAdapter.setOnTabListener(null);
    }

    @Override
    public void onRightClick(View view) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_decrease: // 减少购买数量
                if (mCurrentNum > 1) {
                    // The counter changes first, then setText runs afterTextChanged, which parses
                    // the same value and refreshes the total.
                    mMount.setText(String.valueOf(--mCurrentNum));
                    mMount.clearFocus();
                }
                break;
            case R.id.btn_increase: // 增加购买数量
                // Stops at maxNum, so 500 is the highest value the buttons can reach.
                if (mCurrentNum < maxNum) {
                    mMount.setText(String.valueOf(++mCurrentNum));
                    mMount.clearFocus();
                }
                break;
            case R.id.btn_purchase_confirm: // 生成购买订单
                if (mCurrentNum < 1) {
                    ToastUtils.show("请输入有效数量");
                    return;
                }

                if (mSelectPackage == null) {
                    ToastUtils.show("未选择有效套餐，请选择后重试");
                    return;
                }

                // Sends the package id, quantity, ROM version and pay type "1"; PayActivity starts
                // only when the request succeeds.
                EasyHttp.post(this)
                        .api(
                                new CreateOrderApi()
                                        .setPackageId(mSelectPackage.getId())
                                        .setQuantity(mCurrentNum)
                                        .setRomVersion(versionPosition == 0 ? "10" : "12")
                                        .setPayType("1")
                        )
                        .request(new HttpCallback<HttpData<CreateOrderApi.Bean>>(this) {
                            @Override
                            public void onSucceed(HttpData<CreateOrderApi.Bean> result) {
                                Intent i = new Intent();
                                i.setClass(getContext(), PayActivity.class);
                                i.putExtra("orderId", result.getData().getOrderId());
                                startActivity(i);
                            }
                        });
                break;
            case R.id.dv_detail:
                // Created on first use and reused, so later opens only refresh the order data.
                if (mOrderBuilder == null) {
                    mOrderBuilder = new OrderDialog.Builder(getActivity(), this);
                }

                if (mSelectPackage == null) {
                    ToastUtils.show("未选择有效套餐，请选择后重试");
                    return;
                }

                // Passes the current quantity and unit price, so the dialog matches the labels on
                // screen.
                mOrderBuilder.setOrder(mSelectPackage, mCurrentNum, mSelectPrice);
                mOrderBuilder.show();
                break;
            default:
                break;
        }
    }

    /** {@link TextWatcher} */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field keeps the previous quantity, so clearing the box does not change the
        // total.
        if (s.toString().isEmpty()) return;
        mCurrentNum = Integer.parseInt(s.toString());
        if (mCurrentNum > maxNum) {
            // Rewriting the text runs this method again with 500, which stores 500 and redraws.
            // Typing 750 ends with quantity 500 and total 500 × price.
            mMount.setText(String.valueOf(maxNum));
        }

        setInstanceTotal();
    }

    @Override
    public void onBackPressed() {
        // When this is the task's only activity, the home screen is opened first so that going
        // back does not leave the app.
        if (getStackSize() <= 1) {
            HomeActivity.start(getContext());
            finish();
        } else {
            super.onBackPressed();
        }
    }

    //获取当前应用退出时Task中压栈Activity的数量
    private int getStackSize() {
        // Reads the activity count of the app's first task from ActivityManager.
        return ((ActivityManager)
                (getSystemService(Context.ACTIVITY_SERVICE))).getAppTasks().get(0)
                .getTaskInfo().numActivities;
    }
}
