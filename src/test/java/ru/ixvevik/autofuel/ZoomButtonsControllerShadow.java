package ru.ixvevik.autofuel;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow skips ZoomButtonsController's constructor and leaves its controls null;
 * osmdroid's MapView needs them, so this empty shadow lets the real constructor run.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsControllerShadow {
}
