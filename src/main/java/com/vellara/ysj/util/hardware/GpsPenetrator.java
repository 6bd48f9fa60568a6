package com.vellara.ysj.util.hardware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.nortetec.commonplaysdk.BgsSdk;
import com.vellara.ysj.manager.ActivityManager;

/**
 * 定位穿透：把本机的定位发给云机
 */
public final class GpsPenetrator implements LocationListener {

    private static final long MIN_TIME_MS = 2000;

    private LocationManager mLocationManager;
    private BgsSdk mBgsSdk;

    @SuppressLint("MissingPermission")
    public void start(BgsSdk bgsSdk) {
        mBgsSdk = bgsSdk;
        mLocationManager = (LocationManager) ActivityManager.getInstance().getApplication().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    Location last = mLocationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        onLocationChanged(last);
                    }
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            stop();
        }
    }

    public void stop() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
            mLocationManager = null;
        }
        mBgsSdk = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        BgsSdk bgsSdk = mBgsSdk;
        if (bgsSdk == null) {
            return;
        }
        bgsSdk.sendLocationData((float) location.getLongitude(), (float) location.getLatitude(),
                (float) location.getAltitude(), location.getVerticalAccuracyMeters(), location.getAccuracy(),
                location.getBearing(), location.getSpeed(), location.getBearingAccuracyDegrees(), location.getProvider());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
