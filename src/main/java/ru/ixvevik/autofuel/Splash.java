/*
 * Shows the app name and version on a themed splash screen. It asks at runtime for storage read
 * and write and fine location permissions, then closes itself after timeDelay through a Handler on
 * the main thread. Closing happens on the timer whether or not the user has answered the
 * permission request.
 */
package ru.ixvevik.autofuel;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;

public class Splash extends Activity {
    /**
     * Delay in milliseconds before finish runs.
     */
    private long timeDelay = 1000;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is chosen from pref_tem before super.onCreate so it applies to the splash
        // layout.
        Boolean pref_tem = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_tem", false);
        if (!pref_tem) {
            setTheme(R.style.AppThemeLight);
        } else {
            setTheme(R.style.AppThemeBlack);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        TextView about_text1 = (TextView) findViewById(R.id.about_text1);
        TextView about_text2 = (TextView) findViewById(R.id.about_text2);
        String appver = auto.GetAppVer(getApplicationContext());
        about_text1.setText(getResources().getString(R.string.app_name));
        about_text2.setText("v " + appver);
        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION
        };
        // Uses request code 1. The request returns at once, and the user's answer arrives
        // asynchronously.
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, timeDelay);
    }
}
