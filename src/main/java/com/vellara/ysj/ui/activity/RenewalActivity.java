/*
 * Renewal purchase screen. It loads package categories from the server and builds one pager page
 * and one tab for each category. The fragments report package and device selections back through
 * mHandler. The activity keeps the selected package, unit price, device list and quantity,
 * recomputes the totals and any tier discount whenever one of them changes, and posts a renewal
 * order that leads on to payment. The quantity field and the plus and minus buttons both set the
 * quantity through the text watcher, which also refreshes the totals.
 */
package com.vellara.ysj.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.vellara.ysj.http.api.CreateRenewOrderApi;
import com.vellara.ysj.http.api.GetPackCategoryListApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.PackageData;
import com.vellara.ysj.ui.adapter.TabAdapter;
import com.vellara.ysj.ui.dialog.OrderDialog;
import com.vellara.ysj.ui.fragment.RenewalGameFragment;
import com.vellara.ysj.ui.fragment.RenewalPackageFragment;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as its own tab listener, page listener and quantity text watcher, so tab clicks, swipes and
 * typing all come back into this class.
 */
public class RenewalActivity extends AppActivity
        implements TabAdapter.OnTabListener, ViewPager.OnPageChangeListener, TextWatcher {
    //购买数量
    private int mCurrentNum = 0;
    //最大购买量
    private final int maxNum = 500;

    private RecyclerView mTabView;

    private TabAdapter mTabAdapter;

    private ViewPager mViewPager;

    private FragmentPagerAdapter<AppFragment<?>> mPagerAdapter;

    private DrawableTextView mInstanceTotal, mInstanceTotalPrice;

    private AppCompatEditText mMount;

    private LinearLayout mPreferentialLayout;
    private TextView mPreferentialText;

    private OrderDialog.Builder mOrderBuilder;

    /**
     * Package whose price and discount tiers drive the totals; stays null until a fragment reports
     * a choice or onTabSelected takes one from mPackageInitial.
     */
    private PackageData mSelectPackage;

    /**
     * Unit price of mSelectPackage after dividing its stored value by 100.0, kept in step wherever
     * mSelectPackage is assigned.
     */
    private double mSelectPrice;

    /**
     * Discounted unit price of the matched tier, or 0 when no tier applies; reset on every
     * getTotalPrice call.
     */
    private double mPreferentialPrice;

    private HashMap<String, List<PackageData>> mPackageDataMap = new HashMap<>();

    private List<PackageData> mPackageInitial = new ArrayList<>();

    /**
     * Devices picked in the current tab; an empty list blocks the increase button, the order and
     * the detail dialog.
     */
    private List<InstanceData> mSelectInstances = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.renewal_activity;
    }

    @Override
    protected void initView() {
        mTabView = findViewById(R.id.rv_home_tab);
        mViewPager = findViewById(R.id.vp_home_pager);
        mInstanceTotal = findViewById(R.id.tv_total);
        mInstanceTotalPrice = findViewById(R.id.tv_total_price);
        mMount = findViewById(R.id.et_mount);
        mPreferentialLayout = findViewById(R.id.ll_preferential);
        mPreferentialText = findViewById(R.id.tv_preferential_price);

        mPagerAdapter = new FragmentPagerAdapter<>(this);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);

        // The adapter only reports selections; onTabSelected resets the quantity and the selection
        // and switches the pager.
        mTabAdapter = new TabAdapter(this, 2, false);
        mTabAdapter.setOnTabListener(this);
        mTabView.setAdapter(mTabAdapter);

        mMount.addTextChangedListener(this);

        setOnClickListener(R.id.btn_decrease, R.id.btn_increase, R.id.btn_purchase_confirm, R.id.dv_detail);

        // Sets the totals text once at zero before any data arrives.
        setInstanceTotal();
    }

    @Override
    protected void initData() {
        getPackageData();
    }

    private void getPackageData() {
        EasyHttp.get(this)
                .api(new GetPackCategoryListApi())
                .request(new HttpCallback<GetPackCategoryListApi.Bean>(this) {

                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                    @Override
                    public void onSucceed(GetPackCategoryListApi.Bean result) {
                        // A body code other than 200 closes the screen after a toast, because
                        // there are no categories to show.
                        if (result.getCode() == 200) {
                            setData(result.getData());
                        } else {
                            toast("服务器错误");
                            finish();
                        }
                        // Hidden after either branch, so the dialog also goes away when finish()
                        // is called.
                        hideDialog();
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }
                });
    }

    /**
     * An empty list leaves the pager and tabs empty. Pages and tab titles are added in the same
     * loop, so tab N always matches page N.
     */
    private void setData(List<GetPackCategoryListApi.GradeItem> gradeItems) {
        if (gradeItems.isEmpty())
            return;
        AppFragment<?> fragment;
        String title;
        for (GetPackCategoryListApi.GradeItem gradeItem : gradeItems) {
            title = gradeItem.getLabel();
            // Grade "0" gets the fragment built from the grade string alone; every other grade
            // gets the package fragment built from the whole item.
            if (gradeItem.getInstanceGrade().equals("0")) {
                fragment = RenewalGameFragment.newInstance(mHandler, gradeItem.getInstanceGrade());
                mPagerAdapter.addFragment(fragment, title);
            } else {
                fragment = RenewalPackageFragment.newInstance(mHandler, gradeItem);
                mPagerAdapter.addFragment(fragment, title);
            }
            mTabAdapter.addItem(title);
        }
    }

    private String getPackageTitle(String title) {
        StringBuilder result = new StringBuilder();
        // Keeps each character outside the common CJK ideograph range, so "Pro 包" becomes "Pro ".
        for (char str : title.toCharArray()) {
            String s = String.valueOf(str);
            if (!s.matches("[\\u4E00-\\u9FA5]"))
                result.append(str);
        }
        return result.toString();
    }

    private void setInstanceTotal() {
        // Once a device is selected, a zero quantity is raised to 1. The setText call runs
        // afterTextChanged again, which sets mCurrentNum to 1 and repeats this method with the new
        // value.
        if (!mSelectInstances.isEmpty() && mCurrentNum == 0) {
            mMount.setText("1");
        }
        // Shows the device count as quantity times the number of selected devices.
        mInstanceTotal.setText(String.format(getString(R.string.purchase_instance_total), mCurrentNum * mSelectInstances.size()));
        mInstanceTotalPrice.setText(getTotalPrice());
    }

    /**
     * Computes the order total as quantity times unit price times device count, and also shows or
     * hides the discount row as a side effect.
     */
    private String getTotalPrice() {
        String result;
        mPreferentialPrice = 0;
        result = String.format("%.2f", mCurrentNum * mSelectPrice * mSelectInstances.size());
        List<PackageData.PackagePreferential> preferentialList = mSelectPackage != null ? mSelectPackage.getPackagePreferentialList() : null;
        if (preferentialList != null && !preferentialList.isEmpty()) {
            // Scans the tiers from the last entry backwards and keeps the first one whose minimum
            // count is met. For example, with quantity 3 and 2 devices the count is 6, so a tier
            // with instanceNumber 5 and price 800 gives a discounted unit price of 8.00.
            for (int i = preferentialList.size() - 1; i >= 0; i--) {
                PackageData.PackagePreferential preferentialPackage = preferentialList.get(i);
                if (mCurrentNum * mSelectInstances.size() >= preferentialPackage.getInstanceNumber()) {
                    mPreferentialPrice = preferentialPackage.getPrice() / 100.0;
                    break;
                }
            }
            if (mPreferentialPrice > 0) {
                // With a base price of 10.00 and the tier above, the total becomes 3 * 8.00 * 2 =
                // 48.00 and the savings row shows 3 * 2.00 * 2 = 12.00.
                result = String.format("%.2f", mCurrentNum * mPreferentialPrice * mSelectInstances.size());
                mPreferentialLayout.setVisibility(View.VISIBLE);
                mPreferentialText.setText(String.format("%.2f", mCurrentNum * (mSelectPrice - mPreferentialPrice) * mSelectInstances.size()));
            } else {
                mPreferentialLayout.setVisibility(View.GONE);
            }
        } else {
            mPreferentialLayout.setVisibility(View.GONE);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in the task, backing out opens HomeActivity instead of
        // leaving the app.
        if (getStackSize() <= 1) {
            HomeActivity.start(getContext());
            finish();
            return;
        }
        super.onBackPressed();
    }

    private int getStackSize() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> taskList = activityManager.getAppTasks();
        // Reads the activity count of the first task the app owns.
        ActivityManager.RecentTaskInfo info = taskList.get(0).getTaskInfo();
        return info.numActivities;
    }


    @Override
    public boolean onTabSelected(RecyclerView recyclerView, int position) {
        // Takes at most one queued initial package per tab switch, removing it so later switches
        // keep the package the fragments report.
        if (!mPackageInitial.isEmpty()) {
            mSelectPackage = mPackageInitial.get(0);
            mSelectPrice = mSelectPackage.getCurrentPrice() / 100.0;
            mPackageInitial.remove(0);
        }
        mViewPager.setCurrentItem(position);
        mCurrentNum = 0;
        mSelectInstances.clear();
        // Writing "0" triggers afterTextChanged, which recomputes with the cleared selection
        // before the explicit refresh below.
        mMount.setText(String.valueOf(mCurrentNum));
        setInstanceTotal();
        return true;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Guards against a page event arriving before initView creates the tab adapter.
        if (mTabAdapter == null) {
            return;
        }
        // 同步 Tab 的选中项
        mTabAdapter.setSelectedPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any order dialog still open whenever the screen returns to the foreground.
        if (mOrderBuilder != null && mOrderBuilder.isShowing()) {
            mOrderBuilder.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 重置成初始状态
        mViewPager.setAdapter(null);
        mViewPager.removeOnPageChangeListener(this);

        mTabAdapter.setOnTabListener(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_decrease:
                if (mCurrentNum > 0) {
                    mCurrentNum -= 1;
                    // The quantity is never written directly here; setText goes through
                    // afterTextChanged, which parses the text back into mCurrentNum and refreshes
                    // the totals.
                    mMount.setText(String.valueOf(mCurrentNum));
                    mMount.clearFocus();
                }
                break;
            case R.id.btn_increase:
                // Increasing needs at least one selected device, so the quantity cannot grow while
                // the count would stay zero.
                if (mCurrentNum < maxNum && !mSelectInstances.isEmpty()) {
                    mCurrentNum += 1;
                    mMount.setText(String.valueOf(mCurrentNum));
                    mMount.clearFocus();
                }
                break;
            case R.id.btn_purchase_confirm:
                if (mSelectInstances.isEmpty()) {
                    toast("请选择云机");
                    return;
                }
                if (mCurrentNum < 1) {
                    ToastUtils.show("请输入有效数量");
                    return;
                }
                // Sends the package id, quantity and selected devices as the order. A successful
                // reply opens PayActivity with the returned order id.
                EasyHttp.post(this)
                        .api(new CreateRenewOrderApi()
                                .setPackageId(mSelectPackage.getId())
                                .setQuantity(mCurrentNum)
                                .setPayType(1)
                                .setOrderType(1)
                                .setInstances(getInstances()))
                .request(new HttpCallback<HttpData<CreateRenewOrderApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<CreateRenewOrderApi.Bean> result) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), PayActivity.class);
                        intent.putExtra("orderId", result.getData().getOrderId());
                        startActivity(intent);
                    }
                });
                break;
            case R.id.dv_detail:
                if (mSelectInstances.isEmpty()) {
                    toast("请选择云机");
                    return;
                }
                // The builder is created once and reused, so each open only resets its order
                // details.
                if (mOrderBuilder == null) {
                    mOrderBuilder = new OrderDialog.Builder(getActivity(), this);
                }
                mOrderBuilder.setOrder(mSelectPackage, mCurrentNum, mSelectInstances);
                mOrderBuilder.show();
                break;
            default:
                break;
        }
    }

    /**
     * Converts each selected device into the source and code pair the order request expects,
     * keeping the selection order.
     */
    private List<InstanceChannelData> getInstances() {
        List<InstanceChannelData> result = new ArrayList<>();
        for (InstanceData mSelectInstance : mSelectInstances) {
            result.add(new InstanceChannelData(mSelectInstance.getSource(), mSelectInstance.getJzyCode()));
        }
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Ignores an emptied field, so clearing the text leaves the previous quantity in
        // mCurrentNum.
        if (s.toString().isEmpty()) {
            return;
        }
        mCurrentNum = Integer.parseInt(s.toString());
        if (mCurrentNum > maxNum) {
            // Clamps to 500. The setText call runs this watcher again with "500", and the second
            // pass stores the clamped value.
            mMount.setText(String.valueOf(maxNum));
        }
        setInstanceTotal();
    }

    public Handler getHandler() {
        return mHandler;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            InstanceData instance;
            switch (msg.what) {
                // Package change: updates the unit price and only the price text, keeping the
                // quantity and devices as they are.
                case 100:
                    mSelectPackage = (PackageData) msg.getData().getSerializable("selectPackage");
                    mSelectPrice = mSelectPackage.getCurrentPrice() / 100.0;
                    mInstanceTotalPrice.setText(getTotalPrice());
                    break;
                case 110:
                    instance = (InstanceData) msg.getData().getSerializable("instance");
                    // Single add does not check for duplicates, unlike the batch add below.
                    mSelectInstances.add(instance);
                    setInstanceTotal();
                    break;
                case 111:
                    instance = (InstanceData) msg.getData().getSerializable("instance");
                    // Removal matches by equals, so only the first matching entry is removed.
                    mSelectInstances.remove(instance);
                    setInstanceTotal();
                    break;
                case 112:
                    ArrayList<InstanceData> instances = (ArrayList<InstanceData>) msg.getData().getSerializable("addInstances");
                    if (instances == null || instances.isEmpty()) {
                        break;
                    }
                    for (InstanceData addInstance : instances) {
                        // Batch add skips devices already in the list, so a device appears once
                        // even if it is sent twice.
                        if (!mSelectInstances.contains(addInstance))
                            mSelectInstances.add(addInstance);
                    }
                    setInstanceTotal();
                    break;
                case 113:
                    ArrayList<InstanceData> deleteInstances = (ArrayList<InstanceData>) msg.getData().getSerializable("deleteInstances");
                    if (deleteInstances == null || deleteInstances.isEmpty()) {
                        break;
                    }
                    for (InstanceData deleteInstance : deleteInstances) {
                        mSelectInstances.remove(deleteInstance);
                    }
                    // After a batch removal the quantity is reset to 0. If devices remain,
                    // setInstanceTotal raises it back to 1.
                    mMount.setText("0");
                    setInstanceTotal();
                    break;
                default:
                    break;
            }
        }
    };
}
