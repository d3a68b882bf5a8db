/*
 * Robolectric tests for the calculator tab, which turns a typed amount into money, litres and
 * kilometres. It shows two columns: one from the newest fuel record (ids ending in _p) and one
 * from the car's averaged totals (ids ending in _s). car() writes a car's log and recomputes its
 * totals, calc() starts the app and switches to tab 2, and keys() presses keypad buttons. Each
 * expected figure follows from the ROWS numbers worked out in the comment above them.
 */
package ru.ixvevik.autofuel;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CalcTabTest extends AppTest {

    /** Car ind with rows {probeg, zapr, sum, pokaz}; row 0 is the first entry. Totals recalculated. */
    private void car(int ind, String name, float[]... rows) {
        new auto(context);
        new db(context);
        auto.SetAutoName(ind, name);
        // The count only grows, so car(1) after car(0) leaves two cars.
        auto.SetCount(Math.max(ind, auto.GetCount()));
        db.SetAutoMain(ind, context);
        for (int i = 0; i < rows.length; i++) {
            float[] r = rows[i];
            // Only row 0 is marked as a first entry, and no row is marked full.
            db.SetFuel(i, "01.01.2020", r[0], r[1], r[2], r[3], "", false, i == 0, 0.0, 0.0, "-");
        }
        // The count is the highest index, so a car given no rows gets -1, an empty log.
        db.SetCount(rows.length - 1);
        db.UpdateRashod();
    }

    // newest record: price 2700/45 = 60, (50 + 45 - 50) / 500 * 100 = 9 per 100 km, 9 * 60 / 100 = 5.4 per km;
    // the car's totals average rows 1 and 2: price 55, 8.5 per 100 km, 4.7 per km
    private static final float[][] ROWS = {{1000, 0, 0, 50}, {1500, 40, 2000, 50}, {2000, 45, 2700, 50}};

    private CalcTab calc() {
        start();
        start.findViewById(R.id.CalcBtn).performClick();
        return tab(2);
    }

    private static void keys(CalcTab c, int... ids) {
        for (int id : ids) c.findViewById(id).performClick();
    }

    private static String out(CalcTab c, int id) { return ((TextView) c.findViewById(id)).getText().toString(); }

    @Test
    public void keypad() {
        car(0, "Car", ROWS);
        CalcTab c = calc();
        assertEquals("0", out(c, R.id.calc_edit));
        // calc_btn_ enters the decimal point: 1, 2, point, 0, 5 gives 12.05, which is also copied
        // into the totals column's input.
        keys(c, R.id.calc_btn_1, R.id.calc_btn_2, R.id.calc_btn_, R.id.calc_btn_0, R.id.calc_btn_5);
        assertEquals("12.05", out(c, R.id.calc_edit));
        assertEquals("12.05", out(c, R.id.calc_l_in_s));
        // C resets the input to 0, and the results follow.
        keys(c, R.id.calc_btn_c);
        assertEquals("0", out(c, R.id.calc_edit));
        assertEquals("0", out(c, R.id.calc_r_out_l_p));
        keys(c, R.id.calc_btn_c, R.id.calc_btn_9, R.id.calc_btn_8, R.id.calc_btn_7, R.id.calc_btn_6, R.id.calc_btn_5,
                R.id.calc_btn_4, R.id.calc_btn_3, R.id.calc_btn_0, R.id.calc_btn_0);   // six digits at most, 0 too
        assertEquals("987654", out(c, R.id.calc_edit));
        // 987654 / 60 = 16460.9 litres at the newest price.
        assertEquals("16460.9", out(c, R.id.calc_r_out_l_p));
    }

    @Test
    public void conversionsFromNewestRecord() {
        car(0, "Car", ROWS);
        CalcTab c = calc();
        keys(c, R.id.calc_btn_1, R.id.calc_btn_0, R.id.calc_btn_0);
        // With 100 typed: 100 / 60 cut to 1.66 litres, 100 × 60 = 6000, 100 / 9 × 100 = 1111.11
        // km, 100 × 9 / 100 = 9 litres, 100 / 5.4 = 18.51 km and 100 × 5.4 = 540.
        assertEquals("100", out(c, R.id.calc_r_in_p));
        assertEquals("1.66", out(c, R.id.calc_r_out_l_p));
        assertEquals("6000", out(c, R.id.calc_l_out_r_p));
        assertEquals("1111.11", out(c, R.id.calc_l_out_k_p));
        assertEquals("9", out(c, R.id.calc_k_out_l_p));
        assertEquals("18.51", out(c, R.id.calc_r_out_k_p));
        assertEquals("540", out(c, R.id.calc_k_out_r_p));
    }

    @Test
    public void newestRecordWithoutPriceIsSkipped() {
        // the newest record has consumption but no price, so no cost per km: the one before it is used
        car(0, "Car", ROWS[0], ROWS[1], ROWS[2], new float[]{2500, 40, 0, 50});
        // The added row would give 8 per 100 km, yet 1111.11 still reflects row 2's 9.
        CalcTab c = calc();
        keys(c, R.id.calc_btn_1, R.id.calc_btn_0, R.id.calc_btn_0);
        assertEquals("18.51", out(c, R.id.calc_r_out_k_p));
        assertEquals("540", out(c, R.id.calc_k_out_r_p));
        assertEquals("1111.11", out(c, R.id.calc_l_out_k_p));
        assertEquals("1.66", out(c, R.id.calc_r_out_l_p));
    }

    @Test
    public void conversionsFromCarTotals() {
        car(0, "Car", ROWS);
        CalcTab c = calc();
        keys(c, R.id.calc_btn_1, R.id.calc_btn_0, R.id.calc_btn_0);
        // 100 / 55 cut to 1.81, 100 × 55 = 5500, 100 / 8.5 × 100 = 1176.47, 8.5 litres and 100 /
        // 4.7 = 21.27.
        assertEquals("100", out(c, R.id.calc_r_in_s));
        assertEquals("1.81", out(c, R.id.calc_r_out_l_s));
        assertEquals("5500", out(c, R.id.calc_l_out_r_s));
        assertEquals("1176.47", out(c, R.id.calc_l_out_k_s));
        assertEquals("8.5", out(c, R.id.calc_k_out_l_s));
        assertEquals("21.27", out(c, R.id.calc_r_out_k_s));
        assertEquals("469.99", out(c, R.id.calc_k_out_r_s));   // 4.7 as a float, cut to two decimals
        // full-tank mode: the price over all litres, 4700 / 85
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_rashod_sredniy", false).commit();
        db.UpdateRashod();
        // Leaving the tab and coming back makes the same CalcTab show the new totals: 100 / (4700
        // / 85) = 1.80, while 85 litres over 1000 km stays 8.5.
        start.findViewById(R.id.FuelBtn).performClick();
        start.findViewById(R.id.CalcBtn).performClick();
        assertEquals("1.80", out(c, R.id.calc_r_out_l_s));
        assertEquals("8.5", out(c, R.id.calc_k_out_l_s));
    }

    @Test
    public void chooseCarAndEmptyCar() {
        car(0, "Car");
        car(1, "Van", ROWS);
        CalcTab c = calc();
        keys(c, R.id.calc_btn_1, R.id.calc_btn_0, R.id.calc_btn_0);
        assertEquals("0", out(c, R.id.calc_r_out_l_p));   // no records: outputs stay 0
        assertEquals("0", out(c, R.id.calc_r_out_l_s));
        // Tapping the car label opens a picker, and item 1 is Van. The outputs change without
        // retyping, so the typed 100 is kept across the switch.
        c.findViewById(R.id.cl_rl).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.lv);
        lv.performItemClick(null, 1, 1);
        assertFalse(d.isShowing());
        assertEquals(1, (int) auto.GetLastAuto());
        assertEquals(c.getString(R.string.txt_auto) + ": Van", out(c, R.id.cl_auto_name));
        assertEquals("1.66", out(c, R.id.calc_r_out_l_p));
        assertEquals("1.81", out(c, R.id.calc_r_out_l_s));
    }
}
