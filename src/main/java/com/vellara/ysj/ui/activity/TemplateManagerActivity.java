/*
 * A template management screen that binds a status layout and a list backed by TemplateAdapter.
 * This activity handles item taps and taps on each row's delete view. initData loads nothing and
 * both click handlers are empty, so the list stays as the adapter creates it. The title bar's
 * right button only shows a toast.
 */
package com.vellara.ysj.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseAdapter;
import com.vellara.ysj.action.StatusAction;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.ui.adapter.TemplateAdapter;
import com.vellara.ysj.widget.StatusLayout;
import com.dranevel.app.R;

/**
 *    desc   :  模板管理
 */
public class TemplateManagerActivity extends AppActivity
        implements StatusAction,
        BaseAdapter.OnChildClickListener,
        BaseAdapter.OnItemClickListener
{

    private StatusLayout mStatusLayout;

    private RecyclerView mRecyclerView;

    private TemplateAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.template_manager_activity;
    }

    @Override
    protected void initView() {
        mStatusLayout = findViewById(R.id.rl_status);
        mRecyclerView = findViewById(R.id.rv_template_list);
        mAdapter = new TemplateAdapter(this);
        // Only clicks on the R.id.tv_delete child of a row are routed to onChildClick; taps
        // elsewhere in the row go to onItemClick.
        mAdapter.setOnChildClickListener(R.id.tv_delete,this);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {

    }

    /**
     * Returns the view bound in initView, so it is null if asked for before initView has run.
     */
    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }

    @Override
    public void onRightClick(View view) {
        toast("功能开发中。。");
    }

    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {

    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {

    }
}
