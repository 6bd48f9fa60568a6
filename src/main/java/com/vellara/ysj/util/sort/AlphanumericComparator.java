package com.vellara.ysj.util.sort;

import com.vellara.ysj.http.model.InstanceData;

import java.util.Comparator;

/**
 * 自然排序：名称中的数字按数值比较（云机2 排在 云机10 之前）
 */
public final class AlphanumericComparator {

    private AlphanumericComparator() {}

    public static Comparator<InstanceData> getNameNaturalAscComparator() {
        return (a, b) -> compareNatural(a.getName(), b.getName());
    }

    private static int compareNatural(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int startA = i;
                int startB = j;
                while (i < a.length() && Character.isDigit(a.charAt(i))) {
                    i++;
                }
                while (j < b.length() && Character.isDigit(b.charAt(j))) {
                    j++;
                }
                String numA = a.substring(startA, i).replaceFirst("^0+(?=.)", "");
                String numB = b.substring(startB, j).replaceFirst("^0+(?=.)", "");
                int result = numA.length() != numB.length()
                        ? Integer.compare(numA.length(), numB.length()) : numA.compareTo(numB);
                if (result != 0) {
                    return result;
                }
            } else {
                if (ca != cb) {
                    return Character.compare(ca, cb);
                }
                i++;
                j++;
            }
        }
        return Integer.compare(a.length() - i, b.length() - j);
    }
}
