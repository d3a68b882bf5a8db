/*
 * Robolectric tests drive the reminder tab through its widgets and dialogs, then check both the
 * list rows and the reminder store. Each test follows the same order: seed cars and a fuel record
 * with startWithCars, write records with rem, open the tab with openTab, and only then read rows
 * through the adapter, because rt is set only by openTab. Dialogs are found as the latest one
 * shown, so each helper acts on whatever the last click opened. Geocoder lookups return a fixed
 * address. Map requests are checked as a pending message to StartTab rather than a started map.
 */
package ru.ixvevik.autofuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Every Geocoder in this class answers through GeocoderShadow, so address lookups give the same
 * text on any machine.
 */
@Config(shadows = ReminderTabTest.GeocoderShadow.class)
public class ReminderTabTest extends AppTest {
    /** An address for any point, as a geocoder on a device would find one. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        /**
         * The point and max are ignored; the one Address has two lines, which the dialog joins
         * into "Red Square, Moscow".
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "Red Square");
            a.setAddressLine(1, "Moscow");
            return List.of(a);
        }
    }

    /**
     * Set by openTab; the row, select and context menu helpers all read the tab through it.
     */
    private ReminderTab rt;

    /**
     * Gives today moved by plus days, in the dd.MM.yyyy form the tab stores and shows; for
     * example, day(-2) is two days ago.
     */
    private static String day(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(c.getTime());
    }

    /** Starts the app with cars Lada (odometer 10000) and Volga, then the given reminders. */
    private void startWithCars() {
        // The Lada fuel record at index 0 supplies the odometer of 10000 that every distance text
        // below is measured from. SetCount takes the last used index, so it is 1 for two cars and
        // 0 for one record.
        start();
        auto.SetAutoName(0, "Lada");
        auto.SetAutoName(1, "Volga");
        auto.SetCount(1);
        db.SetFuel(0, "01.01.2020", 10000f, 40f, 2000f, 50f, "-", true, true, 0.0, 0.0, "-");
        db.SetCount(0);
    }

    /**
     * Writes reminder i with every field and sets the count to i, which is the last used index, so
     * the final call decides how many records exist. The address is always "-".
     */
    private static void rem(int i, String car, String name, float odo, String date, float per, float perDate,
            boolean cbOdo, boolean cbDate, String lat, String lon) {
        reminder.SetRem(i, car, name, odo, date, per, perDate, cbOdo, cbDate, lat, lon, "-");
        reminder.SetCount(i);
    }

    /**
     * A plain reminder: 50000 km and 100 days ahead, zero periods, both checks on and no place.
     */
    private static void rem(int i, String car, String name) {
        rem(i, car, name, 50000f, day(100), 0f, 0f, true, true, "0", "0");
    }

    /**
     * The reminder button switches StartTab to tab 7; idle lets the switch run before the tab is
     * read.
     */
    private ReminderTab openTab() {
        start.findViewById(R.id.ReminderBtn).performClick();
        idle();
        rt = tab(7);
        return rt;
    }

    private ListView lv() {
        return rt.findViewById(R.id.ReminderLV);
    }

    /**
     * Builds row pos fresh from the adapter, so texts are read without the list having to be laid
     * out.
     */
    private View row(int pos) {
        return rt.ReminderAdapter.getView(pos, null, lv());
    }

    private String rowText(int pos, int id) {
        return ((TextView) row(pos).findViewById(id)).getText().toString();
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rt.ReminderAdapter.getCount(); i++) {
            names.add(rt.ReminderAdapter.getString(i));
        }
        return names;
    }

    /**
     * A plain click marks the row that the edit, delete and move buttons act on.
     */
    private void select(int pos) {
        lv().performItemClick(row(pos), pos, pos);
    }

    /**
     * The long press comes first so the tab knows the row, then the chosen context menu item is
     * sent.
     */
    private void contextItem(int pos, int id) {
        lv().getOnItemLongClickListener().onItemLongClick(lv(), row(pos), pos, pos);
        rt.onContextItemSelected(new RoboMenuItem(id));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Texts of the info dialogs shown since the given count of shown dialogs. */
    private static List<String> infoTextsSince(int from) {
        // from is the count of dialogs shown before the action. Dialogs without a d_text view,
        // such as the add dialog, are skipped.
        List<String> texts = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog d : shown.subList(from, shown.size())) {
            if (d.findViewById(R.id.d_text) != null) texts.add(text(d, R.id.d_text));
        }
        return texts;
    }

    @Test
    public void listShowsDistanceAndDaysLeftOrPassed() {
        startWithCars();
        // With the odometer at 10000, Oil at 10500 is 500 km ahead and Belt at 9000 passed 1000 km
        // ago. Their dates give 3 days ahead and 2 days ago.
        rem(0, "Lada", "Oil", 10500f, day(3), 0f, 0f, true, true, "0", "0");
        rem(1, "Lada", "Belt", 9000f, day(-2), 0f, 0f, true, true, "0", "0");
        rem(2, "Moskvich", "Old", 1000f, day(1), 0f, 0f, true, true, "55.75", "37.62");
        openTab();
        assertEquals(3, rt.ReminderAdapter.getCount());
        assertEquals("Oil", rowText(0, R.id.rl_name));
        assertEquals("Event due in: 500 km\nEvent due in: 3 days", rowText(0, R.id.rl_comment));
        assertEquals("Event passed: 1000 km ago\nEvent passed: 2 days ago", rowText(1, R.id.rl_comment));
        // a car no longer in the list: marked, no distance
        assertEquals("Moskvich (does not exist)", rowText(2, R.id.rl_auto));
        assertEquals("Event due in: 1 day", rowText(2, R.id.rl_comment));
        // A stored point is shown in sexagesimal form, while 0,0 counts as no place.
        assertEquals(fileutils.GetSexagesimal(55.75, 37.62, false), rowText(2, R.id.rl_adr));
        assertEquals("Location unknown", rowText(0, R.id.rl_adr));
    }

    @Test
    public void addStoresEveryFieldOfTheDialog() {
        startWithCars();
        openTab();
        // The current fix, which the place block takes when fa_ll_btn is pressed.
        StartTab.lati = 55.75;
        StartTab.longi = 37.62;
        rt.findViewById(R.id.Reminder_add_btn).performClick();
        idle();
        Dialog d = dialog();
        // the odometer starts at the chosen car's last value; "+" adds to it
        assertEquals("10000", text(d, R.id.edit_rem_probeg));
        assertEquals(day(0), text(d, R.id.edit_rem_date));
        // Typing 5000 in the "+" field adds it to 10000, giving 15000, and the "+" row hides
        // again.
        click(d, R.id.btn_probeg_plus);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_probeg_plus).getVisibility());
        type(d, R.id.edit_probeg_plus, "5000");
        click(d, R.id.btn_probeg_plus_ok);
        assertEquals("15000", text(d, R.id.edit_rem_probeg));
        assertEquals(View.GONE, d.findViewById(R.id.ll_probeg_plus).getVisibility());
        click(d, R.id.rad_calend);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Months count from 0 here, so 2 is March and the field shows 05.03.2031.
        picker.updateDate(2031, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05.03.2031", text(d, R.id.edit_rem_date));
        type(d, R.id.edit_rem_name, "Oil");
        type(d, R.id.edit_rem_period, "700");
        type(d, R.id.edit_rem_period_date, "10");
        ((CheckBox) d.findViewById(R.id.cb_date)).setChecked(false);
        // place: open the block and take the current fix
        click(d, R.id.geo_rl);
        assertEquals(View.VISIBLE, d.findViewById(R.id.latlon_ll).getVisibility());
        click(d, R.id.fa_ll_btn);
        assertEquals(fileutils.GetSexagesimal(55.75, 37.62, true), text(d, R.id.latlon_text));
        click(d, R.id.fa_adr_btn);
        assertEquals("Red Square, Moscow", text(d, R.id.adr_text));
        click(d, R.id.rad_ok);
        // GetCount is the last used index, so 0 means one reminder.
        assertEquals(0, (int) reminder.GetCount());
        assertEquals("Oil", reminder.GetRemName(0));
        assertEquals("Lada", reminder.GetRemAuto(0));
        assertEquals(15000f, reminder.GetRemProbeg(0), 0f);
        assertEquals("05.03.2031", reminder.GetRemDate(0));
        assertEquals(700f, reminder.GetRemPeriod(0), 0f);
        assertEquals(10f, reminder.GetRemPeriodDate(0), 0f);
        assertTrue(reminder.GetRemCbProbeg(0));
        assertFalse(reminder.GetRemCbDate(0));
        assertEquals(55.75, reminder.GetRemLat(0), 0);
        assertEquals(37.62, reminder.GetRemLon(0), 0);
        assertEquals("Red Square, Moscow", reminder.GetRemAdr(0));
        assertEquals(1, rt.ReminderAdapter.getCount());
        // the closed dialog no longer counts satellites
        assertTrue(((LocationManagerShadow) Shadow.extract(StartTab.mlocManager)).gpsStatusListeners.isEmpty());
    }

    @Test
    public void savingANewDueReminderRaisesItsAlert() {
        startWithCars();
        openTab();
        rt.findViewById(R.id.Reminder_add_btn).performClick();
        idle();
        Dialog d = dialog();
        type(d, R.id.edit_rem_name, "Oil");
        // 10500 against 10000 leaves 500 km, inside the 1000 km period. The date is left as today
        // with a day period of 0, which leaves 0 days. So both alerts are raised on saving.
        type(d, R.id.edit_rem_probeg, "10500");
        type(d, R.id.edit_rem_period, "1000");
        // Counts the dialogs shown so far; the alerts are the ones shown after this mark.
        int shown = ShadowDialog.getShownDialogs().size();
        click(d, R.id.rad_ok);
        List<String> alerts = infoTextsSince(shown);
        assertTrue(alerts.toString(), alerts.contains("Event: Oil\nFor car: Lada\ndue in: 500 km"));
        assertTrue(alerts.toString(), alerts.contains("Event: Oil\nFor car: Lada\ndue in: 0 days"));
    }

    @Test
    public void emptiedDateCountsAsToday() {
        startWithCars();
        openTab();
        rt.findViewById(R.id.Reminder_add_btn).performClick();
        idle();
        Dialog d = dialog();
        type(d, R.id.edit_rem_name, "Oil");
        type(d, R.id.edit_rem_probeg, "12000");
        // 12000 - 10000 gives 2000 km. The empty date is stored as "" yet counted as today, giving
        // 0 days.
        type(d, R.id.edit_rem_date, "");
        click(d, R.id.rad_ok);
        assertEquals("", reminder.GetRemDate(0));
        assertEquals("Event due in: 2000 km\nEvent due in: 0 days", rowText(0, R.id.rl_comment));
    }

    @Test
    public void checkReminderRules() {
        startWithCars();
        openTab();
        // The expected alerts follow these rules. A distance alert is raised when the km left are
        // within the period: InWindow has 500 within 1000, Far has 2000 beyond it. A date alert is
        // raised when the days left are within the day period: Soon has 3 within 5, while 30
        // exceeds 10. Passed values alert twice for Past. Cleared boxes silence BoxesOff.
        rem(0, "Lada", "InWindow", 10500f, day(30), 1000f, 10f, true, true, "0", "0");
        rem(1, "Lada", "Far", 12000f, day(30), 1000f, 10f, true, true, "0", "0");
        rem(2, "Lada", "Past", 9000f, day(-2), 100f, 0f, true, true, "0", "0");
        rem(3, "Lada", "BoxesOff", 9000f, day(-2), 100f, 0f, false, false, "0", "0");
        rem(4, "Lada", "Soon", 20000f, day(3), 0f, 5f, true, true, "0", "0");
        rem(5, "Volga", "OtherCar", 0f, day(-1), 0f, 0f, true, true, "0", "0");
        rem(6, "Moskvich", "Ghost", 0f, day(0), 0f, 0f, true, true, "0", "0");
        int shown = ShadowDialog.getShownDialogs().size();
        // Only Lada records are checked, so OtherCar and Ghost are left out.
        reminder.CheckReminder(rt, "Lada");
        assertEquals(List.of(
                "Event: InWindow\nFor car: Lada\ndue in: 500 km",
                "Event: Past\nFor car: Lada\npassed: 1000 km ago",
                "Event: Past\nFor car: Lada\npassed: 2 days ago",
                "Event: Soon\nFor car: Lada\ndue in: 3 days"), infoTextsSince(shown));
        shown = ShadowDialog.getShownDialogs().size();
        // For every car, three more alerts join the four, and the one for the missing car comes
        // last.
        reminder.CheckReminder(rt, "all");
        List<String> all = infoTextsSince(shown);
        assertEquals(all.toString(), 7, all.size());
        assertTrue(all.get(6), all.get(6).startsWith("Reminder for a car that no longer exists: Ghost\nCar: Moskvich"));
    }

    @Test
    public void editChangesTheSelectedReminder() {
        startWithCars();
        rem(0, "Lada", "Oil", 12345f, day(5), 500f, 3f, true, false, "0", "0");
        rem(1, "Volga", "Tyres");
        openTab();
        // nothing selected yet
        rt.findViewById(R.id.Reminder_edit_btn).performClick();
        assertEquals("Select an item in the list first", text(dialog(), R.id.d_text));
        // Selecting row 0 makes edit load that record's fields into the dialog.
        select(0);
        rt.findViewById(R.id.Reminder_edit_btn).performClick();
        idle();
        Dialog d = dialog();
        assertEquals("Oil", text(d, R.id.edit_rem_name));
        assertEquals("12345", text(d, R.id.edit_rem_probeg));
        assertEquals(day(5), text(d, R.id.edit_rem_date));
        assertEquals("500", text(d, R.id.edit_rem_period));
        assertFalse(((CheckBox) d.findViewById(R.id.cb_date)).isChecked());
        type(d, R.id.edit_rem_name, "Oil filter");
        click(d, R.id.rad_ok);
        // Editing writes back at the same index, so the count stays 1 and Volga's Tyres at index 1
        // is untouched.
        assertEquals(1, (int) reminder.GetCount());
        assertEquals("Oil filter", reminder.GetRemName(0));
        assertEquals(12345f, reminder.GetRemProbeg(0), 0f);
        assertEquals("Lada", reminder.GetRemAuto(0));
        assertEquals("Tyres", reminder.GetRemName(1));
    }

    @Test
    public void deleteRemovesTheSelectedReminder() {
        startWithCars();
        rem(0, "Lada", "Oil");
        rem(1, "Lada", "Belt");
        rem(2, "Lada", "Tyres");
        openTab();
        select(1);
        rt.findViewById(R.id.Reminder_del_btn).performClick();
        Dialog d = dialog();
        // The confirm text names the selected row, index 1.
        assertEquals("Delete the reminder: Belt", text(d, R.id.d_text));
        click(d, R.id.d_ok);
        // Deleting shifts later records down, so the last index drops from 2 to 1.
        assertEquals(1, (int) reminder.GetCount());
        assertEquals(List.of("Oil", "Tyres"), shownNames());
    }

    @Test
    public void deleteAllEmptiesTheList() {
        startWithCars();
        rem(0, "Lada", "Oil");
        rem(1, "Volga", "Belt");
        openTab();
        contextItem(0, R.id.rm_delete_all);
        click(dialog(), R.id.d_ok);
        // -1 is the empty state; the adapter then shows a single "clear" entry and record 0 reads
        // "-".
        assertEquals(-1, (int) reminder.GetCount());
        assertEquals(List.of("clear"), shownNames());
        assertEquals("-", reminder.GetRemName(0));
    }

    @Test
    public void moveUpAndDownSwapNeighbours() {
        startWithCars();
        rem(0, "Lada", "A");
        rem(1, "Lada", "B");
        rem(2, "Volga", "C");
        openTab();
        // Up on B swaps it with A. The whole record moves, as shown by Lada following A to index
        // 2.
        select(1);
        rt.findViewById(R.id.Reminder_up_btn).performClick();
        assertEquals(List.of("B", "A", "C"), shownNames());
        select(1);
        rt.findViewById(R.id.Reminder_down_btn).performClick();
        assertEquals(List.of("B", "C", "A"), shownNames());
        assertEquals("Lada", reminder.GetRemAuto(2));
        // the ends stay put
        select(0);
        // Up on the first row and down on the last row change nothing.
        rt.findViewById(R.id.Reminder_up_btn).performClick();
        select(2);
        rt.findViewById(R.id.Reminder_down_btn).performClick();
        assertEquals(List.of("B", "C", "A"), shownNames());
        // The context menu moves rows the same way the buttons do.
        contextItem(1, R.id.rm_moveup);
        assertEquals(List.of("C", "B", "A"), shownNames());
        contextItem(1, R.id.rm_movedown);
        assertEquals(List.of("C", "A", "B"), shownNames());
    }

    @Test
    public void filterByCarTextAndAll() {
        startWithCars();
        rem(0, "Lada", "Oil");
        rem(1, "Volga", "Oil filter");
        rem(2, "Lada", "Belt");
        openTab();
        rt.findViewById(R.id.rl_rl).performClick();
        Dialog d = dialog();
        ListView list = d.findViewById(R.id.lv);
        // Four choices for two cars: position 3 filters by Volga, position 1 asks for text and
        // position 0 shows all.
        assertEquals(4, list.getCount());
        list.performItemClick(null, 3, 3);
        idle();
        assertEquals("Filter: Volga", ((TextView) rt.findViewById(R.id.rl_name)).getText().toString());
        assertEquals(List.of("Oil filter"), shownNames());
        rt.findViewById(R.id.rl_rl).performClick();
        ((ListView) dialog().findViewById(R.id.lv)).performItemClick(null, 1, 1);
        idle();
        d = dialog();
        // Text matches regardless of case, so OIL finds Oil and Oil filter but not Belt.
        type(d, R.id.fd_edit, "OIL");
        click(d, R.id.fd_ok);
        assertEquals("Filter: OIL", ((TextView) rt.findViewById(R.id.rl_name)).getText().toString());
        assertEquals(List.of("Oil", "Oil filter"), shownNames());
        // the filter is kept when the tab is left and shown again
        start.findViewById(R.id.FuelBtn).performClick();
        // Coming back re-reads the stored filter, so the list stays narrowed.
        openTab();
        assertEquals(List.of("Oil", "Oil filter"), shownNames());
        rt.findViewById(R.id.rl_rl).performClick();
        ((ListView) dialog().findViewById(R.id.lv)).performItemClick(null, 0, 0);
        idle();
        assertEquals(List.of("Oil", "Oil filter", "Belt"), shownNames());
    }

    @Test
    public void exportWritesTheShownRemindersToCsv() throws Exception {
        startWithCars();
        rem(0, "Lada", "Oil", 10500f, "01.02.2030", 1000f, 7f, true, false, "0", "0");
        rem(1, "Volga", "Tyres");
        openTab();
        // Only Lada records are listed, and so only they are exported.
        rt.filtr_auto = "Lada";
        rt.ReminderList();
        contextItem(0, R.id.rm_export);
        Dialog d = dialog();
        assertTrue(text(d, R.id.arhiv_file_name_d).startsWith("(reminder) Lada "));
        type(d, R.id.arhiv_file_name_d, "rem");
        StartTab.mPath.mkdirs(); // made by the backup, archive or log on a device
        // The export finishes on another thread. The loop below gives it up to 200 × 25 ms,
        // running the looper each time, to post its toast.
        click(d, R.id.som_ok);
        File csv = new File(StartTab.mPath, "rem.csv");
        String saved = "File saved\n" + csv;
        for (int i = 0; i < 200 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        List<String> lines = Files.readAllLines(csv.toPath());
        // The first CSV row is the #reminder header. The last row is the record: index, name, car,
        // odometer, date, km period, km box, day period, date box, latitude, longitude, address.
        assertEquals(lines.toString(), 3, lines.size());
        assertEquals("#reminder", lines.get(0));
        assertEquals("0;Oil;Lada;10500;01.02.2030;1000;true;7;false;0.0;0.0;-;", lines.get(2));
    }

    @Test
    public void showOnMapOpensTheMapAtTheReminder() {
        startWithCars();
        rem(0, "Lada", "NoPlace");
        rem(1, "Lada", "Garage", 0f, day(1), 0f, 0f, true, true, "55.75", "37.62");
        openTab();
        contextItem(0, R.id.rm_go_map);
        assertEquals("This entry has no location", text(dialog(), R.id.d_text));
        // With no place, the tab stays at 7 and no map request is queued.
        assertEquals(7, start.getTabHost().getCurrentTab());
        auto.SetGPSStatus(true);
        assertFalse(StartTab.self.updateGridHandler.hasMessages(9));
        contextItem(1, R.id.rm_go_map);
        assertMapAsked();
        // The center is degrees times 1,000,000 as whole numbers, so 55.75 becomes 55750000; GPS
        // status is switched off as well.
        assertEquals("55750000,37620000,0", auto.GetMapCenter());
        assertFalse(auto.GetGPSStatus());
    }

    /** StartTab is asked for the map tab (9); MapTab itself is not started here. */
    private static void assertMapAsked() {
        // Removing the message stops a later check for a new request from seeing this one.
        assertTrue(StartTab.self.updateGridHandler.hasMessages(9));
        StartTab.self.updateGridHandler.removeMessages(9);
    }

    @Test
    public void setPlaceOnMapAsksTheMapForThisReminder() {
        startWithCars();
        rem(0, "Lada", "Oil");
        rem(1, "Lada", "Garage");
        openTab();
        auto.SetGPSStatus(true);
        contextItem(1, R.id.rm_set_map);
        assertMapAsked();
        // The map is told which record to place: action "reminder" and index 1.
        assertEquals("reminder", auto.GetAction());
        assertEquals(1, auto.GetActInd());
        assertFalse(auto.GetGPSStatus());
        // what the map stores for the record (MapTab's OK) is the place the list shows on return
        reminder.SetRemLat(auto.GetActInd(), 55.75);
        reminder.SetRemLon(auto.GetActInd(), 37.62);
        start.findViewById(R.id.FuelBtn).performClick();
        openTab();
        assertEquals(fileutils.GetSexagesimal(55.75, 37.62, false), rowText(1, R.id.rl_adr));
        assertEquals("Location unknown", rowText(0, R.id.rl_adr));
        // Showing the tab again resets the action to "-".
        assertEquals("-", auto.GetAction());
    }
}
