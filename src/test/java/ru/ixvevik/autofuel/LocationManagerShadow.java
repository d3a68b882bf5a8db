package ru.ixvevik.autofuel;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app targets SDK 10, where GpsStatus listeners work (Android refuses them only to apps that
 * target above 30); Robolectric refuses them above API 30 whatever the target. It keeps the
 * listeners added and not yet removed.
 */
@Implements(LocationManager.class)
public class LocationManagerShadow extends ShadowLocationManager {
    final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }
}
