/*
 * Shows ten rows of the copy_item layout, fixed whatever data is held. Nothing is bound per row,
 * so every row looks the same.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.vellara.ysj.app.AppAdapter;
import com.dranevel.app.R;

/**
 *    desc   : 复制列表适配器
 */
public final class CopyAdapter extends AppAdapter<String> {

    public CopyAdapter(Context context) {
        super(context);
    }

    @Override
    public CopyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @Override
    public int getItemCount() {
        return 10;
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private ViewHolder() {
            super(R.layout.copy_item);
        }

        /**
         * No per-position content; the row is the static layout.
         */
        @Override
        public void onBindView(int position) {

        }
    }
}
