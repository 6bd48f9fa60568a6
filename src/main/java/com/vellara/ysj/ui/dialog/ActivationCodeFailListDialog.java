/*
 * Builds a dialog that reports the results of an activation: a success count, a fail count, and a
 * list of failed codes, each with its message. The builder inflates the layout and wires one
 * FailCodeAdapter into the RecyclerView. Callers then feed it counts and the list through chained
 * setters. The confirm button closes the dialog. The copy button joins every listed code with
 * commas and puts the result on the system clipboard. After setList, the builder waits for the
 * list's next layout and then posts itself as a Runnable once.
 */
package com.vellara.ysj.ui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseAdapter;
import com.vellara.base.BaseDialog;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.ActivationCodeDetailData;
import com.dranevel.app.R;

import java.util.List;

public final class ActivationCodeFailListDialog {

    /**
     * Each row shows one ActivationCodeDetailData: its activation code and, beneath it, its
     * message text.
     */
    private final static class FailCodeAdapter
            extends AppAdapter<ActivationCodeDetailData> {

        private FailCodeAdapter(Context context) {
            super(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The view-type argument is ignored, so every row uses the same item layout.
            return new ViewHolder();
        }

        /**
         * Inflates the item layout and looks up both text views once per holder, so binding only
         * has to set text.
         */
        private final class ViewHolder extends BaseAdapter<?>.ViewHolder {

            private final TextView mActivationCode;
            private final TextView mActivationCodeMsg;

            ViewHolder() {
                super(R.layout.activation_code_msg_item);
                mActivationCode = findViewById(R.id.tv_code_text);
                mActivationCodeMsg = findViewById(R.id.tv_code_msg);
            }

            @Override
            public void onBindView(int position) {
                ActivationCodeDetailData detail = getItem(position);
                mActivationCode.setText(detail.getActivationCode());
                mActivationCodeMsg.setText(detail.getMsg());
            }
        }
    }

    /**
     * One adapter is created with the builder and serves both for showing the list and as the
     * source for the copy action.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements View.OnLayoutChangeListener, Runnable {

        private RecyclerView mFailCodesRecyclerView;

        private TextView mSuccessCount;
        private TextView mFailCount;

        private final FailCodeAdapter mAdapter;

        public Builder(Activity activity) {
            super(activity);

            setContentView(R.layout.activation_code_fail_dialog);
            setAnimStyle(BaseDialog.ANIM_SCALE);
            setGravity(Gravity.CENTER);

            mFailCodesRecyclerView = findViewById(R.id.rv_fail_codes);
            mSuccessCount = findViewById(R.id.tv_success_count);
            mFailCount = findViewById(R.id.tv_fail_count);

            mFailCodesRecyclerView = findViewById(R.id.rv_fail_codes);
            mAdapter = new FailCodeAdapter(getContext());
            mFailCodesRecyclerView.setAdapter(mAdapter);

            // Registers the confirm and copy views, so their clicks reach onClick below.
            setOnClickListener(R.id.tv_confirm, R.id.tv_copy);
        }

        @Override
        public void onClick(View view) {
            // Only these two ids are registered, so any click that is not confirm is handled as
            // copy.
            if (view.getId() == R.id.tv_confirm) { // 确定
                dismiss();
            } else { // 复制

                // When no list has been set yet, the user sees a toast and nothing is copied.
                if (mAdapter.getData() == null) {
                    ToastUtils.show("数据异常，请稍后重试");
                    return;
                }
                StringBuilder stringBuilder = new StringBuilder();

                // Puts a comma between codes but not after the last one. For example, codes A, B
                // and C give "A,B,C", one code gives just that code, and an empty list copies an
                // empty string.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    stringBuilder.append(mAdapter.getItem(i).getActivationCode());
                    if (i < mAdapter.getCount() - 1) {
                        stringBuilder.append(",");
                    }
                }
                copyStr(stringBuilder.toString());
            }
        }

        /**
         * 复制文本
         */
        private void copyStr(String content) {
            // The clip is stored as plain text under the label "Label".
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", content));
            ToastUtils.show("激活码已复制至剪切板");
        }

        /**
         * 设置成功数量
         */
        public Builder setSuccessCount(int count) {
            // The count is inserted into the format string from resources, so the wording stays in
            // the string resource.
            mSuccessCount.setText(String.format(getString(R.string.activation_success_count), count));
            return this;
        }

        /**
         * 设置失败数量
         */
        public Builder setFailCount(int count) {
            mFailCount.setText(String.format(getString(R.string.activation_fail_count), count));
            return this;
        }

        /**
         * 设置激活码列表
         */
        public Builder setList(List<ActivationCodeDetailData> list) {
            // Replaces the adapter's data, then hooks the list's next layout pass.
            mAdapter.setData(list);
            mFailCodesRecyclerView.addOnLayoutChangeListener(this);
            return this;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removes itself first, so only the first layout after setList leads to a post, not
            // every later relayout.
            mFailCodesRecyclerView.removeOnLayoutChangeListener(this);
            // Defers run() until after the current layout pass has finished.
            post(this);
        }

        @Override
        public void run() {

        }

        private int getScreenHeight() {
            // Returns the current display's height in pixels, taken from the resource display
            // metrics.
            return getResources().getDisplayMetrics().heightPixels;
        }
    }
}
