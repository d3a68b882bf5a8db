// Small stand-in for the osmbonuspack library, which no reachable registry serves.
// Written from MapTab's calls, on top of osmdroid's OverlayItem.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * A marker item with the extra texts and image shown in its bubble.
 * Marker and hotspot come from OverlayItem (setMarker, setMarkerHotspot).
 */
public class ExtendedOverlayItem extends OverlayItem {

    private String mDescription;
    private String mSubDescription;
    private Drawable mImage;

    public ExtendedOverlayItem(String title, String description, GeoPoint point, Context context) {
        super(title, description, point);
        mDescription = description;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setSubDescription(String subDescription) {
        mSubDescription = subDescription;
    }

    public String getSubDescription() {
        return mSubDescription;
    }

    public void setImage(Drawable image) {
        mImage = image;
    }

    public Drawable getImage() {
        return mImage;
    }
}
