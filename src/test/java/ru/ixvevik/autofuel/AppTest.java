package ru.ixvevik.autofuel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the app as Android does, from its launcher intent, with the tab host shadow that starts
 * the tabs' activities and the host shadows that let every tab open. The app's absolute device
 * paths (/data/data/ru.ixvevik.autofuel) are pointed at the app's data folder of this run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadow.class, LocationManagerShadow.class, ZoomButtonsControllerShadow.class})
public abstract class AppTest {
    protected Context context;
    protected StartTab start;
    protected ActivityController<StartTab> controller;

    @Before
    public void linkDataFolder() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Path link = Paths.get("/data/data/" + context.getPackageName());
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, context.getDataDir().toPath());
    }

    /** Launches StartTab by its launcher intent and runs what it posted. */
    protected StartTab start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected StartTab start(Intent intent) {
        intent.setClass(context, StartTab.class);
        controller = Robolectric.buildActivity(StartTab.class, intent).setup();
        start = controller.get();
        idle();
        return start;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity of tab index as the tab host started it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T tab(int index) {
        TabHostShadow host = Shadow.extract(start.getTabHost());
        return (T) host.tab(index);
    }
}
