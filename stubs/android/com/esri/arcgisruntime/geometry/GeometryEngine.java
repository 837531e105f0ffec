/*
 * Stand-in for ArcGIS Runtime's GeometryEngine, which no registry here serves: the two operations
 * the app calls, computed from their input.
 */
package com.esri.arcgisruntime.geometry;

public final class GeometryEngine {

    /** Web Mercator's sphere radius. */
    private static final double WEB_MERCATOR_RADIUS = 6378137;
    /** The mean Earth radius used for geodetic distances (spherical model). */
    private static final double EARTH_RADIUS = 6371008.8;

    private GeometryEngine() {
    }

    /**
     * Great-circle distance in metres and the initial azimuth in degrees clockwise from north.
     * Web Mercator points are un-projected to longitude and latitude first; Z is ignored. Only
     * metres, degrees and geodesic curves are used, so the units and curve type are not read.
     */
    public static GeodeticDistanceResult distanceGeodetic(Point point1, Point point2, LinearUnit distanceUnit,
                                                          AngularUnit azimuthUnit, GeodeticCurveType curveType) {
        double lon1 = Math.toRadians(longitude(point1));
        double lat1 = Math.toRadians(latitude(point1));
        double lon2 = Math.toRadians(longitude(point2));
        double lat2 = Math.toRadians(latitude(point2));
        double sinHalfLat = Math.sin((lat2 - lat1) / 2);
        double sinHalfLon = Math.sin((lon2 - lon1) / 2);
        // This is a haversine on a sphere, so distances can differ slightly from ArcGIS Runtime,
        // which measures on the ellipsoid.
        double h = sinHalfLat * sinHalfLat + Math.cos(lat1) * Math.cos(lat2) * sinHalfLon * sinHalfLon;
        double distance = 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
        double azimuth = Math.toDegrees(Math.atan2(Math.sin(lon2 - lon1) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)));
        return new GeodeticDistanceResult(distance, azimuth);
    }

    /**
     * The point at the given planar distance along part 0 of the polyline, clamped to its start
     * and end points; Z is interpolated when the points have it.
     */
    public static Point createPointAlong(Polyline polyline, double distance) {
        PointCollection points = polyline.getParts().get(0).getPoints();
        double left = Math.max(0, distance);
        for (int i = 0; i < points.size() - 1; i++) {
            Point from = points.get(i);
            Point to = points.get(i + 1);
            double length = Math.hypot(to.getX() - from.getX(), to.getY() - from.getY());
            if (left <= length) {
                double t = length == 0 ? 0 : left / length;
                double x = from.getX() + t * (to.getX() - from.getX());
                double y = from.getY() + t * (to.getY() - from.getY());
                return from.hasZ()
                        ? new Point(x, y, from.getZ() + t * (to.getZ() - from.getZ()), polyline.getSpatialReference())
                        : new Point(x, y, polyline.getSpatialReference());
            }
            left -= length;
        }
        return points.get(points.size() - 1);
    }

    private static double longitude(Point point) {
        // Any WKID other than 3857 is read as degrees, whereas ArcGIS Runtime projects from
        // whatever spatial reference the point has.
        return point.getSpatialReference().getWkid() == 3857
                ? Math.toDegrees(point.getX() / WEB_MERCATOR_RADIUS) : point.getX();
    }

    private static double latitude(Point point) {
        return point.getSpatialReference().getWkid() == 3857
                ? Math.toDegrees(2 * Math.atan(Math.exp(point.getY() / WEB_MERCATOR_RADIUS)) - Math.PI / 2)
                : point.getY();
    }
}
