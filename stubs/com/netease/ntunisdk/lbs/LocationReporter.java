package com.netease.ntunisdk.lbs;

import android.location.Location;

/**
 * Replacement for the framework's location report module (not here): it keeps the latest report
 * and the secondary (platform) fix, and prints each report.
 */
public class LocationReporter {
    static String sLastReport;
    static Location sSecondary;

    public static void reportLocation(String source, String methodId, double lon, double lat, boolean valid) {
        sLastReport = methodId + " " + lat + "," + lon + " valid=" + valid;
        System.out.println("lbs report (" + source + "): " + sLastReport);
    }

    public static void setSecondaryLocation(Location location) {
        sSecondary = location;
    }
}
