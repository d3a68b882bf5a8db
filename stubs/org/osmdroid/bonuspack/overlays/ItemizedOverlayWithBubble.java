// Small stand-in for the osmbonuspack library, which no reachable registry serves.
// Written from MapTab's calls, on top of osmdroid 4.1's ItemizedIconOverlay.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Draws the items' markers; tapping one opens the shared info window on it.
 * Only ExtendedOverlayItem items get a bubble.
 */
public class ItemizedOverlayWithBubble<Item extends OverlayItem> extends ItemizedIconOverlay<Item> {

    private final DefaultInfoWindow mBubble;
    private final MapView mMapView;
    // index of the item whose bubble is open, -1 if none
    private int mBubbledId = -1;

    public ItemizedOverlayWithBubble(Context context, List<Item> items, MapView mapView, DefaultInfoWindow bubble) {
        super(context, items, new ItemizedIconOverlay.OnItemGestureListener<Item>() {
            @Override
            public boolean onItemSingleTapUp(int index, Item item) {
                return false;
            }

            @Override
            public boolean onItemLongPress(int index, Item item) {
                return false;
            }
        });
        mMapView = mapView;
        mBubble = bubble;
    }

    @Override
    protected boolean onSingleTapUpHelper(int index, Item item, MapView mapView) {
        showBubble(index);
        return true;
    }

    private void showBubble(int index) {
        Item item = mItemList.get(index);
        if (!(item instanceof ExtendedOverlayItem)) return;
        mBubble.open((ExtendedOverlayItem) item, 0, -markerOffset(item));
        mBubbledId = index;
        mMapView.invalidate();
    }

    // how far above the item's point the marker's top is, so the bubble sits over the marker
    private int markerOffset(Item item) {
        Drawable marker = item.getMarker(0);
        if (marker == null) marker = mDefaultMarker;
        if (marker == null) return 0;
        int h = marker.getIntrinsicHeight();
        OverlayItem.HotspotPlace place = item.getMarkerHotspot();
        if (place == null) place = OverlayItem.HotspotPlace.BOTTOM_CENTER;
        switch (place) {
            case BOTTOM_CENTER:
            case LOWER_LEFT_CORNER:
            case LOWER_RIGHT_CORNER:
                return h;
            case TOP_CENTER:
            case UPPER_LEFT_CORNER:
            case UPPER_RIGHT_CORNER:
                return 0;
            default:
                return h / 2;
        }
    }

    private void hideBubble() {
        mBubble.close();
        mBubbledId = -1;
    }

    /**
     * The item whose bubble is open, or null.
     */
    public Item getBubbledItem() {
        if (mBubbledId < 0 || mBubbledId >= mItemList.size()) return null;
        return mItemList.get(mBubbledId);
    }

    public int getBubbledItemId() {
        return mBubbledId;
    }

    @Override
    public Item removeItem(int index) {
        if (index == mBubbledId) hideBubble();
        else if (index < mBubbledId) mBubbledId--;
        return super.removeItem(index);
    }

    @Override
    public void removeAllItems() {
        hideBubble();
        super.removeAllItems();
    }
}
