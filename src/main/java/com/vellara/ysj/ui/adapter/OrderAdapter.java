/*
 * Lists orders and forwards button taps to a Handler supplied by the owning screen. A tap on
 * cancel or pay becomes a Message that carries the order in obj and an action code in what, so the
 * handler's owner performs the action. A long press on the order-id row copies the id to the
 * clipboard. The view holder formats prices stored in hundredths, maps status and order-type codes
 * to fixed labels, and shows the button row only for status 1.
 */
package com.vellara.ysj.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.OrderData;
import com.dranevel.app.R;

public class OrderAdapter extends AppAdapter<OrderData> implements BaseAdapter.OnChildClickListener, BaseAdapter.OnChildLongClickListener {
    /**
     * Receives the Messages built in onChildClick. It is used without a null check, so it must be
     * non-null.
     */
    private Handler mHandler;

    public OrderAdapter(Context context, Handler handler) {
        super(context);
        mHandler = handler;
        // Registers only these three child ids, so onChildClick sees only the cancel and pay
        // buttons.
        setOnChildClickListener(R.id.tv_cancel, this);
        setOnChildClickListener(R.id.tv_pay, this);
        setOnChildLongClickListener(R.id.ll_order_id, this);
    }

    @NonNull
    @Override
    public OrderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new OrderAdapter.ViewHolder();
    }

    @Override
    public void onChildClick(RecyclerView parent, View childView, int position) {
        // Creates a new Message for each click. The receiving handler tells the actions apart by
        // what: 1002 for cancel and 1001 for pay.
        Message msg = new Message();
        msg.obj = this.getItem(position);
        int id = childView.getId();
        if (id == R.id.tv_cancel) {
            msg.what = 1002;
        } else if (id == R.id.tv_pay) {
            msg.what = 1001;
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean onChildLongClick(RecyclerView parent, View childView, int position) {
        // Copies the order id as plain text with the clip label "Label", then shows a toast. The
        // method returns false.
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", this.getItem(position).getOrderId());
        manager.setPrimaryClip(clipData);
        ToastUtils.show("复制成功");
        return false;
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {
        private final TextView mCreateTime;
        private final TextView mOrderStatus;
        private final TextView mPackageType;
        private final TextView mPackagePrice;
        private final TextView mPackageName;
        private final TextView mQuantity;
        private final TextView mPayType;
        private final TextView mOrderId;
        private final TextView mOrderPrice;
        private final LinearLayout mOrderPriceLayout;
        private final LinearLayout mButtonLayout;

        private ViewHolder() {
            super(R.layout.order_list_item);
            mCreateTime = findViewById(R.id.tv_create_time);
            mOrderStatus = findViewById(R.id.tv_order_status);
            mPackageType = findViewById(R.id.tv_package_type);
            mPackagePrice = findViewById(R.id.tv_package_price);
            mPackageName = findViewById(R.id.tv_package_name);
            mQuantity = findViewById(R.id.tv_quantity);
            mPayType = findViewById(R.id.tv_payType);
            mOrderId = findViewById(R.id.tv_order_id);
            mOrderPrice = findViewById(R.id.tv_order_price);
            mOrderPriceLayout = findViewById(R.id.ll_order_price);
            mButtonLayout = findViewById(R.id.ll_button);
        }

        @Override
        public void onBindView(int position) {
            OrderData data = getItem(position);
            int orderStatus = data.getOrderStatus();
            mCreateTime.setText(data.getCreateTime());
            mOrderStatus.setText(getOrderStatus(orderStatus));
            mPackageType.setText(data.getProductName());
            mPackagePrice.setText("￥" + getPrice(data.getUnitPrice()));
            mPackageName.setText(data.getPackageName());
            // Shows the quantity unchanged for order type 0. Any other type multiplies it by the
            // instance count, so a quantity of 2 with 3 instances shows 6.
            mQuantity.setText(String.valueOf(data.getOrderType() == 0 ? data.getQuantity() : data.getQuantity() * data.getInstanceQuantity()));
            mPayType.setText(getPayTypeString(data.getOrderType()));
            mOrderId.setText(data.getOrderId());
            mOrderPrice.setText("￥" + getPrice(data.getTotalPrice()));
            // Only unpaid orders show the cancel/pay buttons
            if (orderStatus != 1) {
                mButtonLayout.setVisibility(View.GONE);
            } else {
                mButtonLayout.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Converts a price in hundredths to a string with two decimals, so 1990 becomes "19.90".
         * String.format uses the default locale, so the decimal separator can vary.
         */
        private String getPrice(double price) {
            return String.format("%.2f", price / 100);
        }


        /**
         * Maps statuses 4 and 7 to the same label. Status 5 and any unlisted code give an empty
         * string.
         */
        private String getOrderStatus(int status) {
            String orderStatus = "";
            switch (status) {
                case 1:
                    orderStatus = "待支付";
                    break;
                case 2:
                    orderStatus = "已支付";
                    break;
                case 3:
                    orderStatus = "已完成";
                    break;
                case 4:
                case 7:
                    orderStatus = "已关闭";
                    break;
                case 6:
                    orderStatus = "已取消";
                    break;
            }
            return orderStatus;
        }

        /**
         * Only types 0 and 1 have labels; any other value shows as an empty string.
         */
        private String getPayTypeString(int type) {
            String payType = "";
            switch (type) {
                case 0:
                    payType = "购买";
                    break;
                case 1:
                    payType = "续费";
                    break;
            }
            return payType;
        }
    }
}
