/*
 * Robolectric tests drive the services tab through its buttons, list rows, context menu and
 * dialogs, then check both the rows shown and the service store. Each test seeds two cars with
 * their own fuel records, adds services with add, opens the tab with open, and only then reads
 * rows, since t and lv are set there. Dialogs are reached as the latest one shown, so helpers act
 * on whatever the last click opened. The cases cover due texts and sums, adding and editing with
 * templates and places, delete, move, filter, export, and the hand-off to the map tab through a
 * pending message.
 */
package ru.ixvevik.autofuel;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ServTabTest extends AppTest {
    /**
     * Set by open; every row and menu helper needs it.
     */
    private ServTab t;
    private ListView lv;

    /** Starts the app with the cars Lada (odometer 1000) and Vaz (odometer 2000). */
    private void startWithCars() {
        start();
        car(0, "Lada", 1000f);
        car(1, "Vaz", 2000f);
        // A position of 0,0 counts as no fix, so the place buttons report no location until a test
        // sets one.
        StartTab.lati = 0.0;
        StartTab.longi = 0.0;
    }

    private void car(int i, String name, float odo) {
        auto.SetAutoName(i, name);
        auto.SetCount(i);
        // Car i is made the main one before its fuel record is written, so record 0 holds that
        // car's odometer. The due texts bear this out: Lada reads 1000 and Vaz reads 2000.
        db.SetAutoMain(i, context);
        db.SetFuel(0, "01.01.2020", odo, 10f, 500f, 50f, "", true, false, 0.0, 0.0, "-");
        db.SetCount(0);
    }

    private static void add(String car, String name, float probeg, String date, float sum, double lat, double lon, String adr) {
        // The count is the last used index, -1 when empty, so the next record goes one past it.
        // Every record gets its name plus " note" as comment and is active.
        int i = serv.GetCount() + 1;
        serv.SetServ(i, car, name, probeg, date, sum, name + " note", true, lat, lon, adr);
        serv.SetCount(i);
    }

    /**
     * A record with no odometer or place, dated 01.01.2020.
     */
    private static void add(String car, String name, float sum) {
        add(car, name, 0f, "01.01.2020", sum, 0.0, 0.0, "-");
    }

    /** Taps the Services tab button. */
    private void open() {
        start.findViewById(R.id.ServBtn).performClick();
        idle();
        // The Services button shows tab 4.
        t = tab(4);
        lv = t.findViewById(R.id.ServLV);
    }

    private View row(int p) {
        return lv.getAdapter().getView(p, null, lv);
    }

    private String text(int p, int id) {
        return ((TextView) row(p).findViewById(id)).getText().toString();
    }

    /** The names in the shown rows. */
    private List<String> names() {
        List<String> r = new ArrayList<>();
        // Footer rows are left out so only records are read.
        for (int p = 0; p < lv.getAdapter().getCount() - lv.getFooterViewsCount(); p++)
            r.add(text(p, R.id.sl_name));
        return r;
    }

    private void select(int p) {
        lv.performItemClick(row(p), p, p);
    }

    /** Long press on row p, then the context menu item. */
    private void menu(int p, int item) {
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(p), p, p);
        t.onContextItemSelected(new RoboMenuItem(item));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    private static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    private static String field(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Gives today moved by offset days in the given pattern, so records can also be stored in the
     * short dd.MM.yy form.
     */
    private static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    @Test
    public void listShowsDueStateOfEachCarAndCountSumToast() {
        startWithCars();
        // Lada: 1500 - 1000 = 500 km ahead. Vaz below: 2000 - 1800 = 200 km passed, even with the
        // short date form.
        add("Lada", "Oil", 1500f, day(10, "dd.MM.yyyy"), 100f, 55.75, 37.62, "Moscow");
        add("Vaz", "Belt", 1800f, day(-3, "dd.MM.yy"), 200f, 0.0, 0.0, "-");
        // an emptied date field is stored as it is; it counts as today
        add("Gone", "Wash", 0f, "", 50f, 0.0, 0.0, "-");
        open();
        // The toast gives the count and sum of the shown records: 100 + 200 + 50 = 350.
        assertEquals("Count: 3\nAmount: 350 R", ShadowToast.getTextOfLatestToast());
        assertEquals("Event due in: 500 km\nEvent due in: 10 days", text(0, R.id.sl_com));
        assertTrue(text(0, R.id.sl_adr).endsWith("\nMoscow"));
        // distance from Vaz's own odometer, the short date form
        assertEquals("Event passed: 200 km ago\nEvent passed: 3 days ago", text(1, R.id.sl_com));
        assertEquals("Location unknown", text(1, R.id.sl_adr));
        assertEquals("Gone (does not exist)", text(2, R.id.sl_auto));
        // A record for a missing car shows no due text and no date.
        assertEquals("", text(2, R.id.sl_com));
        assertEquals("", text(2, R.id.sl_date));
    }

    @Test
    public void addTakesCarOdometerPickedDatePlusSumAndPlace() {
        startWithCars();
        open();
        t.findViewById(R.id.serv_add_btn).performClick();
        idle();
        Dialog d = dialog();
        // The odometer starts at the first car's 1000 and follows the spinner to Vaz's 2000.
        assertEquals("1000", field(d, R.id.edit_serv_probeg));
        ((Spinner) d.findViewById(R.id.spinner_auto_list)).setSelection(1);
        idle();
        assertEquals("2000", field(d, R.id.edit_serv_probeg));
        click(d, R.id.rad_calend);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Month 0 is January.
        picker.updateDate(2030, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05.01.2030", field(d, R.id.edit_serv_date));
        // "+" on the still empty sum
        click(d, R.id.btn_sum_plus);
        type(d, R.id.edit_sum_plus, "50");
        // An empty sum counts as 0, so the "+" gives 50, and the "+" row hides.
        click(d, R.id.btn_sum_plus_ok);
        assertEquals(View.GONE, d.findViewById(R.id.ll_sum_plus).getVisibility());
        type(d, R.id.edit_serv_name, "Oil");
        type(d, R.id.edit_serv_comment, "5W40");
        ((CheckBox) d.findViewById(R.id.cb_serv_active)).setChecked(false);
        StartTab.lati = 55.75;
        StartTab.longi = 37.62;
        click(d, R.id.geo_rl);
        click(d, R.id.fa_ll_btn);
        // The address stays "-" because no lookup was asked for.
        click(d, R.id.rad_ok);
        assertEquals(0, (int) serv.GetCount());
        // This is one record at index 0 with every field, active cleared.
        assertEquals(Arrays.asList("Vaz", "Oil", 2000f, "05.01.2030", 50f, "5W40", false, 55.75, 37.62, "-"),
                Arrays.asList(serv.GetServAuto(0), serv.GetServName(0), serv.GetServProbeg(0), serv.GetServDate(0),
                        serv.GetServSum(0), serv.GetServComment(0), serv.GetServActive(0), serv.GetServLat(0),
                        serv.GetServLon(0), serv.GetServAdr(0)));
        assertEquals(Arrays.asList("Oil"), names());
    }

    @Test
    public void templateFillsNameAndItsLastNonZeroSum() {
        startWithCars();
        // There are two Oil records, the later one with a 0 sum, so the template must take 300,
        // the last non-zero sum.
        add("Lada", "Oil", 300f);
        add("Lada", "Oil", 0f);
        add("Lada", "Belt", 100f);
        open();
        t.findViewById(R.id.serv_add_btn).performClick();
        idle();
        Dialog d = dialog();
        Spinner templates = d.findViewById(R.id.spinner_serv);
        // Position 1 is Belt and position 2 is Oil.
        assertEquals("Belt", templates.getItemAtPosition(1));
        templates.setSelection(2);
        idle();
        assertEquals("Oil", field(d, R.id.edit_serv_name));
        assertEquals("300", field(d, R.id.edit_serv_sum));
        click(d, R.id.btn_sum_plus);
        type(d, R.id.edit_sum_plus, "25.5");
        // 300 + 25.5 = 325.5, saved at index 3 after the three seeded records.
        click(d, R.id.btn_sum_plus_ok);
        click(d, R.id.rad_ok);
        assertEquals(325.5f, serv.GetServSum(3), 0f);
        assertEquals("Oil", serv.GetServName(3));
    }

    @Test
    public void placeNeedsAFixAndAddressNeedsAPlace() {
        startWithCars();
        open();
        t.findViewById(R.id.serv_add_btn).performClick();
        idle();
        Dialog d = dialog();
        click(d, R.id.geo_rl);
        // With 0,0 there is no place to take, and no address can be asked for without one.
        click(d, R.id.fa_ll_btn);
        assertEquals("This entry has no location", field(dialog(), R.id.d_text));
        click(d, R.id.fa_adr_btn);
        assertEquals("This entry has no location", field(dialog(), R.id.d_text));
        StartTab.lati = 55.75;
        StartTab.longi = 37.62;
        click(d, R.id.fa_ll_btn);
        // no address found for the place
        click(d, R.id.fa_adr_btn);
        assertEquals("Location unknown", field(dialog(), R.id.d_text));
        assertEquals("-", field(d, R.id.adr_text));
    }

    @Test
    public void editKeepsStoredOdometerAndPlace() {
        startWithCars();
        add("Lada", "Oil", 1500f, "01.02.2020", 100f, 55.75, 37.62, "Moscow");
        open();
        select(0);
        t.findViewById(R.id.serv_edit_btn).performClick();
        idle();
        Dialog d = dialog();
        // The dialog loads the stored odometer, not Lada's current 1000, along with the stored
        // address.
        assertEquals(Arrays.asList("Oil", "1500", "01.02.2020", "100", "Moscow"),
                Arrays.asList(field(d, R.id.edit_serv_name), field(d, R.id.edit_serv_probeg),
                        field(d, R.id.edit_serv_date), field(d, R.id.edit_serv_sum), field(d, R.id.adr_text)));
        type(d, R.id.edit_serv_name, "Oil filter");
        click(d, R.id.rad_ok);
        assertEquals(0, (int) serv.GetCount());
        // Only the name changes; odometer, latitude and address are written back as stored.
        assertEquals(Arrays.asList("Oil filter", 1500f, 55.75, "Moscow"),
                Arrays.asList(serv.GetServName(0), serv.GetServProbeg(0), serv.GetServLat(0), serv.GetServAdr(0)));
        assertEquals("Oil filter", text(0, R.id.sl_name));
    }

    @Test
    public void menuButtonsNeedASelection() {
        startWithCars();
        add("Lada", "Oil", 100f);
        add("Lada", "Belt", 200f);
        open();
        for (int id : new int[] {R.id.serv_edit_btn, R.id.serv_del_btn, R.id.serv_up_btn, R.id.serv_down_btn}) {
            // The previous dialog is kept to prove each click opens a new message rather than the
            // old one being read again.
            Dialog before = dialog();
            t.findViewById(id).performClick();
            idle();
            assertNotSame(before, dialog());
            assertEquals("Select an item in the list first", field(dialog(), R.id.d_text));
        }
        assertEquals(Arrays.asList("Oil", "Belt"), names());
    }

    @Test
    public void deleteAsksThenShiftsTheRest() {
        startWithCars();
        add("Lada", "Oil", 100f);
        add("Lada", "Belt", 200f);
        add("Vaz", "Wash", 0f, "01.01.2020", 300f, 55.75, 37.62, "Moscow");
        open();
        select(1);
        t.findViewById(R.id.serv_del_btn).performClick();
        idle();
        assertEquals("Delete the service record: Belt", field(dialog(), R.id.d_text));
        // Cancel deletes nothing, so the last index stays 2.
        click(dialog(), R.id.d_cancel);
        assertEquals(2, (int) serv.GetCount());
        select(1);
        t.findViewById(R.id.serv_del_btn).performClick();
        idle();
        click(dialog(), R.id.d_ok);
        assertEquals(Arrays.asList("Oil", "Wash"), names());
        // Wash moved from index 2 to 1 together with its car, sum and place.
        assertEquals(Arrays.asList("Vaz", 300f, 55.75, "Moscow"),
                Arrays.asList(serv.GetServAuto(1), serv.GetServSum(1), serv.GetServLat(1), serv.GetServAdr(1)));
    }

    @Test
    public void deleteAllLeavesNoPlaceForTheNextService() {
        startWithCars();
        add("Lada", "Oil", 0f, "01.01.2020", 100f, 55.75, 37.62, "Moscow");
        add("Lada", "Belt", 200f);
        open();
        menu(0, R.id.sm_delete_all);
        idle();
        click(dialog(), R.id.d_ok);
        assertEquals(-1, (int) serv.GetCount());
        // With the store empty, the adapter holds one placeholder row that has no name view.
        assertEquals(1, lv.getAdapter().getCount() - lv.getFooterViewsCount());
        assertNull(row(0).findViewById(R.id.sl_name));
        t.findViewById(R.id.serv_add_btn).performClick();
        idle();
        Dialog d = dialog();
        // The new record starts with no place, so the deleted Moscow place is not carried over.
        assertEquals("-", field(d, R.id.adr_text));
        type(d, R.id.edit_serv_name, "Wash");
        click(d, R.id.rad_ok);
        assertEquals(Arrays.asList("Wash", 0.0, 0.0, "-"),
                Arrays.asList(serv.GetServName(0), serv.GetServLat(0), serv.GetServLon(0), serv.GetServAdr(0)));
    }

    @Test
    public void moveUpByButtonAndDownByMenu() {
        startWithCars();
        add("Lada", "Oil", 100f);
        add("Lada", "Belt", 200f);
        add("Vaz", "Wash", 300f);
        open();
        select(2);
        // Up on row 2 swaps Wash with Belt, moving all its fields.
        t.findViewById(R.id.serv_up_btn).performClick();
        idle();
        assertEquals(Arrays.asList("Oil", "Wash", "Belt"), names());
        assertEquals(Arrays.asList("Vaz", 300f), Arrays.asList(serv.GetServAuto(1), serv.GetServSum(1)));
        menu(0, R.id.sm_movedown);
        idle();
        assertEquals(Arrays.asList("Wash", "Oil", "Belt"), names());
        // the last row stays last
        menu(2, R.id.sm_movedown);
        idle();
        assertEquals(Arrays.asList("Wash", "Oil", "Belt"), names());
    }

    /** Runs the main looper until the export worker's message is shown. */
    private static void waitForToastEndingWith(String end) throws InterruptedException {
        // Waits at most 100 × 50 ms. The loop ends quietly, so the caller's next assertion is what
        // reports a timeout.
        for (int i = 0; i < 100 && !String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(end); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void exportWritesTheShownServicesToTheNamedFile() throws Exception {
        startWithCars();
        add("Lada", "Oil", 100f);
        add("Vaz", "Belt", 0f, "02.03.2021", 200.5f, 55.75, 37.62, "Moscow;Tverskaya");
        // A stored car filter that open applies, so only Vaz's Belt is shown and exported.
        auto.SetFiltrAutoServ("Vaz");
        open();
        assertFalse(StartTab.mPath.exists());   // a fresh install: the save folder is made by the export
        menu(0, R.id.sm_export);
        idle();
        Dialog d = dialog();
        // The suggested name starts with the type and the filtered car; it is replaced here by
        // "out".
        assertTrue(field(d, R.id.arhiv_file_name_d).startsWith("(service) Vaz "));
        type(d, R.id.arhiv_file_name_d, "out");
        click(d, R.id.som_ok);
        File f = new File(StartTab.mPath, "out.csv");
        waitForToastEndingWith("out.csv");
        List<String> lines = Files.readAllLines(f.toPath());
        assertEquals(3, lines.size());
        assertEquals("#service", lines.get(0));
        // The sum is written with a decimal comma while latitude and longitude use a point. The
        // address goes in as stored, semicolon included.
        assertEquals("0;Belt;Vaz;0;02.03.2021;true;200,5;Belt note;55.75;37.62;Moscow;Tverskaya;", lines.get(2));
        // a name that a folder holds can't be written: the message tells of the error
        File taken = new File(StartTab.mPath, "taken.csv");
        // A folder named taken.csv makes the write fail, and the toast then reports Error with the
        // path.
        taken.mkdirs();
        menu(0, R.id.sm_export);
        idle();
        d = dialog();
        type(d, R.id.arhiv_file_name_d, "taken");
        click(d, R.id.som_ok);
        waitForToastEndingWith("taken.csv");
        assertEquals("Error\n" + taken, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterByCarServiceTextAndAll() {
        startWithCars();
        add("Lada", "Oil", 100f);
        add("Vaz", "Belt", 200f);
        add("Lada", "Wash", 300f);
        // Rewrites record 1 with the comment "oil leak" so that text search can match it by
        // comment.
        serv.SetServ(1, "Vaz", "Belt", 0f, "01.01.2020", 200f, "oil leak", true, 0.0, 0.0, "-");
        open();
        chooseFilter("Car: Vaz");
        assertEquals(Arrays.asList("Belt"), names());
        assertEquals("Filter: Vaz", ((TextView) t.findViewById(R.id.sl_name)).getText().toString());
        chooseFilter("Service: Wash");
        assertEquals(Arrays.asList("Wash"), names());
        chooseFilter("Search text");
        Dialog d = dialog();
        type(d, R.id.fd_edit, "OIL");
        click(d, R.id.fd_ok);
        // the name, and the comment as pref_filtr_comment is on
        assertEquals(Arrays.asList("Oil", "Belt"), names());
        // The toast covers the two matches: 100 + 200 = 300.
        assertEquals("Count: 2\nAmount: 300 R", ShadowToast.getTextOfLatestToast());
        chooseFilter("All");
        assertEquals(Arrays.asList("Oil", "Belt", "Wash"), names());
    }

    private void chooseFilter(String item) {
        t.findViewById(R.id.sl_rl).performClick();
        idle();
        ListView list = dialog().findViewById(R.id.lv);
        // Matches by label so the choice does not depend on item order, and fails with the label
        // if no item matches.
        for (int p = 0; p < list.getCount(); p++)
            if (list.getItemAtPosition(p).equals(item)) {
                list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
                idle();
                return;
            }
        fail(item);
    }

    @Test
    public void showOnMapCentersTheMapOnThePlace() {
        startWithCars();
        add("Lada", "Oil", 0f, "01.01.2020", 100f, 55.75, 37.62, "Moscow");
        add("Lada", "Belt", 200f);
        open();
        auto.SetGPSStatus(true);
        menu(1, R.id.sm_go_map);
        // Belt has no place, so it gets a message and no map request.
        assertEquals("This entry has no location", field(dialog(), R.id.d_text));
        assertFalse(start.updateGridHandler.hasMessages(9));
        menu(0, R.id.sm_go_map);
        assertMapAsked();
        // The center is degrees times 1,000,000 as whole numbers, and GPS status is switched off.
        assertEquals("55750000,37620000,0", auto.GetMapCenter());
        assertFalse(auto.GetGPSStatus());
    }

    /** StartTab is asked for the map tab (9); MapTab itself, another tab's work, is not started here. */
    private void assertMapAsked() {
        assertTrue(start.updateGridHandler.hasMessages(9));
        // Removing the message stops a later check for a new request from seeing this one.
        start.updateGridHandler.removeMessages(9);
    }

    @Test
    public void setPlaceOnMapAsksForThisServiceAndShowsWhatTheMapStored() {
        startWithCars();
        add("Lada", "Oil", 100f);
        add("Lada", "Belt", 200f);
        open();
        menu(1, R.id.sm_set_map);
        assertMapAsked();
        // The map is told to place service record 1.
        assertEquals("service", auto.GetAction());
        assertEquals(1, auto.GetActInd());
        // what the map stores on OK; then this tab shows again
        serv.SetServLat(1, 55.75);
        serv.SetServLon(1, 37.62);
        serv.SetServAdr(1, "Moscow");
        start.findViewById(R.id.FuelBtn).performClick();
        open();
        // The tab re-reads the record and shows the new address.
        assertTrue(text(1, R.id.sl_adr).endsWith("\nMoscow"));
        assertEquals("-", auto.GetAction());
        // Returning clears the request: action "-" and index -1.
        assertEquals(-1, auto.GetActInd());
    }
}
