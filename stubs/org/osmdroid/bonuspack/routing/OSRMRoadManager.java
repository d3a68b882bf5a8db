// Small stand-in for the osmbonuspack library, which no reachable registry serves.
// Written from MapTab's calls.
package org.osmdroid.bonuspack.routing;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

/**
 * The OSRM server can't be reached, so the road is worked out from the waypoints
 * themselves: straight legs between them, in order.
 */
public class OSRMRoadManager extends RoadManager {

    public OSRMRoadManager() {
    }

    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        return new Road(waypoints);
    }
}
