/*
 * Offers eight editable clipboard slots, however much data the adapter holds. Each slot's text is
 * saved in the "instance_cache" MMKV store as "instance_clipboard_cache_<position>", and a count
 * of filled slots is kept under "instance_clipboard_count". Every edit saves the slot and calls
 * the refresh listener. Tapping a slot's copy button sends its text to the remote device through
 * whichever object was passed as `sdk`: BgsSdk, CloudPhoneSdk, or a
 * ByInstancePlayActivity.ClipBoard routed through VcOperateManager. A toast follows.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseAdapter;
import com.vellara.widget.view.ClearEditText;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.ui.activity.ByInstancePlayActivity;
import com.vellara.ysj.ui.dialog.ClipboardDialog;
import com.nortetec.commonplaysdk.BgsSdk;
import com.dranevel.app.R;
import com.smart.sdk.CloudPhoneSdk;
import com.tencent.mmkv.MMKV;
import com.vc.videosdk.VcOperateManager;

/**
 * desc   : 剪贴板列表适配器
 */
public class ClipboardAdapter extends AppAdapter<String> implements BaseAdapter.OnChildClickListener {
    private final static String TAG = "ClipboardAdapter";
    private Object mSdk;
    private ClipboardDialog.Builder.refreshListener mListener;
    /**
     * Running count for this adapter instance: raised when a slot goes from empty to filled,
     * lowered when an edit leaves a slot empty. It caps how far the stored count may grow.
     */
    private int mCount = 0;

    /**
     * Empties each slot's field, stopping at the first position with no bound holder. Each
     * setText("") fires the slot's watcher, so counts and stored text are updated too.
     */
    public void clean() {
        for (int p = 0; p <= getItemCount(); p++) {
            ViewHolder viewHolder = ((ViewHolder) getRecyclerView().findViewHolderForAdapterPosition(p));
            if (viewHolder == null) return;
            viewHolder.mText.setText("");
        }
    }

    private MMKV mMmkv;

    public ClipboardAdapter(Context context, Object sdk, ClipboardDialog.Builder.refreshListener listener) {
        super(context);
        mSdk = sdk;
        mListener = listener;
        mMmkv = MMKV.mmkvWithID("instance_cache");
        // Clicks on each row's et_copy child come to onChildClick.
        setOnChildClickListener(R.id.et_copy,this);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {

        // The holder is null when the row is not laid out; then there is nothing to copy.
        ViewHolder viewHolder = ((ViewHolder) recyclerView.findViewHolderForAdapterPosition(position));

        if (viewHolder == null) {
            return;
        }
        if (viewHolder.mText.getText() == null || TextUtils.isEmpty(viewHolder.mText.getText().toString())) {
            return;
        }
        String strText = viewHolder.mText.getText().toString();

        // The text is saved under its slot before sending, so the slot restores it on rebind.
        mMmkv.encode("instance_clipboard_cache_" + position, strText);

        // Dispatch goes by the runtime type of `sdk`. BgsSdk gets the text as bytes in the default
        // charset with a trailing NUL character, and CloudPhoneSdk gets the string. A type
        // matching none of the branches sends nothing, yet the toast below still shows.
        if (mSdk instanceof BgsSdk) {
            ((BgsSdk) mSdk).copyToRemote((strText + "\0").getBytes());
        } else if (mSdk instanceof CloudPhoneSdk) {
            ((CloudPhoneSdk) mSdk).sendCopy(strText);
        } else if (mSdk instanceof ByInstancePlayActivity.ClipBoard) {
            ByInstancePlayActivity.ClipBoard cb = (ByInstancePlayActivity.ClipBoard) mSdk;
            String instanceId = cb.getInstanceId();
            String forwardServerAddress = cb.getForwardServerAddress();
            String ip = cb.getIp();
            String controlToken = cb.getControlToken();

            // Instance id, forward server address, ip and control token all come from the
            // ClipBoard holder, and so does the result listener.
            VcOperateManager.Companion.getInstance()
                    .clipBoard(instanceId, forwardServerAddress, ip, controlToken, strText, 30000, cb.getListener());
        }

        // Shown after every branch, whether or not a send was made.
        ToastUtils.show("复制成功，返回云手机内粘贴");


    }

    /**
     * {@link BaseAdapter}
     */
    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public int getItemCount() {
        // Fixed at eight slots; the data list is not consulted.
        return 8;
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private ClearEditText mText;

        private ViewHolder() {
            super(R.layout.clipboard_item);
            mText = findViewById(R.id.et_content);
            mText.addTextChangedListener(new TextWatcher() {
                // The state before each change is recorded so afterTextChanged can tell an
                // empty-to-filled change from an edit of text that was already there.
                private boolean mWasEmpty = true;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    mWasEmpty = TextUtils.isEmpty(s);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (mMmkv == null) return;
                    // An empty result lowers `mCount` and lowers the stored count, which never
                    // drops below 0. An empty-to-filled change raises `mCount`, and the stored
                    // count rises only while it is below `mCount`. Example: stored 3 from earlier,
                    // `mCount` 0; filling one slot makes `mCount` 1, and 3 < 1 is false, so 3
                    // stays.
                    if (TextUtils.isEmpty(s.toString())) {
                        mCount--;
                        int instance_clipboard_count = mMmkv.decodeInt("instance_clipboard_count", 0);
                        if (instance_clipboard_count > 0) {
                            instance_clipboard_count--;
                            mMmkv.encode("instance_clipboard_count", instance_clipboard_count);
                        }
                    } else if (mWasEmpty) {
                        mCount++;
                        int instance_clipboard_count = mMmkv.decodeInt("instance_clipboard_count", 0);
                        if (instance_clipboard_count < mCount) {
                            instance_clipboard_count++;
                            mMmkv.encode("instance_clipboard_count", instance_clipboard_count);
                        }
                    }
                    // Runs on every change, storing empty text too, keyed by the holder's current
                    // position.
                    mMmkv.encode("instance_clipboard_cache_" + getViewHolderPosition(), s.toString());
                    mListener.onRefresh();
                }
            });
        }

        @Override
        public void onBindView(int position) {
            if (mMmkv == null) return;
            String context = mMmkv.decodeString("instance_clipboard_cache_" + position);
            // Missing or empty entries leave the field untouched. A restored text fires the
            // watcher above, counting as an empty-to-filled change and calling onRefresh.
            if (!TextUtils.isEmpty(context)) {
                mText.setText(context);
            }
        }
    }
}
