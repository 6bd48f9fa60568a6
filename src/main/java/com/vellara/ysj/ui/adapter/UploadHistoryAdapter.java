/*
 * Shows upload items as a horizontally scrolling list, each row with a file name, a fixed app-logo
 * icon and an upload button. A click does no upload itself. It packs the row's item into a Message
 * and sends it to the Handler given at construction, so the owner of that Handler does the work on
 * that Handler's thread.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.UploadItem;
import com.dranevel.app.R;

public final class UploadHistoryAdapter extends AppAdapter<UploadItem> {

    /**
     * Set only by the constructor, and used by every row's click listener, so it must be non-null
     * before any button is tapped.
     */
    private Handler mHandler;

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final ImageView file_icon;
        private final TextView file_name;
        private final TextView upload_button;

        private ViewHolder() {
            super(R.layout.upload_history_item);
            file_icon = findViewById(R.id.file_icon);
            file_name = findViewById(R.id.file_name);
            upload_button = findViewById(R.id.upload_button);
        }

        @Override
        public void onBindView(final int position) {
            final UploadItem item = getItem(position);
            file_name.setText(item.getFileName());
            // Item data plays no part here: the same logo is the image, the placeholder and the
            // error image, so every row shows an identical icon.
            Glide.with(getContext())
                    .load(R.mipmap.app_logo)
                    .placeholder(R.mipmap.app_logo)
                    .error(R.mipmap.app_logo)
                    .into(file_icon);
            // Each bind replaces the listener, so a recycled holder sends the item it was last
            // bound to, not an earlier one.
            upload_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Message.obtain takes a Message from the system pool rather than allocating
                    // one per click.
                    Message message= Message.obtain();
                    Bundle bundle=new Bundle();
                    // The receiver reads the item back under the key "fileBean". putSerializable
                    // requires UploadItem to be Serializable.
                    bundle.putSerializable("fileBean", item);
                    message.setData(bundle);
                    // The Handler's owner can tell this message apart from others by this what
                    // value of 3.
                    message.what=3;
                    mHandler.sendMessage(message);
                }
            });
        }

    }

    public UploadHistoryAdapter(Context context,Handler handler) {
        super(context);
        this.mHandler=handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // Replaces the adapter's default layout manager, so the rows are laid out side by side
        // instead of stacked.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return layoutManager;
    }
}
