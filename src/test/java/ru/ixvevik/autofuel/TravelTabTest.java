/*
 * Exercises TravelTab, reached as tab 3 through the TravelBtn of StartTab, on a seeded store. It
 * checks how list rows show closed and open trips, the add and edit dialogs, delete and delete
 * all, moving trips, recalculating consumption, filtering and CSV export. seed writes two cars and
 * their fuel records, and trip stores a trip the way the add dialog does, both before open()
 * starts the activity. List changes are rebuilt by a worker while the dialog1 progress dialog
 * shows, so each action that changes the list is followed by settle, which pumps the main looper
 * until that dialog is gone.
 */
package ru.ixvevik.autofuel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class TravelTabTest extends AppTest {
    /**
     * The travel tab activity taken from tab 3 by open; tests read its views and fields directly.
     */
    private TravelTab trips;

    /** Cars Niva (three records, the first a reference one) and Lada (one record). */
    private void seed() {
        new auto(context);
        new db(context);
        new travel(context);
        // Base 8 means start runs no store upgrade.
        auto.SetBaseVer(8);
        auto.SetAutoName(0, "Niva");
        auto.SetAutoName(1, "Lada");
        // Counts are last indexes: 1 means two cars, and the later SetCount(0) and SetCount(2)
        // calls mean one Lada record and three Niva records.
        auto.SetCount(1);
        // db writes go to the car chosen by SetAutoMain, so Lada's record is written first and
        // Niva is selected last.
        db.SetAutoMain(1, context);
        db.SetFuel(0, "05.05.2020", 500f, 40f, 2000f, 10f, "-", true, true, 0.0, 0.0, "-");
        db.SetCount(0);
        db.SetAutoMain(0, context);
        // Niva runs 10000, 10200 and 11000 km on 1, 2 and 3 May, filling 40, 45 and 50 L for 2000,
        // 2250 and 3000, that is 50, 50 and 60 per litre; only record 0 has the second flag set,
        // which makes it the reference record.
        db.SetFuel(0, "01.05.2020", 10000f, 40f, 2000f, 10f, "-", true, true, 0.0, 0.0, "-");
        db.SetFuel(1, "02.05.2020", 10200f, 45f, 2250f, 10f, "-", true, false, 0.0, 0.0, "-");
        db.SetFuel(2, "03.05.2020", 11000f, 50f, 3000f, 10f, "-", true, false, 0.0, 0.0, "-");
        db.SetCount(2);
    }

    /** A trip stored as the add dialog stores it; end -1 is an open trip. */
    private void trip(int ind, String name, int car, int s, int e) {
        db.SetAutoMain(car, context);
        // Copies the car name and the date and mileage of both end records into the trip; for an
        // open trip, end -1 is passed to the db getters as well.
        travel.SetTravel(ind, name, auto.GetAutoName(car), s, db.GetDate(s), db.GetProbeg(s), e, db.GetDate(e), db.GetProbeg(e));
        // SetCount takes the last index, so trips must be added with ind 0, 1, 2 in that order.
        travel.SetCount(ind);
    }

    private void pref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    private void open() {
        start();
        start.findViewById(R.id.TravelBtn).performClick();
        trips = tab(3);
        settle();
    }

    /** Runs the main looper until the list worker has handed its rows back. */
    private void settle() {
        // Up to 1000 rounds of 5 ms; it returns once dialog1 is null or hidden, so a list that
        // needs no worker settles at once.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (trips.dialog1 == null || !trips.dialog1.isShowing()) return;
            sleep();
        }
        fail("list never settled");
    }

    private static void sleep() {
        try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    private View row(int pos) {
        // A null convertView makes the adapter build a fresh row for the position.
        return trips.TravelLV.getAdapter().getView(pos, null, trips.TravelLV);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void tap(int pos) {
        // Position and id are both pos; the tests tap a row before the buttons and menu items that
        // act on the chosen trip.
        trips.TravelLV.performItemClick(row(pos), pos, pos);
    }

    private void menu(int id) {
        // Calls the context-menu handler directly with a menu item that carries only the id.
        trips.onContextItemSelected(new RoboMenuItem(id));
    }

    private void ok(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    private List<String> names() {
        return Arrays.asList(travel.GetTrList());
    }

    private void filter(int item) {
        // Filter list items as the tests use them: 0 shows all, 1 opens the text dialog, and 2 and
        // 3 pick Niva and Lada, the cars in order.
        trips.findViewById(R.id.tl_rl).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv)).performItemClick(null, item, item);
        settle();
    }

    private static List<String> lines(File f) throws Exception {
        // Splits on CRLF; String.split drops trailing empty strings, so a final line break adds no
        // line.
        return Arrays.asList(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\r\n"));
    }

    /** The header spans as many cells as each row (the export header fault gave it one more). */
    private static void assertHeaderFitsRows(List<String> csv) {
        assertEquals("#travel", csv.get(0));
        // Limit -1 keeps the empty cell after each trailing semicolon, so the header and every row
        // count 13 cells: the 12 labels plus one empty cell.
        for (String line : csv.subList(2, csv.size()))
            assertEquals(line.split(";", -1).length, csv.get(1).split(";", -1).length);
        assertEquals("#;Trip;Car;Start; ; ;End; ; ;Consumption; ; ;", csv.get(1));
    }

    @Test
    public void listShowsClosedTripFiguresAndRunsOpenTripToLastRecord() {
        seed();
        trip(0, "Closed", 0, 0, 2);
        // Closed spans records 0 to 2 with stored rates of 9 per 100 km, 4.5 per km and 50 per
        // litre, while Open starts at record 1 and has no end.
        travel.SetRashod(0, 9f, 4.5f, 50f);
        trip(1, "Open", 0, 1, -1);
        open();
        View closed = row(0);
        assertEquals("Closed", text(closed, R.id.tl_travel));
        assertEquals("#2", text(closed, R.id.tl_end));
        // distance and days from the stored ends; the rest from the stored rates
        assertEquals("1000", text(closed, R.id.tl_distance));
        // Days count both ends, so 1 to 3 May gives 3.
        assertEquals("3", text(closed, R.id.tl_dist_date));
        assertEquals("days", text(closed, R.id.tl_day));
        assertEquals("9", text(closed, R.id.tl_rashod_l));
        assertEquals("4.5", text(closed, R.id.tl_rashod_d));
        // 4.5 per km over 1000 km gives 4500, 9 per 100 km over 1000 km gives 90 litres, and 4500
        // over 3 days gives 1500 per day.
        assertEquals("4500", text(closed, R.id.tl_sum));
        assertEquals("90", text(closed, R.id.tl_zapr));
        assertEquals("1500", text(closed, R.id.tl_rashod_day));
        View open = row(1);
        assertEquals("does not exist", text(open, R.id.tl_end));
        // 02.05 at 10200 to the last record 03.05 at 11000, averaged: 50 L over 800 km at 60
        assertEquals("800", text(open, R.id.tl_distance));
        assertEquals("2", text(open, R.id.tl_dist_date));
        // 50 L over 800 km is 6.25 per 100 km; at 60 per litre that is 3.75 per km, then 3000 over
        // 800 km and 1500 per day over 2 days.
        assertEquals("6.25", text(open, R.id.tl_rashod_l));
        assertEquals("3.75", text(open, R.id.tl_rashod_d));
        assertEquals("3000", text(open, R.id.tl_sum));
        assertEquals("50", text(open, R.id.tl_zapr));
        assertEquals("1500", text(open, R.id.tl_rashod_day));
    }

    @Test
    public void addStoresTheChosenRecordsAndComputesFigures() {
        seed();
        open();
        trips.findViewById(R.id.travel_add_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Idling lets the dialog's posted work run before its fields are set.
        idle();
        ((EditText) d.findViewById(R.id.edit_tr_name)).setText("Alpha");
        ((Spinner) d.findViewById(R.id.spinner_start)).setSelection(0);
        ((Spinner) d.findViewById(R.id.spinner_end)).setSelection(2);
        // After this idle the end spinner's choice of record 2 shows that record's date in
        // td_end_date.
        idle();
        assertEquals("03.05.2020", text(d.getWindow().getDecorView(), R.id.td_end_date));
        ok(R.id.rad_ok);
        // Count 0 means one stored trip, at index 0.
        assertEquals(0, (int) travel.GetCount());
        assertEquals("Niva", travel.GetTrAutoName(0));
        assertEquals(0, (int) travel.GetTrAutoStart(0));
        assertEquals(2, (int) travel.GetTrAutoEnd(0));
        assertEquals("01.05.2020", travel.GetTrAutoStartDate(0));
        assertEquals(11000f, travel.GetTrAutoEndProbeg(0), 0f);
        // average mode: (22.5 + 6.25) / 2 per 100 km, (11.25 + 3.75) / 2 per km, price (50 + 60) / 2
        assertArrayEquals(new Float[] {14.375f, 7.5f, 55f}, travel.GetRashod(0));
        assertEquals("Alpha", text(row(0), R.id.tl_travel));
        // 14.375 is shown with two decimals as 14.37.
        assertEquals("14.37", text(row(0), R.id.tl_rashod_l));
    }

    @Test
    public void editPresetsTheTripAndSavesChanges() {
        seed();
        // Beta, an open Lada trip, sits at index 0, so the edited Niva trip is at index 1.
        trip(0, "Beta", 1, 0, -1);
        trip(1, "Alpha", 0, 0, 1);
        open();
        tap(1);
        trips.findViewById(R.id.travel_edit_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        idle();
        EditText name = (EditText) d.findViewById(R.id.edit_tr_name);
        assertEquals("Alpha", name.getText().toString());
        // The dialog is preset from the stored trip, with the end spinner on record 1.
        assertEquals(1, ((Spinner) d.findViewById(R.id.spinner_end)).getSelectedItemPosition());
        name.setText("Alpha 2");
        ((Spinner) d.findViewById(R.id.spinner_end)).setSelection(2);
        idle();
        ok(R.id.rad_ok);
        assertEquals(1, (int) travel.GetCount());
        assertEquals("Alpha 2", travel.GetTrName(1));
        assertEquals(2, (int) travel.GetTrAutoEnd(1));
        // Moving the end to record 2 stretches Alpha from 10000 to 11000 km, shown as 1000.
        assertEquals("1000", text(row(1), R.id.tl_distance));
    }

    @Test
    public void deleteAndDeleteAllAskFirst() {
        seed();
        trip(0, "A", 0, 0, 1);
        trip(1, "B", 0, 1, 2);
        trip(2, "C", 1, 0, -1);
        open();
        tap(1);
        // Deleting the tapped trip B from the context menu asks first and names the trip.
        menu(R.id.tr_delete);
        assertEquals("Delete the trip: B", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.d_text));
        ShadowDialog.getLatestDialog().findViewById(R.id.d_ok).performClick();
        // a scroll lays the rows out again while the worker still rebuilds them
        ReflectionHelpers.callInstanceMethod(trips.TravelLV, "layoutChildren");
        settle();
        assertEquals(Arrays.asList("A", "C"), names());
        // A keeps end record 1 after B is removed, and C moves up to index 1.
        assertEquals(1, (int) travel.GetTrAutoEnd(0));
        tap(0);
        trips.findViewById(R.id.travel_del_btn).performClick();
        // Delete from the button asks too, and cancelling keeps both trips.
        ok(R.id.d_cancel);
        assertEquals(2, names().size());
        menu(R.id.tr_delete_all);
        ok(R.id.d_ok);
        // Delete all leaves count -1, meaning no trips, and the list keeps one placeholder row.
        assertEquals(-1, (int) travel.GetCount());
        assertEquals("clear", trips.TravelArr[0]);
        assertEquals(1, trips.TravelLV.getAdapter().getCount() - trips.TravelLV.getFooterViewsCount());
    }

    @Test
    public void moveUpAndDownSwapWholeTrips() {
        seed();
        trip(0, "A", 0, 0, 1);
        trip(1, "B", 1, 0, -1);
        trip(2, "C", 0, 1, 2);
        // A's rates mark it, so the checks below show that they move with it.
        travel.SetRashod(0, 1f, 2f, 3f);
        open();
        tap(0);
        // Moving A down swaps it with B, and the rates and car name follow each trip.
        menu(R.id.tr_movedown);
        settle();
        assertEquals(Arrays.asList("B", "A", "C"), names());
        assertArrayEquals(new Float[] {1f, 2f, 3f}, travel.GetRashod(1));
        assertEquals("Lada", travel.GetTrAutoName(0));
        tap(2);
        // The up button moves the tapped last trip A above C.
        trips.findViewById(R.id.Travel_up_btn).performClick();
        settle();
        assertEquals(Arrays.asList("B", "C", "A"), names());
        tap(2);
        // Down on the last trip and then up on the first trip leave the order unchanged.
        trips.findViewById(R.id.Travel_down_btn).performClick();
        tap(0);
        menu(R.id.tr_moveup);
        settle();
        assertEquals(Arrays.asList("B", "C", "A"), names());
    }

    @Test
    public void recalculateFullTankModeAndErrorWhenStartIsGone() {
        // Average mode is turned off, so consumption is counted from the reference record to the
        // end.
        pref("pref_rashod_sredniy", false);
        seed();
        trip(0, "Alpha", 0, 0, 2);
        open();
        tap(0);
        menu(R.id.tr_recalculate);
        settle();
        // from the reference record: (10 + 45 + 50 - 10) L over 1000 km, price 5250 / 95
        Float[] r = travel.GetRashod(0);
        // r[1] is derived from the other two: the rate per 100 km times the price, over 100.
        assertEquals(9.5f, r[0], 1e-4f);
        assertEquals(55.263f, r[2], 1e-3f);
        assertEquals(9.5f * r[2] / 100, r[1], 1e-4f);
        assertEquals("9.5", text(row(0), R.id.tl_rashod_l));
        // the start record is deleted: the trip keeps its figures and the error shows
        db.SetAutoMain(0, context);
        // DelFuel(0) removes Niva's record 0, which is the trip's start.
        db.DelFuel(0);
        tap(0);
        menu(R.id.tr_recalculate);
        // The error dialog is taken right after the menu call, before settle runs.
        Dialog err = ShadowDialog.getLatestDialog();
        settle();
        assertEquals("Car or Start or End does not exist", text(err.getWindow().getDecorView(), R.id.d_text));
        // The stored rates stay as they were, and the start column marks record 0 as missing.
        assertArrayEquals(r, travel.GetRashod(0));
        assertEquals("#0 (does not exist)", text(row(0), R.id.tl_start));
    }

    @Test
    public void filterByCarTextAndAll() {
        seed();
        trip(0, "Sea", 0, 0, 1);
        trip(1, "Hills", 1, 0, -1);
        trip(2, "Sea again", 0, 1, 2);
        open();
        // Item 3 filters to Lada; TravelFiltr holds the stored indexes of the shown trips, so row
        // 0 is trip 1.
        filter(3);
        assertEquals("Filter: Lada", trips.tl_name.getText().toString());
        assertEquals(Arrays.asList(1), trips.TravelFiltr);
        assertEquals("Hills", text(row(0), R.id.tl_travel));
        // the text dialog matches trip names and, with pref_filtr_auto, car names
        filter(1);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.fd_edit)).setText("sea");
        ok(R.id.fd_ok);
        // Text filtering ignores case: sea matches both Sea and Sea again.
        assertEquals(Arrays.asList(0, 2), trips.TravelFiltr);
        assertEquals("Filter: sea", trips.tl_name.getText().toString());
        filter(1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fd_edit)).setText("lada");
        ok(R.id.fd_ok);
        // lada matches no trip name, so trip 1 is kept by its car name.
        assertEquals(Arrays.asList(1), trips.TravelFiltr);
        filter(0);
        // Item 0 restores every index.
        assertEquals(Arrays.asList(0, 1, 2), trips.TravelFiltr);
        assertEquals("Filter: All", trips.tl_name.getText().toString());
    }

    @Test
    public void exportWritesTheFilteredTripsUnderAFittingHeader() throws Exception {
        seed();
        trip(0, "Sea", 0, 0, 2);
        trip(1, "Hills", 1, 0, -1);
        travel.SetRashod(0, 9.5f, 5.25f, 55.5f);
        open();
        // Creates StartTab.mPath, where the export file is written.
        StartTab.mPath.mkdirs();
        // Filtering to Niva means the file holds only Sea.
        filter(2);
        tap(0);
        menu(R.id.tr_export);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.arhiv_file_name_d);
        // The suggested name starts with (travel) followed by the car name.
        assertTrue(name.getText().toString().startsWith("(travel) Niva "));
        name.setText("trips");
        ok(R.id.som_ok);
        assertEquals("File saved\n" + StartTab.mPath + "/trips.csv", ShadowToast.getTextOfLatestToast());
        List<String> csv = lines(new File(StartTab.mPath, "trips.csv"));
        // Three lines: the #travel marker, the header and Sea's row.
        assertEquals(3, csv.size());
        // The row cells are index, name and car, then start record, mileage and date, then end
        // record, mileage and date, and last the three rates with decimal commas.
        assertEquals("0;Sea;Niva;0;10000;01.05.2020;2;11000;03.05.2020;9,5;5,25;55,5;", csv.get(2));
        assertHeaderFitsRows(csv);
    }

    @Test
    public void automaticExportAfterAChangeHasAFittingHeader() throws Exception {
        // With pref_autoexp on, a change to the list writes an automatic export.
        pref("pref_autoexp", true);
        seed();
        trip(0, "Sea", 0, 0, 2);
        trip(1, "Hills", 1, 0, -1);
        open();
        StartTab.mPath.mkdirs();
        tap(1);
        // Moving Hills up is the change that triggers the export, and the loop below waits up to
        // about 5 seconds for the first toast.
        menu(R.id.tr_moveup);
        settle();
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            sleep();
            idle();
        }
        File[] files = StartTab.mPath.listFiles((dir, n) -> n.startsWith("(travel) ") && n.endsWith(" automatic export.csv"));
        assertEquals(1, files.length);
        List<String> csv = lines(files[0]);
        // Both trips follow the marker and header, Hills first; its open end is written as -1,
        // with mileage 0 and a dash for the date.
        assertEquals(4, csv.size());
        assertTrue(csv.get(2).startsWith("0;Hills;Lada;0;500;05.05.2020;-1;0;-;"));
        assertHeaderFitsRows(csv);
    }
}
