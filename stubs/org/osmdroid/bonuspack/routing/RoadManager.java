// Small stand-in for the osmbonuspack library, which no reachable registry serves.
// Written from MapTab's calls, on top of osmdroid 4.1's PathOverlay.
package org.osmdroid.bonuspack.routing;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * Builds a road through waypoints.
 */
public abstract class RoadManager {

    public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

    /**
     * A line through the road's points. An empty overlay for a null road.
     */
    public static PathOverlay buildRoadOverlay(Road road, Context context) {
        PathOverlay overlay = new PathOverlay(Color.BLUE, context);
        overlay.getPaint().setStrokeWidth(5);
        if (road != null) {
            for (GeoPoint p : road.mPoints) {
                overlay.addPoint(p);
            }
        }
        return overlay;
    }
}
