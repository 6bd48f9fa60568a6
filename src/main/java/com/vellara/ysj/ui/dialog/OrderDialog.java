package com.vellara.ysj.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vellara.base.BaseDialog;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.PackageData;
import com.dranevel.app.R;

import java.util.List;

/**
 *    desc   : 订单明细对话框（购买、续费），确认后交由页面生成订单
 */
public final class OrderDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        /** 页面的点击监听，处理 R.id.btn_purchase_confirm（生成订单） */
        private final View.OnClickListener mListener;

        private final TextView mPackageName;
        private final TextView mUnitPrice;
        private final TextView mQuantity;
        private final TextView mInstances;
        private final TextView mTotalPrice;

        public Builder(Activity activity, View.OnClickListener listener) {
            super(activity);
            mListener = listener;

            setContentView(R.layout.order_dialog);
            setAnimStyle(BaseDialog.ANIM_BOTTOM);
            setGravity(Gravity.BOTTOM);

            mPackageName = findViewById(R.id.tv_order_package_name);
            mUnitPrice = findViewById(R.id.tv_order_unit_price);
            mQuantity = findViewById(R.id.tv_order_quantity);
            mInstances = findViewById(R.id.tv_order_instances);
            mTotalPrice = findViewById(R.id.tv_order_total_price);

            setOnClickListener(R.id.btn_purchase_confirm, R.id.tv_order_close);
        }

        /**
         * 购买：套餐与数量
         */
        public Builder setOrder(PackageData data, int count) {
            return setOrder(data, count, null);
        }

        /**
         * 购买：套餐、数量与页面算出的单价（元，首购优惠已算入）
         */
        public Builder setOrder(PackageData data, int count, double price) {
            setOrder(data, count, null);
            mUnitPrice.setText(String.format("¥%.2f", price));
            mTotalPrice.setText(String.format("¥%.2f", count * price));
            return this;
        }

        /**
         * 续费：套餐、时长数量与所选云机（阶梯价按总数量取最后一档满足的优惠价）
         */
        public Builder setOrder(PackageData data, int count, List<InstanceData> instances) {
            int size = instances == null ? 1 : instances.size();
            int price = data.getCurrentPrice();
            List<PackageData.PackagePreferential> preferentialList = data.getPackagePreferentialList();
            if (instances != null && preferentialList != null) {
                for (PackageData.PackagePreferential preferential : preferentialList) {
                    if (count * size >= preferential.getInstanceNumber()) {
                        price = preferential.getPrice();
                    }
                }
            }
            mPackageName.setText(data.getName());
            mUnitPrice.setText(String.format("¥%.2f", price / 100.0));
            mQuantity.setText(String.format(getString(R.string.purchase_instance_total), count * size));
            if (instances == null) {
                mInstances.setVisibility(View.GONE);
            } else {
                StringBuilder names = new StringBuilder();
                for (InstanceData instance : instances) {
                    if (names.length() > 0) {
                        names.append("、");
                    }
                    names.append(TextUtils.isEmpty(instance.getName()) ? instance.getJzyCode() : instance.getName());
                }
                mInstances.setText(names);
                mInstances.setVisibility(View.VISIBLE);
            }
            mTotalPrice.setText(String.format("¥%.2f", (double) price * count * size / 100));
            return this;
        }

        @Override
        public void onClick(View view) {
            dismiss();
            if (view.getId() == R.id.btn_purchase_confirm && mListener != null) {
                mListener.onClick(view);
            }
        }
    }
}
