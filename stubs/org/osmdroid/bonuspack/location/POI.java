// Small stand-in for the osmbonuspack library, which no reachable registry serves.
// Written from MapTab's calls: MapTab only declares a list of this type.
package org.osmdroid.bonuspack.location;

/**
 * A point of interest. MapTab uses the type only, so it has no members.
 */
public class POI {
}
