/*
 * Lists SignInHistoryData rows in the sign_in_history_item layout. Each holder looks up two text
 * views once and fills them from the row's sign time and point count through string resources.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.SignInHistoryData;
import com.dranevel.app.R;

public class SignInHistoryAdapter extends AppAdapter<SignInHistoryData> {
    public SignInHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public SignInHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SignInHistoryAdapter.ViewHolder();
    }

    private final class ViewHolder extends AppAdapter<SignInHistoryData>.ViewHolder {

        private final TextView mSignTime;

        private final TextView mSignPoint;

        private ViewHolder() {
            super(R.layout.sign_in_history_item);
            mSignTime = findViewById(R.id.tv_sign_in_time);
            mSignPoint = findViewById(R.id.tv_sign_point);
        }

        @Override
        public void onBindView(int position) {
            SignInHistoryData data = getItem(position);
            mSignTime.setText(String.format(getString(R.string.sign_in_time, data.getSignTime())));
            mSignPoint.setText(String.format(getString(R.string.sign_in_point_number, data.getPointNumber())));
        }
    }
}
