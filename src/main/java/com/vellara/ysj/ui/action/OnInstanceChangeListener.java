package com.vellara.ysj.ui.action;

import com.vellara.ysj.http.model.InstanceData;

import java.util.ArrayList;

/**
 * 切换实例监听
 */
public interface OnInstanceChangeListener {

    void onChange(ArrayList<InstanceData> list, int position);
}
