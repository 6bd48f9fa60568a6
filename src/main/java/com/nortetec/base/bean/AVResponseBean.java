/*
 * Holder for the width, height and samples values sent with a cloud capture command, read by parse
 * from a JSON object string.
 */
package com.nortetec.base.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AVResponseBean {
    //视频
    int width;
    int height;
    //音频
    int samples;

    /**
     * Returns null for null or empty input. A JSON error still returns the bean created before
     * parsing, with the fields read so far and the rest left 0. Missing "width" after "height"
     * leaves height set and width 0, which handlerOutput ignores.
     */
    public static AVResponseBean parse(String jSonString) {
        if (TextUtils.isEmpty(jSonString)) {
            return null;
        }
        AVResponseBean avResponseBean = null;
        try {
            avResponseBean = new AVResponseBean();
            JSONObject jSonObject = new JSONObject(jSonString);
            avResponseBean.setHeight(jSonObject.getInt("height"));
            avResponseBean.setWidth(jSonObject.getInt("width"));
            avResponseBean.setSamples(jSonObject.getInt("samples"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return avResponseBean;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSamples() {
        return samples;
    }

    public void setSamples(int samples) {
        this.samples = samples;
    }

    @Override
    public String toString() {
        return "AVResponseBean{" +
                "width=" + width +
                ", height=" + height +
                ", samples=" + samples +
                '}';
    }

    public String toJsonString() {
        return "{" +
                "width:" + width +
                ", height:" + height +
                ", samples:" + samples +
                '}';
    }
}
