/*
 * Shows packages in a horizontal list with one selected entry, starting at position 0. Whenever
 * the selected row is bound, setPrice posts that package to the owner's Handler in a Message with
 * what 100 and the package stored in a Bundle under "selectPackage". The owner therefore learns
 * the selection on first display and after every tap. Prices come from the package itself, or from
 * its first purchase option when the first-purchase check is satisfied.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.api.CheckPurchaseApi;
import com.vellara.ysj.http.model.PackageData;
import com.dranevel.app.R;

import java.io.Serializable;

public final class PackageAdapter extends AppAdapter<PackageData> implements BaseAdapter.OnItemClickListener {
    private static final String TAG = "PackageAdapter";
    private Handler mHandler;
    /**
     * Reused by setPrice. The Bundle is cleared and refilled on each send, and each send obtains a
     * new Message.
     */
    private Message mMessage;
    private Bundle mBundle;
    /**
     * Starts at 0, so the first package is selected and reported as soon as it is bound. This
     * adapter has no unselected state.
     */
    private int mSelectPosition = 0;
    /**
     * Result of a purchase check and may be null. When it is null, rows always show the package's
     * regular prices.
     */
    private CheckPurchaseApi.Bean isFirstPurchase;

    public PackageAdapter(Context context, Handler handler, CheckPurchaseApi.Bean purchaseBean) {
        super(context);
        mBundle = new Bundle();
        mHandler = handler;
        isFirstPurchase = purchaseBean;
        setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public PackageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new PackageAdapter.ViewHolder();
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position) {
        // Moves the selection and redraws the old and new rows. Rebinding the new row triggers
        // setPrice. Tapping the row that is already selected redraws it and reports it again.
        int item = this.mSelectPosition;
        this.mSelectPosition = position;
        this.notifyItemChanged(item);
        this.notifyItemChanged(position);
    }

    // Sends the currently selected package to the handler
    private void setPrice() {
        this.mBundle.clear();
        this.mMessage = Message.obtain();
        // Casts the package to Serializable to put it in the Bundle, so PackageData must implement
        // Serializable or the cast throws.
        this.mBundle.putSerializable("selectPackage", (Serializable) this.getItem(this.mSelectPosition));
        this.mMessage.setData(this.mBundle);
        this.mMessage.what = 100;
        this.mHandler.sendMessage(this.mMessage);
    }

    public int getSelectPosition() {
        return this.mSelectPosition;
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {
        /**
         * These initializers run after super returns, so the layout is already inflated when
         * findViewById runs.
         */
        private LinearLayout mPackageLayout = (LinearLayout)this.findViewById(R.id.ll_package_item);
        private TextView mPackageTitle = (TextView)this.findViewById(R.id.it_package_title);
        private TextView mPackagePrice = (TextView)this.findViewById(R.id.it_package_price);
        private TextView tv_right_top = (TextView)this.findViewById(R.id.tv_right_top);
        private TextView mPackageShowPrice = (TextView)this.findViewById(R.id.it_package_show_price);

        private ViewHolder() {
            super(R.layout.package_item);
        }

        @Override
        public void onBindView(int position) {
            PackageData data = PackageAdapter.this.getItem(position);
            mPackageLayout.setSelected(mSelectPosition == position);
            // Sends the selection to the handler during binding. The handler can therefore receive
            // the same package several times as that row rebinds.
            if (PackageAdapter.this.mSelectPosition == position) {
                PackageAdapter.this.setPrice();
            }

            mPackageTitle.setText(data.getName());
            // Applies first-purchase pricing only when the check result exists, is satisfied, and
            // the package has at least one purchase option. The first option supplies the corner
            // label and both prices.
            if (PackageAdapter.this.isFirstPurchase != null &&

                    PackageAdapter.this.isFirstPurchase.getData().getSatisfy() &&
                    data.getPackagePurchaseList() != null &&
                    data.getPackagePurchaseList().size() > 0) {
                // If anything in the purchase-option path throws, this falls back to the package's
                // own prices and hides the corner label.
                try {
                    tv_right_top.setVisibility(View.VISIBLE);
                    tv_right_top.setText(data.getPackagePurchaseList().get(0).getName());
                    // Uses float division with no fixed decimals, so 1990 shows as "¥19.9".
                    mPackagePrice.setText("¥" + ((float) data.getPackagePurchaseList().get(0).getCurrentPrice() / 100));
                    mPackageShowPrice.setText("¥" + ((float) data.getPackagePurchaseList().get(0).getShowPrice() / 100));
                    // setFlags replaces all paint flags with strike-through alone. It is not
                    // combined with the existing flags.
                    mPackageShowPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_right_top.setVisibility(View.INVISIBLE);
                    mPackagePrice.setText("¥" + (double) data.getCurrentPrice() / 100);
                    mPackageShowPrice.setText("¥" + (double) data.getShowPrice() / 100);
                    mPackageShowPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }

            } else {
                // Hides the corner label when its text is null, empty or whitespace only.
                if ((data.getCornerMarkName() == null) ||
                        data.getCornerMarkName().isEmpty() ||
                        data.getCornerMarkName().isBlank()
                ) {
                    tv_right_top.setVisibility(View.INVISIBLE);
                } else {
                    tv_right_top.setText(data.getCornerMarkName());
                    tv_right_top.setVisibility(View.VISIBLE);
                }


                // Uses double division, so 2500 shows as "¥25.0".
                mPackagePrice.setText("¥" + (double) data.getCurrentPrice() / 100);
                mPackageShowPrice.setText("¥" + (double) data.getShowPrice() / 100);
                mPackageShowPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

        }
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // Orientation 0 is horizontal, and the layout is not reversed.
        return new LinearLayoutManager(context, 0, false);
    }
}
