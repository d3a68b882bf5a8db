/*
 * Robolectric tests for the Fuel tab, covering adding, editing, inserting, deleting, toggling and
 * moving log rows through dialogs, buttons and the context menu. They also check the figures and
 * place text of each row, the hand-off to the map, CSV export and choosing a car. fuel() writes
 * car 0's rows and starts the app, and the tab comes from tab(1). Changes that touch the log run
 * behind the dialog1 wait dialog, so tests call worker() before reading db. Rows are given as
 * Object arrays so that the place fields can be left off.
 */
package ru.ixvevik.autofuel;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class FuelTabTest extends AppTest {
    /** Car 0 "Car" (tank 50) with the given rows, then the app started on the Fuel tab. */
    private FuelTab fuel(Object[]... rows) {
        new auto(context);
        // The count never drops, so a car written earlier, as in chooseCar, is kept.
        auto.SetAutoName(0, "Car"); auto.SetAutoVolume(0, 50f); auto.SetCount(Math.max(0, auto.GetCount()));
        db.SetAutoMain(0, context);
        for (int i = 0; i < rows.length; i++) row(i, rows[i]);
        // With no rows this sets -1, an empty log.
        db.SetCount(rows.length - 1);
        start();
        return tab(1);
    }

    /** {probeg, zapr, sum, pokaz, first[, lat, lon, adr]} */
    private static void row(int i, Object[] r) {
        // The date is 01.01.2020 for row 0 and 02.01.2020 for row 1; it only works up to i = 8. A
        // row is stored as full when its gauge equals the tank's 50. r[6] is passed before r[5],
        // and without a place both are 0.0 and the address is "-".
        db.SetFuel(i, "0" + (i + 1) + ".01.2020", (float) r[0], (float) r[1], (float) r[2], (float) r[3], "c" + i,
                (float) r[3] == 50f, (boolean) r[4], r.length > 5 ? (double) r[6] : 0.0, r.length > 5 ? (double) r[5] : 0.0,
                r.length > 5 ? (String) r[7] : "-");
    }

    /**
     * Varargs turn the values into the row array.
     */
    private static Object[] r(Object... v) { return v; }

    /**
     * A first entry at 1000 km with a full gauge.
     */
    private static final Object[] FIRST = r(1000f, 0f, 0f, 50f, true);
    /**
     * Five hundred kilometres later: 40 litres for 2000, full, with a place.
     */
    private static final Object[] FILL = r(1500f, 40f, 2000f, 50f, false, 55.75, 37.62, "Moscow");
    /**
     * Another 500 km: 45 litres for 2250, full, no place.
     */
    private static final Object[] FILL2 = r(2000f, 45f, 2250f, 50f, false);

    private static Dialog dlg() { return ShadowDialog.getLatestDialog(); }

    private static void type(Dialog d, int id, String s) {
        EditText e = d.findViewById(id); e.requestFocus(); e.setText(s);
    }

    private static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    private static void click(Dialog d, int id) { d.findViewById(id).performClick(); }

    /**
     * Robolectric keeps the title set on a dialog in its shadow.
     */
    private static String shadowTitle(Dialog d) { return org.robolectric.Shadows.shadowOf(d).getTitle().toString(); }

    /** A user's tap on row pos, which selects it. */
    private static void select(FuelTab f, int pos) {
        ListView lv = f.FuelLV;
        // Passes the adapter's own row view, as a real tap would.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    /** Selects row pos as its long press does, then picks item id of its context menu. */
    private static void menu(FuelTab f, int pos, int id) {
        // The context-menu handler acts on the selected row, so the row is selected before the
        // item is sent.
        select(f, pos);
        f.onContextItemSelected(new RoboMenuItem(id));
    }

    private static String rowText(FuelTab f, int pos, int id) {
        View v = f.FuelLV.getAdapter().getView(pos, null, f.FuelLV);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits for a worker started behind the wait dialog: it opens and is closed again. */
    private static void worker(FuelTab f) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart. It returns only once dialog1 exists and has closed,
        // then clears it so the next call waits for a new dialog instead of seeing this closed
        // one.
        for (int i = 0; i < 500; i++) {
            idle();
            if (f.dialog1 != null && !f.dialog1.isShowing()) { f.dialog1 = null; return; }
            Thread.sleep(10);
        }
        fail("worker did not finish");
    }

    @Test
    public void addFirstEntryThenFillUp() throws Exception {
        FuelTab f = fuel();
        f.findViewById(R.id.fuel_add_btn).performClick();
        Dialog d = dlg();
        // The first-entry dialog has the gauge button but no litres field.
        assertNotNull(d.findViewById(R.id.btn_pokaz_full));
        assertNull(d.findViewById(R.id.edit_zapr)); // the first-entry dialog
        type(d, R.id.edit_probeg, "1000");
        click(d, R.id.fad_ok);
        worker(f);
        // Count 0 means one row, flagged as a first entry.
        assertEquals(0, (int) db.GetCount());
        assertTrue(db.GetFirst(0));
        assertEquals(1000f, db.GetProbeg(0), 0);

        f.findViewById(R.id.fuel_add_btn).performClick();
        d = dlg();
        // The title ends with the new row's index.
        assertEquals(d.getContext().getString(R.string.txt_add) + " 1#", shadowTitle(d));
        // Whichever of litres, price and sum was not among the last two edited is recomputed: 2000
        // / 50 = 40 litres, then 2000 / 50 = 40 price, then 50 × 50 = 2500.
        type(d, R.id.edit_probeg, "1500");
        type(d, R.id.edit_cena, "50");
        type(d, R.id.edit_sum, "2000");
        assertEquals("40", text(d, R.id.edit_zapr));   // litres from sum and price
        type(d, R.id.edit_zapr, "50");
        assertEquals("40", text(d, R.id.edit_cena));   // then price from sum and litres
        type(d, R.id.edit_cena, "50");
        assertEquals("2500", text(d, R.id.edit_sum));  // then sum from litres and price
        // The full button fills the gauge with the tank's 50 and locks the field.
        click(d, R.id.btn_pokaz_full);
        assertEquals("50", text(d, R.id.edit_pokaz));
        assertFalse(d.findViewById(R.id.edit_pokaz).isEnabled());
        click(d, R.id.fad_ok);
        worker(f);
        assertEquals(1, (int) db.GetCount());
        assertFalse(db.GetFirst(1));
        assertTrue(db.GetFull(1));
        assertEquals(50f, db.GetZaprav(1), 0);
        assertEquals(2500f, db.GetSum(1), 0);
        // Footers are subtracted so only log rows are counted.
        assertEquals(2, f.FuelLV.getAdapter().getCount() - f.FuelLV.getFooterViewsCount());
    }

    @Test
    public void okWithEmptyOdometerReopensDialogAndStoresNothing() {
        FuelTab f = fuel(FIRST);
        f.findViewById(R.id.fuel_add_btn).performClick();
        Dialog d = dlg();
        type(d, R.id.edit_zapr, "40");
        type(d, R.id.edit_sum, "2000");
        // Without an odometer reading, OK closes the dialog and opens a new empty one. No worker
        // starts, so idle() is enough.
        click(d, R.id.fad_ok);
        idle();
        assertFalse(d.isShowing());
        assertNotSame(d, dlg());
        assertTrue(dlg().isShowing());
        assertEquals("", text(dlg(), R.id.edit_probeg));
        assertEquals(0, (int) db.GetCount());
    }

    @Test
    public void insertedRowsStartWithoutPlaceOrGauge() throws Exception {
        FuelTab f = fuel(FIRST, FILL);
        // The new row goes below the selected one, at index 1, and FILL moves to 2.
        menu(f, 0, R.id.fm_insert_notfirst);
        Dialog d = dlg();
        assertEquals("-", text(d, R.id.adr_text));
        // A new row shows 0, 0 as its place and "-" as its address.
        assertEquals(fileutils.GetSexagesimal(0, 0, true), text(d, R.id.latlon_text));
        click(d, R.id.btn_pokaz_full);
        click(d, R.id.btn_pokaz_full);   // unticking "full" leaves an empty gauge
        assertEquals("", text(d, R.id.edit_pokaz));
        type(d, R.id.edit_probeg, "1200");
        type(d, R.id.edit_zapr, "10");
        type(d, R.id.edit_sum, "500");
        click(d, R.id.fad_ok);
        worker(f);
        assertEquals(2, (int) db.GetCount());
        assertEquals(1200f, db.GetProbeg(1), 0);
        assertEquals(0.0, db.GetLat(1), 0);
        assertEquals("-", db.GetAdr(1));
        assertEquals(0f, db.GetPokaz(1), 0);
        assertEquals("Moscow", db.GetAdr(2));    // the neighbour moved down with its place
        assertEquals(1500f, db.GetProbeg(2), 0);

        // A first entry inserted below row 1 lands at 2 and pushes the Moscow row to 3.
        menu(f, 1, R.id.fm_insert_first);
        d = dlg();
        assertEquals("-", text(d, R.id.adr_text));
        type(d, R.id.edit_probeg, "1300");
        click(d, R.id.fad_ok);
        worker(f);
        assertEquals(3, (int) db.GetCount());
        assertTrue(db.GetFirst(2));
        assertEquals("-", db.GetAdr(2));
        assertEquals(0.0, db.GetLon(2), 0);
        assertEquals("Moscow", db.GetAdr(3));
    }

    @Test
    public void editRow() throws Exception {
        FuelTab f = fuel(FIRST, FILL);
        select(f, 1);
        f.findViewById(R.id.fuel_edit_btn).performClick();
        Dialog d = dlg();
        assertEquals("1500", text(d, R.id.edit_probeg));
        assertEquals("40", text(d, R.id.edit_zapr));
        assertEquals("Moscow", text(d, R.id.adr_text));
        // The price stays 50, so the litres become 2400 / 50 = 48.
        type(d, R.id.edit_sum, "2400");
        assertEquals("48", text(d, R.id.edit_zapr));
        click(d, R.id.fad_ok);
        worker(f);
        assertEquals(1, (int) db.GetCount());
        assertEquals(2400f, db.GetSum(1), 0);
        assertEquals(48f, db.GetZaprav(1), 0);
        assertEquals("Moscow", db.GetAdr(1));
        assertEquals("50", rowText(f, 1, R.id.fl_cena));
    }

    @Test
    public void deleteRow() throws Exception {
        FuelTab f = fuel(FIRST, FILL, FILL2);
        select(f, 1);
        f.findViewById(R.id.fuel_del_btn).performClick();
        click(dlg(), R.id.d_ok);
        worker(f);
        assertEquals(1, (int) db.GetCount());
        assertEquals(2000f, db.GetProbeg(1), 0);
        // FILL2 now sits at index 1, and its distance is counted from row 0: 2000 - 1000 = 1000.
        assertEquals("1000", rowText(f, 1, R.id.fl_distance));
    }

    @Test
    public void deleteAll() throws Exception {
        FuelTab f = fuel(FIRST, FILL);
        menu(f, 0, R.id.fm_delete_all);
        click(dlg(), R.id.d_ok);
        worker(f);
        // An empty log reads -1. FuelArr starts with "clear", and the list shows a single
        // txt_clear_list row.
        assertEquals(-1, (int) db.GetCount());
        assertEquals("clear", f.FuelArr[0]);
        assertEquals(0f, db.GetProbeg(1), 0);
        assertEquals(f.getString(R.string.txt_clear_list), ((TextView) f.FuelLV.getAdapter().getView(0, null, f.FuelLV)).getText().toString());
    }

    @Test
    public void toggleFirstAndRegular() throws Exception {
        FuelTab f = fuel(FIRST, FILL, FILL2);
        select(f, 1);
        // The set button, once confirmed, makes row 1 a first entry, and FuelArr records "true"
        // for it.
        f.findViewById(R.id.fuel_set_btn).performClick();
        click(dlg(), R.id.d_ok);
        worker(f);
        assertTrue(db.GetFirst(1));
        assertEquals("true", f.FuelArr[1]);
        // The context-menu item toggles it back.
        menu(f, 1, R.id.fm_chenge_status);
        click(dlg(), R.id.d_ok);
        worker(f);
        assertFalse(db.GetFirst(1));
    }

    @Test
    public void moveRowUpAndDown() throws Exception {
        FuelTab f = fuel(FIRST, FILL, FILL2);
        select(f, 2);
        // Moving row 2 up swaps it with row 1; the Moscow place travels with its row.
        f.findViewById(R.id.Fuel_up_btn).performClick();
        worker(f);
        assertEquals(2000f, db.GetProbeg(1), 0);
        assertEquals("Moscow", db.GetAdr(2));
        select(f, 1);
        f.findViewById(R.id.Fuel_down_btn).performClick();
        worker(f);
        assertEquals(1500f, db.GetProbeg(1), 0);
        assertEquals("Moscow", db.GetAdr(1));
        // The context-menu move items do the same swaps.
        menu(f, 1, R.id.fm_movedown);
        worker(f);
        assertEquals(1500f, db.GetProbeg(2), 0);
        menu(f, 2, R.id.fm_moveup);
        worker(f);
        assertEquals(1500f, db.GetProbeg(1), 0);
    }

    /** The first row shown by a list one row high. */
    private static int shown(ListView lv) {
        // A 20 px high list fits one row, so the first visible position is the row it is scrolled
        // to.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 20);
        return lv.getFirstVisiblePosition();
    }

    @Test
    public void goToRow() {
        FuelTab f = fuel(FIRST, FILL, FILL2);
        // The list opens scrolled to the newest row.
        assertEquals(2, shown(f.FuelLV));
        menu(f, 2, R.id.fm_goto);
        Dialog d = dlg();
        // The row to jump to is typed as its index.
        type(d, R.id.edit_goto, "1");
        click(d, R.id.gd_ok);
        assertEquals(1, shown(f.FuelLV));
        assertFalse(d.isShowing());
    }

    @Test
    public void exportCsv() throws Exception {
        FuelTab f = fuel(FIRST, FILL);
        File folder = new File(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_folder", ""));
        // mkdirs returns false if the folder is already there, which would fail the test.
        assertTrue(folder.mkdirs());
        menu(f, 1, R.id.fm_export);
        Dialog d = dlg();
        // The suggested name starts with the car's name followed by " (fuel) ".
        assertTrue(text(d, R.id.arhiv_file_name_d).startsWith("Car (fuel) "));
        type(d, R.id.arhiv_file_name_d, "out");
        click(d, R.id.som_ok);
        worker(f);
        String csv = new String(Files.readAllBytes(new File(folder, "out.csv").toPath()), "UTF-8");
        // Lines end in CRLF: "#fuel", a second line not checked here, and then one line per row.
        String[] lines = csv.split("\r\n");
        assertEquals("#fuel", lines[0]);
        assertEquals(4, lines.length);
        assertTrue(lines[2], lines[2].startsWith("0;01.01.2020;1000;0;0;50;0;0;0;c0;true;"));
        // Fields are index, date, odometer, litres, sum, gauge, price 2000 / 40 = 50, consumption
        // 8, per-km 8 × 50 / 100 = 4, comment, first flag, latitude, longitude and address.
        assertTrue(lines[3], lines[3].startsWith("1;02.01.2020;1500;40;2000;50;50;8;4;c1;false;55.75;37.62;Moscow;"));
    }

    @Test
    public void showRowOnMap() {
        FuelTab f = fuel(FIRST, FILL);
        menu(f, 0, R.id.fm_goto_map);   // no place: error, the map stays closed
        assertEquals(f.getString(R.string.txt_location_error), text(dlg(), R.id.d_text));
        idle();
        assertEquals(1, start.getTabHost().getCurrentTab());
        assertFalse(start.updateGridHandler.hasMessages(9));
        // Showing a row on the map clears the GPS flag set here.
        auto.SetGPSStatus(true);
        menu(f, 1, R.id.fm_goto_map);
        // Latitude and longitude are each multiplied by 1,000,000, then ",0" is added.
        assertEquals("55750000,37620000,0", auto.GetMapCenter());
        assertFalse(auto.GetGPSStatus());
        assertTrue(start.updateGridHandler.hasMessages(9));   // StartTab opens the map tab
    }

    @Test
    public void setRowPlaceOnMap() {
        FuelTab f = fuel(FIRST, FILL);
        menu(f, 0, R.id.fm_set_map);
        // Setting a place records the action "fuel" and row 0 for the map to act on.
        assertEquals("fuel", auto.GetAction());
        assertEquals(0, auto.GetActInd());
        assertTrue(start.updateGridHandler.hasMessages(9));
        // the map's part: it stores the picked place in the row and opens the Fuel tab again
        start.updateGridHandler.removeMessages(9);
        db.SetLat(0, 55.5); db.SetLon(0, 37.25); db.SetAdr(0, "-");
        // Leaving the tab and returning makes the Fuel tab read the stored place and use up the
        // pending action.
        start.findViewById(R.id.CalcBtn).performClick();
        start.findViewById(R.id.FuelBtn).performClick();
        // 55.5 gives 55°30' and 37.25 gives 37°15'.
        assertEquals("55°30'0\"N  37°15'0\"E", rowText(f, 0, R.id.fl_adr));
        assertEquals("-", auto.GetAction());   // the request is used up
        // The list is scrolled to the row the action named.
        assertEquals(0, shown(f.FuelLV));
    }

    @Test
    public void rowFigures() {
        // The third row has gauge 0: it is not full and has no reading.
        FuelTab f = fuel(FIRST, FILL, r(1800f, 30f, 1650f, 0f, false), FILL2);
        // Row 1: 1500 - 1000 = 500 km, 2000 / 40 = 50, (50 + 40 - 50) / 500 × 100 = 8, and 8 × 50
        // / 100 = 4 per km.
        assertEquals("500", rowText(f, 1, R.id.fl_distance));
        assertEquals("50", rowText(f, 1, R.id.fl_cena));
        assertEquals("8", rowText(f, 1, R.id.fl_rashod_l));
        assertEquals("4", rowText(f, 1, R.id.fl_rashod_d));
        // no gauge reading: price only, no consumption
        assertEquals("55", rowText(f, 2, R.id.fl_cena));
        assertEquals("-", rowText(f, 2, R.id.fl_rashod_l));
        assertEquals("-", rowText(f, 2, R.id.fl_pokaz));
        // back to the last reading: (50 + 30 + 45 - 50) / (2000 - 1500) * 100
        assertEquals("200", rowText(f, 3, R.id.fl_distance));
        assertEquals("15", rowText(f, 3, R.id.fl_rashod_l));
        // first-entry rows show odometer and gauge only
        assertEquals("1000", rowText(f, 0, R.id.fl_probeg));
        // First-entry rows use a layout with no consumption field at all.
        assertNull(f.FuelLV.getAdapter().getView(0, null, f.FuelLV).findViewById(R.id.fl_rashod_l));
    }

    @Test
    public void rowPlaceText() {
        FuelTab f = fuel(r(1000f, 0f, 0f, 50f, true, 55.1, 37.2, "-"), FILL, FILL2);
        // 55.1 gives 55°6' and 37.2 gives 37°12'.
        assertEquals("55°6'0\"N  37°12'0\"E", rowText(f, 0, R.id.fl_adr));
        // 37.62 comes out as 11.9999 seconds because of binary floating point; the address follows
        // on a second line.
        assertEquals("55°45'0\"N  37°37'11.9999\"E\nMoscow", rowText(f, 1, R.id.fl_adr));
        // A row at 0, 0 shows the geolocation error text.
        assertEquals(f.getString(R.string.txt_geoloc_error), rowText(f, 2, R.id.fl_adr));
    }

    @Test
    public void chooseCar() {
        new auto(context);
        // Car 1 and its single first-entry row are written before fuel() fills car 0.
        auto.SetAutoName(1, "Van"); auto.SetAutoVolume(1, 70f); auto.SetCount(1);
        db.SetAutoMain(1, context);
        row(0, FIRST);
        db.SetCount(0);
        FuelTab f = fuel(FIRST, FILL);
        // Tapping the car label opens the picker. Choosing Van moves both the last-used car and
        // the db's current car to 1, and the list then holds Van's single row.
        f.findViewById(R.id.fl_rl).performClick();
        Dialog d = dlg();
        ListView lv = d.findViewById(R.id.lv);
        assertEquals("Van", lv.getAdapter().getItem(1));
        lv.performItemClick(null, 1, 1);
        assertEquals(1, (int) auto.GetLastAuto());
        assertEquals(1, (int) db.GetAutoMain());
        assertEquals(f.getString(R.string.txt_auto) + ": Van", f.fl_auto_name.getText().toString());
        assertEquals(1, f.FuelArr.length);
        assertFalse(d.isShowing());
    }
}
