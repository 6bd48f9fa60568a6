package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.AppAdapter;
import com.dranevel.app.R;

/**
 * 横向标签栏适配器
 */
public final class TabAdapter extends AppAdapter<String> implements BaseAdapter.OnItemClickListener {

    public static final int TAB_MODE_DESIGN = 1;
    public static final int TAB_MODE_SLIDING = 2;

    /** 当前选中条目位置 */
    private int mSelectedPosition = 0;

    /** 标签样式 */
    private final int mTabMode;

    /** 是否等分宽度（否则按文本宽度排开，可横向滑动） */
    private final boolean mFixed;

    /** 导航栏监听对象 */
    private OnTabListener mListener;

    public TabAdapter(Context context) {
        this(context, TAB_MODE_DESIGN, true);
    }

    public TabAdapter(Context context, int mode, boolean fixed) {
        super(context);
        mTabMode = mode;
        mFixed = fixed;
        setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        if (mSelectedPosition == position) {
            return;
        }
        notifyItemChanged(mSelectedPosition);
        mSelectedPosition = position;
        notifyItemChanged(position);
    }

    /**
     * 设置导航栏监听
     */
    public void setOnTabListener(OnTabListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (mSelectedPosition == position) {
            return;
        }
        if (mListener == null) {
            setSelectedPosition(position);
            return;
        }
        if (mListener.onTabSelected(recyclerView, position)) {
            setSelectedPosition(position);
        }
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final TextView mTitleView;
        private final View mLineView;

        private ViewHolder() {
            super(R.layout.tab_item);
            mTitleView = findViewById(R.id.tv_tab_title);
            mLineView = findViewById(R.id.v_tab_line);
        }

        @Override
        public void onBindView(int position) {
            if (mFixed && getRecyclerView() != null) {
                ViewGroup.LayoutParams params = getItemView().getLayoutParams();
                params.width = getRecyclerView().getWidth() / getCount();
                getItemView().setLayoutParams(params);
            }
            mTitleView.setText(getItem(position));
            mTitleView.setSelected(mSelectedPosition == position);
            // 滑动样式只用文字颜色区分，设计样式加下划线
            mLineView.setVisibility(mTabMode == TAB_MODE_DESIGN && mSelectedPosition == position
                    ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 标签点击监听器
     */
    public interface OnTabListener {

        /**
         * 标签被选中
         *
         * @return 是否切换到这个标签
         */
        boolean onTabSelected(RecyclerView recyclerView, int position);
    }
}
