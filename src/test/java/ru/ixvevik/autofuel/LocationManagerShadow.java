package ru.ixvevik.autofuel;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The app targets SDK 10, where GpsStatus listeners work (Android refuses them only to apps that
 * target above 30); Robolectric refuses them above API 30 whatever the target.
 */
@Implements(LocationManager.class)
public class LocationManagerShadow extends ShadowLocationManager {
    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }
}
