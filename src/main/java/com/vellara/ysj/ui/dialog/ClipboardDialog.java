/*
 * Shows the clipboard history in a centered dialog. A ClipboardAdapter fills the RecyclerView, and
 * a header shows how many entries are stored. The count is read from the MMKV store
 * "instance_cache" when the dialog is built, and again each time the adapter fires its refresh
 * callback. The back view closes the dialog, and the clean view asks the adapter to clean its
 * entries.
 */
package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseDialog;
import com.vellara.ysj.ui.adapter.ClipboardAdapter;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

public class ClipboardDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private final AppCompatImageView mBackView;
        private final AppCompatTextView mClipboardCountView;
        private final AppCompatTextView mCleanView;
        private final RecyclerView mClipboardRecyclerView;

        private ClipboardAdapter mAdapter;

        public Builder(Context context, Object host) {
            super(context);
            setContentView(R.layout.clipboard_dialog);
            setAnimStyle(-1);
            setGravity(Gravity.CENTER);

            mBackView= findViewById(R.id.iv_back);
            mClipboardCountView = findViewById(R.id.tv_clipboard_count);
            mCleanView = findViewById(R.id.tv_clean);
            mClipboardRecyclerView= findViewById(R.id.rv_clipboard);
            // The anonymous listener lets the adapter trigger a recount after its data changes.
            // The host object is passed through to the adapter unchanged.
            mClipboardRecyclerView.setAdapter(mAdapter = new ClipboardAdapter(getContext(), host,new refreshListener() {
                @Override
                public void onRefresh() {
                    setClipboardCount();
                }
            }));

            setOnClickListener(mBackView, mCleanView);

            // Fills in the header once at creation, before any refresh callback has fired.
            setClipboardCount();
        }

        private void setClipboardCount(){
            MMKV mmkv = MMKV.mmkvWithID("instance_cache");
            // Falls back to 0 when the key has never been written.
            int clipboardCount = mmkv.decodeInt("instance_clipboard_count", 0);
            mClipboardCountView.setText(String.format(getString(R.string.instance_clipboard_count),clipboardCount));
        }

        @Override
        public void onClick(View view) {
            // Compares view references, which works because the listeners were registered with
            // these exact view objects.
            if(view==mBackView){
                dismiss();
            }else if(view==mCleanView){
                mAdapter.clean();
            }
        }

        /**
         * Callback the adapter uses to tell the dialog that the stored count may have changed.
         */
        public interface refreshListener {
            void onRefresh();
        }
    }
}
