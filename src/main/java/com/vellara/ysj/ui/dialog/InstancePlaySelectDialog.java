/*
 * Shows a bottom-anchored list of instance groups and forwards the user's pick to
 * OnInstanceChangeListener, then closes itself. The listener and lifecycle owner are fixed at
 * construction. setData fills the adapter and sizes the RecyclerView's view cache from the
 * resulting item count.
 */
package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.base.BaseDialog;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.ui.action.OnInstanceChangeListener;
import com.vellara.ysj.ui.adapter.InstancePlayGroupAdapter;
import com.dranevel.app.R;

import java.util.List;

public class InstancePlaySelectDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private final RecyclerView mInstanceSelectList;
        private final InstancePlayGroupAdapter mAdapter;

        private OnInstanceChangeListener mListener;
        private LifecycleOwner mLifecycleOwner;

        /**
         * mListener and mLifecycleOwner are assigned before the adapter is built, because the
         * adapter takes the lifecycle owner and its click lambda reads mListener.
         */
        public Builder(Context context,
                       OnInstanceChangeListener listener,
                       LifecycleOwner lifecycleOwner) {
            super(context);
            mListener = listener;
            mLifecycleOwner = lifecycleOwner;
            setContentView(R.layout.instance_play_select_dialog);
            setAnimStyle(BaseDialog.ANIM_BOTTOM);
            setGravity(Gravity.BOTTOM);

            //mView
            mInstanceSelectList = findViewById(R.id.rv_instance_select_list);
            // A pick from the adapter passes the list and position straight through to onChange
            // and then dismisses, so one selection always ends the dialog.
            mInstanceSelectList.setAdapter(mAdapter =
                    new InstancePlayGroupAdapter(getContext(),
                            (list, position) -> {
                                mListener.onChange(list,position);
                                dismiss();
                            },
                            mLifecycleOwner));

            mInstanceSelectList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                }
            });
        }

        /**
         * The view cache is sized to the item count minus four. For example, 10 items keeps 6
         * off-screen item views cached instead of rebinding them.
         */
        public Builder setData(List<InstanceGroupData> list) {
            mAdapter.setData(list);
            mInstanceSelectList.setItemViewCacheSize(mAdapter.getCount()-4);
            return this;
        }


    }


}
