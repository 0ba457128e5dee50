package cn.lm.sdk.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * The listener LocationUtil registers for a moment; LocationUtil reads the last known fix itself.
 */
public class EmptyLocationListener implements LocationListener {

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
