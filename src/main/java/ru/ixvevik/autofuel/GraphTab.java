package ru.ixvevik.autofuel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Graph tab that draws the consumption of the current car's fuel records, one point per record
 * in record order. Records that FuelTab shows without a consumption ("-": first rows, index 0,
 * rows with no gauge value) get no point. Tapping a point opens that record in the Fuel tab.
 */
public class GraphTab extends Activity {

    Boolean MenuVsb;
    RelativeLayout GraphMenu;
    RelativeLayout g_bottom;
    RelativeLayout AutoListMenu;
    TextView g_name;
    HorizontalScrollView g_scroll;
    LinearLayout chart;
    Boolean pref_mpg;
    String lang;
    Locale locale;

    /*Start*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logutils.log("GraphTab.onCreate start");
        // The views are looked up in ReloadView, which onResume always runs.
        setContentView(R.layout.graph);
    }

    /*Resume*/
    @Override
    protected void onResume() {
        super.onResume();
        logutils.log("GraphTab.onResume start");
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        lang = sharedPrefs.getString("pref_lang", "default");
        if (lang.equals("default")) {lang = this.getResources().getConfiguration().locale.getLanguage();}
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Same flag and default as StartTab.pref_mpg, read here so a change in Pref shows on return.
        pref_mpg = sharedPrefs.getBoolean("pref_mpg", false);
        MenuVsb = auto.GetMenuStatus();
        ReloadView();
    }

    /*Pause*/
    @Override
    protected void onPause() {
        super.onPause();
        logutils.log("GraphTab.onPause start");
        auto.SetMenuStatus(MenuVsb);
        auto.SetTab(6);
    }

    /*Rotate*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logutils.log("GraphTab.onConfigurationChanged start");
        ReloadView();
    }

    /*Click menu/back*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    public void ShowMenu() {
        // Same pairing as CalcTab: the menu turns invisible and g_bot leaves the layout.
        if (MenuVsb) {
            GraphMenu.setVisibility(View.INVISIBLE);
            g_bottom.setVisibility(View.GONE);
            MenuVsb = false;
        } else {
            GraphMenu.setVisibility(View.VISIBLE);
            g_bottom.setVisibility(View.VISIBLE);
            MenuVsb = true;
        }
    }

    /**
     * Opens a dialog listing the cars, where picking one makes it the current car and redraws.
     */
    public void AutoListMenu() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, auto.GetAutoList(getApplicationContext()));
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.lv);
        dialog.setTitle(getResources().getString(R.string.txt_auto));
        ListView list_auto = (ListView) dialog.findViewById(R.id.lv);
        list_auto.setAdapter(adapter);
        dialog.show();
        list_auto.setTextFilterEnabled(true);
        list_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                auto.SetLastAuto(position);
                g_name.setText(getResources().getString(R.string.txt_auto) + ": " + auto.GetAutoName(auto.GetLastAuto()));
                db.SetAutoMain(auto.GetLastAuto(), GraphTab.this.getApplicationContext());
                GraphDraw();
                dialog.cancel();
            }
        });
    }

    /*ПЕРЕРИСОВКА ЭКРАНА*/
    private void ReloadView() {
        // Inflated again so the texts follow the locale applied in onResume, as in CalcTab.
        setContentView(R.layout.graph);
        g_name = (TextView) findViewById(R.id.g_name);
        g_name.setText(getResources().getString(R.string.txt_auto) + ": " + auto.GetAutoName(auto.GetLastAuto()));
        db.SetAutoMain(auto.GetLastAuto(), GraphTab.this.getApplicationContext());

        GraphMenu = (RelativeLayout) findViewById(R.id.GraphMenu);
        g_bottom = (RelativeLayout) findViewById(R.id.g_bot);
        if (MenuVsb) {GraphMenu.setVisibility(View.VISIBLE); g_bottom.setVisibility(View.VISIBLE);}
        else {GraphMenu.setVisibility(View.INVISIBLE); g_bottom.setVisibility(View.GONE);}

        g_scroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        chart = (LinearLayout) findViewById(R.id.chart);

        AutoListMenu = (RelativeLayout) findViewById(R.id.g_rl);
        AutoListMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoListMenu();
            }
        });
        Button Graph_pref_btn = (Button) findViewById(R.id.Graph_pref_btn);
        Graph_pref_btn.setOnClickListener(new View.OnClickListener() {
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
                if (StartTab.tabbar.getVisibility() != View.VISIBLE) {
                    StartTab.tabbar.setVisibility(View.VISIBLE);
                } else {
                    StartTab.tabbar.setVisibility(View.GONE);
                }
            }
        });
        GraphDraw();
        logutils.log("GraphTab.ReloadView stop");
    }

    /**
     * Collects the consumption of records 0 to db.GetCount() as FuelTab shows it (fuel[7] with
     * pref_mpg, otherwise fuel[5]) and puts a new chart into the chart container. Zero is what
     * FuelTab shows as "-", and such records get no point.
     */
    private void GraphDraw() {
        logutils.log("GraphTab.GraphDraw start");
        int count = db.GetCount();
        int[] ind = new int[count + 1];
        float[] val = new float[count + 1];
        int n = 0;
        for (int i = 0; i <= count; i++) {
            Float[] fuel = db.GetFuel(i);
            Float value = pref_mpg ? fuel[7] : fuel[5];
            if (value != 0) {
                ind[n] = i;
                val[n] = value;
                n++;
            }
        }
        int[] ind_n = new int[n];
        float[] val_n = new float[n];
        System.arraycopy(ind, 0, ind_n, 0, n);
        System.arraycopy(val, 0, val_n, 0, n);

        ChartView view = new ChartView(this, ind_n, val_n, g_name.getCurrentTextColor());
        // The chart grows by one step per point, and is at least as wide as the screen.
        int width = (int) (2 * view.pad + (n - 1) * view.step);
        width = Math.max(width, getResources().getDisplayMetrics().widthPixels);
        chart.removeAllViews();
        chart.addView(view, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT));
        // Like FuelList, which scrolls to the last row, the newest records are shown first.
        g_scroll.post(new Runnable() {
            @Override
            public void run() {
                g_scroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
        logutils.log("GraphTab.GraphDraw stop");
    }

    /**
     * Line chart of the values in val, point k at pad + k * step. Each point shows its value above
     * it and its record number (as in FuelTab's "n#") at the bottom.
     */
    class ChartView extends View {
        int[] ind;
        float[] val;
        String[] label;
        float min;
        float max;
        float pad;
        float step;
        float dp;
        Paint paint;

        ChartView(Context context, int[] ind, float[] val, int color) {
            super(context);
            this.ind = ind;
            this.val = val;
            dp = getResources().getDisplayMetrics().density;
            pad = 30 * dp;
            step = 50 * dp;
            min = 0;
            max = 0;
            // The value texts are formatted once here rather than on every onDraw.
            label = new String[val.length];
            for (int k = 0; k < val.length; k++) {
                label[k] = fileutils.clear2count(Float.toString(val[k]), 2);
                if (k == 0 || val[k] < min) min = val[k];
                if (k == 0 || val[k] > max) max = val[k];
            }
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStrokeWidth(2 * dp);
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        float X(int k) {
            return pad + k * step;
        }

        float Y(int k) {
            // The largest value sits at the top and the smallest at the bottom, inside the
            // padding. Equal values sit in the middle.
            float h = getHeight() - 2 * pad;
            if (max == min) return pad + h / 2;
            return pad + (max - val[k]) / (max - min) * h;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (int k = 0; k < val.length; k++) {
                if (k > 0) canvas.drawLine(X(k - 1), Y(k - 1), X(k), Y(k), paint);
                canvas.drawCircle(X(k), Y(k), 4 * dp, paint);
                canvas.drawText(label[k], X(k), Y(k) - 8 * dp, paint);
                canvas.drawText(ind[k] + "#", X(k), getHeight() - 8 * dp, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A drag is taken over by the scroll view, so only a tap reaches ACTION_UP. The
            // points are evenly spaced, so the nearest one is found from x alone.
            if (event.getAction() == MotionEvent.ACTION_UP && val.length > 0) {
                int k = Math.round((event.getX() - pad) / step);
                if (k < 0) k = 0;
                if (k > val.length - 1) k = val.length - 1;
                logutils.log("GraphTab.ChartView.onTouchEvent record:" + ind[k]);
                // FuelTab.onResume scrolls to this record once and resets the request.
                auto.SetFuelPoz(ind[k]);
                StartTab.self.updateGridHandler.sendEmptyMessage(1);
            }
            return true;
        }
    }
}
