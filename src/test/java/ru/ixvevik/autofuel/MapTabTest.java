/*
 * Drives the map tab end to end under Robolectric with the network off. Records seeded through the
 * auto, db, serv and reminder stores become markers. The tests tap those markers, open their
 * bubbles and press the bubble buttons for route, go-to, delete and outside-map actions, then
 * check the stores, the current tab, toasts and started intents. The helpers give the map a 480 by
 * 800 layout, draw it so its projection is current, and poll with waitFor for results that appear
 * only after repeated idling. Each test seeds data before openMap, and calls tapMarker only after
 * it, since tapMarker needs the laid-out view and the marker overlay.
 */
package ru.ixvevik.autofuel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.bonuspack.overlays.ItemizedOverlayWithBubble;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MinimapOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public class MapTabTest extends AppTest {
    MapTab map;
    MapView view;

    /**
     * Runs before every test, so each map opens with no active network and tile loading never
     * leaves the device.
     */
    @Before
    public void offline() {
        // no network: tile sources stay unreached
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Starts the app with a car, one fuel, service and reminder record with places. */
    void startWithRecords() {
        // The app is started before seeding, so the stores below are written after the app has
        // been created, and openMap later reads them fresh.
        start();
        auto.SetAutoName(0, "Lada");
        db.SetAutoMain(0, context);
        db.SetFuel(0, "01.02.2020", 1000F, 40F, 2000F, 1000F, "fill", false, true, 37.5, 55.5, "-");
        // The count passed is the highest record index, so 0 means one record; the other tests use
        // 1 for two records and -1 for none.
        db.SetCount(0);
        serv.SetServ(0, "Lada", "Oil", 1000F, "01.02.2020", 1500F, "oil", false, 55.25, 37.25, "Garage");
        serv.SetCount(0);
        // Unlike fuel and service, the reminder store takes its place as two strings.
        reminder.SetRem(0, "Lada", "Tyres", 5000F, "01.02.2030", 0F, 0F, true, true, "55.75", "37.75", "-");
        reminder.SetCount(0);
    }

    /** Taps the Map button; the map gets a screen size and its delayed recentring runs. */
    void openMap() {
        start.findViewById(R.id.MapBtn).performClick();
        // The tab activity at index 9 is the map; idle lets its creation finish before its views
        // are looked up.
        idle();
        map = tab(9);
        view = (MapView) map.findViewById(R.id.mapview);
        View root = ((android.view.ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric lays out nothing on its own, so the root gets an exact 480 by 800 size;
        // pixel taps such as 240,395 in tapMarker rely on it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Advances the main looper clock by 600 ms, so delayed posts of up to that length run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Draws the map, as the screen does after each change; the map's projection follows the last drawing. */
    void draw() {
        ((View) view.getParent()).draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    /** Lets a zoom animation run to its end. */
    void settle() {
        // Drawing before idling starts the animation from the current projection; drawing again
        // afterwards leaves the projection at the final zoom.
        draw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits up to 500 rounds of 10 ms, about five seconds, sleeping so that work off the main
        // thread can progress and idling so its posted results reach the views.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // A timeout is not silent: the last check fails the test.
        assertTrue(done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    ItemizedOverlayWithBubble<ExtendedOverlayItem> markers() {
        ItemizedOverlayWithBubble<ExtendedOverlayItem> found = null;
        for (Overlay o : view.getOverlays()) {
            if (o instanceof ItemizedOverlayWithBubble) {
                // Fails if a second marker overlay exists, for example if a reload added a new
                // overlay without removing the old one.
                assertNull("one marker overlay", found);
                found = (ItemizedOverlayWithBubble<ExtendedOverlayItem>) o;
            }
        }
        // Null when no marker overlay is present, which is why the waitFor in the kinds test
        // checks for null first.
        return found;
    }

    int count(Class<?> type) {
        int n = 0;
        for (Overlay o : view.getOverlays()) if (type.isInstance(o)) n++;
        return n;
    }

    /** Pans to the marker of the item with the given title, taps it just above its point, and returns its bubble. */
    View tapMarker(String title) {
        ItemizedOverlayWithBubble<ExtendedOverlayItem> nodes = markers();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.getItem(i).getTitle().equals(title)) {
                // Centring puts the marker's point at the screen centre, 240,400 for the 480 by
                // 800 layout; the tap then lands 5 px above it.
                view.getController().setCenter(nodes.getItem(i).getPoint());
                draw();
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 395, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 240, 395, 0));
                // the tap is confirmed once no second tap follows
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                // Checks that the tap selected this item and not a neighbouring marker.
                assertEquals(title, nodes.getBubbledItem().getTitle());
                View bubble = view.findViewById(R.id.bubble_ll);
                assertEquals(View.VISIBLE, bubble.getVisibility());
                return bubble;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    void pickFromList(int position) {
        // Reads the list from the most recently shown dialog, so it must be called right after the
        // button that opens that list.
        ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        shadowOf(lv).performItemClick(position);
        idle();
    }

    void confirm() {
        // Presses OK on whatever dialog was shown last, which is the confirmation raised by the
        // previous click.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.d_ok);
    }

    String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void markersOfRecordsWithPlaceAndChoosingKinds() throws Exception {
        startWithRecords();
        // A second fuel record at 0.0, 0.0 counts as having no place, so it must not produce a
        // marker.
        db.SetFuel(1, "02.02.2020", 1100F, 30F, 1500F, 1100F, "no place", false, false, 0.0, 0.0, "-");
        db.SetCount(1);
        openMap();
        // Three markers: one fuel, one service and one reminder; the fuel record without a place
        // is left out.
        assertEquals(3, markers().size());
        tapMarker("Oil");
        assertTrue(text(view, R.id.bubble_description).contains("01.02.2020"));
        assertEquals("Garage\noil", text(view, R.id.bubble_subdescription));

        click(map.getWindow().getDecorView(), R.id.map_son_btn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) d.findViewById(R.id.som_cb_fuel)).isChecked());
        ((CheckBox) d.findViewById(R.id.som_cb_fuel)).setChecked(false);
        click(d.getWindow().getDecorView(), R.id.som_ok);
        // The markers are rebuilt only after more idling, so the test polls; with fuel unchecked,
        // the service and reminder markers remain.
        waitFor(() -> markers() != null && markers().size() == 2);
        assertNull(view.findViewById(R.id.bubble_ll));   // the old markers' bubble is closed
        assertFalse(auto.GetShowOnMapFuel());
        assertTrue(auto.GetShowOnMapService() && auto.GetShowOnMapReminder());
        // the overlays are put back in order, the minimap once and on top
        assertEquals(1, count(MinimapOverlay.class));
        assertTrue(view.getOverlays().get(view.getOverlays().size() - 1) instanceof MinimapOverlay);
    }

    @Test
    public void routeFromTheFixToAMarker() throws Exception {
        startWithRecords();
        openMap();
        tapMarker("Oil");
        // no fix yet
        click(view, R.id.bubble_moreinfo);
        // Without a fix, the route button shows an error dialog and adds no path.
        assertEquals(map.getString(R.string.txt_location_error), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.d_text));
        assertEquals(0, count(PathOverlay.class));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.35);
        fix.setLongitude(37.25);
        fix.setTime(System.currentTimeMillis());
        ((ShadowLocationManager) Shadow.extract(context.getSystemService(Context.LOCATION_SERVICE))).simulateLocation(fix);
        idle();
        click(view, R.id.bubble_moreinfo);
        // OSRM by default; the stand-in's road is the straight leg, 0.1 degree of latitude
        waitFor(() -> count(PathOverlay.class) == 1);
        // The fix lies 0.1 degree of latitude south of the Oil marker at the same longitude, and
        // 0.1 × 111.19 km per degree gives 11.119 km.
        assertEquals(map.getString(R.string.txt_pref_km) + ": 11.119 km.", ShadowToast.getTextOfLatestToast());

        // another service redraws the route
        click(map.getWindow().getDecorView(), R.id.map_trak_btn);
        // Item 1 in the routing-service list; the stored choice is checked next.
        pickFromList(1);
        assertEquals(1, auto.GetTrakMan());
        // Waits for both the toast naming the new service and a later distance toast, so the route
        // has been recomputed.
        waitFor(() -> ShadowToast.showedToast("Routing Service:\nGoogle Fastest") && ShadowToast.getTextOfLatestToast().contains("km."));
        // Exactly one path remains, so the new route replaced the old one instead of being added
        // beside it.
        assertEquals(1, count(PathOverlay.class));
    }

    @Test
    public void goToTheRecordOfAMarker() throws Exception {
        startWithRecords();
        openMap();
        click(tapMarker("Oil"), R.id.bubble_goto);
        confirm();
        // Tab 4 receives service records, and tab 1, below, receives fuel records.
        assertEquals(4, start.getTabHost().getCurrentTab());
        // the Service tab took the record and cleared the request
        assertEquals("-", auto.GetAction());

        openMap();
        // The fuel marker is titled with the fuel label string, not with its comment.
        click(tapMarker(map.getString(R.string.txt_fuel)), R.id.bubble_goto);
        confirm();
        assertEquals(1, start.getTabHost().getCurrentTab());
        assertEquals("-", auto.GetAction());
    }

    @Test
    public void deletingAMarkersPlace() throws Exception {
        startWithRecords();
        openMap();
        click(tapMarker("Tyres"), R.id.bubble_del);
        // cancel keeps it
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.d_cancel);
        assertEquals(3, markers().size());
        click(view, R.id.bubble_del);
        confirm();
        assertEquals(2, markers().size());
        // Deleting a place zeroes the record's coordinates rather than removing the record.
        assertEquals(0.0, reminder.GetRemLat(0), 0);
        assertEquals(0.0, reminder.GetRemLon(0), 0);

        click(tapMarker(map.getString(R.string.txt_fuel)), R.id.bubble_del);
        confirm();
        assertEquals(1, markers().size());
        // Car 0 is selected again before its fuel place is read back through db.
        db.SetAutoMain(0, context);
        assertEquals(0.0, db.GetLat(0), 0);
        // The service record keeps its place, so only the tapped marker's record was changed.
        assertEquals(55.25, serv.GetServLat(0), 0);
    }

    @Test
    public void openingAMarkerInAnOutsideMapApp() {
        startWithRecords();
        openMap();
        click(tapMarker("Oil"), R.id.bubble_tomap);
        Intent in = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        // A geo URI carrying the Oil record's latitude and longitude, both as the map position and
        // as the query.
        assertEquals("geo:55.25,37.25?q=55.25,37.25", in.getDataString());
    }

    /** Hands a "set on map" request to the map as the Fuel, Service and Reminder tabs do. */
    void requestPlace(String action, int index) {
        auto.SetAction(action);
        auto.SetActInd(index);
        // GPS follow is turned off so that the map stays where the test centres it and the picked
        // place is the centre that was set.
        auto.SetGPSStatus(false);
        StartTab.self.updateGridHandler.sendEmptyMessage(9);
        idle();
    }

    @Test
    public void pickingARecordsPlace() throws Exception {
        startWithRecords();
        // Each action is paired by position with the tab that must open after OK: fuel 1, service
        // 4, reminder 7.
        String[] actions = {"fuel", "service", "reminder"};
        int[] tabs = {1, 4, 7};
        for (int k = 0; k < 3; k++) {
            requestPlace(actions[k], 0);
            openMap();
            assertEquals(View.VISIBLE, map.findViewById(R.id.map_ok_btn).getVisibility());
            assertEquals(1, count(MapTab.MapOverlay.class));
            // Loop k centres at (56.5 + k, 38.5 + k), so fuel gets 56.5/38.5, service 57.5/39.5
            // and reminder 58.5/40.5, the values checked below.
            view.getController().setCenter(new GeoPoint(56.5 + k, 38.5 + k));
            click(map.getWindow().getDecorView(), R.id.map_ok_btn);
            int tab = tabs[k];
            // The tab switch is polled instead of being expected after a single idle.
            waitFor(() -> start.getTabHost().getCurrentTab() == tab);
        }
        db.SetAutoMain(0, context);
        // The 1e-4 tolerance covers the rounding of a centre held in millionths of a degree.
        assertEquals(56.5, db.GetLat(0), 1e-4);
        assertEquals(38.5, db.GetLon(0), 1e-4);
        assertEquals("-", db.GetAdr(0));
        assertEquals(57.5, serv.GetServLat(0), 1e-4);
        assertEquals(39.5, serv.GetServLon(0), 1e-4);
        // no address found: "-" replaces the old one
        assertEquals("-", serv.GetServAdr(0));
        assertEquals(58.5, reminder.GetRemLat(0), 1e-4);
        assertEquals(40.5, reminder.GetRemLon(0), 1e-4);

        // leaving the map without OK drops the request: no crosshair next time
        requestPlace("service", 0);
        openMap();
        // Switching to the car tab leaves the map without pressing OK.
        start.findViewById(R.id.AutoBtn).performClick();
        idle();
        assertEquals("-", auto.GetAction());
        openMap();
        assertEquals(View.GONE, map.findViewById(R.id.map_ok_btn).getVisibility());
        assertEquals(0, count(MapTab.MapOverlay.class));
    }

    @Test
    public void tileSourcesAndYandexTilesOnTheirEllipsoid() throws Exception {
        start();
        openMap();
        click(map.getWindow().getDecorView(), R.id.map_sloi_btn);
        // The layer list offers six tile sources.
        assertEquals(6, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv)).getAdapter().getCount());
        pickFromList(2);
        assertEquals("Google-Sat", view.getTileProvider().getTileSource().name());
        assertEquals(2, auto.GetTileInd());
        // A plain source such as item 2 adds no special tile overlay; item 4, below, adds one.
        assertEquals(0, count(MapTab.tilesOverlayYandex.class));

        click(map.getWindow().getDecorView(), R.id.map_sloi_btn);
        pickFromList(4);
        assertEquals(4, auto.GetTileInd());
        assertEquals(1, count(MapTab.tilesOverlayYandex.class));
        MapTab.tilesOverlayYandex yandex = null;
        for (Overlay o : view.getOverlays()) if (o instanceof MapTab.tilesOverlayYandex) yandex = (MapTab.tilesOverlayYandex) o;
        // a Yandex tile on hand for the centre (55.64, 37.8) at zoom 10: x 619.52, y 321.59 on the
        // ellipsoid (320.69 on the sphere)
        view.getController().setZoom(10);
        view.getController().setCenter(new GeoPoint(55.64, 37.8));
        // The overlay's tile provider is a private field of TilesOverlay, so it is read through
        // reflection in order to hand it a tile directly.
        Field f = TilesOverlay.class.getDeclaredField("mTileProvider");
        f.setAccessible(true);
        MapTileProviderBase provider = (MapTileProviderBase) f.get(yandex);
        ColorDrawable tile = new ColorDrawable(0xff00ff00);
        // Tile column 619 and row 321 are the integer parts of the ellipsoid position 619.52,
        // 321.59; the solid green drawable lets its drawn bounds be read back.
        provider.mapTileRequestCompleted(new MapTileRequestState(new MapTile(10, 619, 321), new MapTileModuleProviderBase[0], provider), tile);
        draw();
        // drawn so that the centre falls 133 px right of its left edge and 151 px below its top
        Point c = view.getProjection().toPixels(view.getMapCenter(), null);
        // Fractions 0.52 × 256 ≈ 133 and 0.59 × 256 ≈ 151 give the centre's offset inside the
        // tile; 2 px of tolerance absorbs rounding of those fractions.
        assertEquals(c.x - 133, tile.getBounds().left, 2);
        assertEquals(c.y - 151, tile.getBounds().top, 2);
        assertEquals(256, tile.getBounds().width());
    }

    @Test
    public void zoomButtonsVolumeKeysGpsSatelliteAndMenu() {
        start();
        openMap();
        int z = view.getZoomLevel();
        click(map.getWindow().getDecorView(), R.id.map_in_btn);
        settle();
        // Zoom trace from z: in gives z+1, out twice gives z-1, volume up gives z, and volume down
        // gives z-1.
        assertEquals(z + 1, view.getZoomLevel());
        click(map.getWindow().getDecorView(), R.id.map_out_btn);
        settle();
        click(map.getWindow().getDecorView(), R.id.map_out_btn);
        settle();
        assertEquals(z - 1, view.getZoomLevel());
        // Both key actions are claimed by the map, so volume keys never reach the system volume.
        assertTrue(map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        settle();
        assertEquals(z, view.getZoomLevel());
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        settle();
        assertEquals(z - 1, view.getZoomLevel());

        // GPS follow and satellites start on; both buttons turn them off
        ShadowLocationManager lm = Shadow.extract(context.getSystemService(Context.LOCATION_SERVICE));
        // At least one location listener is registered while GPS follow is on.
        assertFalse(lm.getLocationUpdateListeners().isEmpty());
        click(map.getWindow().getDecorView(), R.id.map_gps_btn);
        start.findViewById(R.id.sat_btn).performClick();
        // With both GPS and satellites off, no location listener is left registered.
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        map.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu key toggles the menu, so after one press it is hidden.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.MapMenu).getVisibility());
        view.getController().setCenter(new GeoPoint(55.5, 37.5));

        // Leaving for the fuel tab is what saves the map's state; the values read next were stored
        // on that switch.
        start.findViewById(R.id.FuelBtn).performClick();
        idle();
        assertFalse(auto.GetGPSStatus());
        assertFalse(auto.GetSATStatus());
        assertFalse(auto.GetMenuStatus());
        assertEquals(z - 1, auto.GetMapZoom());
        assertEquals(9, auto.GetTab());
        openMap();
        // Reopening restores the centre that was set before leaving, along with the hidden menu
        // and the absence of location listeners.
        assertEquals(55.5, view.getMapCenter().getLatitudeE6() / 1E6, 1e-4);
        assertEquals(View.INVISIBLE, map.findViewById(R.id.MapMenu).getVisibility());
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }
}
