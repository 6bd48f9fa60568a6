/*
 * Holds the outcome of a video decoder check: whether H.265 is supported, the decoder name and
 * maximum width and height for H.265 and for H.264, and an error message. Values are set through
 * the setters or directly, since the fields are package-private, and getJsonString gathers all
 * eight into an org.json JSONObject under keys matching the field names.
 */
package com.nortetec.base.uplog;

import org.json.JSONObject;

public class CheckDecoderResultBean {
    /**
     * Defaults to false until set.
     */
    boolean isSupportH265;
    String h265DecoderName;
    /**
     * The int limits default to 0 when the check never fills them in.
     */
    int h265MaxWidth;
    int h265MaxHeight;
    String h264DecoderName;
    int h264MaxWidth;
    int h264MaxHeight;
    /**
     * 检测错误信息
     */
    String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isSupportH265() {
        return isSupportH265;
    }

    /**
     * The setter drops the "is" prefix in its name but writes isSupportH265.
     */
    public void setSupportH265(boolean supportH265) {
        isSupportH265 = supportH265;
    }

    public String getH265DecoderName() {
        return h265DecoderName;
    }

    public void setH265DecoderName(String h265DecoderName) {
        this.h265DecoderName = h265DecoderName;
    }

    public int getH265MaxWidth() {
        return h265MaxWidth;
    }

    public void setH265MaxWidth(int h265MaxWidth) {
        this.h265MaxWidth = h265MaxWidth;
    }

    public int getH265MaxHeight() {
        return h265MaxHeight;
    }

    public void setH265MaxHeight(int h265MaxHeight) {
        this.h265MaxHeight = h265MaxHeight;
    }

    public String getH264DecoderName() {
        return h264DecoderName;
    }

    public void setH264DecoderName(String h264DecoderName) {
        this.h264DecoderName = h264DecoderName;
    }

    public int getH264MaxWidth() {
        return h264MaxWidth;
    }

    public void setH264MaxWidth(int h264MaxWidth) {
        this.h264MaxWidth = h264MaxWidth;
    }

    public int getH264MaxHeight() {
        return h264MaxHeight;
    }

    public void setH264MaxHeight(int h264MaxHeight) {
        this.h264MaxHeight = h264MaxHeight;
    }

    /**
     * Returns a JSONObject rather than a String. With org.json, putting a null value removes the
     * key, so unset names or errorMsg are absent from the result rather than null.
     */
    public JSONObject getJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isSupportH265", isSupportH265);
            jsonObject.put("h265DecoderName", h265DecoderName);
            jsonObject.put("h265MaxWidth", h265MaxWidth);
            jsonObject.put("h265MaxHeight", h265MaxHeight);
            jsonObject.put("h264DecoderName", h264DecoderName);
            jsonObject.put("h264MaxWidth", h264MaxWidth);
            jsonObject.put("h264MaxHeight", h264MaxHeight);
            jsonObject.put("errorMsg", errorMsg);
        }  catch (Exception e) {
        }
        // If a put throws, the exception is swallowed and the object is returned holding whatever
        // keys were already added.
        return jsonObject;
    }
}
