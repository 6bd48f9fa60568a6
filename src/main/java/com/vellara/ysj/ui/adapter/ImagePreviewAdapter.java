/*
 * Shows string image sources as pages. Each page's root view is a zoomable PhotoView into which
 * Glide loads the string at that position.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.vellara.ysj.app.AppAdapter;
import com.dranevel.app.R;

/**
 *    desc   : 图片预览适配器
 */
public final class ImagePreviewAdapter extends AppAdapter<String> {

    public ImagePreviewAdapter(Context context) {
        super(context);
    }

    @Override
    public ImagePreviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        /**
         * Set after the super constructor inflates the layout, whose root must be a PhotoView for
         * this cast to hold.
         */
        private final PhotoView mPhotoView = (PhotoView) getItemView();

        private ViewHolder() {
            super(R.layout.image_preview_item);
        }

        @Override
        public void onBindView(int position) {
            Glide.with(getContext()).load(getItem(position)).into(mPhotoView);
        }
    }
}
