/*
 * Lays out one month as a 7-column calendar grid and marks the days found in a status list.
 * initData builds two parallel lists: mDays holds the day numbers, with 0 for leading blank cells,
 * and mStatus holds whether each cell is marked. getData, getCount, getItem and onBindView all
 * read these lists. Data passed to setData is only handed to the base adapter.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.widget.SignInDateUtil;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.List;

public class SignInDateAdapter extends AppAdapter<Integer> {
    private List<Integer> mDays;
    private List<Boolean> mStatus;

    public SignInDateAdapter(Context context) {
        super(context);
        mDays = new ArrayList<>();
        mStatus = new ArrayList<>();
    }

    /**
     * Pads the grid with getFirstDayOfMonth() - 1 blank cells, then adds days 1 to lastDay. For
     * example, if getFirstDayOfMonth is 3 and lastDay is 30, mDays becomes [0, 0, 1 … 30], 32
     * cells. A cell is marked when its day number appears in status. Both lists are cleared first,
     * so repeated calls do not stack up.
     */
    public void initData(List<Integer> status) {
        mDays.clear();
        mStatus.clear();
        int lastDay = SignInDateUtil.getCurrentMonthLastDay();
        for (int i = 0; i < SignInDateUtil.getFirstDayOfMonth() - 1; i++) {
            mDays.add(0);
            mStatus.add(false);
        }
        for (int i = 0; i < lastDay; i++) {
            mDays.add(i + 1);
            mStatus.add(status.contains(i + 1));
        }
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<Integer> data) {
        super.setData(data);
    }


    @Override
    public List<Integer> getData() {
        return mDays;
    }

    @Override
    public int getCount() {
        return mDays.size();
    }

    @Override
    public Integer getItem(int position) {
        return mDays.get(position);
    }

    @Override
    public SignInDateAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SignInDateAdapter.ViewHolder();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new GridLayoutManager(context, 7);
    }

    private final class ViewHolder extends AppAdapter<Integer>.ViewHolder {

        private final RelativeLayout mLayout;

        private final TextView mData;

        private final ImageView mStatus;

        /**
         * Text colour from the layout, captured once so marked days can return to it after a grey
         * unmarked binding.
         */
        private final int mDefaultTextColor;

        private ViewHolder() {
            super(R.layout.sign_in_item);
            mLayout = findViewById(R.id.rl_item);
            mData = findViewById(R.id.tv_data);
            mStatus = findViewById(R.id.iv_status);
            mDefaultTextColor = mData.getCurrentTextColor();
        }

        @Override
        public void onBindView(int position) {
            if (mDays.get(position) == 0) {
                mLayout.setVisibility(View.GONE);
            } else {
                mLayout.setVisibility(View.VISIBLE);
            }
            mData.setText(String.valueOf(mDays.get(position)));
            if (SignInDateAdapter.this.mStatus.get(position)) {
                mData.setTextColor(mDefaultTextColor);
                mStatus.setVisibility(View.VISIBLE);
            } else {
                mData.setTextColor(Color.parseColor("#666666"));
                mStatus.setVisibility(View.GONE);
            }
        }
    }
}
