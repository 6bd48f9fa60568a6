/*
 * Lists TransferHistoryData rows in the template_item layout.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.TransferHistoryData;
import com.dranevel.app.R;

public class TemplateAdapter extends AppAdapter<TransferHistoryData> {
    public TemplateAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public TemplateAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TemplateAdapter.ViewHolder();
    }

    /**
     * Each holder looks up the create time, template id and instance id text views once, when it
     * is built, so binding does not repeat the view lookups.
     */
    private final class ViewHolder extends AppAdapter<TransferHistoryData>.ViewHolder {

        private final TextView mCreateTime;

        private final TextView mTemplateId;

        private final TextView mInstanceId;

        private ViewHolder() {
            super(R.layout.template_item);
            mCreateTime = findViewById(R.id.tv_create_time);
            mTemplateId = findViewById(R.id.tv_template_id);
            mInstanceId = findViewById(R.id.tv_instance_id);
        }

        @Override
        public void onBindView(int position) {
            TransferHistoryData data = getItem(position);
        }
    }
}
