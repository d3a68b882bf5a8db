/*
 * Implements an on-screen numeric calculator tab that turns one entered number into several
 * derived values using figures read from db. Digit buttons build the value in insert, with
 * point_count tracking the decimal place, and each accepted digit calls Raschet. Raschet zeroes
 * all eighteen result fields through RaschetClear, then refills the input copies and those outputs
 * whose source figures are non-zero. ReloadView re-inflates the layout on every resume and
 * configuration change, re-finds every view, re-wires the listeners and recomputes from the
 * retained insert. MenuVsb is loaded from auto on resume and written back on pause, and an auto
 * picked in a list dialog is passed to auto and db before recomputing.
 */
package ru.ixvevik.autofuel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class CalcTab extends Activity {

    /**
     * Menu visibility flag, unset until onResume loads it from auto.GetMenuStatus; ShowMenu and
     * ReloadView unbox it, so it must be loaded before either runs, and onPause writes it back to
     * auto.
     */
    Boolean MenuVsb;
    RelativeLayout CalcMenu;
    RelativeLayout c_bottom;
    RelativeLayout AutoListMenu;
    TextView cl_auto_name;
    TextView calc_edit;
    /**
     * Decimal entry state: 0 means digits extend the integer part; n of 1 or more means the next
     * digit is worth 10^-n. The point button moves it from 0 to 1, and each fractional digit, zero
     * included, increments it.
     */
    Integer point_count;
    /**
     * Entered number held as a float; it, not the displayed text, is the source for every
     * calculation, and ReloadView never resets it, so it survives a layout rebuild.
     */
    Float insert;
    /**
     * Fields ending in _p are filled in Raschet from the newest db.GetFuel records whose needed
     * values are non-zero.
     */
    TextView calc_r_in_p;
    TextView calc_r_out_l_p;
    TextView calc_r_out_k_p;
    TextView calc_l_in_p;
    TextView calc_l_out_r_p;
    TextView calc_l_out_k_p;
    TextView calc_k_in_p;
    TextView calc_k_out_r_p;
    TextView calc_k_out_l_p;

    /**
     * Fields ending in _s are filled in Raschet from db.GetCena and db.GetRashod rather than from
     * individual records.
     */
    TextView calc_r_in_s;
    TextView calc_r_out_l_s;
    TextView calc_r_out_k_s;
    TextView calc_l_in_s;
    TextView calc_l_out_r_s;
    TextView calc_l_out_k_s;
    TextView calc_k_in_s;
    TextView calc_k_out_r_s;
    TextView calc_k_out_l_s;

    /**
     * Language code from the pref_lang preference, or the current configuration's language when
     * the preference holds "default"; it becomes the default Locale and the resources' locale.
     */
    String lang;
    Locale locale ;
/************ ДЕЙСТВИЯ АКТИВИТИ ******************/

    /*Start*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logutils.log("CalcTab.onCreate start");
        setContentView(R.layout.calc);
        // Pushes the resolved language into the process default Locale and the resource
        // configuration, so later getString calls, such as the auto label in ReloadView, use it.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        lang = sharedPrefs.getString("pref_lang", "default");
        if (lang.equals("default")) {lang = this.getResources().getConfiguration().locale.getLanguage();}
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());


        // These lookups bind the first layout; ReloadView repeats them after inflating it again.
        CalcMenu = (RelativeLayout) findViewById(R.id.CalcMenu);
        c_bottom = (RelativeLayout) findViewById(R.id.c_bot);
        calc_edit = (TextView) findViewById(R.id.calc_edit);
        // Entry starts at zero in integer mode; the digit handlers rely on insert 0 and
        // point_count 0 to treat the first digit as a replacement rather than a shift.
        calc_edit.setText("0");
        point_count = 0;
        insert = 0f;

        calc_r_in_p = (TextView) findViewById(R.id.calc_r_in_p);
        calc_r_out_l_p = (TextView) findViewById(R.id.calc_r_out_l_p);
        calc_r_out_k_p = (TextView) findViewById(R.id.calc_r_out_k_p);
        calc_l_in_p = (TextView) findViewById(R.id.calc_l_in_p);
        calc_l_out_r_p = (TextView) findViewById(R.id.calc_l_out_r_p);
        calc_l_out_k_p = (TextView) findViewById(R.id.calc_l_out_k_p);
        calc_k_in_p = (TextView) findViewById(R.id.calc_k_in_p);
        calc_k_out_r_p = (TextView) findViewById(R.id.calc_k_out_r_p);
        calc_k_out_l_p = (TextView) findViewById(R.id.calc_k_out_l_p);

        calc_r_in_s = (TextView) findViewById(R.id.calc_r_in_s);
        calc_r_out_l_s = (TextView) findViewById(R.id.calc_r_out_l_s);
        calc_r_out_k_s = (TextView) findViewById(R.id.calc_r_out_k_s);
        calc_l_in_s = (TextView) findViewById(R.id.calc_l_in_s);
        calc_l_out_r_s = (TextView) findViewById(R.id.calc_l_out_r_s);
        calc_l_out_k_s = (TextView) findViewById(R.id.calc_l_out_k_s);
        calc_k_in_s = (TextView) findViewById(R.id.calc_k_in_s);
        calc_k_out_r_s = (TextView) findViewById(R.id.calc_k_out_r_s);
        calc_k_out_l_s = (TextView) findViewById(R.id.calc_k_out_l_s);

        AutoListMenu = (RelativeLayout) findViewById(R.id.cl_rl);

        // Zeroes the result fields of this first layout; onResume then rebuilds the layout in
        // ReloadView and recomputes.
        RaschetClear();

    }

    /*Resume*/
    @Override
    protected void onResume() {
        super.onResume();
        logutils.log("CalcTab.onResume start");
        // Re-reads the language on every resume so a pref_lang value changed while another
        // activity was in front, such as the Pref screen opened from Calc_pref_btn, takes effect
        // here.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        lang = sharedPrefs.getString("pref_lang", "default");
        if (lang.equals("default")) {lang = this.getResources().getConfiguration().locale.getLanguage();}
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // MenuVsb must be loaded before ReloadView, which uses it to set the menu visibility of
        // the new layout.
        MenuVsb = auto.GetMenuStatus();
        ReloadView();
    }

    /*Pause*/
    @Override
    protected void onPause() {
        super.onPause();
        logutils.log("CalcTab.onPause start");
        // Stores the menu state in auto so the next onResume restores it, and passes 2 to
        // auto.SetTab.
        auto.SetMenuStatus(MenuVsb);
        auto.SetTab(2);
    }

    /*Rotate*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logutils.log("CalcTab.onConfigurationChanged start");
        // Rebuilding the views lets the layout follow the new configuration; insert, point_count
        // and MenuVsb carry over because they are fields, not view state.
        ReloadView();
    }

    /*Click menu/back*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and back are consumed and reported as handled; every other key falls through to the
        // default handling, whose result is returned.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                ShowMenu();
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**********************************************
     * ВИЗУАЛ
     ****************************************/
    public void ShowMenu() {
        // Toggles the menu and the bottom bar together and keeps MenuVsb in step. CalcMenu becomes
        // INVISIBLE and keeps its space, while c_bottom becomes GONE and releases it; ReloadView
        // applies the same pair of states.
        if (MenuVsb) {
            CalcMenu.setVisibility(View.INVISIBLE);
            c_bottom.setVisibility(View.GONE);
            MenuVsb = false;
        } else {
            CalcMenu.setVisibility(View.VISIBLE);
            c_bottom.setVisibility(View.VISIBLE);
            MenuVsb = true;
        }
    }

    public void AutoListMenu() {
        // The clicked list position is used directly as the auto index, so the order of
        // auto.GetAutoList must match the indices taken by auto.SetLastAuto and auto.GetAutoName.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, auto.GetAutoList(getApplicationContext()));
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.lv);
        dialog.setTitle(getResources().getString(R.string.txt_auto));
        final ListView list_auto = (ListView) dialog.findViewById(R.id.lv);
        list_auto.setAdapter(adapter);
        dialog.show();
        list_auto.setTextFilterEnabled(true);
        list_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long id) {
                // Order matters: the choice is stored in auto first, the label and db.SetAutoMain
                // read it back through GetLastAuto, and only then does Raschet read from db.
                // cl_auto_name is assigned in ReloadView, which also wires the click that opens
                // this dialog, so it is set by the time this runs.
                auto.SetLastAuto(position);
                cl_auto_name.setText(getResources().getString(R.string.txt_auto) + ": " + auto.GetAutoName(auto.GetLastAuto()));
                db.SetAutoMain(auto.GetLastAuto(), CalcTab.this.getApplicationContext());
                Raschet();
                dialog.cancel();
            }
        });

    }

    /*Расчет*/
    private void Raschet() {
        logutils.log("CalcTab.Raschet start");
        // Every field starts at "0", so an output whose source value is zero or absent shows 0
        // instead of a stale figure from the previous entry.
        RaschetClear();
        logutils.log("CalcTab.Raschet calc_edit:" + insert.toString());
        Float edit_float = insert;
        // The display is rewritten from insert, which also replaces a trailing point typed by the
        // point button; the three in fields are formatted copies of the input.
        calc_edit.setText(fileutils.clear2count(insert.toString(),2));
        calc_r_in_p.setText(fileutils.clear2count(insert.toString(),2));
        calc_l_in_p.setText(fileutils.clear2count(insert.toString(),2));
        calc_k_in_p.setText(fileutils.clear2count(insert.toString(),2));
        // последняя запись с ненулевым значением, начиная с конца
        int i = db.GetCount();
        // Walks record indices from db.GetCount() down to 1, so the newest record is tried first
        // and index 0 is never read; with a count of 0 the loop is skipped and both outputs stay
        // 0. The comparison unboxes tmp[3], so that element must be non-null.
        while (i > 0) {
            Float[] tmp = db.GetFuel(i);
            if (!(tmp[3] == 0)){
                // Example: insert 50 with tmp[3] 2.5 gives 50 / 2.5 = 20 for calc_r_out_l_p and
                // 2.5 * 50 = 125 for calc_l_out_r_p; the break keeps only the newest match.
                Float raschet = tmp[3];
                raschet = edit_float/raschet;
                calc_r_out_l_p.setText(fileutils.clear2count(raschet.toString(),2));
                logutils.log("CalcTab.Raschet calc_r_out_l_p:"+raschet.toString());
                raschet = tmp[3]*edit_float;
                calc_l_out_r_p.setText(fileutils.clear2count(raschet.toString(),2));
                logutils.log("CalcTab.Raschet calc_l_out_r_p:"+raschet.toString());
                break;
            }
            i--;
        }
        // This is a second, independent scan, this time for the newest record with a non-zero
        // tmp[5] and tmp[6]. tmp[6] from the same record feeds the r/k pair.
        i = db.GetCount();
        while (i > 0) {
            Float[] tmp = db.GetFuel(i);
            // The single | evaluates both tests; the record is used only when neither value is
            // zero, otherwise the scan moves to the next older record.
            if (!((tmp[5] == 0) | (tmp[6] == 0))){
                Float raschet = tmp[5];
                // Example: insert 50 with tmp[5] 8 gives 50 / 8 * 100 = 625 for calc_l_out_k_p,
                // and 50 * 8 / 100 = 4 for calc_k_out_l_p.
                raschet = edit_float/raschet*100;
                calc_l_out_k_p.setText(fileutils.clear2count(raschet.toString(),2));
                logutils.log("CalcTab.Raschet calc_l_out_k_p:"+raschet.toString());
                raschet = tmp[5];
                raschet = edit_float*raschet/100;
                calc_k_out_l_p.setText(fileutils.clear2count(raschet.toString(),2));
                logutils.log("CalcTab.Raschet calc_k_out_l_p:"+raschet.toString());

                // Example: insert 50 with tmp[6] 4 gives 50 / 4 = 12.5 for calc_r_out_k_p and 4 *
                // 50 = 200 for calc_k_out_r_p.
                raschet = tmp[6];
                raschet = edit_float/raschet;
                calc_r_out_k_p.setText(fileutils.clear2count(raschet.toString(),2));
                logutils.log("CalcTab.Raschet calc_r_out_k_p:"+raschet.toString());
                raschet = tmp[6]*edit_float;
                calc_k_out_r_p.setText(fileutils.clear2count(raschet.toString(),2));
                logutils.log("CalcTab.Raschet calc_k_out_r_p:"+raschet.toString());
                break;
            }
            i--;
        }
        // работа с общей ценой и расходом
        calc_r_in_s.setText(fileutils.clear2count(insert.toString(),2));
        calc_l_in_s.setText(fileutils.clear2count(insert.toString(),2));
        calc_k_in_s.setText(fileutils.clear2count(insert.toString(),2));

        Float raschet;
        Float cena = db.GetCena();
        // Element 0 of GetRashod becomes rchd_l, used in the *100 and /100 pair, and element 1
        // becomes rchd_d, used in the plain divide and multiply pair.
        Float tmp[] = db.GetRashod();
        Float rchd_d = tmp[1];
        Float rchd_l = tmp[0];
        // Skipping when cena is 0 keeps float division from putting Infinity or NaN into
        // calc_r_out_l_s; both cena outputs then stay at 0.
        if ((cena != 0)) { // если есть цена
            raschet = cena;
            raschet = edit_float/raschet;
            calc_r_out_l_s.setText(fileutils.clear2count(raschet.toString(),2));
            logutils.log("CalcTab.Raschet calc_r_out_l_s:"+raschet.toString());
            raschet = cena;
            raschet = raschet*edit_float;
            calc_l_out_r_s.setText(fileutils.clear2count(raschet.toString(),2));
            logutils.log("CalcTab.Raschet calc_l_out_r_s:"+raschet.toString());
        }
        // Both figures must be non-zero for any of the four outputs to be written. Example with
        // insert 100, rchd_l 8 and rchd_d 2: calc_l_out_k_s 1250, calc_r_out_k_s 50,
        // calc_k_out_l_s 8, calc_k_out_r_s 200.
        if (!((rchd_l == 0 ) | (rchd_d == 0))) { // если есть фактический расход
        raschet = rchd_l;
        raschet = edit_float/raschet*100;
        calc_l_out_k_s.setText(fileutils.clear2count(raschet.toString(),2));
        logutils.log("CalcTab.Raschet calc_l_out_k_s:"+raschet.toString());
            raschet = rchd_d;
            raschet = edit_float/raschet;
            calc_r_out_k_s.setText(fileutils.clear2count(raschet.toString(),2));
            logutils.log("CalcTab.Raschet calc_r_out_k_s:"+raschet.toString());
        raschet = rchd_l;
        raschet = edit_float*raschet/100;
        calc_k_out_l_s.setText(fileutils.clear2count(raschet.toString(),2));
            logutils.log("CalcTab.Raschet calc_k_out_l_s:"+raschet.toString());
            raschet = rchd_d;
            raschet = raschet*edit_float;
            calc_k_out_r_s.setText(fileutils.clear2count(raschet.toString(),2));
            logutils.log("CalcTab.Raschet calc_k_out_r_s:"+raschet.toString());
        }

        logutils.log("CalcTab.Raschet stop");
    }

    /**
     * Resets all eighteen result fields, input copies included, to "0"; calc_edit, insert and
     * point_count are left alone, so the entered value is kept.
     */
    private void RaschetClear(){
        logutils.log("StartTab.RaschetClear start");
        calc_r_in_p.setText("0");
        calc_r_out_l_p.setText("0");
        calc_r_out_k_p.setText("0");
        calc_l_in_p.setText("0");
        calc_l_out_r_p.setText("0");
        calc_l_out_k_p.setText("0");
        calc_k_in_p.setText("0");
        calc_k_out_r_p.setText("0");
        calc_k_out_l_p.setText("0");
        calc_r_in_s.setText("0");
        calc_r_out_l_s.setText("0");
        calc_r_out_k_s.setText("0");
        calc_l_in_s.setText("0");
        calc_l_out_r_s.setText("0");
        calc_l_out_k_s.setText("0");
        calc_k_in_s.setText("0");
        calc_k_out_r_s.setText("0");
        calc_k_out_l_s.setText("0");
    }

    /*ПЕРЕРИСОВКА ЭКРАНА*/
    private void ReloadView() {
        // Inflating the layout again replaces every view, so each view field below must be looked
        // up afresh and each listener attached again; references from an earlier layout would
        // point at views no longer shown.
        setContentView(R.layout.calc);
        /* NAME AUTO */
        cl_auto_name = (TextView) findViewById(R.id.cl_auto_name);
        // db.SetAutoMain receives the current auto here, so the Raschet call at the end of this
        // method reads db after the selection has been passed on.
        cl_auto_name.setText(getResources().getString(R.string.txt_auto)+": "+auto.GetAutoName(auto.GetLastAuto()));
        db.SetAutoMain(auto.GetLastAuto(), CalcTab.this.getApplicationContext());

        CalcMenu = (RelativeLayout) findViewById(R.id.CalcMenu);
        c_bottom = (RelativeLayout) findViewById(R.id.c_bot);
        // Reapplies MenuVsb to the new views, matching the states ShowMenu sets.
        if (MenuVsb) {CalcMenu.setVisibility(View.VISIBLE); c_bottom.setVisibility(View.VISIBLE);}
        else {CalcMenu.setVisibility(View.INVISIBLE); c_bottom.setVisibility(View.GONE);}
        calc_edit = (TextView) findViewById(R.id.calc_edit);
        calc_r_in_p = (TextView) findViewById(R.id.calc_r_in_p);
        calc_r_out_l_p = (TextView) findViewById(R.id.calc_r_out_l_p);
        calc_r_out_k_p = (TextView) findViewById(R.id.calc_r_out_k_p);
        calc_l_in_p = (TextView) findViewById(R.id.calc_l_in_p);
        calc_l_out_r_p = (TextView) findViewById(R.id.calc_l_out_r_p);
        calc_l_out_k_p = (TextView) findViewById(R.id.calc_l_out_k_p);
        calc_k_in_p = (TextView) findViewById(R.id.calc_k_in_p);
        calc_k_out_r_p = (TextView) findViewById(R.id.calc_k_out_r_p);
        calc_k_out_l_p = (TextView) findViewById(R.id.calc_k_out_l_p);

        calc_r_in_s = (TextView) findViewById(R.id.calc_r_in_s);
        calc_r_out_l_s = (TextView) findViewById(R.id.calc_r_out_l_s);
        calc_r_out_k_s = (TextView) findViewById(R.id.calc_r_out_k_s);
        calc_l_in_s = (TextView) findViewById(R.id.calc_l_in_s);
        calc_l_out_r_s = (TextView) findViewById(R.id.calc_l_out_r_s);
        calc_l_out_k_s = (TextView) findViewById(R.id.calc_l_out_k_s);
        calc_k_in_s = (TextView) findViewById(R.id.calc_k_in_s);
        calc_k_out_r_s = (TextView) findViewById(R.id.calc_k_out_r_s);
        calc_k_out_l_s = (TextView) findViewById(R.id.calc_k_out_l_s);

        AutoListMenu = (RelativeLayout) findViewById( R.id.cl_rl);
        // The layout field shares its name with the AutoListMenu method; the click calls the
        // method, which opens the auto list dialog.
        AutoListMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoListMenu();
            }
        });
        // Opens Pref; on return, onResume re-reads the language and rebuilds the screen.
        Button Calc_pref_btn = (Button) findViewById(R.id.Calc_pref_btn);
        Calc_pref_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), Pref.class);
                startActivity(in);
            }
        });

        Button menu_btn = (Button) findViewById(R.id.menu_btn);
        menu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the tab bar held statically by StartTab; any state other than VISIBLE,
                // INVISIBLE included, becomes VISIBLE.
                if (StartTab.tabbar.getVisibility() != View.VISIBLE) {
                    StartTab.tabbar.setVisibility(View.VISIBLE);
                } else {
                    StartTab.tabbar.setVisibility(View.GONE);
                }
            }
        });

/*************** ОТРИСОВЫВАЕМ КЛАВИАТУРУ ********************************/
        Button btn_c = (Button) findViewById(R.id.calc_btn_c);
        // Clear resets the display, the entry state and the results without calling Raschet, so
        // the outputs show 0 until the next digit.
        btn_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calc_edit.setText("0");
                point_count = 0;
                insert = 0f;
                RaschetClear();
            }
        });
        Button btn_1 = (Button) findViewById(R.id.calc_btn_1);
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Digits are accepted only while the displayed text, the value Raschet formatted
                // or that text plus a point, is shorter than six characters. In integer mode the
                // first non-zero digit replaces 0 and later ones shift left, so 1 after 12 gives
                // 121. In fractional mode the digit is scaled by 10^-point_count, so 12, point, 1
                // gives 12 + 1/10 = 12.1 with point_count 2.
                if (calc_edit.getText().toString().length() < 6) {
                    if (point_count == 0) {
                        if (insert == 0)
                            insert = insert + 1;
                        else
                            insert = insert * 10 + 1;
                    } else {
                        insert = insert + 1 / (float) Math.pow(10, point_count);
                        point_count++;

                    }
                    Raschet();
                }
            }
        });
        Button btn_2 = (Button) findViewById(R.id.calc_btn_2);
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calc_edit.getText().toString().length() < 6) {
                    if (point_count == 0) {
                        if (insert == 0)
                            insert = insert + 2;
                        else
                            insert = insert * 10 + 2;
                    } else {
                        // Same scheme as button 1; for example, 12.1 followed by 2 gives 12.1 +
                        // 2/100 = 12.12, within float rounding.
                        insert = insert + 2 / (float) Math.pow(10, point_count);
                        point_count++;

                    }

                    Raschet();
                }
            }
        });
        Button btn_3 = (Button) findViewById(R.id.calc_btn_3);
        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calc_edit.getText().toString().length() < 6) {
                    if (point_count == 0) {
                        if (insert == 0)
                            insert = insert + 3;
                        else
                            insert = insert * 10 + 3;
                    } else {
                        insert = insert + 3 / (float) Math.pow(10, point_count);
                        point_count++;

                    }

                    Raschet();
                }
            }
        });
        Button btn_4 = (Button) findViewById(R.id.calc_btn_4);
        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calc_edit.getText().toString().length() < 6) {
                    if (point_count == 0) {
                        if (insert == 0)
                            insert = insert + 4;
                        else
                            insert = insert * 10 + 4;
                    } else {
                        // Fractional digits are added to a float, so values such as 0.1 are only
                        // approximated, and the display relies on clear2count to format them.
                        insert = insert + 4 / (float) Math.pow(10, point_count);
                        point_count++;

                    }

                    Raschet();
                }
            }
        });
        Button btn_5 = (Button) findViewById(R.id.calc_btn_5);
        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calc_edit.getText().toString().length() < 6) {
                    if (point_count == 0) {
                        if (insert == 0)
                            insert = insert + 5;
                        else
                            insert = insert * 10 + 5;
                    } else {
                        insert = insert + 5 / (float) Math.pow(10, point_count);
                        point_count++;

                    }

                    Raschet();
                }
            }
        });
        Button btn_6 = (Button) findViewById(R.id.calc_btn_6);
        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calc_edit.getText().toString().length() < 6) {
                    if (point_count == 0) {
                        if (insert == 0)
                            insert = insert + 6;
                        else
                            insert = insert * 10 + 6;
                    } else {
                        insert = insert + 6 / (float) Math.pow(10, point_count);
                        point_count++;

                    }

                    Raschet();
                }
            }
        });
        Button btn_7 = (Button) findViewById(R.id.calc_btn_7);
        btn_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calc_edit.getText().toString().length() < 6) {
                    if (point_count == 0) {
                        if (insert == 0)
                            insert = insert + 7;
                        else
                            insert = insert * 10 + 7;
                    } else {
                        insert = insert + 7 / (float) Math.pow(10, point_count);
                        point_count++;

                    }

                    Raschet();
                }
            }
        });
        Button btn_8 = (Button) findViewById(R.id.calc_btn_8);
        btn_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calc_edit.getText().toString().length() < 6) {
                    if (point_count == 0) {
                        if (insert == 0)
                            insert = insert + 8;
                        else
                            insert = insert * 10 + 8;
                    } else {
                        insert = insert + 8 / (float) Math.pow(10, point_count);
                        point_count++;

                    }

                    Raschet();
                }
            }
        });
        Button btn_9 = (Button) findViewById(R.id.calc_btn_9);
        btn_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calc_edit.getText().toString().length() < 6) {
                    if (point_count == 0) {
                        if (insert == 0)
                            insert = insert + 9;
                        else
                            insert = insert * 10 + 9;
                    } else {
                        insert = insert + 9 / (float) Math.pow(10, point_count);
                        point_count++;

                    }

                    Raschet();
                }
            }
        });
        Button btn_0 = (Button) findViewById(R.id.calc_btn_0);
        btn_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same length guard as the other digits. In fractional mode a zero adds nothing
                // but still advances point_count, so the next digit lands one place further right:
                // 12, point, 0, 5 gives 12 + 5/100 = 12.05.
                if (calc_edit.getText().toString().length() < 6) {
                    if (point_count == 0) {
                        // In integer mode, 0 on a zero value leaves 0, so leading zeros do not
                        // build up; otherwise it shifts left, turning 12 into 120.
                        if (insert == 0)
                            insert = insert + 0;
                        else
                            insert = insert * 10 + 0;
                    } else
                        point_count++;
                    Raschet();
                }
            }
        });
        Button btn_ = (Button) findViewById(R.id.calc_btn_);
        btn_.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The point switches to fractional mode only once, so a second press while
                // point_count is non-zero is ignored. It appends "." to the display without
                // recalculating, and the next digit's Raschet rewrites the display from insert.
                if (point_count == 0) {
                    point_count = 1;
                    calc_edit.setText(calc_edit.getText().toString() + ".");
                }
            }
        });

        // The eighteen unit labels, six per unit, take their text from StartTab's static unit
        // strings, so every rebuild refreshes them.
        TextView c_litr = (TextView) findViewById(R.id.c_litr);
        TextView c_litr1 = (TextView) findViewById(R.id.c_litr1);
        TextView c_litr2 = (TextView) findViewById(R.id.c_litr2);
        TextView c_litr3 = (TextView) findViewById(R.id.c_litr3);

        TextView c_litr4 = (TextView) findViewById(R.id.c_litr4);
        TextView c_litr5 = (TextView) findViewById(R.id.c_litr5);
        TextView c_km = (TextView) findViewById(R.id.c_km);
        TextView c_km1 = (TextView) findViewById(R.id.c_km1);
        TextView c_km2 = (TextView) findViewById(R.id.c_km2);
        TextView c_km3 = (TextView) findViewById(R.id.c_km3);
        TextView c_km4 = (TextView) findViewById(R.id.c_km4);
        TextView c_km5 = (TextView) findViewById(R.id.c_km5);
        TextView c_rub = (TextView) findViewById(R.id.c_rub);
        TextView c_rub1 = (TextView) findViewById(R.id.c_rub1);
        TextView c_rub2 = (TextView) findViewById(R.id.c_rub2);
        TextView c_rub3 = (TextView) findViewById(R.id.c_rub3);
        TextView c_rub4 = (TextView) findViewById(R.id.c_rub4);
        TextView c_rub5 = (TextView) findViewById(R.id.c_rub5);
        c_litr.setText(StartTab.unit_litr);
        c_litr1.setText(StartTab.unit_litr);
        c_litr2.setText(StartTab.unit_litr);
        c_litr3.setText(StartTab.unit_litr);
        c_litr4.setText(StartTab.unit_litr);
        c_litr5.setText(StartTab.unit_litr);
        c_km.setText(StartTab.unit_km);
        c_km1.setText(StartTab.unit_km);
        c_km2.setText(StartTab.unit_km);
        c_km3.setText(StartTab.unit_km);
        c_km4.setText(StartTab.unit_km);
        c_km5.setText(StartTab.unit_km);
        c_rub.setText(StartTab.unit_rub);
        c_rub1.setText(StartTab.unit_rub);
        c_rub2.setText(StartTab.unit_rub);
        c_rub3.setText(StartTab.unit_rub);
        c_rub4.setText(StartTab.unit_rub);
        c_rub5.setText(StartTab.unit_rub);
        // Recomputes from the retained insert so the rebuilt screen shows the same input and
        // results as before.
        Raschet();
        logutils.log("StartTab.ReloadView stop");
    }
}
