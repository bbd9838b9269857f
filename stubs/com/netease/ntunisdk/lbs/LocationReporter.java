package com.netease.ntunisdk.lbs;

import android.location.Location;

/**
 * Replacement for the framework's location report module (not here): it prints each report and
 * each secondary (platform) fix.
 */
public class LocationReporter {
    public static void reportLocation(String source, String methodId, double lon, double lat, boolean valid) {
        System.out.println("lbs report (" + source + "): " + methodId + " " + lat + "," + lon + " valid=" + valid);
    }

    public static void setSecondaryLocation(Location location) {
        System.out.println("lbs secondary fix: " + location);
    }
}
