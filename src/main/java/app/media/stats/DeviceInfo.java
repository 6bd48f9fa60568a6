/*
 * Takes a snapshot of the running device's Android build properties when constructed, and adds a
 * decoder name that is set later. The build fields never change after the constructor. decodeName
 * is the only mutable value, and it accepts only its first non-empty assignment; add,
 * setImplementation and setDecodeName all go through that same rule. toString writes every field
 * as a single JSON object.
 */
package app.media.stats;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private int sdkInt;
    private String brand;
    private String model;
    private String cpuAbi;
    private String display;
    private String hardware;
    private String fingerprint;
    private String release;
    private String manufacturer;
    private String product;
    //解码类型
    private String decodeName;

    /**
     * Copies each value from android.os.Build, so the object describes the device the code runs on
     * and needs no refreshing.
     */
    public DeviceInfo() {
        sdkInt = Build.VERSION.SDK_INT;

        brand = Build.BRAND;

        model = Build.MODEL;

        cpuAbi = Build.CPU_ABI;

        fingerprint = Build.FINGERPRINT;

        product = Build.PRODUCT;

        release = Build.VERSION.RELEASE;

        manufacturer = Build.MANUFACTURER;

        hardware = Build.HARDWARE;

        display = Build.DISPLAY;
    }

    public String getBrand() {
        return brand;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }

    public String getDecodeName() {
        return decodeName;
    }

    public String getDisplay() {
        return display;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getHardware() {
        return hardware;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getProduct() {
        return product;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    public String getRelease() {
        return release;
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
            // The release string goes under "version" and the manufacturer under "maker", so these
            // JSON keys differ from the getter names.
            json.put("version", getRelease());

            json.put("maker", getManufacturer());
            json.put("hardware", getHardware());
            json.put("display", getDisplay());

            // When no decoder name has been set, the null value means JSONObject.put leaves this
            // key out entirely.
            json.put("decodeName", getDecodeName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Keeps the first non-empty name. While decodeName is null or empty, any argument is stored,
     * including null. Once it holds text, later calls are ignored, so "a" followed by "b" leaves
     * "a".
     */
    public void setDecodeName(String decodeName) {
        if (TextUtils.isEmpty(this.decodeName)) {
            this.decodeName = decodeName;
        }

    }

    /**
     * add and setImplementation both forward to setDecodeName, so they follow the same
     * first-value-wins rule.
     */
    public void add(String decoderInfo) {
        setDecodeName(decoderInfo);
    }

    public void setImplementation(String implementation) {
        setDecodeName(implementation);
    }
}
