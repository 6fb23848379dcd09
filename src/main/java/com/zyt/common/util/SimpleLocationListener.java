/*
 * No-op LocationListener, so a subclass overrides only the callbacks it needs.
 */
package com.zyt.common.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class SimpleLocationListener implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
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
