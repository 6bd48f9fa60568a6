package com.vellara.ysj.http.model;

import java.io.Serializable;
import java.util.List;

/**
 *  description : 套餐
 */
public class PackageData implements Serializable {

    private int id;
    private String name;
    /** 套餐说明，普通套餐为 [Feature] JSON，游戏套餐为 HTML */
    private String contentDesc;
    /** 单位：分 */
    private int currentPrice;
    private int showPrice;
    private String cornerMarkName;
    private String instanceGrade;
    /** 首购价 */
    private List<PackageData> packagePurchaseList;
    /** 阶梯优惠 */
    private List<PackagePreferential> packagePreferentialList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContentDesc() {
        return contentDesc;
    }

    public int getCurrentPrice() {
        return currentPrice;
    }

    public int getShowPrice() {
        return showPrice;
    }

    public String getCornerMarkName() {
        return cornerMarkName;
    }

    public String getInstanceGrade() {
        return instanceGrade;
    }

    public List<PackageData> getPackagePurchaseList() {
        return packagePurchaseList;
    }

    public List<PackagePreferential> getPackagePreferentialList() {
        return packagePreferentialList;
    }

    public static class PackagePreferential implements Serializable {

        /** 起始台数 */
        private int instanceNumber;
        /** 单位：分 */
        private int price;

        public int getInstanceNumber() {
            return instanceNumber;
        }

        public int getPrice() {
            return price;
        }
    }
}
