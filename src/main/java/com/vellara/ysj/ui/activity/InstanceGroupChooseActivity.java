/*
 * Lets the user pick one group from a list fetched from the server, then moves a batch of
 * instances into it; the caller supplies those instances in the launch intent under "instances".
 * initView wires the list adapter and the confirm button, initData reads the instances and loads
 * the groups, onItemClick records the chosen group's id and name, and onClick posts the move.
 * After a successful move the activity returns RESULT_OK to its caller and closes.
 */
package com.vellara.ysj.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.request.GetRequest;
import com.hjq.http.request.PostRequest;
import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.api.MoveInstanceGroupApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.ui.adapter.InstanceGroupChooseAdapter;
import com.dranevel.app.R;

import java.util.ArrayList;

import okhttp3.Call;

public class InstanceGroupChooseActivity extends AppActivity implements BaseAdapter.OnItemClickListener {
    private RecyclerView mInstanceGroupListView;
    private InstanceGroupChooseAdapter mAdapter;
    /**
     * Stored as a string so an emptiness check can tell whether any group has been chosen yet; it
     * stays null until the first item click.
     */
    private String mSelectGroupId;
    /**
     * Name of the chosen group, used only in the success toast.
     */
    private String mSelectGroupName;
    /**
     * Instances to be moved, as passed in by the caller; this screen sends them but does not
     * change them.
     */
    private ArrayList<InstanceChannelData> mInstances;

    @Override
    protected int getLayoutId() {
        return R.layout.instance_group_choose_activity;
    }

    @Override
    protected void initView() {
        mInstanceGroupListView = (RecyclerView) findViewById(R.id.rv_instance_group);
        mAdapter = new InstanceGroupChooseAdapter(getContext());
        mAdapter.setOnItemClickListener(this);
        mInstanceGroupListView.setAdapter(mAdapter);
        // Clicks on the confirm button arrive in onClick below.
        setOnClickListener(R.id.btn_move_confirm);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // If the caller supplies no list, or an empty one, the confirm button later does nothing
        // after a group is picked.
        mInstances = extras.getParcelableArrayList("instances");
        EasyHttp.get(this)
                .api(new GetInstanceGroupApi())
                .request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {

                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                    @Override
                    public void onSucceed(GetInstanceGroupApi.Bean result) {
                        if (result == null) {
                            return;
                        }
                        // Only a 200 code fills the list; any other code leaves it empty.
                        if (result.getCode() != 200) {
                            return;
                        }
                        if (result.getRows() == null || result.getRows().isEmpty()) {
                            return;
                        }
                        // Replaces the adapter's rows with the fetched groups, which onItemClick
                        // reads back by position.
                        mAdapter.setData(result.getRows());
                        hideDialog();
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_move_confirm) {
            // Nothing is sent until a group has been tapped; the toast prompts the user to choose
            // one.
            if (TextUtils.isEmpty(mSelectGroupId)) {
                toast("请选择分组");
                return;
            }
            if (mInstances == null || mInstances.isEmpty()) {
                return;
            }
            EasyHttp.post(this)
                    .api(new MoveInstanceGroupApi()
                            .setInstances(mInstances)
                            .setGroupId(Integer.parseInt(mSelectGroupId)))
                    .request(new HttpCallback<HttpData<Void>>(this) {
                        @Override
                        public void onStart(Call call) {
                            showDialog();
                        }

                        @Override
                        public void onSucceed(HttpData<Void> result) {
                            // A non-200 reply shows the server's message and keeps the screen open
                            // so the user can try again.
                            if (result.getCode() != 200) {
                                toast(result.getMessage());
                                hideDialog();
                                return;
                            }
                            toast("已成功移入" + mSelectGroupName + "分组");
                            // Reports success to the launching screen; it is set before finish so
                            // the caller receives it.
                            setResult(RESULT_OK);
                            hideDialog();
                            finish();
                        }

                        @Override
                        public void onFail(Exception e) {
                            // On a network or parsing failure the screen stays open and keeps the
                            // current selection.
                            toast("移动失败，请稍后重试");
                            hideDialog();
                        }
                    });

        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Both values come from the same adapter row, so the stored id and name always describe
        // the same group.
        mSelectGroupId = String.valueOf(mAdapter.getItem(position).getGroupId());
        mSelectGroupName = mAdapter.getItem(position).getGroupName();
        // Lets the adapter mark the tapped row as selected.
        mAdapter.setSelectPosition(position);
    }
}
