package ru.ixvevik.autofuel;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GraphTabTest extends AppTest {
    private GraphTab graph;

    /**
     * Niva: record 0 (no consumption), 1 and 2 (9 and 10 l/100), 3 a first entry (none), 4 (8),
     * then filler rows up to 29 with no gauge value (none); Lada: two records, the second 12.
     */
    private void seed() {
        new auto(context);
        new db(context);
        auto.SetAutoName(0, "Niva");
        auto.SetAutoName(1, "Lada");
        auto.SetCount(1);
        db.SetAutoMain(0, context);
        db.SetFuel(0, "01.05.2020", 10000f, 40f, 2000f, 10f, "-", true, false, 0.0, 0.0, "-");
        db.SetFuel(1, "02.05.2020", 10500f, 45f, 2250f, 10f, "-", true, false, 0.0, 0.0, "-");
        db.SetFuel(2, "03.05.2020", 11000f, 50f, 2500f, 10f, "-", true, false, 0.0, 0.0, "-");
        db.SetFuel(3, "04.05.2020", 11500f, 20f, 1000f, 10f, "-", true, true, 0.0, 0.0, "-");
        db.SetFuel(4, "05.05.2020", 12000f, 40f, 2000f, 10f, "-", true, false, 0.0, 0.0, "-");
        for (int i = 5; i < 30; i++) {
            db.SetFuel(i, "06.05.2020", 12000f + i, 1f, 50f, 0f, "-", false, false, 0.0, 0.0, "-");
        }
        db.SetCount(29);
        db.SetAutoMain(1, context);
        db.SetFuel(0, "01.06.2020", 20000f, 30f, 1500f, 5f, "-", true, false, 0.0, 0.0, "-");
        db.SetFuel(1, "02.06.2020", 20300f, 36f, 1800f, 5f, "-", true, false, 0.0, 0.0, "-");
        db.SetCount(1);
    }

    private GraphTab.ChartView open() {
        seed();
        start();
        start.findViewById(R.id.GraphBtn).performClick();
        idle();
        graph = tab(6);
        return chart();
    }

    private GraphTab.ChartView chart() {
        return (GraphTab.ChartView) graph.chart.getChildAt(0);
    }

    /** What the chart draws: each point's value and record label, in drawing order. */
    private static String drawn(View chart) {
        final StringBuilder sb = new StringBuilder();
        chart.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                sb.append("o");
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                sb.append(' ').append(text);
            }
        });
        return sb.toString();
    }

    @Test
    public void drawsTheConsumptionOfTheCurrentCarsRecords() {
        GraphTab.ChartView chart = open();
        assertEquals(context.getString(R.string.txt_auto) + ": Niva", graph.g_name.getText().toString());
        assertEquals("o 9 1#o 10 2#o 8 4#", drawn(chart));
        // the points are spread along the chart, which is wider than one step per point
        assertEquals(chart.X(2) - chart.X(1), chart.X(1) - chart.X(0), 0.01);

        // choosing the other car from the name row redraws for it
        graph.findViewById(R.id.g_rl).performClick();
        Dialog cars = ShadowDialog.getLatestDialog();
        ((ListView) cars.findViewById(R.id.lv)).performItemClick(null, 1, 1);
        idle();
        assertEquals(1, (int) auto.GetLastAuto());
        assertEquals(context.getString(R.string.txt_auto) + ": Lada", graph.g_name.getText().toString());
        assertEquals("o 12 1#", drawn(chart()));
    }

    @Test
    public void tapOnAPointOpensThatRecordInTheFuelTab() {
        GraphTab.ChartView chart = open();
        // a tap a little right of the third point (record 4)
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.X(2) + 5, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, chart.X(2) + 5, 10, 0));
        idle();
        assertEquals(1, start.getTabHost().getCurrentTab());
        FuelTab fuel = tab(1);
        ListView lv = fuel.FuelLV;
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 400);
        assertEquals(4, lv.getFirstVisiblePosition());
        // the request is used once
        assertEquals(-1, (int) auto.GetFuelPoz());
    }
}
