/*
 * Shows a list of ownership-transfer records, each with its creation time, one phone number and
 * the record's JzyCode. The type string given to the constructor is kept for the adapter's whole
 * life and decides, for every row, whether the current or the previous owner's number is shown.
 * The other owner row is hidden.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.TransferHistoryData;
import com.dranevel.app.R;

public class TransferHistoryAdapter extends AppAdapter<TransferHistoryData> {

    /**
     * Set only in the constructor. Because it never changes, every bind takes the same branch, so
     * the row hidden on one bind is never needed on a later bind of a recycled holder.
     */
    private String mDistinguishType;

    public TransferHistoryAdapter(Context context, String distinguishType) {
        super(context);
        this.mDistinguishType = distinguishType;
    }

    @Override
    public int getItemCount() {
        // Only delegates to the base count, so the list size is whatever data the base adapter
        // holds.
        return super.getItemCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    /**
     * Inflates the item layout once and caches its views, so each bind only sets text and
     * visibility.
     */
    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final TextView mCreateTime;
        private final LinearLayout mOwnerLayout;
        private final TextView mOwnerPhoneNumber;
        private final LinearLayout mNowOwnerLayout;
        private final TextView mNowOwnerPhoneNumber;
        private final TextView mInstanceId;

        private ViewHolder() {
            super(R.layout.transfer_history_item);
            mCreateTime = findViewById(R.id.tv_create_time);
            mOwnerLayout = findViewById(R.id.ll_owner);
            mOwnerPhoneNumber = findViewById(R.id.tv_owner);
            mNowOwnerLayout = findViewById(R.id.ll_now_owner);
            mNowOwnerPhoneNumber = findViewById(R.id.tv_now_owner);
            mInstanceId = findViewById(R.id.tv_id);
        }

        @Override
        public void onBindView(int position) {
            TransferHistoryData itemData = getItem(position);
            mCreateTime.setText(itemData.getCreateTime());
            // Type "0" shows the current owner, any other type the previous owner
            if ("0".equals(mDistinguishType)) {
                mNowOwnerPhoneNumber.setText(itemData.getNowOwnerPhoneNumber());
                // Hiding the previous-owner row leaves only the current owner's number on screen.
                // Nothing makes it visible again, which works because the branch chosen never
                // changes.
                mOwnerLayout.setVisibility(View.GONE);
            } else {
                mOwnerPhoneNumber.setText(itemData.getOwnerPhoneNumber());
                mNowOwnerLayout.setVisibility(View.GONE);
            }
            // Set in both branches, so every row shows its JzyCode whichever owner is displayed.
            mInstanceId.setText(itemData.getJzyCode());
        }
    }
}
