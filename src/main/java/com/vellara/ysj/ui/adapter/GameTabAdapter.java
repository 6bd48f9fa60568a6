/*
 * Shows games as a horizontal tab strip with icon and app name. The row at `selectPosition` gets
 * the game_shape_bg background and the others get none. Changing the selection through
 * setSelectPosition rebinds every row so the highlight moves; the selection starts at row 0.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.GameData;
import com.dranevel.app.R;

/**
 *    desc   : 游戏列表适配器
 */
public final class GameTabAdapter extends AppAdapter<GameData> {

    private int selectPosition = 0;
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        // Rebinds all rows, because the previous index is not kept and that row must lose its
        // background.
        notifyDataSetChanged();
    }


    public GameTabAdapter(Context context) {
        super(context);
    }

    @Override
    public GameTabAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }


    /**
     * {@link BaseAdapter}
     */
    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Tabs scroll sideways instead of stacking.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return layoutManager;
    }



    private final class ViewHolder extends AppAdapter<?>.ViewHolder {
        private final ImageView iv_game;
        private final TextView tv_title;
        private final ConstraintLayout root;

        private ViewHolder() {
            super(R.layout.tab_item_game);
            iv_game = findViewById(R.id.iv_game);
            tv_title = findViewById(R.id.tv_title);
            root = findViewById(R.id.root);
        }

        @Override
        public void onBindView(int position) {
            if (selectPosition == position) {
                root.setBackground(getContext().getResources().getDrawable(R.drawable.game_shape_bg));
            }else {
                // Clearing the background stops a recycled holder that was selected before from
                // keeping the highlight.
                root.setBackground(null);
            }

            GameData gameData = getItem(position);
            tv_title.setText(gameData.getAppName());
            // app_logo serves as both placeholder and error image, so a missing icon still shows
            // something.
            Glide.with(getContext()).load(gameData.getAppIcon()).placeholder(R.mipmap.app_logo).error(R.mipmap.app_logo).into(iv_game);
        }
    }
}
