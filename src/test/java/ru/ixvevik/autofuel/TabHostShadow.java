package ru.ixvevik.autofuel;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the tab host's part that Robolectric's ShadowTabHost leaves out: the shown tab's activity
 * is started from its intent (once per tab), the tab shown before is paused, the new one resumed.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
    private final Map<Integer, ActivityController<? extends Activity>> tabs = new HashMap<>();
    private final List<TabHost.TabSpec> specs = new ArrayList<>();
    private ActivityController<? extends Activity> shown;

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        specs.add(spec);
    }

    @Implementation
    @Override
    @SuppressWarnings("unchecked")
    protected void setCurrentTab(int index) {
        // TabActivity.onPostCreate also selects tab 0 of its own host, which has no tabs here.
        if (index >= specs.size() || shown != null && index == getCurrentTab()) {
            super.setCurrentTab(index);
            return;
        }
        super.setCurrentTab(index);
        if (shown != null) {
            shown.pause();
        }
        ActivityController<? extends Activity> tab = tabs.get(index);
        if (tab == null) {
            Intent intent = ((ShadowTabSpec) Shadow.extract(specs.get(index))).getContentAsIntent();
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                tab = Robolectric.buildActivity(type, intent).create().start();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            tabs.put(index, tab);
        }
        shown = tab;
        tab.resume();
    }

    /** The activity of tab index, or null while that tab was never shown. */
    Activity tab(int index) {
        ActivityController<? extends Activity> tab = tabs.get(index);
        return tab == null ? null : tab.get();
    }
}
