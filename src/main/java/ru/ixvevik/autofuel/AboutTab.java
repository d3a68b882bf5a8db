/*
 * Shows the app's about screen: name, version name and code, a contact line that opens a mail
 * chooser, and a donation line that opens a web address. Each time the activity is created or
 * resumed, it applies the language stored in preferences to the app's resources. The menu key
 * toggles an in-screen menu panel. That panel's visibility is read from auto in onResume and
 * written back in onPause, so it carries over between screens. A separate button toggles
 * StartTab's static tab bar, which all screens share.
 */
package ru.ixvevik.autofuel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class AboutTab extends Activity {

    /**
     * Panel that ShowMenu shows or hides and onResume restores from the saved state.
     */
    RelativeLayout AboutMenu;
    /**
     * First assigned in onResume, which the lifecycle runs before key events reach the activity,
     * so ShowMenu reads a loaded value.
     */
    Boolean MenuVsb;
    Locale locale;
    String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        logutils.log("AboutTab.onCreate start");
        AboutMenu = (RelativeLayout) findViewById(R.id.AboutMenu);
        // The value "default" means follow the device, and it is replaced by the current
        // configuration's language code, for example "ru".
        lang = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_lang", "default");
        if (lang.equals("default")) {
            lang = getResources().getConfiguration().locale.getLanguage();
        }
        locale = new Locale(lang);
        // Both the JVM default and the resources configuration are updated, so later getString
        // calls return text in the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Button About_pref_btn = (Button) findViewById(R.id.About_pref_btn);
        About_pref_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), Pref.class);
                startActivity(in);

            }
        });
        Button menu_btn = (Button) findViewById(R.id.menu_btn);
        menu_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The tab bar is static on StartTab and shared by every tab. Any state other than
                // VISIBLE, including INVISIBLE, switches it to VISIBLE.
                if (StartTab.tabbar.getVisibility() != View.VISIBLE) {
                    StartTab.tabbar.setVisibility(View.VISIBLE);
                } else {
                    StartTab.tabbar.setVisibility(View.GONE);
                }

            }
        });

        TextView about_text1 = (TextView) findViewById(R.id.about_text1);
        TextView about_text2 = (TextView) findViewById(R.id.about_text2);
        TextView about_text3 = (TextView) findViewById(R.id.about_text3);
        TextView about_text4 = (TextView) findViewById(R.id.about_text4);
        TextView about_text5 = (TextView) findViewById(R.id.about_text5);

        // Declared final because the mail listener below captures them for the subject line.
        final String appver = auto.GetAppVer(getApplicationContext());
        final int appcode = auto.GetAppCode(getApplicationContext());
        setTitle(getResources().getString(R.string.app_name) + " (v " + appver + ")");
        about_text1.setText(getResources().getString(R.string.app_name));
        // For example, version name 1.2 and code 12 give "v 1.2 (12)".
        about_text2.setText("v " + appver + " (" + appcode + ")");
        about_text3.setText(getResources().getString(R.string.txt_about) + ": ");
        about_text4.setText("contact@mail.example");

        OnClickListener about_text4Click = new OnClickListener() {
            public void onClick(View v) {

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                // The subject carries the app name, version name and code, so each message
                // identifies the sender's build.
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)
                        + " (v " + appver + " (" + appcode + ")" + ")");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                // The chooser lets the user pick which mail app handles the send intent.
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
        };
        about_text5.setText(getResources().getString(R.string.txt_donate));

        OnClickListener about_text5Click = new OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.txt_donate_url)));
                v.getContext().startActivity(myIntent);
            }
        };
        about_text4.setOnClickListener(about_text4Click);
        about_text5.setOnClickListener(about_text5Click);

    }

    /**
     * Consumes the menu and back keys by returning true, and passes every other key to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ShowMenu();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes only this activity.
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void ShowMenu() {
        if (MenuVsb) {
            AboutMenu.setVisibility(View.INVISIBLE);
            MenuVsb = false;
        } else {
            AboutMenu.setVisibility(View.VISIBLE);
            MenuVsb = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logutils.log("AboutTab.onResume start");
        // Repeated here because the language can change in the settings screen. Resources fetched
        // after returning then use the new choice.
        lang = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_lang", "default");
        if (lang.equals("default")) {
            lang = getResources().getConfiguration().locale.getLanguage();
        }
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // The menu state is kept in auto, so a panel opened on another screen stays open here.
        MenuVsb = auto.GetMenuStatus();
        if (MenuVsb) {
            AboutMenu.setVisibility(View.VISIBLE);
        } else {
            AboutMenu.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        logutils.log("AboutTab.onPause start");
        // Saves the toggle state so that the next onResume, here or on another screen, restores
        // it.
        auto.SetMenuStatus(MenuVsb);
        // Passes 8 to auto.SetTab for this screen.
        auto.SetTab(8);
    }
}
