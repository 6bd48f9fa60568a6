/*
 * Binds message-center entries into a vertical list. Each row shows the creation time, content
 * parsed from HTML, an icon and title chosen by message type, and a count badge that appears only
 * when the message flag parses to a positive number.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.api.GetMessageCenterApi;
import com.dranevel.app.R;

public final class MessageAdapter extends AppAdapter<GetMessageCenterApi.Bean> {

    public MessageAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MessageAdapter.ViewHolder();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final TextView tv_name;
        private final TextView tv_content;
        private final ImageView iv_icon;
        private final TextView iv_badge;
        private final TextView tv_time;

        private ViewHolder() {
            super(R.layout.item_msg_center);
            tv_name = findViewById(R.id.tv_name);
            tv_content = findViewById(R.id.tv_content);
            iv_icon = findViewById(R.id.iv_icon);
            iv_badge = findViewById(R.id.iv_badge);
            tv_time = findViewById(R.id.tv_time);
        }

        @Override
        public void onBindView(int position) {
            GetMessageCenterApi.Bean bean = getItem(position);
            tv_time.setText(bean.getCreateTime());


            // Treats the message content as HTML markup. The compact mode separates block elements
            // with single line breaks.
            Spanned spanned = Html.fromHtml(bean.getMsgContent(), Html.FROM_HTML_MODE_COMPACT);
            tv_content.setText(spanned);

            // Sets an icon and title only for types "0", "1" and "2". Any other value leaves both
            // as they were from the holder's previous binding.
            switch (bean.getMsgType()) {
                case "0":
                    iv_icon.setImageResource(R.drawable.ic_msg_announce);
                    tv_name.setText("系统公告");
                    break;
                case "1":
                    iv_icon.setImageResource(R.drawable.ic_msg_activity);
                    tv_name.setText("活动通知");
                    break;
                case "2":
                    iv_icon.setImageResource(R.drawable.ic_msg_transfer);
                    tv_name.setText("设备通知");
                    break;
            }

            // Parses the flag string as an integer. A value such as "3" shows the badge with the
            // text "3", and zero or a negative value hides it. A non-numeric flag throws
            // NumberFormatException.
            if (Integer.valueOf(bean.getMsgFlag()) > 0) {
                iv_badge.setVisibility(View.VISIBLE);
                iv_badge.setText(bean.getMsgFlag());
            } else {
                iv_badge.setVisibility(View.GONE);
            }

        }
    }
}
