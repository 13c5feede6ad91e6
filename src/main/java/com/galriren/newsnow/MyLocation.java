package com.galriren.newsnow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Gets one location from the GPS and network providers, whichever answers first. With no fix
 * within the timeout the newest last known location is used, and null when there is none.
 * Callers check the location permission before calling.
 */
@SuppressLint("MissingPermission")
public class MyLocation {
    /**
     * Every getLocation call overwrites these fields, so one instance handles one request at a
     * time.
     */
    Timer timer;
    LocationManager lm;
    LocationResult locationResult;
    boolean gps_enabled = false;
    boolean network_enabled = false;

    /**
     * Returns false after delivering null at once when no provider is enabled. Otherwise it
     * returns true, and the result comes later from a listener or from the timer.
     */
    public boolean getLocation(Context context, LocationResult result) {
        locationResult = result;
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Exceptions are thrown if a provider is not permitted
        try {
            // If the check throws, the flag keeps its value from an earlier call, which is false
            // at first.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // No provider enabled, so no fix can come
        if (!gps_enabled && !network_enabled) {
            locationResult.gotLocation(null);
            return false;
        }

        // Zero time and zero distance ask for updates as often as possible; only the first one is
        // used.
        if (gps_enabled)
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
        if (network_enabled)
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
        // Without a fix in 20 seconds the last known location is used instead. This runs on the
        // timer's thread, so callers move their UI work to the main thread.
        timer = new Timer();
        timer.schedule(new GetLastLocation(), 20000);
        return true;
    }

    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            // The first fix wins: stop the timer and both providers
            timer.cancel();
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerNetwork);
            locationResult.gotLocation(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Mirrors the GPS listener with the two providers swapped.
     */
    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            timer.cancel();
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerGps);
            locationResult.gotLocation(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Runs once, 20 seconds after the request, when neither listener has answered. It stops both
     * providers first so no late update follows.
     */
    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);

            Location net_loc = null, gps_loc = null;
            // Only providers found enabled are read, so a disabled provider's old location is
            // ignored.
            if (gps_enabled)
                gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (network_enabled)
                net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // If there are both values use the newer one
            if (gps_loc != null && net_loc != null) {
                // On equal times the network location wins.
                if (gps_loc.getTime() > net_loc.getTime())
                    locationResult.gotLocation(gps_loc);
                else
                    locationResult.gotLocation(net_loc);
                return;
            }

            if (gps_loc != null) {
                locationResult.gotLocation(gps_loc);
                return;
            }
            if (net_loc != null) {
                locationResult.gotLocation(net_loc);
                return;
            }
            locationResult.gotLocation(null);
        }
    }

    /**
     * Receives the single result; null means no location could be had.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
