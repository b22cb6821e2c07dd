package com.mingle.twine.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import app.core.AppConfig;

/** Follows the device location while a screen is bound, and stores each fix in AppConfig. */
public class ForegroundOnlyLocationService extends Service {
    private final IBinder binder = new LocationBinder();
    private final LocationListener listener = this::onLocation;
    private LocationManager locationManager;

    public class LocationBinder extends Binder {
        public ForegroundOnlyLocationService getService() {
            return ForegroundOnlyLocationService.this;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @SuppressLint("MissingPermission")
    public void subscribeToLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 60000L, 100f, listener, Looper.getMainLooper());
        }
    }

    public void unsubscribeToLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    private void onLocation(Location location) {
        AppConfig.getInstance().setLatitude(this, location.getLatitude());
        AppConfig.getInstance().setLongitude(this, location.getLongitude());
    }
}
