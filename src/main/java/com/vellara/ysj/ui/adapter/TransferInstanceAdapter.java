/*
 * Lists instances in a transfer screen, one text label per instance. Each row shows the instance's
 * name, or its JzyCode when the name is null or empty. Holders are created by the adapter and
 * filled from the base adapter's data by position.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.InstanceData;
import com.dranevel.app.R;

public class TransferInstanceAdapter extends AppAdapter<InstanceData> {

    public TransferInstanceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // Only delegates to the base count. Every held instance gets a row.
        return super.getItemCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    /**
     * Looks up the label view once per inflated row, so binding only has to set its text.
     */
    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final DrawableTextView mInstanceView;

        private ViewHolder() {
            super(R.layout.instance_transfer_item);
            mInstanceView = findViewById(R.id.tv_instance_id);
        }

        @Override
        public void onBindView(int position) {
            InstanceData itemData = getItem(position);
            // TextUtils.isEmpty treats null and "" alike. For example, a name of "" with JzyCode
            // "A1" shows "A1", while a name of "Lab" shows "Lab".
            mInstanceView.setText(TextUtils.isEmpty(itemData.getName()) ? itemData.getJzyCode() : itemData.getName());
        }

        private void setLevelImage(String level) {
            Drawable rightDrawable;
            switch (level) {
                case "2":
                    rightDrawable = getDrawable(R.drawable.gvip_ic);
                    break;
                case "3":
                    rightDrawable = getDrawable(R.drawable.svip_ic);
                    break;
                case "4":
                    rightDrawable = getDrawable(R.drawable.kvip_ic);
                    break;
                case "5":
                    rightDrawable = getDrawable(R.drawable.vip_ic);
                    break;
                case "6":
                    rightDrawable = getDrawable(R.drawable.fvip_ic);
                    break;
                default:
                    rightDrawable = getDrawable(R.drawable.vip_ic_small);
                    break;
            }
            if (rightDrawable != null) {
                rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
            }
            mInstanceView.setCompoundDrawables(rightDrawable, null, null, null);
        }

    }
}
