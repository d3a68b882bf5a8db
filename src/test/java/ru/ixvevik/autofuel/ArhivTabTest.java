/*
 * Exercises the Archive tab, index 5, through the launched app: listing, importing, renaming,
 * deleting, sending and age-based cleanup of the .csv and .afbkp files in StartTab.mPath. Helpers
 * write files with a chosen age, find rows by file name, drive a tap or a long-press menu pick,
 * and idle the main looper after each step so posted work runs. Imports are checked by reading the
 * records back through db, travel, serv and reminder after a round trip through the export
 * functions. A backup restore ends the process; exitStatus catches that, and newProcess drops
 * cached preferences before the app starts again.
 */
package ru.ixvevik.autofuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;

public class ArhivTabTest extends AppTest {
    /**
     * Milliseconds in a day. It is a long, so daysAgo * DAY is computed in long: 31 days is
     * 2678400000, which is above Integer.MAX_VALUE.
     */
    private static final long DAY = 86400000L;

    // ---- helpers ----

    private ArhivTab arhiv() {
        // Opens the Archive tab with its tab-bar button. Idling first lets the tab's posted work
        // finish before its activity is returned.
        start.findViewById(R.id.ArhivBtn).performClick();
        idle();
        return tab(5);
    }

    private static File file(String name, String text, int daysAgo) throws Exception {
        // Files.write fails if the folder is missing, so the folder is created first; mkdirs does
        // nothing if it already exists.
        StartTab.mPath.mkdirs();
        File f = new File(StartTab.mPath, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The modification time gives the file the age that the list shows and that the age-based
        // cleanup checks.
        f.setLastModified(System.currentTimeMillis() - daysAgo * DAY);
        return f;
    }

    private static int row(ArhivTab a, String name) {
        // Matches by substring, because a row's text can wrap the name, as "Backup (pref.afbkp)"
        // does. The first match wins, so one test must not use names that contain each other.
        for (int i = 0; i < a.ArhivArr.length; i++) if (a.ArhivArr[i].contains(name)) return i;
        throw new AssertionError(name + " not in " + Arrays.toString(a.ArhivArr));
    }

    private static View rowView(ArhivTab a, int pos) {
        // The row view is built from the adapter directly, so it exists without a layout pass of
        // the ListView.
        return a.ArhivLV.getAdapter().getView(pos, null, a.ArhivLV);
    }

    /** Taps the row of the file name. */
    static void tap(ArhivTab a, String name) {
        int pos = row(a, name);
        // Both the position and the id passed are the row index.
        a.ArhivLV.performItemClick(rowView(a, pos), pos, pos);
    }

    /** Long-presses the row of the file name and picks the context menu item. */
    static void menu(ArhivTab a, String name, int item) {
        int pos = row(a, name);
        View v = rowView(a, pos);
        // The long-press goes first so the tab knows which row the following menu item acts on;
        // onContextItemSelected then stands in for the pick from the menu.
        a.ArhivLV.getOnItemLongClickListener().onItemLongClick(a.ArhivLV, v, pos, pos);
        a.onContextItemSelected(new RoboMenuItem(item));
        idle();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds in all. It idles the
        // looper on each turn so results posted back to the main thread are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more, so a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /** Runs r and returns the exit status it asked for; fails when it does not end the process. */
    static int exitStatus(Runnable r) {
        SecurityManager old = System.getSecurityManager();
        // Sentinel for "no exit requested"; an exit with exactly this status would be read as no
        // exit.
        final int[] status = {Integer.MIN_VALUE};
        // Every permission is allowed except exit. That one records its status and throws, so
        // System.exit unwinds out of r instead of stopping the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) {}
            @Override public void checkPermission(Permission p, Object c) {}
            @Override public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit");
            }
        });
        try {
            r.run();
        } catch (SecurityException e) {
            // the process would end here
        } finally {
            // Restored in finally, so later tests run without the exit trap even when r fails.
            System.setSecurityManager(old);
        }
        if (status[0] == Integer.MIN_VALUE) fail("the process was not ended");
        return status[0];
    }

    /** A new process: the shared preferences are read again from their files. */
    static void newProcess() {
        // Clearing ContextImpl's static SharedPreferences cache makes the next
        // getSharedPreferences read the files again, as a fresh process would.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(ArhivTabTest.class.getClassLoader(), "android.app.ContextImpl"), "sSharedPrefsCache", null);
    }

    private static List<String> recs(int from, int to, IntFunction<String> rec) {
        List<String> l = new ArrayList<>();
        for (int i = from; i <= to; i++) l.add(rec.apply(i));
        return l;
    }

    private static String fuel(int i) {
        // Joins every stored field of a fuel record into one string, so whole record lists compare
        // in one assertion.
        return db.GetDate(i) + "|" + db.GetProbeg(i) + "|" + db.GetZaprav(i) + "|" + db.GetSum(i) + "|" + db.GetPokaz(i) + "|"
                + db.GetComment(i) + "|" + db.GetFirst(i) + "|" + db.GetLat(i) + "|" + db.GetLon(i) + "|" + db.GetAdr(i);
    }

    /**
     * Lada gets two records and Volga none. db.SetAutoMain picks the car that db reads and writes,
     * so SetCount(-1) empties Volga before Lada is selected. SetCount takes the last index: -1
     * means no records, and 1 means records 0 and 1.
     */
    private void twoCars() {
        auto.SetAutoName(0, "Lada");
        auto.SetAutoName(1, "Volga");
        auto.SetAutoVolume(1, 60F);
        auto.SetCount(1);
        db.SetAutoMain(1, context);
        db.SetCount(-1);
        db.SetAutoMain(0, context);
        db.SetFuel(0, "01.02.2020", 1000F, 40F, 2000F, 1000F, "first; fill", false, true, 30.5, 55.25, "Moscow");
        db.SetFuel(1, "15.02.2020", 1500F, 35.5F, 1810.5F, 1500F, "second #2", false, false, 0.0, 0.0, "-");
        db.SetCount(1);
        db.UpdateRashod();
    }

    /** Taps the row, the import button and OK of the confirmation, then waits for the tab the import opens. */
    private void importRow(ArhivTab a, String name, int tab) throws Exception {
        // A row must be tapped before the import button; otherwise the button shows a not-selected
        // error instead of the confirmation.
        tap(a, name);
        a.findViewById(R.id.arhiv_import_btn).performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), R.id.d_ok);
        // The tab the import switches to shows which importer ran: 1 for fuel, 3 for travel, 4 for
        // service and 7 for reminders.
        waitFor(() -> start.getTabHost().getCurrentTab() == tab);
    }

    // ---- jobs ----

    @Test
    public void listShowsCsvAndBackupFilesNewestFirstWithAge() throws Exception {
        start();
        // Ages of 2, 1 and 0 days should give the order new, backup, old. notes.txt has another
        // extension and must not be listed.
        file("old.csv", "#fuel\r\n", 2);
        file("pref.afbkp", "", 1);
        file("new.csv", "#fuel\r\n", 0);
        file("notes.txt", "", 0);
        ArhivTab a = arhiv();
        assertEquals(3, a.ArhivArr.length);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) names[i] = ((TextView) rowView(a, i).findViewById(R.id.arl_file)).getText().toString();
        // A backup row shows a Backup label with the file name in brackets, and a csv row shows
        // its plain name.
        assertEquals(Arrays.asList("new.csv", "Backup (pref.afbkp)", "old.csv"), Arrays.asList(names));
        // The detail line of the oldest row should end with its age in days.
        assertTrue(((TextView) rowView(a, 2).findViewById(R.id.arl_other)).getText().toString().endsWith(" - 2 days ago"));
    }

    @Test
    public void chooseTargetCar() {
        start();
        twoCars();
        ArhivTab a = arhiv();
        a.findViewById(R.id.arhl_rl).performClick();
        idle();
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // Picking the second dialog row, Volga, should make it both the last-used car and the car
        // db works on.
        lv.performItemClick(null, 1, 1);
        assertEquals(1, (int) auto.GetLastAuto());
        assertEquals(1, (int) db.GetAutoMain());
        assertTrue(a.arhivl_auto_name.getText().toString().endsWith(": Volga"));
    }

    @Test
    public void importFuelExportIntoChosenCar() throws Exception {
        start();
        twoCars();
        // Lada's records are captured before the export, so the records imported into Volga can be
        // compared field by field.
        List<String> lada = recs(0, 1, ArhivTabTest::fuel);
        StartTab.mPath.mkdirs();
        fileutils.ExportFuelToFile(StartTab.mPath + "/lada.csv", context);
        ArhivTab a = arhiv();
        a.findViewById(R.id.arhl_rl).performClick();
        idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv)).performItemClick(null, 1, 1);
        tap(a, "lada.csv");
        a.findViewById(R.id.arhiv_import_btn).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation is expected to name the target car, which is the one picked in the
        // dialog rather than Lada.
        assertTrue(((TextView) confirm.findViewById(R.id.d_text)).getText().toString().endsWith(": Volga"));
        click(confirm, R.id.d_ok);
        waitFor(() -> start.getTabHost().getCurrentTab() == 1);
        // The records are read back from Volga, the car the import wrote into.
        db.SetAutoMain(1, context);
        assertEquals(lada, recs(0, db.GetCount(), ArhivTabTest::fuel));
    }

    @Test
    public void importOldFuelLayout() throws Exception {
        start();
        // An older layout: a leading index column, comma decimals, quoted comments and an optional
        // trailing first flag. The second row has no flag and should import as false; the missing
        // location should become 0.0, 0.0 and "-".
        file("old.csv", ";Date;Distance;Litres;Sum;Odometer;Price;Consumption;Other;Comment;\r\n"
                + "0;01.03.2010;12000;40,5;1000,25;12000;0;0;0;\"tank\";true\r\n"
                + "1;11.03.2010;12400;30;800;12400;0;0;0;\"no first\"\r\n", 0);
        importRow(arhiv(), "old.csv", 1);
        db.SetAutoMain(0, context);
        assertEquals(Arrays.asList("01.03.2010|12000.0|40.5|1000.25|12000.0|tank|true|0.0|0.0|-",
                "11.03.2010|12400.0|30.0|800.0|12400.0|no first|false|0.0|0.0|-"), recs(0, db.GetCount(), ArhivTabTest::fuel));
    }

    private static String trip(int i) {
        return travel.GetTrName(i) + "|" + travel.GetTrAutoName(i) + "|" + travel.GetTrAutoStart(i) + "|" + travel.GetTrAutoStartProbeg(i) + "|"
                + travel.GetTrAutoStartDate(i) + "|" + travel.GetTrAutoEnd(i) + "|" + travel.GetTrAutoEndProbeg(i) + "|"
                + travel.GetTrAutoEndDate(i) + "|" + Arrays.toString(travel.GetRashod(i));
    }

    @Test
    public void importTravelExport() throws Exception {
        start();
        twoCars();
        travel.SetTravel(0, "Sea", "Lada", 0, "01.02.2020", 1000F, 1, "15.02.2020", 1500F);
        travel.SetRashod(0, 7.1F, 12.5F, 3.62F);
        travel.SetCount(0);
        List<String> trips = recs(0, 0, ArhivTabTest::trip);
        StartTab.mPath.mkdirs();
        fileutils.ExportTravelToFile(StartTab.mPath + "/trips.csv", context);
        importRow(arhiv(), "trips.csv", 3);
        // Travel import appends. The existing trip stays at index 0 and the imported copy lands at
        // index 1, so the last index becomes 1.
        assertEquals(1, (int) travel.GetCount());
        assertEquals(trips, recs(1, 1, ArhivTabTest::trip));
    }

    private static String service(int i) {
        return serv.GetServName(i) + "|" + serv.GetServAuto(i) + "|" + serv.GetServProbeg(i) + "|" + serv.GetServDate(i) + "|"
                + serv.GetServActive(i) + "|" + serv.GetServSum(i) + "|" + serv.GetServComment(i) + "|" + serv.GetServLat(i) + "|"
                + serv.GetServLon(i) + "|" + serv.GetServAdr(i);
    }

    @Test
    public void importServiceExport() throws Exception {
        start();
        twoCars();
        serv.SetServ(0, "Lada", "Oil", 1000F, "01.02.2020", 1500.5F, "oil; filter", false, 55.25, 37.5, "Garage");
        serv.SetServ(1, "Volga", "Tyres", 2000F, "02.02.2020", 300F, "-", true, 0.0, 0.0, "-");
        serv.SetCount(1);
        List<String> services = recs(0, 1, ArhivTabTest::service);
        StartTab.mPath.mkdirs();
        fileutils.ExportServToFile(StartTab.mPath + "/serv.csv", context);
        importRow(arhiv(), "serv.csv", 4);
        // Service import also appends. Two existing entries plus two imported ones give last index
        // 3, with the copies at indexes 2 and 3.
        assertEquals(3, (int) serv.GetCount());
        assertEquals(services, recs(2, 3, ArhivTabTest::service));
    }

    private static String rem(int i) {
        return reminder.GetRemName(i) + "|" + reminder.GetRemAuto(i) + "|" + reminder.GetRemProbeg(i) + "|" + reminder.GetRemDate(i) + "|"
                + reminder.GetRemPeriod(i) + "|" + reminder.GetRemCbProbeg(i) + "|" + reminder.GetRemPeriodDate(i) + "|"
                + reminder.GetRemCbDate(i) + "|" + reminder.GetRemLat(i) + "|" + reminder.GetRemLon(i) + "|" + reminder.GetRemAdr(i);
    }

    @Test
    public void importReminderExport() throws Exception {
        start();
        twoCars();
        reminder.SetRem(0, "Lada", "Insurance", 15000F, "01.06.2030", 500F, 10F, false, true, "55.25", "37.5", "Office");
        reminder.SetCount(0);
        List<String> rems = recs(0, 0, ArhivTabTest::rem);
        StartTab.mPath.mkdirs();
        fileutils.ExportReminderToFile(StartTab.mPath + "/rem.csv", context);
        importRow(arhiv(), "rem.csv", 7);
        // The same append rule holds for reminders: the copy is at index 1 after the one existing
        // reminder.
        assertEquals(1, (int) reminder.GetCount());
        assertEquals(rems, recs(1, 1, ArhivTabTest::rem));
    }

    @Test
    public void unknownFileImportsNothing() throws Exception {
        start();
        // The header matches none of the export layouts.
        file("other.csv", "name;value\r\n1;2;3;4\r\n", 0);
        ArhivTab a = arhiv();
        tap(a, "other.csv");
        // The latest dialog is kept so the test can show that no new dialog opened. Nothing is
        // imported, and the tab stays on Archive.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.arhiv_import_btn).performClick();
        idle();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(-1, (int) db.GetCount());
        assertEquals(5, start.getTabHost().getCurrentTab());
    }

    @Test
    public void restoreBackupGivesBackupsCarsRecordsAndSettings() throws Exception {
        start();
        twoCars();
        // "gal" is saved before the backup and overwritten with "l" after it, so reading "gal"
        // after the restore shows the settings came from the backup.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_litr", "gal").commit();
        fileutils.AutoBkp(context);
        idle();
        // changed after the backup
        auto.SetAutoName(0, "Moskvich");
        auto.SetCount(0);
        db.SetAutoMain(0, context);
        db.SetCount(-1);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_litr", "l").commit();
        ArhivTab a = arhiv();
        tap(a, "pref.afbkp");
        a.findViewById(R.id.arhiv_import_btn).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // OK on the restore confirmation is expected to start StartTab again and end the process
        // with status 0.
        assertEquals(0, exitStatus(() -> confirm.findViewById(R.id.d_ok).performClick()));
        assertEquals(StartTab.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The restart then reads the preferences from their files, as it would after a real
        // process end.
        newProcess();
        start();
        assertEquals(Arrays.asList("Lada", "Volga"), Arrays.asList(auto.GetAutoList(context)));
        db.SetAutoMain(0, context);
        assertEquals(1, (int) db.GetCount());
        assertEquals("first; fill", db.GetComment(0));
        assertEquals("gal", PreferenceManager.getDefaultSharedPreferences(context).getString("pref_litr", ""));
        // the tab saved in the backup, not the Archive tab
        assertEquals(1, start.getTabHost().getCurrentTab());
    }

    @Test
    public void renameCsvAndBackup() throws Exception {
        start();
        file("trip.csv", "#travel\r\n", 0);
        file("pref.afbkp", "", 1);
        ArhivTab a = arhiv();
        // The rename dialog offers the name without its extension, and the extension is kept when
        // the name is saved.
        menu(a, "trip.csv", R.id.arm_rename);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText edit = d.findViewById(R.id.edit_rename);
        assertEquals("trip", edit.getText().toString());
        edit.setText("sea trip");
        click(d, R.id.rd_ok);
        menu(a, "pref.afbkp", R.id.arm_rename);
        d = ShadowDialog.getLatestDialog();
        edit = d.findViewById(R.id.edit_rename);
        assertEquals("pref", edit.getText().toString());
        edit.setText("2020");
        click(d, R.id.rd_ok);
        // Both files should now be in the folder under their new names. The csv kept its space,
        // and the backup kept .afbkp.
        assertEquals(Arrays.asList("2020.afbkp", "sea trip.csv"), sorted(StartTab.mPath.list()));
        row(a, "sea trip.csv"); // the list shows the new name
    }

    private static List<String> sorted(String[] l) {
        Arrays.sort(l);
        return Arrays.asList(l);
    }

    @Test
    public void deleteByButtonAndByMenu() throws Exception {
        start();
        file("a.csv", "#fuel\r\n", 0);
        file("b.csv", "#fuel\r\n", 0);
        file("pref.afbkp", "", 0);
        ArhivTab a = arhiv();
        tap(a, "a.csv");
        // The button deletes the tapped row, and the menu deletes the long-pressed row; each asks
        // for confirmation with d_ok.
        a.findViewById(R.id.arhiv_del_btn).performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), R.id.d_ok);
        menu(a, "pref.afbkp", R.id.arm_delete);
        click(ShadowDialog.getLatestDialog(), R.id.d_ok);
        assertEquals(Arrays.asList("b.csv"), sorted(StartTab.mPath.list()));
        // The list is rebuilt after the deletes, so only b.csv's row is left.
        assertEquals(1, a.ArhivArr.length);
    }

    @Test
    public void deleteAllRemovesCsvAndBackupFiles() throws Exception {
        start();
        file("a.csv", "#fuel\r\n", 0);
        file("b.csv", "#fuel\r\n", 3);
        file("pref.afbkp", "", 0);
        file("notes.txt", "", 0);
        ArhivTab a = arhiv();
        // Delete all, picked from any row's menu, removes every csv and afbkp file whatever its
        // age, and leaves files with other extensions.
        menu(a, "b.csv", R.id.arm_delete_all);
        click(ShadowDialog.getLatestDialog(), R.id.d_ok);
        assertEquals(Arrays.asList("notes.txt"), sorted(StartTab.mPath.list()));
        // With no files left, the list holds one placeholder entry.
        assertEquals("clear", a.ArhivArr[0]);
    }

    @Test
    public void sendFile() throws Exception {
        start();
        File f = file("a.csv", "#fuel\r\n", 0);
        ArhivTab a = arhiv();
        menu(a, "a.csv", R.id.arm_send);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file://" + f.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void offersToDeleteCsvFilesOlderThanSetDays() throws Exception {
        // Written before start, so the tab reads these settings the first time it opens.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_delfileago", true).putString("pref_deldayago", "30").commit();
        start();
        // 31 days is past the 30-day limit and 30 days is not. The cleanup offers only csv files,
        // so 31.afbkp must survive.
        file("31.csv", "#fuel\r\n", 31);
        file("30.csv", "#fuel\r\n", 30);
        file("31.afbkp", "", 31);
        ArhivTab a = arhiv();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.txt_delfileago), ((TextView) d.findViewById(R.id.d_text)).getText().toString());
        click(d, R.id.d_ok);
        assertEquals(Arrays.asList("30.csv", "31.afbkp"), sorted(StartTab.mPath.list()));
        // The list is rebuilt after the cleanup, so it shows the two remaining files.
        assertEquals(2, a.ArhivArr.length);
    }

    // ---- rules and error paths ----

    @Test
    public void actionsNeedASelectedRow() throws Exception {
        start();
        file("a.csv", "#fuel\r\n", 0);
        ArhivTab a = arhiv();
        a.findViewById(R.id.arhiv_del_btn).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.error_not_select), ((TextView) d.findViewById(R.id.d_text)).getText().toString());
        // a selection is dropped when the menu panel is toggled
        tap(a, "a.csv");
        a.ShowMenu();
        a.findViewById(R.id.arhiv_import_btn).performClick();
        idle();
        // assertNotSame shows that a second error dialog opened, rather than the first one being
        // read again.
        assertNotSame(d, ShadowDialog.getLatestDialog());
        assertEquals(context.getString(R.string.error_not_select),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_text)).getText().toString());
        // The file survives both refused actions.
        assertTrue(new File(StartTab.mPath, "a.csv").exists());
    }

    @Test
    public void tabBarMenuPanelSavedStateAndBack() {
        start();
        ArhivTab a = arhiv();
        View panel = a.findViewById(R.id.ArhivMenu);
        assertEquals(View.VISIBLE, panel.getVisibility());
        a.findViewById(R.id.menu_btn).performClick();
        assertEquals(View.GONE, StartTab.tabbar.getVisibility());
        a.findViewById(R.id.menu_btn).performClick();
        assertEquals(View.VISIBLE, StartTab.tabbar.getVisibility());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // With the panel hidden, the list is expected to carry no footer views.
        assertEquals(0, a.ArhivLV.getFooterViewsCount());
        start.findViewById(R.id.FuelBtn).performClick();
        idle();
        // Switching to Fuel pauses the Archive tab, which is expected to store its index 5 and the
        // hidden panel state.
        assertEquals(5, auto.GetTab());
        assertFalse(auto.GetMenuStatus());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back finishes the tab's activity instead of passing the key on.
        assertTrue(a.isFinishing());
    }
}
