// Small stand-in for the osmbonuspack library, which no reachable registry serves.
// Written from MapTab's calls (CustomInfoWindow extends it), on top of osmdroid 4.1.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.osmdroid.views.MapView;

/**
 * A bubble view placed on the MapView at an item's position.
 * The layout's views are found by name, because this class can't see the app's R:
 * bubble_title, bubble_description, bubble_subdescription (TextView), bubble_image (ImageView).
 * Any of them may be missing from the layout.
 */
public class DefaultInfoWindow {

    protected View mView;
    protected MapView mMapView;
    private boolean mIsOpen = false;

    public DefaultInfoWindow(int layoutResId, MapView mapView) {
        mMapView = mapView;
        mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, null);
        // a tap on the bubble itself (not on one of its buttons) closes it
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) close();
                return true;
            }
        });
    }

    /**
     * Shows the bubble for the item. The offsets move it from the item's point, in pixels;
     * its bottom center sits at the point plus the offsets.
     */
    public void open(ExtendedOverlayItem item, int offsetX, int offsetY) {
        close();
        onOpen(item);
        MapView.LayoutParams lp = new MapView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY);
        mMapView.addView(mView, lp);
        mIsOpen = true;
    }

    public void close() {
        if (mIsOpen) {
            mMapView.removeView(mView);
            mIsOpen = false;
        }
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    /**
     * Fills the bubble from the item. Called by open before the view is shown.
     */
    public void onOpen(ExtendedOverlayItem item) {
        setText("bubble_title", item.getTitle());
        setText("bubble_description", item.getDescription());
        setText("bubble_subdescription", item.getSubDescription());
        View v = findByName("bubble_image");
        if (v instanceof ImageView) {
            ImageView image = (ImageView) v;
            if (item.getImage() != null) {
                image.setImageDrawable(item.getImage());
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }
        }
    }

    // empty texts hide their view
    private void setText(String name, String text) {
        View v = findByName(name);
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (text != null && text.length() > 0) {
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    private View findByName(String name) {
        Context context = mMapView.getContext();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        if (id == 0) return null;
        return mView.findViewById(id);
    }
}
