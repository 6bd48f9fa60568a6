/*
 * Lays out instance groups in a three-column grid as single-select filter items. Each time the
 * selection changes or the data is replaced, it turns the selected group's instances into four
 * status counts and pushes them into the given InstanceStateAdapter. mSelectPosition holds the
 * chosen index, or -1 for none. Row taps toggle or move it, setSelect restores it from a group
 * object, and cancel clears it. With no selection all counts are zero; otherwise the group's
 * instance list is requested and counted when the response arrives.
 */
package com.vellara.ysj.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyLog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseAdapter;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 实例分组筛选，选中分组后统计该分组内各状态的实例数
 */
public class InstanceGroupSiftAdapter extends AppAdapter<InstanceGroupData> implements BaseAdapter.OnItemClickListener {

    // 当前选中项的下标，-1 为未选中
    private int mSelectPosition = -1;

    /**
     * Passed as the first argument of each getInstanceList request.
     */
    private final LifecycleOwner mLifecycleOwner;
    /**
     * Receives the four formatted status strings each time the counts are recomputed.
     */
    private final InstanceStateAdapter mStateAdapter;

    public InstanceGroupSiftAdapter(Context context, InstanceStateAdapter mStateAdapter, LifecycleOwner mLifecycleOwner) {
        super(context);
        this.mStateAdapter = mStateAdapter;
        this.mLifecycleOwner = mLifecycleOwner;
        setOnItemClickListener(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    private final class ViewHolder extends BaseAdapter<?>.ViewHolder {

        private final LinearLayout mSiftLayout;
        private final AppCompatTextView mGroupName;

        private ViewHolder() {
            super(R.layout.instance_sift_item);
            mSiftLayout = findViewById(R.id.ll_sift_item);
            mGroupName = findViewById(R.id.tv_value);
        }

        @Override
        public void onBindView(int position) {
            // Only the row equal to mSelectPosition is marked selected; the notifyItemChanged
            // calls in the click paths rebind the rows whose state changed.
            mSiftLayout.setSelected(mSelectPosition == position);
            mGroupName.setText(getItem(position).getGroupName());
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // 如果上次为-1则直接将点击的position写入，如已有数据
        // 进行比较后进行切换还是取消
        if (-1 == mSelectPosition) {
            // For a first selection only the newly chosen row needs a refresh.
            mSelectPosition = position;
            notifyItemChanged(position);
            getInstanceStatusCount();
        } else {
            if (mSelectPosition == position) {
                // 当值相等时，再次点击可以将其关闭
                mSelectPosition = -1;
                // Deselecting sets the index to -1, so the recount below gives all-zero counts.
                notifyItemChanged(position);
                getInstanceStatusCount();
            } else {
                // 点击其他的，将新增项放入，旧项移除
                int oldPosition = mSelectPosition;
                mSelectPosition = position;
                // Both the old and the new row are rebound. Example: tapping 2 while 0 is selected
                // refreshes 0 (now unselected) and 2 (now selected).
                notifyItemChanged(oldPosition);
                notifyItemChanged(position);
                getInstanceStatusCount();
            }
        }
    }

    /**
     * 获取到分组后，判断是否需要选中某个分组
     */
    public void setSelect(InstanceGroupData groupData) {
        if (null == groupData) {
            return;
        }
        // 查找对应分组的下标
        for (int i = 0; i < getCount(); i++) {
            // Groups are matched by groupId with ==. If no group matches, mSelectPosition keeps
            // its previous value.
            if (getItem(i).getGroupId() == groupData.getGroupId()) {
                mSelectPosition = i;
                break;
            }
        }
        notifyItemChanged(mSelectPosition);
        getInstanceStatusCount();
    }

    public InstanceGroupData getSelect() {
        // Returns null when nothing is selected.
        if (mSelectPosition > -1) {
            return getItem(mSelectPosition);
        }
        return null;
    }

    /**
     * 取消筛选
     */
    public void cancel() {
        // 记下旧项后清空选中
        int oldPosition = mSelectPosition;
        // The counts are not recomputed here, so the state adapter keeps its last strings until
        // the selection or data changes again.
        mSelectPosition = -1;
        // 刷新旧项
        notifyItemChanged(oldPosition);
    }

    /**
     * 获取选中分组内的实例，统计各状态的实例数
     */
    private void getInstanceStatusCount() {
        // With no selection the counts are built from an empty list, giving zero for all four
        // states.
        if (mSelectPosition == -1) {
            // 没有选中时按空集合统计
            setStatusCount(new ArrayList<>());
            return;
        }
        // 有选中时，请求该分组的实例列表
        InstanceGroupData groupData = getItem(mSelectPosition);
        // Counts update later, inside onSucceed; until then the state adapter shows its previous
        // strings.
        InstanceUtil.getInstanceList(mLifecycleOwner, 0, 0, groupData.getGroupId(), new HttpCallback<InstanceUtil.InstanceListBean>(new OnHttpListener<Object>() {
            @Override
            public void onSucceed(Object result) {

            }

            @Override
            public void onFail(Exception e) {

            }
        }) {
            @Override
            public void onSucceed(InstanceUtil.InstanceListBean result) {
                // A null result or a code other than 200 shows a toast and leaves the current
                // counts unchanged.
                if (null == result) {
                    EasyLog.print("GroupInstanceListApi \u7a7a\u503c");
                    ToastUtils.show("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    return;
                }
                if (result.getCode() != 200) {
                    EasyLog.print("\u83b7\u53d6\u5206\u7ec4\u5185\u5b9e\u4f8b\u5217\u8868\u5931\u8d25 code\uff1a" + result.getCode() + " msg\uff1a" + result.getMessage());
                    ToastUtils.show("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                } else {
                    // 统计获取到的实例列表中的各个状态实例
                    setStatusCount(result.getRows());
                }
            }
        });
    }

    /**
     * Each instance is counted on two separate axes: online status (ONLINE or OFFLINE) and
     * maintain status (MAINTAIN or NORMAL). Other values, including null, are not counted, and a
     * null or empty list gives all zeros. Example: rows ONLINE+NORMAL, OFFLINE+MAINTAIN and
     * ONLINE+null give online 2, offline 1, maintain 1, normal 1.
     */
    private void setStatusCount(List<InstanceData> instances) {
        int online = 0;
        int offline = 0;
        int maintain = 0;
        int normal = 0;
        if (null != instances && !instances.isEmpty()) {
            for (InstanceData instance : instances) {
                // 在线、离线
                if (TextUtils.equals(instance.getOnlineStatus(), "ONLINE")) {
                    online++;
                } else if (TextUtils.equals(instance.getOnlineStatus(), "OFFLINE")) {
                    offline++;
                }
                // 运维中、正常
                if (TextUtils.equals(instance.getMaintainStatus(), "MAINTAIN")) {
                    maintain++;
                } else if (TextUtils.equals(instance.getMaintainStatus(), "NORMAL")) {
                    normal++;
                }
            }
        }
        // Always four entries, in the order online, maintain, normal, offline, each filled into
        // its own format string.
        List<String> status = new ArrayList<>();
        status.add(String.format(getString(R.string.instance_status_0), online));
        status.add(String.format(getString(R.string.instance_status_1), maintain));
        status.add(String.format(getString(R.string.instance_status_2), normal));
        status.add(String.format(getString(R.string.instance_status_3), offline));
        // 更新状态Adapter
        mStateAdapter.setData(status);
    }

    @Override
    public void setData(List<InstanceGroupData> data) {
        super.setData(data);
        // A selection past the new list's end is dropped. Example: index 5 with three new groups
        // becomes -1. An index still in range is kept even if it now points at a different group.
        if (mSelectPosition >= getCount()) {
            mSelectPosition = -1;
        }
        // 数据变化后重新统计状态
        getInstanceStatusCount();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // Three group items per grid row.
        return new GridLayoutManager(context, 3);
    }
}
