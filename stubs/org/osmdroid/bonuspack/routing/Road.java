// Small stand-in for the osmbonuspack library, which no reachable registry serves.
// Written from MapTab's calls: MapTab reads only mLength.
package org.osmdroid.bonuspack.routing;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

/**
 * A route: its points in order and its length.
 */
public class Road {

    // mean Earth radius, km
    private static final double EARTH_RADIUS_KM = 6371.0;

    /** length in km */
    public double mLength;
    /** the route's points, in order */
    public ArrayList<GeoPoint> mPoints;

    /**
     * A road through the given points in order; its length is the great-circle
     * length summed over the legs.
     */
    public Road(ArrayList<GeoPoint> points) {
        mPoints = new ArrayList<GeoPoint>(points);
        mLength = 0;
        for (int i = 1; i < mPoints.size(); i++) {
            mLength += distanceKm(mPoints.get(i - 1), mPoints.get(i));
        }
    }

    // haversine distance between two points, km
    static double distanceKm(GeoPoint a, GeoPoint b) {
        double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
        double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
