/*
 * Provides three fixed guide pages, added in the constructor as drawable resource ids. Each page's
 * root view is an image view that shows the id at its position.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellara.ysj.app.AppAdapter;
import com.dranevel.app.R;

/**
 *    desc   : 引导页适配器
 */
public final class GuideAdapter extends AppAdapter<Integer> {

    public GuideAdapter(Context context) {
        super(context);
        addItem(R.drawable.guide_1_bg);
        addItem(R.drawable.guide_2_bg);
        addItem(R.drawable.guide_3_bg);
    }

    @Override
    public GuideAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        /**
         * Field initializers run after super(R.layout.guide_item) returns, so the item view is
         * already inflated when cast.
         */
        private final ImageView mImageView = (ImageView) getItemView();

        private ViewHolder() {
            super(R.layout.guide_item);
        }

        @Override
        public void onBindView(int position) {
            mImageView.setImageResource(getItem(position));
        }
    }
}
