/*
 * Gets one location fix from whichever of the GPS and network providers are enabled, and reports
 * it through a LocationResult callback along with a source code. getLocation registers a listener
 * on each enabled provider and starts a 7000 ms timer. The first listener to receive a fix cancels
 * the timer, reports the fix and unregisters both listeners. If no fix arrives in time,
 * GetLastLocation unregisters the listeners and reports the newer of the providers' last-known
 * fixes, or null. The fields are set by getLocation and read by the listeners and the task, so
 * getLocation must run before either can fire.
 */
package com.RenviMex.Nizcall000.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class NZGetMyLocation {
    private static final String TAG = "NZGetMyLocation";

    /**
     * Fallback timer for the current lookup; whichever path reports first cancels it.
     */
    Timer timer1;
    LocationManager lm;
    LocationResult locationResult;
    /**
     * Provider states captured by the latest getLocation call. GetLastLocation reads them to
     * decide which last-known fixes to query. If isProviderEnabled throws, the flag keeps its
     * earlier value, which is false on the first call.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;

    /**
     * Values passed as lSourceID to gotLocation; LOCATION_SOURCE_NO is the only one paired with a
     * null location.
     */
    public static final int LOCATION_SOURCE_NO = -1;
    public static final int LOCATION_SOURCE_GPS = 0;
    public static final int LOCATION_SOURCE_NETW = 1;
    public static final int LOCATION_SOURCE_LAST_GPS = 2;
    public static final int LOCATION_SOURCE_LAST_NETW = 3;

    /**
     * Returns false without registering listeners or starting a timer when neither provider is
     * enabled, and true once the lookup has started. Each call replaces the callback that receives
     * the result.
     */
    public boolean getLocation(Context context, LocationResult result) {
        locationResult = result;
        // The LocationManager is fetched once and reused, so context is only read on the first
        // call.
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // exceptions will be thrown if provider is not permitted.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // don't start listeners if no provider is enabled
        if (!gps_enabled && !network_enabled) {
            return false;
        }

        if (gps_enabled) {
            // Zero minimum time and distance ask for updates as soon as the provider has them,
            // since only the first fix is used.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
        }
        if (network_enabled) {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
        }

        if (timer1 != null)
            timer1.cancel(); // an earlier lookup's timer
        // Timer runs its task on its own background thread, so a fallback result reaches the
        // callback on that thread rather than on the listeners' thread.
        timer1 = new Timer();
        timer1.schedule(new GetLastLocation(), 7000);
        return true;
    }

    /**
     * GPS listener. Cancelling the timer first stops the fallback task from reporting a second
     * result. Removing both listeners keeps either provider from reporting again.
     */
    LocationListener locationListenerGps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            timer1.cancel();
            locationResult.gotLocation(location, LOCATION_SOURCE_GPS);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerNetwork);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Network listener, with the same first-fix-wins handling as the GPS listener.
     */
    LocationListener locationListenerNetwork = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            timer1.cancel();
            locationResult.gotLocation(location, LOCATION_SOURCE_NETW);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerGps);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Fallback that runs when no live fix arrives within 7000 ms of getLocation.
     */
    class GetLastLocation extends TimerTask {
        @Override
        public void run() {

            Log.v(TAG, "Timer task is running ==> Could not get the location information");
            timer1.cancel(); // its thread ends after this task

            // Unregisters before reading the cached fixes so that no live fix can be reported
            // after this fallback result.
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);

            Location net_loc = null, gps_loc = null;
            // Only providers found enabled at lookup time are queried; a provider left unqueried
            // stays null.
            if (gps_enabled)
                gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (network_enabled)
                net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            //if there are both values use the latest one
            if (gps_loc != null && net_loc != null) {
                // Compares fix times in milliseconds. For example, GPS at 1000 and network at 2000
                // reports the network fix. Equal times also fall to the network fix.
                if (gps_loc.getTime() > net_loc.getTime()) {
                    locationResult.gotLocation(gps_loc, LOCATION_SOURCE_LAST_GPS);
                } else {
                    locationResult.gotLocation(net_loc, LOCATION_SOURCE_LAST_NETW);
                }
                return;
            }

            if (gps_loc != null) {
                locationResult.gotLocation(gps_loc, LOCATION_SOURCE_LAST_GPS);
                return;
            }
            if (net_loc != null) {
                locationResult.gotLocation(net_loc, LOCATION_SOURCE_LAST_NETW);
                return;
            }
            // With no cached fix from either provider, the callback receives null and
            // LOCATION_SOURCE_NO.
            locationResult.gotLocation(null, LOCATION_SOURCE_NO);
        }
    }

    /**
     * Callback that receives a fix, or null, together with one of the LOCATION_SOURCE_* codes.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location, int lSourceID);
    }
}
