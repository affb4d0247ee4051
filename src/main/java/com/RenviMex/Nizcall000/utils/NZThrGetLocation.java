/*
 * Starts an NZGetMyLocation lookup on this thread, reverse-geocodes the fix it reports to a
 * country code and posts the outcome to the handler. On success, what is the location source ID
 * and obj is the country code. arg1 holds the milliseconds from start until the fix, and arg2 the
 * milliseconds until geocoding finished. No fix gives what -1 with "No Location" and arg1 only. A
 * geocoder IOException gives what -100 with "Address error".
 */
package com.RenviMex.Nizcall000.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class NZThrGetLocation extends Thread {
    private static final String TAG = "NZThrGetLocation";

    private Handler locationHandler_;
    private Context con_;
    /**
     * Set at the start of run; every elapsed time placed in arg1 and arg2 is measured from it.
     */
    private long starttime_;

    private Hashtable<String, String> param_;

    public NZThrGetLocation(Handler mHandl, Context con) {
        locationHandler_ = mHandl;
        con_ = con;
    }

    public void init(Hashtable<String, String> param) {
        param_ = param;
    }

    public void run() {
        starttime_ = System.currentTimeMillis();
        NZGetMyLocation myLocation = new NZGetMyLocation();
        myLocation.getLocation(con_, locationResult);
    }

    /**
     * Callback handed to NZGetMyLocation; it runs on whichever thread that class delivers the
     * result on.
     */
    NZGetMyLocation.LocationResult locationResult = new NZGetMyLocation.LocationResult() {
        @Override
        public void gotLocation(Location location, int lSourceID) {
            Log.v(TAG, "Location ==> " + location);
            long locendtime = System.currentTimeMillis();
            if (lSourceID == NZGetMyLocation.LOCATION_SOURCE_NO) {
                Message response = Message.obtain(locationHandler_, lSourceID, "No Location");
                // Elapsed time narrowed to int; a fix 1500 ms after start gives arg1 1500.
                response.arg1 = (int) (locendtime - starttime_);
                response.sendToTarget();
            } else {
                Geocoder gcd = new Geocoder(con_, Locale.getDefault());
                List<Address> adrs;
                try {
                    // Asks for at most one address, so the loop sends at most one message. An
                    // empty list sends none.
                    adrs = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    long endtime = System.currentTimeMillis();
                    for (Address adr : adrs) {
                        Log.v(TAG, "The Country Code is " + adr.getCountryCode());
                        Message response = Message.obtain(locationHandler_, lSourceID, adr.getCountryCode());
                        response.arg1 = (int) (locendtime - starttime_);
                        response.arg2 = (int) (endtime - starttime_);
                        response.sendToTarget();
                    }
                } catch (IOException e) {
                    long endtime = System.currentTimeMillis();
                    // -100 sits outside the source codes -1 to 3, so the handler can tell a
                    // geocoder failure apart from a location result.
                    Message response = Message.obtain(locationHandler_, -100, "Address error");
                    response.arg1 = (int) (locendtime - starttime_);
                    response.arg2 = (int) (endtime - starttime_);
                    response.sendToTarget();
                }
            }
        }
    };
}
