/*
 * Distance helpers for coordinate strings: getDistance parses two "lng,lat" strings and applies
 * the haversine formula, and distanceFormat turns the whole metres it returns into display text.
 */
package com.sc.arguide.utils;

/**
 * 经纬度距离工具，坐标串格式为"经度,纬度"
 */
public class LocationUtils {

    /**
     * Mean earth radius in metres.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    /**
     * Great-circle distance between two "lng,lat" strings, rounded to whole metres. A missing or
     * unreadable coordinate gives 0.
     */
    public static int getDistance(String from, String to) {
        double[] a = parse(from);
        double[] b = parse(to);
        if (a == null || b == null) {
            return 0;
        }
        // parse returns the longitude first, so index 1 is the latitude.
        double lat1 = Math.toRadians(a[1]);
        double lat2 = Math.toRadians(b[1]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Rounding error can push sqrt(h) slightly above 1, where asin would give NaN, so it is
        // capped at 1.
        return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /**
     * Metres for display: below 1000 as "850m", from 1000 on in kilometres with one decimal,
     * "1.2km".
     */
    public static String distanceFormat(int distance) {
        if (distance < 1000) {
            return distance + "m";
        }
        // Locale.US keeps the decimal separator a dot whatever the device language, so 1234 always
        // shows as 1.2km.
        return String.format(java.util.Locale.US, "%.1fkm", distance / 1000.0);
    }

    private static double[] parse(String lngLat) {
        if (lngLat == null) {
            return null;
        }
        String[] parts = lngLat.split(",");
        // Anything that does not split into exactly two parts, such as "120.1,30.2,5", is rejected
        // here.
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
