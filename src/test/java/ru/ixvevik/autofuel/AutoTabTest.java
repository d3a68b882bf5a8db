/*
 * Robolectric tests that drive the Cars tab through its buttons, dialogs and context menu, then
 * check the list rows and the values held by the auto and db stores. Each test seeds two cars with
 * fuel logs through seed() and then calls open(). open() keeps the tab in the cars field, which
 * rowText, select and click all read, so it must run before them. fuelRows switches to the Fuel
 * tab and back, which shows whose records travelled with a car after a move, delete or
 * make-current action.
 */
package ru.ixvevik.autofuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class AutoTabTest extends AppTest {
    /**
     * Set by open(); helpers that read it before then throw a NullPointerException.
     */
    private AutoTab cars;

    /** Niva (50 l) with 2 fill-ups, Lada (40 l) with 3; the Cars tab is the stored one. */
    private void seed() {
        new auto(context);
        new db(context);
        auto.SetAutoName(0, "Niva");
        auto.SetAutoVolume(0, 50f);
        auto.SetAutoName(1, "Lada");
        auto.SetAutoVolume(1, 40f);
        // Counts here are highest indices, not sizes: 1 for two cars, and later 1 for Niva's two
        // fill-ups and 2 for Lada's three.
        auto.SetCount(1);
        auto.SetTab(0);
        // SetAutoMain picks the car whose log the following SetFuel calls fill, so the switch to
        // car 1 below starts Lada's log.
        db.SetAutoMain(0, context);
        db.SetFuel(0, "01.05.2020", 10000f, 40f, 2000f, 10f, "-", true, false, 0.0, 0.0, "-");
        db.SetFuel(1, "10.05.2020", 10500f, 45f, 2250f, 10f, "-", true, false, 0.0, 0.0, "-");
        db.SetCount(1);
        // Totals are recomputed once per car after its rows are written, so the list has figures
        // to show.
        db.UpdateRashod();
        db.SetAutoMain(1, context);
        db.SetFuel(0, "01.06.2020", 20000f, 30f, 1500f, 5f, "-", true, false, 0.0, 0.0, "-");
        db.SetFuel(1, "02.06.2020", 20300f, 30f, 1500f, 5f, "-", true, false, 0.0, 0.0, "-");
        db.SetFuel(2, "03.06.2020", 20600f, 30f, 1500f, 5f, "-", true, false, 0.0, 0.0, "-");
        db.SetCount(2);
        db.UpdateRashod();
    }

    /**
     * The click on the Auto button brings the Cars tab up and builds its list before tab(0) hands
     * the tab back.
     */
    private AutoTab open() {
        start();
        start.findViewById(R.id.AutoBtn).performClick();
        idle();
        cars = tab(0);
        return cars;
    }

    /**
     * When header or footer views are added, ListView wraps its adapter in a
     * HeaderViewListAdapter; unwrapping it leaves only the car rows, so getCount counts cars.
     */
    private ListAdapter rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Builds a fresh row view with no view to recycle, so the text is what the adapter would show,
     * with no layout pass needed.
     */
    private String rowText(int position, int id) {
        View row = rows(cars.AutoLV).getView(position, null, cars.AutoLV);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Item click with id equal to position; the edit, delete, set and move buttons act on the row
     * chosen this way.
     */
    private void select(int position) {
        cars.AutoLV.performItemClick(new View(cars), position, position);
    }

    private void click(int id) {
        cars.findViewById(id).performClick();
        idle();
    }

    /**
     * Fills the newest dialog, presses OK and returns the dialog so callers can check whether it
     * closed.
     */
    private Dialog editDialog(String name, String volume) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_auto_name)).setText(name);
        ((EditText) d.findViewById(R.id.edit_auto_volume)).setText(volume);
        d.findViewById(R.id.som_ok).performClick();
        idle();
        return d;
    }

    /** Opens the Fuel tab and gives the first odometer reading of each row it lists. */
    private String fuelRows() {
        start.findViewById(R.id.FuelBtn).performClick();
        idle();
        FuelTab fuel = tab(1);
        ListAdapter a = rows(fuel.FuelLV);
        // The header is the car label, for example the txt_auto text followed by ": Lada", then a
        // colon and one odometer reading per row.
        StringBuilder sb = new StringBuilder(fuel.fl_auto_name.getText() + ":");
        for (int i = 0; i < a.getCount(); i++) {
            sb.append(' ').append(((TextView) a.getView(i, null, fuel.FuelLV).findViewById(R.id.fl_probeg)).getText());
        }
        // Switching back to the Cars tab keeps later select and click calls aimed at its list.
        start.findViewById(R.id.AutoBtn).performClick();
        idle();
        return sb.toString();
    }

    /**
     * Niva: distance 10500 - 10000 = 500 and sum 2250 from the later fill-up only. Lada: 20600 -
     * 20000 = 600 and 1500 + 1500 = 3000. The day figures match counting both end dates: 1 to 10
     * May gives 10, and 1 to 3 June gives 3.
     */
    @Test
    public void listShowsEachCarWithItsTotals() {
        seed();
        open();
        assertEquals(2, rows(cars.AutoLV).getCount());
        assertEquals("Niva", rowText(0, R.id.al_auto));
        assertEquals("50", rowText(0, R.id.al_auto_volume));
        assertEquals("500", rowText(0, R.id.al_distance));
        assertEquals("2250", rowText(0, R.id.al_sum));
        assertEquals("Lada", rowText(1, R.id.al_auto));
        assertEquals("600", rowText(1, R.id.al_distance));
        assertEquals("3000", rowText(1, R.id.al_sum));
        assertEquals("10", rowText(0, R.id.al_distanceday));
        assertEquals("3", rowText(1, R.id.al_distanceday));
    }

    @Test
    public void aboutThenCarsBuildsTheList() {
        seed();
        // A stored tab of 8 makes the app open there, so the Cars list is built only when the tab
        // is switched to.
        auto.SetTab(8);
        start();
        assertEquals(8, start.getTabHost().getCurrentTab());
        open();
        assertEquals(2, rows(cars.AutoLV).getCount());
        // nothing selected yet: the button reports it instead of throwing
        click(R.id.auto_edit_btn);
        assertEquals(context.getString(R.string.error_not_select),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_text)).getText().toString());
    }

    @Test
    public void addTakesOnlyANewName() {
        seed();
        open();
        click(R.id.auto_add_btn);
        editDialog("Volga", "60");
        // Count 2 is the index of the new third car, which also becomes the last-used car.
        assertEquals(2, (int) auto.GetCount());
        assertEquals("Volga", auto.GetAutoName(2));
        assertEquals(60f, auto.GetAutoVolume(2), 0);
        assertEquals(2, (int) auto.GetLastAuto());
        assertEquals(3, rows(cars.AutoLV).getCount());

        // A name already in use is refused: the count stays 2, the filled dialog closes, an error
        // dialog names the car, and a fresh edit dialog is shown.
        click(R.id.auto_add_btn);
        Dialog first = editDialog("Niva", "10");
        assertEquals(2, (int) auto.GetCount());
        assertFalse(first.isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) error.findViewById(R.id.d_text)).getText().toString().contains("Niva " + context.getString(R.string.txt_autonameisset)));
        boolean reopened = false;
        // Looks for any other showing dialog that has the name field, meaning the edit dialog was
        // opened again.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            reopened |= d != first && d.isShowing() && d.findViewById(R.id.edit_auto_name) != null;
        }
        assertTrue(reopened);
    }

    @Test
    public void carAddedAfterARestoreStartsWithAnEmptyLog() {
        seed();
        open();
        // The backup holds only the two seeded cars.
        fileutils.AutoBkp(context);
        idle();
        // a third car with a fill-up, added after the backup
        click(R.id.auto_add_btn);
        editDialog("Volga", "60");
        // A log row written after the add, with the comment text "Volga's", which the backup
        // lacks.
        db.SetFuel(0, "01.07.2020", 30000f, 30f, 1500f, 5f, "Volga's", true, false, 0.0, 0.0, "-");
        db.SetCount(0);
        start.findViewById(R.id.ArhivBtn).performClick();
        idle();
        ArhivTab a = tab(5);
        ArhivTabTest.tap(a, "pref.afbkp");
        a.findViewById(R.id.arhiv_import_btn).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ArhivTabTest.exitStatus(() -> confirm.findViewById(R.id.d_ok).performClick());
        ArhivTabTest.newProcess();
        open();
        click(R.id.auto_add_btn);
        editDialog("Moskvich", "45");
        // After the restore there are two cars again, so Moskvich takes index 2, the slot Volga
        // had. Its log must be empty (count -1, odometer 0, comment "-"), not the row written
        // before the restore.
        assertEquals(2, (int) auto.GetCount());
        assertEquals(-1, (int) db.GetCount());
        assertEquals(0f, db.GetProbeg(0), 0);
        assertEquals("-", db.GetComment(0));
    }

    @Test
    public void renamePassesOnToRemindersTripsAndServices() {
        seed();
        new reminder(context);
        new travel(context);
        new serv(context);
        // Reminder, trip and service records each name the car by its text, "Niva".
        reminder.SetRem(0, "Niva", "Oil", 0f, "01.01.2020", 100000f, 10000f, false, false, "0", "0", "-");
        reminder.SetCount(0);
        travel.SetTravel(0, "Trip", "Niva", 0, "01.05.2020", 10000f, 1, "10.05.2020", 10500f);
        travel.SetCount(0);
        serv.SetServ(0, "Niva", "Oil", 10000f, "01.05.2020", 100f, "-", true, 0.0, 0.0, "-");
        serv.SetCount(0);
        open();
        // Editing needs a selected row; without one the button shows the error_not_select message.
        select(0);
        click(R.id.auto_edit_btn);
        editDialog("Niva 4x4", "55");
        assertEquals("Niva 4x4", auto.GetAutoName(0));
        assertEquals(55f, auto.GetAutoVolume(0), 0);
        assertEquals("Niva 4x4", reminder.GetRemAuto(0));
        assertEquals("Niva 4x4", travel.GetTrAutoName(0));
        assertEquals("Niva 4x4", serv.GetServAuto(0));
        assertEquals("Niva 4x4", rowText(0, R.id.al_auto));
    }

    @Test
    public void deleteShiftsTheNextCarWithItsRecords() {
        seed();
        // Dates are kept per car index under auto_date_N in the AutoFuel preferences.
        context.getSharedPreferences("AutoFuel", 0).edit().putString("auto_date_0", "01.01.2020")
                .putString("auto_date_1", "02.02.2020").commit();
        open();
        select(0);
        click(R.id.auto_del_btn);
        // Deleting asks first; OK on the confirmation dialog carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.d_ok).performClick();
        idle();
        assertEquals(0, (int) auto.GetCount());
        assertEquals("Lada", auto.GetAutoName(0));
        assertEquals(40f, auto.GetAutoVolume(0), 0);
        // the date key shifts with the car's name
        assertEquals("02.02.2020", context.getSharedPreferences("AutoFuel", 0).getString("auto_date_0", "-"));
        assertEquals(1, rows(cars.AutoLV).getCount());
        // Lada's three readings now show under index 0, so its log moved down with it.
        assertEquals(context.getString(R.string.txt_auto) + ": Lada: 20000 20300 20600", fuelRows());
    }

    @Test
    public void makeCurrentSetsTheLastCar() {
        seed();
        open();
        select(1);
        // The set button makes the selected car the last-used one, which the Fuel tab then shows.
        click(R.id.auto_set_btn);
        assertEquals(1, (int) auto.GetLastAuto());
        assertEquals(context.getString(R.string.txt_auto) + ": Lada: 20000 20300 20600", fuelRows());
    }

    @Test
    public void moveSwapsNamesVolumesAndRecords() {
        seed();
        open();
        select(0);
        // Moving car 0 down swaps cars 0 and 1. The last-used index follows Niva to 1, so the Fuel
        // tab still lists Niva's 10000 and 10500.
        click(R.id.Auto_down_btn);
        assertEquals("Lada", auto.GetAutoName(0));
        assertEquals(40f, auto.GetAutoVolume(0), 0);
        assertEquals("Niva", auto.GetAutoName(1));
        assertEquals(1, (int) auto.GetLastAuto());
        assertEquals(context.getString(R.string.txt_auto) + ": Niva: 10000 10500", fuelRows());
        select(1);
        click(R.id.Auto_up_btn);
        assertEquals("Niva", auto.GetAutoName(0));
        assertEquals(50f, auto.GetAutoVolume(0), 0);
        assertEquals(0, (int) auto.GetLastAuto());
        assertEquals(context.getString(R.string.txt_auto) + ": Niva: 10000 10500", fuelRows());
        // Making Lada current shows its own three readings, so the logs were swapped along with
        // names and volumes.
        select(1);
        click(R.id.auto_set_btn);
        assertEquals(context.getString(R.string.txt_auto) + ": Lada: 20000 20300 20600", fuelRows());
    }

    @Test
    public void recalculateUpdatesTheTotals() {
        seed();
        // A fourth Lada row added without UpdateRashod, so the list still shows the old 3000 until
        // it is recalculated.
        db.SetAutoMain(1, context);
        db.SetFuel(3, "04.06.2020", 20900f, 30f, 1800f, 5f, "-", true, false, 0.0, 0.0, "-");
        db.SetCount(3);
        open();
        assertEquals("3000", rowText(1, R.id.al_sum));
        select(1);
        cars.onContextItemSelected(new RoboMenuItem(R.id.am_recalculate));
        // Recalculation runs behind dialog1; this polls up to 400 times, 5 ms apart, until the
        // dialog exists and has closed.
        for (int i = 0; i < 400 && (cars.dialog1 == null || cars.dialog1.isShowing()); i++) {
            idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { }
        }
        assertFalse(cars.dialog1.isShowing());
        // 1500 + 1500 + 1800 = 4800, again leaving out the first row's sum.
        assertEquals("4800", rowText(1, R.id.al_sum));
    }
}
