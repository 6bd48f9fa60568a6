/*
 * Single-method callback that passes an InstanceGroupData and an integer type code to its
 * implementer.
 */
package com.vellara.ysj.ui.fragment;

import com.vellara.ysj.http.model.InstanceGroupData;

public interface SiftListener {

    public void onSift(InstanceGroupData data, int typeCode);

}
