/*
 * Lists the instances of one group as tappable rows, showing each instance's name, or its JzyCode
 * when the name is empty. A tap hands the whole current data list and the tapped position to the
 * OnInstanceChangeListener, which decides what selection means. A holder helper maps a VIP type
 * string to a left-side icon.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseAdapter;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.ui.action.OnInstanceChangeListener;
import com.dranevel.app.R;

import java.util.ArrayList;

/**
 * 续费分组可选择的实例列表
 */
public class InstancePlaySelectAdapter extends AppAdapter<InstanceData> implements BaseAdapter.OnItemClickListener {

    /**
     * Receives the full instance list and the tapped position on every row tap.
     */
    private final OnInstanceChangeListener mListener;

    public InstancePlaySelectAdapter(Context context, OnInstanceChangeListener mListener) {
        super(context);
        this.mListener = mListener;
        setOnItemClickListener(this);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    private final class ViewHolder extends BaseAdapter<?>.ViewHolder {

        private final DrawableTextView mInstanceView;

        private ViewHolder() {
            super(R.layout.instance_play_select_item);
            mInstanceView = findViewById(R.id.tv_instance_id);
        }

        @Override
        public void onBindView(int position) {
            // The name is used if it is non-empty; otherwise the JzyCode fills the row. Example:
            // an empty name with a code set shows the code.
            InstanceData mData = getItem(position);
            // 赋值名称，名称为空时显示编号
            mInstanceView.setText(TextUtils.isEmpty(mData.getName()) ? mData.getJzyCode() : mData.getName());
        }

        /**
         * 按VIP等级设置左侧图标，未知等级显示默认图标
         */
        private void setLevelImage(String viptype) {
            Drawable drawable;
            // Example: "3" gives svip_ic, while "1" or any other unlisted value gives
            // vip_ic_small. Switching on a null string throws NullPointerException.
            switch (viptype) {
                case "2":
                    drawable = getDrawable(R.drawable.gvip_ic);
                    break;
                case "3":
                    drawable = getDrawable(R.drawable.svip_ic);
                    break;
                case "4":
                    drawable = getDrawable(R.drawable.kvip_ic);
                    break;
                case "5":
                    drawable = getDrawable(R.drawable.vip_ic);
                    break;
                case "6":
                    drawable = getDrawable(R.drawable.fvip_ic);
                    break;
                default:
                    drawable = getDrawable(R.drawable.vip_ic_small);
                    break;
            }
            // setCompoundDrawables draws a drawable at its current bounds, so the bounds are set
            // to the intrinsic size; without them the icon would have zero size.
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            // 设置左边的Icon图标
            mInstanceView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // The listener gets the whole list plus the position rather than a single item, so it can
        // read neighbouring instances too.
        mListener.onChange((ArrayList<InstanceData>) getData(), position);
    }

}
