/*
 * Robolectric tests of the map screen in three modes: hotspots around a location fix, sightings of
 * one species given by the SPCID extra, and the guide's own sites given by the HOTS extra. Each
 * test drives the GoogleMap through taps, long presses and info-window taps, then checks markers,
 * toasts or the screen that was started. Markers and started screens can appear only after several
 * looper passes, so the helpers poll by sleeping and idling the main looper instead of idling
 * once. The first test also checks that the help dialog's skip box, once stored in shared
 * preferences, keeps a later opening free of the dialog.
 */
package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ebird.EbirdServer;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    @BeforeClass
    public static void startEbird() throws Exception {
        EbirdServer.start();
    }

    @Before
    public void startApp() {
        TestSupport.startApp();
    }

    /**
     * getMapAsync hands the map to a callback, so the one-element array lets the lambda store it;
     * idling the main looper runs that callback before the array is read, and without the idle
     * this would return null.
     */
    private static GoogleMap mapOf(MapsActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment f = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_map);
        f.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Idles the main looper until the map holds n markers or 10 s pass. */
    private static List<String> waitForMarkers(GoogleMap map, int n) throws InterruptedException {
        // The loop stops early once at least n markers exist. If time runs out, the titles found
        // so far are still returned, so the caller's size assertion reports the shortfall rather
        // than a timeout.
        for (int i = 0; i < 200 && map.getMarkers().size() < n; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    /** The next screen the map starts; the system's permission prompt is not one. */
    private static Intent waitForScreen(MapsActivity maps) throws InterruptedException {
        // Uses the same 200 × 50 ms budget as waitForMarkers. getNextStartedActivity removes each
        // intent it returns, so an intent without a component is dropped here and the next one is
        // tried; null comes back if nothing with a component starts in time.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(maps).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    @Test
    public void hotspotsNearTheFixAndTheTapThenRecentSpecies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the map activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = TestSupport.open(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.action_map);
        // The controller is built from the intent the menu started, but setup() is deferred so the
        // fix can be placed on this activity's LocationManager before its lifecycle runs.
        ActivityController<MapsActivity> started = Robolectric.buildActivity(MapsActivity.class, shadowOf(main).getNextStartedActivity());
        // the device's part: a GPS fix at Rancho Grande
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.35);
        fix.setLongitude(-67.68);
        shadowOf((LocationManager) started.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        MapsActivity maps = started.setup().get();
        // Setup must leave exactly one location-update listener registered.
        assertEquals(1, shadowOf((LocationManager) maps.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size());

        // Ticking skip and pressing the positive button must store "checked" under skipMessage.
        // After the shadow's dialog record is reset, a fresh MapsActivity must show no dialog at
        // all.
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) help.findViewById(R.id.skip)).setChecked(true);
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("checked", maps.getSharedPreferences(MapsActivity.PREFS_NAME, 0).getString("skipMessage", ""));
        ShadowAlertDialog.reset();
        TestSupport.open(MapsActivity.class, new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The fix alone yields three markers: "You" plus two hotspots, one of which is the
        // Estación marker looked up further down.
        GoogleMap map = mapOf(maps);
        List<String> titles = waitForMarkers(map, 3);
        assertEquals(3, titles.size());
        assertTrue(titles.contains("You"));
        assertTrue(titles.contains("Parque Nacional Henri Pittier--Paso Portachuelo"));
        // A tap far from the fix adds hotspots near the tapped point and keeps the earlier ones,
        // because the Estación marker is still found after this.
        map.tap(new LatLng(10.49, -66.84));
        assertTrue(waitForMarkers(map, 4).contains("Parque del Este--Caracas"));

        // A long press at the fix's own point starts the recent-species screen. Its families are
        // compared as an ordered list, so their order is part of the check.
        map.longPress(new LatLng(10.35, -67.68));
        Intent nearby = waitForScreen(maps);
        assertEquals("Recent species within 50 km", nearby.getStringExtra("LOC"));
        RecyclerView families = TestSupport.list(TestSupport.open(MiscActivity.class, nearby));
        assertEquals(Arrays.asList("Cracidae (Guans, Chachalacas and Curassows)", "Turdidae (Thrushes)",
                "Tyrannidae (Tyrant Flycatchers)"), TestSupport.rows(families));

        // The marker is found by title prefix, and the loop keeps the last match.
        Marker rancho = null;
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().startsWith("Parque Nacional Henri Pittier--Estación")) rancho = m;
        }
        // After the family click, rows 1 and 2 of the same list must hold the two thrush entries,
        // the second with a trailing 3.
        map.tapInfoWindow(rancho);
        Intent spot = waitForScreen(maps);
        assertEquals("Parque Nacional Henri Pittier--Estación Biológica Rancho Grande", spot.getStringExtra("LOC"));
        RecyclerView seen = TestSupport.list(TestSupport.open(MiscActivity.class, spot));
        TestSupport.click(seen, "Turdidae (Thrushes)");
        assertEquals(Arrays.asList("Black-hooded Thrush (Turdus olivater)", "Cocoa Thrush (Turdus fumigatus) 3"),
                TestSupport.rows(seen).subList(1, 3));
    }

    @Test
    public void speciesSightingsShowTheirHotspots() throws Exception {
        Intent intent = new Intent().putExtra("SPCID", "cocthr1");
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        GoogleMap map = mapOf(maps);
        List<String> titles = waitForMarkers(map, 2);
        assertEquals(2, titles.size());
        assertTrue(titles.contains("Parque Nacional Henri Pittier--Paso Portachuelo"));
        assertEquals(7.1, map.getCameraTarget().latitude, 0);
        assertEquals(-66.2, map.getCameraTarget().longitude, 0);
        // Marker index 1 must be the Paso Portachuelo hotspot, so marker order matters. The DATOS
        // extra is checked for one entry between | separators, with an @ before its figure.
        map.tapInfoWindow(map.getMarkers().get(1));
        Intent spot = waitForScreen(maps);
        assertEquals("Parque Nacional Henri Pittier--Paso Portachuelo", spot.getStringExtra("LOC"));
        assertTrue(spot.getStringExtra("DATOS").contains("|Helmeted Curassow@1|"));
        // nothing recorded near a point: the no-results toast
        map.longPress(new LatLng(12.5, -60));
        // The toast is polled under the same 200 × 50 ms budget, because it may appear only after
        // several looper passes.
        for (int i = 0; i < 200 && !"No results.".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("No results.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localHotspotsOpenTheirPage() {
        Intent intent = new Intent().putExtra("HOTS", "1");
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("The markers are the birding sites of this guide."));
        GoogleMap map = mapOf(maps);
        List<Marker> markers = map.getMarkers();
        assertEquals(5, markers.size());
        // A tap on the map only shows a hint toast. An info-window tap opens BirdActivity at once,
        // with the site's id as LOC.
        map.tap(new LatLng(8, -66));
        assertEquals("Tap a marker's title to open the site.", ShadowToast.getTextOfLatestToast());
        map.tapInfoWindow(markers.get(0));
        Intent page = shadowOf(maps).getNextStartedActivity();
        assertEquals(BirdActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("HPITT", page.getStringExtra("LOC"));
    }
}
