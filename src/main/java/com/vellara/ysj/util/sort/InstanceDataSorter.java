package com.vellara.ysj.util.sort;

import com.vellara.ysj.http.model.InstanceData;

import java.util.Comparator;

/**
 * 按创建时间排序（时间为 yyyy-MM-dd HH:mm:ss，按文本比较即按时间先后；没有时间的排在最后）
 */
public final class InstanceDataSorter {

    private InstanceDataSorter() {}

    public static Comparator<InstanceData> sortByCreateTimeAsc() {
        return Comparator.comparing(InstanceData::getCreateTime, Comparator.nullsLast(Comparator.naturalOrder()));
    }

    public static Comparator<InstanceData> sortByCreateTimeDesc() {
        return Comparator.comparing(InstanceData::getCreateTime, Comparator.nullsLast(Comparator.<String>reverseOrder()));
    }
}
