/*
 * Holds the width, height and sample rate from a capture request's JSON, which CaptureManager uses
 * to override its encoding defaults; 0 means the value was not given.
 */
package com.smart.base.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResolutionBean {

    int width;
    int height ;
    int sampleRate;

    /**
     * Null or empty text gives null, and missing keys read as 0; the sample rate key is the
     * lowercase samplerate. The bean is created before the JSON is parsed, so malformed text
     * yields an all-zero bean rather than null. For example, {"width":640} gives width 640, height
     * 0 and sample rate 0.
     */
    public static ResolutionBean parse(String json)  {
        if(TextUtils.isEmpty(json)){
            return  null;
        }
        ResolutionBean bean = null;
        try {
            bean = new ResolutionBean();
            JSONObject jsonObject = new JSONObject(json);
            bean.setHeight(jsonObject.optInt("height",0));
            bean.setWidth(jsonObject.optInt("width",0));
            bean.setSampleRate(jsonObject.optInt("samplerate",0));
        }catch (JSONException exception){
            exception.printStackTrace();
        }


        return bean;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "AVResponseBean{" +
                "width=" + width +
                ", height=" + height +
                ", samples=" + sampleRate +
                '}';
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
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
}
