package com.vellara.ysj.ui.action;

/**
 * 云机操作菜单监听
 */
public interface OnOperateMenuListener {

    /**
     * @param type  操作类型
     * @param tag   操作参数
     */
    void onOperate(int type, int tag);
}
