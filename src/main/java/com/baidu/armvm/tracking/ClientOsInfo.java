/*
 * Takes a snapshot of the client device's OS and hardware identity from android.os.Build when the
 * object is created, plus a decoder name that is set later. toString turns all of it into a flat
 * JSON object, which BaseInfo nests under clientOsInfo.
 */
package com.baidu.armvm.tracking;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientOsInfo {
    /**
     * Field initializers copy the Build values once per instance; there are no setters, so they do
     * not change afterwards.
     */
    private int sdkInt = Build.VERSION.SDK_INT;
    private String brand = Build.BRAND;
    private String model = Build.MODEL;
    private String cpuAbi = Build.CPU_ABI;
    private String fingerprint = Build.FINGERPRINT;
    private String product = Build.PRODUCT;
    private String version = Build.VERSION.RELEASE;
    private String maker = Build.MANUFACTURER;
    private String hardware = Build.HARDWARE;
    private String display = Build.DISPLAY;
    private String decodeName;

    public int getSdkInt() {
        return sdkInt;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getProduct() {
        return product;
    }

    public String getVersion() {
        return version;
    }

    public String getMaker() {
        return maker;
    }

    public String getHardware() {
        return hardware;
    }

    public String getDisplay() {
        return display;
    }

    public String getDecodeName() {
        return decodeName;
    }

    public void setDecodeName(String decodeName) {
        // Write-once: only the first non-empty name is kept, and a null or empty argument leaves
        // the field open for a later call.
        if (TextUtils.isEmpty(this.decodeName)) {
            this.decodeName = decodeName;
        }
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("sdkInt", getSdkInt());
            json.put("brand", getBrand());
            json.put("model", getModel());
            json.put("cpuAbi", getCpuAbi());
            json.put("fingerprint", getFingerprint());
            json.put("product", getProduct());
            json.put("version", getVersion());
            json.put("maker", getMaker());
            json.put("hardware", getHardware());
            json.put("display", getDisplay());
            // A null decodeName is dropped from the JSON, since org.json removes a key when put is
            // given null.
            json.put("decodeName", getDecodeName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
