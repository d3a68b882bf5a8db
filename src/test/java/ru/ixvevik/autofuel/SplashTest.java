/*
 * Checks the launch path: starting the main activity must start Splash, which shows the app name
 * and version, asks for storage read and write and fine location in one request, and finishes once
 * one second of main-looper time has passed.
 */
package ru.ixvevik.autofuel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashTest extends AppTest {
    @Test
    public void startShowsSplashThatAsksPermissionsAndClosesAfterOneSecond() {
        start();
        // The intent StartTab fired is reused so Splash is built with exactly the component and
        // extras it was launched with.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Splash.class.getName(), intent.getComponent().getClassName());
        Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        assertEquals("AutoFuel", ((TextView) splash.findViewById(R.id.about_text1)).getText().toString());
        assertEquals("v 1.0", ((TextView) splash.findViewById(R.id.about_text2)).getText().toString());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // 900 ms of looper time must leave Splash open and 100 ms more, 1000 in all, must finish
        // it, so the close delay is above 900 ms and at most 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
    }
}
