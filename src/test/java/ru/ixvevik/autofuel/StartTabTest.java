/*
 * Covers what StartTab does when it opens: it picks the tab saved in the store, applies the theme
 * and language preferences, upgrades older stores to base version 8, offers to drop old access
 * keys, and answers a view intent for a file. Each test writes SharedPreferences directly or
 * through the static setters of auto, db and reminder. It then calls start() and reads the results
 * back from the same stores and from the tab activities returned by tab(). The base 4 upgrade runs
 * on worker threads, so that test pumps the main looper until the version reaches 8.
 */
package ru.ixvevik.autofuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class StartTabTest extends AppTest {
    @Test
    public void startShowsTabBarAndFirstTab() {
        start();
        assertEquals(View.VISIBLE, start.findViewById(R.id.tabbar).getVisibility());
        // an empty store opens the Fuel tab, auto.GetTab's default
        assertEquals(1, start.getTabHost().getCurrentTab());
        assertNotNull(tab(1).findViewById(R.id.FuelLV));
        // A store with nothing saved still reaches base version 8, the version every upgrade test
        // below waits for.
        assertEquals(8, (int) auto.GetBaseVer());
        assertEquals(0, (int) auto.GetCount());
    }

    @Test
    public void startOpensSavedTabWithThemeAndLanguage() {
        // The auto instance is built on the test context before its static setters are used, as in
        // each test here.
        new auto(context);
        // Tab 8 holds the about views checked below, and pref_tem set to true selects the black
        // theme.
        auto.SetTab(8);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_tem", true).putString("pref_lang", "ru").commit();
        start();
        assertEquals(8, start.getTabHost().getCurrentTab());
        assertNotNull(tab(8).findViewById(R.id.about_text1));
        // getThemeResId is not public API, so it is called by reflection to read the theme the
        // activity applied.
        assertEquals(R.style.AppThemeBlack, (int) ReflectionHelpers.callInstanceMethod(start, "getThemeResId"));
        // Both the process default locale and the activity's resource configuration must switch to
        // the pref_lang value.
        assertEquals("ru", Locale.getDefault().getLanguage());
        assertEquals("ru", start.getResources().getConfiguration().locale.getLanguage());
        // a tab button switches tabs
        start.findViewById(R.id.AutoBtn).performClick();
        assertEquals(0, start.getTabHost().getCurrentTab());
    }

    @Test
    public void baseSevenMovesAutoBackupToAutoExport() {
        new auto(context);
        auto.SetBaseVer(7);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("pref_autobkp", true).commit();
        start();
        // From base 7 the upgrade ends at 8 and carries pref_autobkp over to pref_autoexp; reading
        // pref_autobkp with a default of true and getting false shows it was removed or cleared.
        assertEquals(8, (int) auto.GetBaseVer());
        assertTrue(prefs.getBoolean("pref_autoexp", false));
        assertFalse(prefs.getBoolean("pref_autobkp", true));
    }

    @Test
    public void baseFourConvertsStringsExportsAndKeepsReminders() throws Exception {
        // a store of base 4 keeps its numbers and flags as strings
        new auto(context);
        auto.SetBaseVer(4);
        auto.SetCount(0);
        auto.SetAutoName(0, "Car");
        // The volume is kept as the string 50 here and must come back as the float 50 after the
        // upgrade.
        context.getSharedPreferences("AutoFuel", 0).edit().putString("auto_volume_0", "50").commit();
        // Count 1 is the last index, so two records follow; after conversion full0, written as
        // true, reads true and full1, written as yes, reads false.
        context.getSharedPreferences("AutoFuelDB_0", 0).edit().putInt("count", 1)
                .putString("date_0", "01.01.2010").putString("probeg0", "1000").putString("zapr0", "40.5")
                .putString("sum0", "1000").putString("pokaz0", "1000").putString("full0", "true")
                .putString("first0", "true").putString("comment0", "a")
                .putString("date_1", "02.01.2010").putString("probeg1", "1500").putString("zapr1", "30")
                .putString("sum1", "900").putString("pokaz1", "1500").putString("full1", "yes")
                .putString("first1", "false").commit();
        // enough fill-ups that the saved Fuel tab would read them while the worker still converts them
        SharedPreferences.Editor more = context.getSharedPreferences("AutoFuelDB_0", 0).edit().putInt("count", 49);
        // With count 49 the store holds records 0 to 49, fifty in all, which is the row count
        // checked at the end; each record's mileage is 500 higher than the one before.
        for (int i = 2; i < 50; i++) {
            more.putString("date_" + i, "03.01.2010").putString("probeg" + i, String.valueOf(1000 + 500 * i))
                    .putString("zapr" + i, "30").putString("sum" + i, "900").putString("pokaz" + i, "1500")
                    .putString("full" + i, "yes").putString("first" + i, "false");
        }
        more.commit();
        // Fuel is saved as the tab to reopen; the upgrading start still shows tab 8, and only the
        // second start opens tab 1.
        auto.SetTab(1);
        new reminder(context);
        reminder.SetCount(0);
        // Reminder 0 stores its mileage, period and date period as strings too, to be read back as
        // the floats 5000, 10000 and 365.
        context.getSharedPreferences("AutoFuel_Reminder", 0).edit().putString("rem_probeg_0", "5000")
                .putString("rem_period_0", "10000").putString("rem_period_date_0", "365").commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_autobkp", true).commit();

        start();
        // the upgrade runs 4 -> 5 -> 6 on worker threads, each handing the next step to the main thread
        long end = System.currentTimeMillis() + 20000;
        while (auto.GetBaseVer() != 8 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(8, (int) auto.GetBaseVer());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_autoexp", false));
        assertEquals(8, start.getTabHost().getCurrentTab());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait dialog is closed

        assertEquals(50f, auto.GetAutoVolume(0), 0);
        // The db getters read the car chosen by SetAutoMain, here car 0, whose records live in
        // AutoFuelDB_0.
        db.SetAutoMain(0, context);
        assertEquals(1500f, db.GetProbeg(1), 0);
        assertEquals(40.5f, db.GetZaprav(0), 0);
        SharedPreferences db0 = context.getSharedPreferences("AutoFuelDB_0", 0);
        assertTrue(db0.getBoolean("first0", false));
        assertTrue(db0.getBoolean("full0", false));
        assertFalse(db0.getBoolean("full1", true));
        // reminder 0 keeps its targets
        assertEquals(5000f, reminder.GetRemProbeg(0), 0);
        assertEquals(10000f, reminder.GetRemPeriod(0), 0);
        assertEquals(365f, reminder.GetRemPeriodDate(0), 0);

        // Exactly one automatic export named after the car and marked base v5 is expected in the
        // AutoFuel folder of external storage.
        File[] files = new File(Environment.getExternalStorageDirectory(), "AutoFuel")
                .listFiles((dir, name) -> name.startsWith("Car ") && name.endsWith(" base v5 automatic export.csv"));
        assertEquals(1, files.length);
        String csv = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Rows are semicolon separated with CRLF endings and decimal commas, so 40.5 becomes 40,5;
        // record 1, saved without a comment, exports a quoted dash.
        assertTrue(csv, csv.contains("0;01.01.2010;1000;40,5;1000;1000;0;0;0;\"a\";true\r\n"));
        assertTrue(csv, csv.contains("1;02.01.2010;1500;30;900;1500;0;0;0;\"-\";false\r\n"));

        // the next start opens the saved tab with the converted records
        start();
        assertEquals(1, start.getTabHost().getCurrentTab());
        FuelTab fuel = tab(1);
        // Footer views are subtracted so only record rows count, here the 50 converted records.
        assertEquals(50, fuel.FuelLV.getAdapter().getCount() - fuel.FuelLV.getFooterViewsCount());
    }

    @Test
    public void oldDropboxKeyDialogRemovesKeysWhenTicked() {
        // With both keys present the start shows a dialog; OK with the check box clear leaves the
        // keys, while OK with it ticked removes both and closes the dialog.
        SharedPreferences pref = context.getSharedPreferences("AutoFuel", Context.MODE_PRIVATE);
        pref.edit().putString("DB_ACCESS_KEY", "k").putString("DB_ACCESS_SECRET", "s").commit();
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK without the tick keeps the keys
        dialog.findViewById(R.id.d_ok).performClick();
        assertEquals("k", pref.getString("DB_ACCESS_KEY", null));

        start();
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.d_cbox)).setChecked(true);
        dialog.findViewById(R.id.d_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(pref.contains("DB_ACCESS_KEY"));
        assertFalse(pref.contains("DB_ACCESS_SECRET"));
    }

    @Test
    public void viewedFileOpensArchiveWithImportDialog() throws Exception {
        // A minimal CSV file in the cache directory is opened through an ACTION_VIEW intent
        // carrying its file Uri.
        File file = new File(context.getCacheDir(), "fuel.csv");
        Files.write(file.toPath(), "#;-\r\n".getBytes(StandardCharsets.UTF_8));
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        // Such a start switches to tab 5 and shows an import dialog whose text ends with the file
        // path, while the stored archive file stays a dash.
        assertEquals(5, start.getTabHost().getCurrentTab());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.file_text)).getText().toString().endsWith(file.getPath()));
        assertEquals("-", auto.GetArhivFile());

        // the Splash closing pauses and resumes StartTab; a later launcher start offers no import
        controller.pause().resume();
        idle();
        assertEquals("-", auto.GetArhivFile());
        // The number of shown dialogs is noted so the later launcher start and ArhivBtn click can
        // be shown to open no further dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        start.findViewById(R.id.ArhivBtn).performClick();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
