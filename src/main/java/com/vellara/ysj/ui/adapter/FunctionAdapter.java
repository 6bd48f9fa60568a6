/*
 * Shows Feature entries, each with its label as text and its icon loaded through GlideUtils into
 * the row's image view. Every bind logs the position and the item's toString at error level, so
 * scrolling emits one log line per bound row.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.Feature;
import com.vellara.ysj.util.GlideUtils;
import com.dranevel.app.R;

/**
 *    desc   : 功能列表适配器
 */
public final class FunctionAdapter extends AppAdapter<Feature> {
    private final static String TAG = "FunctionAdapter";

    public FunctionAdapter(Context context) {
        super(context);
    }

    @Override
    public FunctionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {
        private ImageView iv_icon;
        private TextView tv_name;

        private ViewHolder() {
            super(R.layout.item_function);
            iv_icon = findViewById(R.id.iv_icon);
            tv_name = findViewById(R.id.tv_name);
        }

        @Override
        public void onBindView(int position) {
            Feature item = getItem(position);
            tv_name.setText(item.getLabel());
            GlideUtils.load(iv_icon,item.getIcon());
            // Written at error level, so it appears in logs even when lower levels are filtered.
            Log.e(TAG, "onBindView: "+position+"."+item.toString() );
        }
    }
}
