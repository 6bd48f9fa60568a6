/*
 * Keeps a single-selection list of version strings and reports the selected position to the
 * Handler passed in. A tap moves `selectionPosition` and rebinds the old and new rows. Binding the
 * selected row sends a message with code 200 holding the position under "versionPosition". Sending
 * happens on bind, not on tap, so it fires on the first layout of row 0, after each tap and
 * whenever the selected row is bound again while scrolling.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.AppAdapter;
import com.dranevel.app.R;

/**
 *    desc   : 安卓版本列表适配器
 */
public final class AndroidVersionAdapter extends AppAdapter<String> implements BaseAdapter.OnItemClickListener {
    private final static String TAG = "FunctionAdapter";
    private Handler mHandler;
    private Message mMessage;
    /**
     * Starts at 0, so the first row is selected before any tap.
     */
    private int selectionPosition = 0;
    /**
     * One bundle is reused for every message and cleared before each fill.
     */
    private Bundle mBundle = new Bundle();

    public AndroidVersionAdapter(Context context, Handler mHandler) {
        super(context);
        this.mHandler = mHandler;
        // The adapter handles its own item clicks.
        setOnItemClickListener(this);
    }

    @Override
    public AndroidVersionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // The previous index is saved before overwriting so both rows can be rebound: the old one
        // drops its highlight and the new one gains it and triggers the send.
        int mLastPosition = selectionPosition;
        selectionPosition = position;
        notifyItemChanged(mLastPosition);
        notifyItemChanged(position);
    }

    /**
     * 通过Handler把选中的版本位置发送出去
     */

    private void setVersion(int version) {

        // Clearing first leaves only the current position in the reused bundle; Message.obtain
        // takes a message from the platform pool.
        mBundle.clear();

        mMessage = Message.obtain();

        mBundle.putSerializable("versionPosition", version);

        mMessage.setData(mBundle);

        // Receivers tell this message apart from others by its `what` code.
        mMessage.what = 200;

        mHandler.sendMessage(mMessage);
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {
        private LinearLayout ll_version;
        private TextView tv_version;

        private ViewHolder() {
            super(R.layout.item_android_version);
            ll_version = findViewById(R.id.ll_version);
            tv_version = findViewById(R.id.tv_version);
        }

        @Override
        public void onBindView(int position) {
            tv_version.setText(getItem(position));
            // Container and text both get the selected state, so selectors on either view react.
            ll_version.setSelected(selectionPosition == position);
            tv_version.setSelected(selectionPosition == position);
            if (selectionPosition == position){
                setVersion(position);
            }
        }
    }
}
