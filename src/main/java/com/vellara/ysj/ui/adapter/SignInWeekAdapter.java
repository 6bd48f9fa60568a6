/*
 * Shows the fixed weekday header for the sign-in calendar: seven labels from Sunday to Saturday.
 * It ignores the base data list and serves labels from its own array, laid out in a 7-column grid
 * so they form one row above the day grid. It reuses the sign_in_item layout and fills only its
 * text view.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.app.AppAdapter;
import com.dranevel.app.R;

public class SignInWeekAdapter extends AppAdapter<String> {

    private String[] mWeeks;

    public SignInWeekAdapter(Context context) {
        super(context);
        mWeeks = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    }

    @Override
    public int getItemCount() {
        return mWeeks.length;
    }

    @Override
    public String getItem(int position) {
        return mWeeks[position];
    }

    @Override
    public SignInWeekAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SignInWeekAdapter.ViewHolder();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new GridLayoutManager(context, 7);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final class ViewHolder extends AppAdapter<String>.ViewHolder {

        private final TextView mData;

        private ViewHolder() {
            super(R.layout.sign_in_item);
            mData = findViewById(R.id.tv_data);
        }

        @Override
        public void onBindView(int position) {
            mData.setText(mWeeks[position]);
        }
    }
}
