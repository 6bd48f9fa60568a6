/*
 * Shows a vertical list of account beans, each row with phone number, nickname and a round avatar.
 * A check box is made visible only on the row whose user id equals the id cached under
 * "account_cache"/"account_user_id" in MMKV. Each view holder reads that cached id once, when it
 * is created, so holders built before the cache changes keep comparing against the old id.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.api.GetAccountInfoApi;
import com.vellara.ysj.other.AppConfig;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

/**
 *    desc   : 账号列表适配器
 */
public final class AccountAdapter extends AppAdapter<GetAccountInfoApi.Bean> {
    public AccountAdapter(Context context) {
        super(context);
    }

    @Override
    public AccountAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    /**
     * Rows stack vertically through a plain LinearLayoutManager.
     */
    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {
        private final AppCompatCheckBox cb_agreement;
        private final TextView user_phone;
        private final TextView user_name;
        private final ImageView user_avatar;
        /**
         * Cached id of the current account, taken once at holder construction and kept for every
         * row this holder binds after recycling.
         */
        private int userId;

        private ViewHolder() {
            super(R.layout.item_account);
            cb_agreement = findViewById(R.id.cb_agreement);
            user_phone = findViewById(R.id.user_phone);
            user_name = findViewById(R.id.user_name);
            user_avatar = findViewById(R.id.user_avatar);
            userId = MMKV.mmkvWithID("account_cache").decodeInt("account_user_id");
        }

        @Override
        public void onBindView(int position) {
            GetAccountInfoApi.Bean bean = getItem(position);
            // Visibility is set in both branches, so a recycled holder that last showed the
            // current account hides the check box again.
            if (bean.getUserId() == userId){//当前账号
                cb_agreement.setVisibility(View.VISIBLE);
            }else {
                cb_agreement.setVisibility(View.GONE);
            }
            user_phone.setText(bean.getPhoneNumber());
            user_name.setText(bean.getNickName());
            String avatarUrl = bean.getAvatar();
            // The bean's avatar is a path appended to the configured host URL. The same
            // placeholder covers loading and failure, and CenterCrop runs before CircleCrop so the
            // image fills a square before the circular mask is cut.
            Glide.with(getContext())
                    .load(AppConfig.getHostUrl() + avatarUrl)
                    .placeholder(R.drawable.avatar_placeholder_ic)
                    .error(R.drawable.avatar_placeholder_ic)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(user_avatar);
        }
    }
}
