/*
 * Follows the device location through a bound service: a screen binds, gets the service from
 * LocationBinder and calls subscribeToLocationUpdates, which registers one listener with every
 * enabled provider. Each fix is stored in AppConfig as latitude and longitude, turned into a
 * TwineLocation and posted on the EventBus, between a FetchingLocationEvent(true) and a
 * FetchingLocationEvent(false). The static running flag is what isServiceRunning reports, and
 * unsubscribeToLocationUpdates clears it and removes the listener.
 */
package com.mingle.twine.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import app.core.AppConfig;
import com.mingle.twine.models.eventbus.FetchingLocationEvent;
import com.mingle.twine.models.requests.TwineLocation;
import org.greenrobot.eventbus.EventBus;

/** Follows the device location while a screen is bound, and stores each fix and its place ("city, country") in AppConfig. */
public class ForegroundOnlyLocationService extends Service {
    private final IBinder binder = new LocationBinder();
    /**
     * A single listener instance, so the one removeUpdates call detaches it from every provider it
     * was registered with.
     */
    private final LocationListener listener = this::onLocation;
    private LocationManager locationManager;
    /**
     * Static, so it reflects the last subscribe or unsubscribe call on any instance, not whether
     * this object exists.
     */
    private static boolean running;

    public class LocationBinder extends Binder {
        public ForegroundOnlyLocationService getService() {
            return ForegroundOnlyLocationService.this;
        }
    }

    /** Whether the service is following the location now. */
    public static boolean isServiceRunning(Context context) {
        return running;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean hasLocationPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for fine and coarse location with request code 2. */
    public static void requestLocationPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @SuppressLint("MissingPermission")
    public void subscribeToLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        running = true;
        // Requesting updates without a granted location permission throws SecurityException, so
        // hasLocationPermissions should hold before this runs.
        for (String provider : locationManager.getProviders(true)) {
            // Updates arrive on the main thread, no more often than roughly once a minute and only
            // after a 100 metre move. A provider enabled later is not used until this runs again.
            locationManager.requestLocationUpdates(provider, DateUtils.MINUTE_IN_MILLIS, 100f, listener, Looper.getMainLooper());
        }
    }

    public void unsubscribeToLocationUpdates() {
        running = false;
        // Null when subscribe never ran on this instance; then only the flag is cleared.
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    private void onLocation(Location location) {
        EventBus.getDefault().post(new FetchingLocationEvent(true));
        AppConfig.getInstance().setLatitude(this, location.getLatitude());
        AppConfig.getInstance().setLongitude(this, location.getLongitude());
        TwineLocation place = new TwineLocation(this, location);
        if (place.getCity() != null && place.getCountry() != null) {
            // The country is read as a region code and shown by its display name: "FR" with an
            // English default locale gives "Paris, France". The stored place is left as it was
            // when either part is missing.
            String country = new Locale("", place.getCountry()).getDisplayCountry();
            AppConfig.getInstance().setLocation(this, place.getCity() + ", " + country);
        }
        EventBus.getDefault().post(place);
        EventBus.getDefault().post(new FetchingLocationEvent(false));
    }
}
