package com.vellara.ysj.http.model;

/**
 *  description : 套餐权益
 */
public class Feature {

    private String label;
    private String icon;

    public String getLabel() {
        return label;
    }

    public String getIcon() {
        return icon;
    }
}
