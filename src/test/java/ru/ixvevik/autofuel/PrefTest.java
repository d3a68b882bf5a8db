/*
 * Tests the settings screen as it is reached from the archive tab. They cover the default every
 * read preference stores once shown, a backup saved as a zip and restored across a simulated new
 * process, the error shown when no backup file exists, and the map tile cache size and its
 * clearing. pref() builds the settings activity from the intent that the archive tab's button
 * started, and tap() presses a row by its preference key, so each test works through the real
 * list. The backup and cache tests lean on ArhivTabTest helpers for dialog clicks, waiting,
 * process exit and restart.
 */
package ru.ixvevik.autofuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PrefTest extends AppTest {

    /** Opens the settings as the user does, by the Archive tab's settings button. */
    private Pref pref() {
        start.findViewById(R.id.ArhivBtn).performClick();
        idle();
        ArhivTab a = tab(5);
        a.findViewById(R.id.Arhiv_pref_btn).performClick();
        // Robolectric records a started activity but does not launch it, so the intent is captured
        // and checked to target Pref.
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(Pref.class.getName(), in.getComponent().getClassName());
        // Building the activity from the captured intent gives it the same extras the real start
        // would carry.
        Pref p = Robolectric.buildActivity(Pref.class, in).setup().get();
        idle();
        return p;
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(Pref p, String key) {
        ListView lv = p.getListView();
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            Object item = ad.getItem(i);
            // Rows are matched by key, because headers and categories in the adapter are not
            // Preference rows with keys.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The row's view comes from the adapter, so the click reaches the list as a real
                // user tap would.
                lv.performItemClick(ad.getView(i, null, lv), i, ad.getItemId(i));
                idle();
                return;
            }
        }
        // A missing key fails the test instead of leaving a tap unperformed.
        throw new AssertionError(key + " not in the list");
    }

    @Test
    public void everyPreferenceTheCodeReadsHasTheCodesDefault() {
        start();
        Map<String, Object> code = new HashMap<>();
        // These keys default to false wherever the code reads them.
        for (String k : new String[] {"pref_autobkp", "pref_autoexp", "pref_delfileago", "pref_log", "pref_mpg", "pref_odo", "pref_tem"}) code.put(k, false);
        for (String k : new String[] {"pref_bkp_show", "pref_exp_show", "pref_filtr_auto", "pref_filtr_comment", "pref_filtr_date", "pref_filtr_loc",
                "pref_filtr_probeg", "pref_filtr_sum", "pref_info_show", "pref_keep_on", "pref_minimap", "pref_rashod_sredniy", "pref_replacesemi", "pref_sat"}) code.put(k, true);
        code.put("pref_deldayago", "30");
        code.put("pref_lang", "default");
        // Stored as a string, the value a mile-to-kilometre factor would have.
        code.put("pref_odo_cof", "1.609344");
        // Unit defaults come from string resources, so the expected values follow the test's
        // locale.
        code.put("pref_litr", context.getString(R.string.txt_litr));
        code.put("pref_km", context.getString(R.string.txt_km));
        code.put("pref_rub", context.getString(R.string.txt_rub));
        code.put("pref_probeg", context.getString(R.string.txt_mile));
        Pref p = pref();
        // the preferences store their defaults once shown
        Map<String, ?> stored = PreferenceManager.getDefaultSharedPreferences(context).getAll();
        for (Map.Entry<String, Object> e : code.entrySet()) {
            // The key must exist on the screen as well as hold the right default, so a preference
            // dropped from the screen also fails.
            assertNotNull(e.getKey(), p.findPreference(e.getKey()));
            assertEquals(e.getKey(), e.getValue(), stored.get(e.getKey()));
        }
        // The folder text ends in a separator after the storage path.
        assertEquals(StartTab.mPath.getPath() + "/", p.pref_folder.getText());
    }

    @Test
    public void backupSavesAndRestores() throws Exception {
        start();
        auto.SetAutoName(0, "Lada");
        auto.SetAutoName(1, "Volga");
        auto.SetCount(1);
        db.SetAutoMain(1, context);
        // Car 1 gets an empty record list, yet its database file still goes into the backup.
        db.SetCount(-1);
        db.SetAutoMain(0, context);
        db.SetFuel(0, "01.02.2020", 1000F, 40F, 2000F, 1000F, "kept", false, true, 0.0, 0.0, "-");
        db.SetCount(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_mpg", true).commit();
        Pref p = pref();
        tap(p, "pref_bkp");
        ArhivTabTest.click(ShadowDialog.getLatestDialog(), R.id.bd_save);
        File zip = new File(StartTab.mPath, "pref.afbkp");
        List<String> entries = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries())) entries.add(e.getName());
        }
        // Entry order inside a zip is not fixed, so the names are sorted before comparing.
        Collections.sort(entries);
        // One database file per car, here indexes 0 and 1, plus the app's other stores and the
        // default preferences file.
        assertEquals(Arrays.asList("AutoFuel.xml", "AutoFuelDB_0.xml", "AutoFuelDB_1.xml", "AutoFuel_Reminder.xml", "AutoFuel_Serv.xml",
                "AutoFuel_Travel.xml", "ru.ixvevik.autofuel_preferences.xml"), entries);
        assertEquals(context.getString(R.string.txt_save_file) + "\n" + zip.getPath(), ShadowToast.getTextOfLatestToast());
        // The summary now begins with the last-backup label.
        assertTrue(p.findPreference("pref_bkp").getSummary().toString().startsWith(context.getString(R.string.txt_pref_dbox_last)));
        // changed after the backup
        auto.SetAutoName(0, "Moskvich");
        // Each change below is undone by the restore: the first car's name, the car count, the
        // first car's records and pref_mpg.
        auto.SetCount(0);
        db.SetCount(-1);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_mpg", false).commit();
        tap(p, "pref_bkp");
        ArhivTabTest.click(ShadowDialog.getLatestDialog(), R.id.bd_rest);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.txt_restore_file), ((TextView) confirm.findViewById(R.id.d_text)).getText().toString());
        // The restore ends the process with status 0, which exitStatus captures instead of letting
        // the test JVM exit.
        assertEquals(0, ArhivTabTest.exitStatus(() -> confirm.findViewById(R.id.d_ok).performClick()));
        // The app is then started as a fresh process, so everything checked after this line is
        // read back from the restored files.
        ArhivTabTest.newProcess();
        start();
        assertEquals(Arrays.asList("Lada", "Volga"), Arrays.asList(auto.GetAutoList(context)));
        db.SetAutoMain(0, context);
        assertEquals("kept", db.GetComment(0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_mpg", false));
        // Restoring reads the backup without deleting it.
        assertTrue(zip.exists());
    }

    @Test
    public void restoreWithoutBackupFileShowsError() {
        start();
        Pref p = pref();
        tap(p, "pref_bkp");
        ArhivTabTest.click(ShadowDialog.getLatestDialog(), R.id.bd_rest);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.d_text);
        // The message gives the absolute path of the missing file and the not-exist text on
        // separate lines.
        assertEquals(new File(StartTab.mPath, "pref.afbkp").getAbsolutePath() + "\n" + context.getString(R.string.txt_notexist), text.getText().toString());
    }

    @Test
    public void mapCacheSizeAndClearing() throws Exception {
        File tiles = new File(Environment.getExternalStorageDirectory(), "osmdroid/tiles/Mapnik/3");
        tiles.mkdirs();
        // Two files of exactly 1 MiB each give the 2 MB checked below.
        Files.write(new File(tiles, "1.png").toPath(), new byte[1024 * 1024]);
        Files.write(new File(tiles, "2.png").toPath(), new byte[1024 * 1024]);
        start();
        Pref p = pref();
        // The size is reported only after opening the settings, through a toast that may come
        // later, so it is polled for.
        ArhivTabTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String size = context.getString(R.string.txt_pref_cache_size) + ": ";
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(size + "2 MB\n"));
        assertTrue(p.findPreference("pref_clear_map_cache").getSummary().toString().startsWith(size + "2 MB\n"));
        tap(p, "pref_clear_map_cache");
        // Clearing also completes later; the summary dropping to 0 MB shows that it has finished.
        ArhivTabTest.waitFor(() -> p.findPreference("pref_clear_map_cache").getSummary().toString().startsWith(size + "0 MB\n"));
        // The whole tiles folder is removed, not just its files.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "osmdroid/tiles").exists());
    }
}
