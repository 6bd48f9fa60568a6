/*
 * Shows a checkable list of instances and reports every selection change to the Handler given at
 * construction, as Messages whose Bundle carries the affected InstanceData. Checked rows are
 * tracked in mSelectSet by adapter position, and onBindView redraws each checkbox from that map,
 * so every change to the map is followed by a notify call. The type passed in decides which rows
 * are locked. For the listed types, a row whose auth is not "0" hides its checkbox, is skipped by
 * select-all and cancel-all, and ignores taps. In type 5, tapping a row with auth "1" instead asks
 * to cancel sharing; once the server answers 200, auth is reset to "0" and that row is redrawn.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseAdapter;
import com.vellara.base.BaseDialog;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.ui.dialog.BottomMessageDialog;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InstanceAdapter extends AppAdapter<InstanceData> implements BaseAdapter.OnItemClickListener,
        OnHttpListener<Object> {

    private static final String TAG = "InstanceAdapter";
    /**
     * Receives every selection Message and is never null-checked, so both constructors need a live
     * handler.
     */
    private Handler mHandler;
    /**
     * -1, left by the two-argument constructor, means no row is ever locked (see
     * isAuthDeviceOperation).
     */
    private int mType = -1;
    /**
     * Group-level select-all box. It is unchecked whenever a single row is toggled, since the
     * group is then no longer wholly selected. It may stay null.
     */
    private CheckBox mParentCheckBox;
    private Message mMessage;
    /**
     * Keys are adapter positions, so the map describes rows by their place in the current list.
     */
    private final HashMap<Integer, InstanceData> mSelectSet = new HashMap<>();

    /**
     * Shared by every outgoing message; it is cleared and refilled before each send.
     */
    private Bundle mBundle = new Bundle();

    public InstanceAdapter(Context context, Handler handler, int type) {
        super(context);
        this.mHandler = handler;
        this.mType = type;
        setOnItemClickListener(this);
    }

    public InstanceAdapter(Context context, Handler handler) {
        super(context);
        this.mHandler = handler;
        setOnItemClickListener(this);
    }

    public void setParentCheckBox(CheckBox checkBox) {
        this.mParentCheckBox = checkBox;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    /**
     * Sends what 2 with key addInstances listing every unlocked row, and leaves those rows
     * recorded as checked.
     */
    public void selectAll() {
        operateAll(2, "addInstances", false);
    }

    /**
     * Sends what 3 with key deleteInstances listing every unlocked row, then empties mSelectSet so
     * every row redraws unchecked.
     */
    public void cancelAll() {
        operateAll(3, "deleteInstances", true);
    }

    /**
     * Collects every unlocked row, records it under its position, and sends the whole list in one
     * message; locked rows are left out of both. Example: with type 3 and rows whose auth is "0",
     * "1", "0", positions 0 and 2 are recorded and the list holds two items. On an empty adapter
     * an empty list is still sent.
     */
    private void operateAll(int what, String key, boolean isClearSelect) {
        int size = getItemCount();
        ArrayList<InstanceData> instanceDatas = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // 记录选中实例
            InstanceData instanceData = getItem(i);
            if (isAuthDeviceOperation(instanceData)) {
                continue;
            }
            mSelectSet.put(i, instanceData);
            instanceDatas.add(instanceData);
        }

        // 发送消息
        mBundle.clear();
        mMessage = Message.obtain();
        mBundle.putSerializable(key, instanceDatas);
        mMessage.setData(mBundle);
        mMessage.what = what;
        mHandler.sendMessage(mMessage);

        if (isClearSelect) {
            // 清除选中
            mSelectSet.clear();
        }

        // Rebinding every row is what makes the checkboxes reflect the updated map.
        notifyDataSetChanged();
    }

    /**
     * Only types 3, 4, 5, 6, 7 and 1001 lock anything. For them, any auth other than "0", null
     * included, locks the row. So type 5 with auth "1" gives true, and type 2 gives false whatever
     * the auth.
     */
    private boolean isAuthDeviceOperation(InstanceData data) {
        Log.e(TAG, "isAuthDeviceOperation: " + mType);
        if (mType == -1) {
            return false;
        }
        switch (mType) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 1001: {
                if (!TextUtils.equals("0", data.getAuth())) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * 取消分享
     */
    private void cancelShare(int position, String jCode, int source) {
        // The callback ignores a null body and toasts the server message on any code other than
        // 200. Otherwise it marks the row unshared, so the row rebinds as an ordinary checkable
        // row.
        InstanceUtil.cancelShareDevice((LifecycleOwner) getContext(), new InstanceChannelData(source, jCode), new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> bean) {
                if (bean == null) {
                    return;
                }
                if (bean.getCode() != 200) {
                    ToastUtils.show(bean.getMessage());
                    return;
                }
                // 更新数据
                getData().get(position).setAuth("0");
                notifyItemChanged(position);

                ToastUtils.show(getString(R.string.instance_cancel_share_tips));
            }
        });
    }

    /**
     * 取消分享确认弹窗
     */
    private void cancelShareConfirmDialog(int position, String jCode, int source) {
        // The share is cancelled only from the confirm button; dismissing the dialog sends
        // nothing.
        new BottomMessageDialog.Builder(getContext())
                .setTitle(getString(R.string.instance_cancel_share))
                .setMessage(getString(R.string.instance_cancel_share_des))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        cancelShare(position, jCode, source);
                    }
                })
                .show();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Type 5 rows with auth "1" open the cancel-share dialog instead of toggling. This check
        // must come before the lock check, which would otherwise swallow the tap.
        if (mType == 5 && getItem(position).getAuth().equals("1")) {
            cancelShareConfirmDialog(position, getItem(position).getJzyCode(), getItem(position).getSource());
            return;
        }
        if (isAuthDeviceOperation(getItem(position))) {
            return;
        }
        // Null when the row is not laid out; the tap is then dropped without touching mSelectSet.
        ViewHolder viewHolder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) {
            return;
        }
        if (mParentCheckBox != null) {
            if (mParentCheckBox.isChecked()) {
                mParentCheckBox.setChecked(false);
            }
        }

        // The message carries the tapped item under the key instance. Its what is 10000 when the
        // row becomes selected and 10001 when it is deselected.
        mBundle.clear();
        mMessage = Message.obtain();
        mBundle.putSerializable("instance", getItem(position));
        mMessage.setData(mBundle);

        // The checkbox's current state decides the direction, and the map and the message follow
        // it.
        if (viewHolder.mCheckBox.isChecked()) {
            viewHolder.mCheckBox.setChecked(false);
            mSelectSet.remove(position);
            mMessage.what = 10001;
        } else {
            viewHolder.mCheckBox.setChecked(true);
            mSelectSet.put(position, getItem(position));
            mMessage.what = 10000;
        }

        mHandler.sendMessage(mMessage);
    }

    @Override
    public void onSucceed(Object result) {

    }

    /**
     * Shows the error text of a failed request made with this adapter as the listener, as
     * cancelShare does.
     */
    @Override
    public void onFail(Exception e) {
        ToastUtils.show(e.getMessage());
    }

    private final class ViewHolder extends BaseAdapter<ViewHolder>.ViewHolder {
        private final DrawableTextView mInstanceView = findViewById(R.id.tv_instance_id);
        private final CheckBox mCheckBox = findViewById(R.id.iv_instance_select_check);
        private final ImageView mSharedView = findViewById(R.id.iv_shared);

        private ViewHolder() {
            super(R.layout.instance_select_item);
        }

        @Override
        public void onBindView(int position) {
            final InstanceData item = getItem(position);
            // Falls back to the jzy code when the name is empty.
            mInstanceView.setText(TextUtils.isEmpty(item.getName()) ? item.getJzyCode() : item.getName());
            // Locked rows show the shared marker instead of a checkbox. The share icon background
            // is set only when auth is "1".
            if (isAuthDeviceOperation(item)) {
                mCheckBox.setVisibility(View.GONE);
                if (TextUtils.equals("1", item.getAuth())) {
                    mSharedView.setBackground(getDrawable(R.drawable.share_item_ic));
                }
                mSharedView.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.VISIBLE);
                mSharedView.setVisibility(View.GONE);
                // The checked state comes only from mSelectSet, so a recycled view never keeps a
                // stale tick.
                mCheckBox.setChecked(mSelectSet.containsKey(position));
            }
        }

        /**
         * 设置实例等级图标
         *
         * @param level 实例等级
         */
        private void setLevelImage(String level) {
            // Levels "2" to "6" each pick their own icon; any other value uses the small default
            // icon.
            Drawable drawable;
            switch (level) {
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

            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // its intrinsic size before it is attached.
            if (drawable != null) {
                // 加上这一句 才能正常显示
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }

            mInstanceView.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
