/*
 * Starts location updates through the platform LocationManager and only logs each fix as
 * latitude,longitude. It returns silently unless fine or coarse location permission is granted and
 * an enabled provider exists, and it gives nothing back to the caller. Listener callbacks run on
 * the main looper.
 */
package com.dd.engine.module;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.dd.engine.utils.LogUtil;

/**
 * 定位：有定位权限时用系统 LocationManager 取位置
 */
public class DDLocationModule {

    /**
     * @param keepUpdating false：取到一次位置后停止
     */
    public static void startLocation(Activity activity, final boolean keepUpdating) {
        // Stops only when both permissions are missing; holding either one is enough to continue.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.log("DDLocationModule", "no location permission");
            return;
        }
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // getBestProvider with an empty Criteria and enabledOnly true picks among enabled
        // providers and yields null when none are enabled.
        String provider = manager == null ? null : manager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            LogUtil.log("DDLocationModule", "no location provider");
            return;
        }
        // Requests updates with a 60,000 ms minimum interval hint and a minimum distance of 0
        // metres.
        manager.requestLocationUpdates(provider, 60 * 1000, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LogUtil.log("DDLocationModule", location.getLatitude() + "," + location.getLongitude());
                // In one-shot mode the listener unregisters itself after the first fix; otherwise
                // it stays registered.
                if (!keepUpdating) {
                    manager.removeUpdates(this);
                }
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
        }, Looper.getMainLooper());
    }
}
