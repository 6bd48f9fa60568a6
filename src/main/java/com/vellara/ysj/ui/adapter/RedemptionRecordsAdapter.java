/*
 * Binds points redemption records to rows that show the time, point count, duration, a type label
 * and the instance code. Numbers are shown with String.valueOf, and the point type becomes one of
 * two labels.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.PointsRedemptionRecord;
import com.dranevel.app.R;

public class RedemptionRecordsAdapter extends AppAdapter<PointsRedemptionRecord> {

    public RedemptionRecordsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // Delegates to the superclass unchanged.
        return super.getItemCount();
    }

    @NonNull
    @Override
    public RedemptionRecordsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder();
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {
        private final TextView mRedemptionTime;
        private final TextView mPointNumber;
        private final TextView mDuration;
        private final TextView mType;
        private final TextView mInstanceId;

        private ViewHolder() {
            super(R.layout.redemption_records_item);
            mRedemptionTime = findViewById(R.id.tv_create_time);
            mPointNumber = findViewById(R.id.tv_point_number);
            mDuration = findViewById(R.id.tv_duration);
            mType = findViewById(R.id.tv_type);
            mInstanceId = findViewById(R.id.tv_id);
        }

        @Override
        public void onBindView(int position) {
            PointsRedemptionRecord record = getItem(position);
            mRedemptionTime.setText(record.getRedemptionTime());
            mPointNumber.setText(String.valueOf(record.getRedemptionPointNumber()));
            mDuration.setText(String.valueOf(record.getRedemptionDuration()));
            mType.setText(getType(record.getPointType()));
            mInstanceId.setText(record.getInstanceCode());
        }

        private String getType(String type) {
            // Only exactly "1" gets the first label. Any other value, including null, gets the
            // second, because "1".equals accepts null.
            return "1".equals(type) ? "新开" : "续费";
        }
    }
}
