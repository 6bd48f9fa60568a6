/*
 * Shows APK entries in a four-column grid with icon, name, readable size and a check box. Taps
 * toggle an entry in `mSelect`, limited to `mMaxSelect`. Each change is reported to the Handler
 * with the ApkInfo under "apkInfo": `what` 1 for added, 0 for removed. When the limit is reached a
 * toast is shown and no message is sent. Binding reads `mSelect`, so the check boxes follow the
 * selection list.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.ApkInfo;
import com.vellara.ysj.app.AppAdapter;
import com.dranevel.app.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ApkSelectAdapter extends AppAdapter<ApkInfo> implements BaseAdapter.OnItemClickListener {

    private Handler mHandler;
    private Message mMessage;
    /** 最大选择文件个数 */
    private int mMaxSelect = 1;

    private Bundle mBundle = new Bundle();

    /** 已选择的文件 */
    private List<ApkInfo> mSelect = new ArrayList<>();
    public ApkSelectAdapter(Context context, Handler mHandler) {
        super(context);
        this.mHandler = mHandler;
        setOnItemClickListener(this);
    }

    @Override
    public ApkSelectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }


    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        ApkInfo apkInfo = getItem(position);
        // The tapped row's check box is flipped directly for instant feedback; a later rebind
        // resets it from `mSelect`.
        CheckBox checkBox = itemView.findViewById(R.id.iv_select_check);

        mBundle.clear();
        mMessage = Message.obtain();
        mBundle.putSerializable("apkInfo",apkInfo);
        mMessage.setData(mBundle);

        // Tapping a selected entry always removes it, even when the limit is reached.
        if (mSelect.contains(apkInfo)) {
            // 如果已在选择列表中，移除文件并更新选择状态
            checkBox.setChecked(false);
            mSelect.remove(apkInfo);
            mMessage.what = 0;
            mHandler.sendMessage(mMessage);
        } else {
            // With the limit of 1 and one entry chosen, tapping another entry only shows the
            // toast; the chosen one must be tapped first to free the slot.
            if (mSelect.size() >= mMaxSelect) {
                // 如果已达到最大选择数量，提示用户
                ToastUtils.show("最多选择" + mMaxSelect + "个文件");
                return;
            }
            // 添加到选择列表并更新选择状态
            checkBox.setChecked(true);
            mSelect.add(apkInfo);
            mMessage.what = 1;
            mHandler.sendMessage(mMessage);
        }

    }

    /**
     * {@link BaseAdapter}
     */
    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // Four equal columns per row.
        return new GridLayoutManager(context, 4);
    }

    /**
     * Picks the largest unit whose whole count is at least 1 and prints two decimals: 1536 bytes
     * gives kb = 1, so 1536 / 1024 = "1.50KB"; 3221225472 gives gb = 3, "3.00GB"; 500 stays
     * "500B". 1024 * 1024 * 1024 is computed in int and equals 1073741824, which fits.
     */
    private String byteConversion(long bytes) {

        // 使用DecimalFormat格式化为两位小数

        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        // 计算GB（1GB = 1024 * 1024 * 1024字节）

        long gb = bytes / (1024 * 1024 * 1024);

        if (gb >= 1) return decimalFormat.format((float) bytes / (1024 * 1024 * 1024)) + "GB";

        // 计算MB（1MB = 1024 * 1024字节）

        long mb = bytes / (1024 * 1024);

        if (mb >= 1) return decimalFormat.format((float) bytes / (1024 * 1024)) + "MB";


        // 计算KB（1KB = 1024字节）

        long kb = bytes / 1024;

        if (kb >= 1) return decimalFormat.format((float) bytes / 1024) + "KB";


        // 如果字节数小于1KB

        return bytes + "B";

    }




    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final CheckBox mCheckBox;
        private AppCompatImageView mApkIcon;
        private AppCompatTextView mApkName, mApkSize;

        private ViewHolder() {
            super(R.layout.apk_item);
            mApkIcon = findViewById(R.id.iv_apk_icon);
            mApkName = findViewById(R.id.tv_apk_name);
            mApkSize = findViewById(R.id.iv_apk_size);
            mCheckBox = findViewById(R.id.iv_select_check);
        }

        @Override
        public void onBindView(int position) {
            ApkInfo apkInfo = getItem(position);
            mApkIcon.setBackground(apkInfo.getAppIcon());
            mApkName.setText(apkInfo.getAppName());
            mApkSize.setText(byteConversion(apkInfo.getSize()));
            // The checked state comes from `mSelect` on each bind, so recycled holders carry no
            // stale check.
            mCheckBox.setChecked(mSelect.contains(apkInfo));
        }
    }
}
