/*
 * Drives the About tab through the launched app. It opens the tab from the tab bar and checks its
 * texts, then checks the intents that its mail row, donate row and preference button start. It
 * then checks the toggles of the tab bar and the menu panel, and what leaving the tab stores
 * through auto.
 */
package ru.ixvevik.autofuel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class AboutTabTest extends AppTest {
    @Test
    public void aboutShowsVersionAndLinks() {
        start();
        // Starting the app first launches a splash activity; taking it off the started-activity
        // queue leaves only the About tab's intents for the later getNextStartedActivity calls.
        shadowOf(start).getNextStartedActivity(); // Splash
        start.findViewById(R.id.AboutBtn).performClick();
        assertEquals(8, start.getTabHost().getCurrentTab());
        Activity about = tab(8);
        assertEquals("AutoFuel", text(about, R.id.about_text1));
        assertEquals("v 1.0 (1)", text(about, R.id.about_text2));
        assertEquals("Contact: ", text(about, R.id.about_text3));
        assertEquals("Support the project", text(about, R.id.about_text5));

        about.findViewById(R.id.about_text4).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, and the mail address is expected to be the shown
        // text of about_text4 itself.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{text(about, R.id.about_text4)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("AutoFuel (v 1.0 (1))", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        about.findViewById(R.id.about_text5).performClick();
        Intent donate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals("https://example.org/donate", donate.getDataString());

        about.findViewById(R.id.About_pref_btn).performClick();
        assertEquals(Pref.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        // menu_btn toggles the tab bar, the Menu key the tab's menu panel
        about.findViewById(R.id.menu_btn).performClick();
        assertEquals(View.GONE, start.findViewById(R.id.tabbar).getVisibility());
        about.findViewById(R.id.menu_btn).performClick();
        assertEquals(View.VISIBLE, start.findViewById(R.id.tabbar).getVisibility());
        // The panel starts visible, so one Menu key press is expected to hide it as INVISIBLE, not
        // GONE.
        assertEquals(View.VISIBLE, about.findViewById(R.id.AboutMenu).getVisibility());
        about.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.INVISIBLE, about.findViewById(R.id.AboutMenu).getVisibility());

        // leaving the tab saves it and the menu state for the next start
        start.findViewById(R.id.FuelBtn).performClick();
        // Pressing another tab's button pauses the About tab, which is expected to store its index
        // 8 and the hidden panel state.
        assertEquals(8, auto.GetTab());
        assertFalse(auto.GetMenuStatus());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
