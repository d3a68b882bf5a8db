package ru.ixvevik.autofuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;

public class StartTabTest extends AppTest {
    @Test
    public void startShowsTabBarAndFirstTab() {
        start();
        assertEquals(View.VISIBLE, start.findViewById(R.id.tabbar).getVisibility());
        // an empty store opens the Fuel tab, auto.GetTab's default
        assertEquals(1, start.getTabHost().getCurrentTab());
        assertNotNull(tab(1).findViewById(R.id.FuelLV));
        assertEquals(8, (int) auto.GetBaseVer());
        assertEquals(0, (int) auto.GetCount());
    }
}
