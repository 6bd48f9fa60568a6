/*
 * Callback contract reporting a chosen menu action for one positioned instance item.
 */
package com.vellara.ysj.ui.fragment;

import com.vellara.ysj.http.model.InstanceData;

public interface InstanceMenuListener {
    void onMenuItem(int type,InstanceData data,int position);
}
