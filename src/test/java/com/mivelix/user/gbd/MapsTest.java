package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ebird.EbirdServer;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    @BeforeClass
    public static void startEbird() throws Exception {
        EbirdServer.start();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    private static GoogleMap mapOf(MapsActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment f = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_map);
        f.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Idles the main looper until the map holds n markers or 10 s pass. */
    private static List<String> waitForMarkers(GoogleMap map, int n) throws InterruptedException {
        for (int i = 0; i < 200 && map.getMarkers().size() < n; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    @Test
    public void speciesSightingsShowTheirHotspots() throws Exception {
        Intent intent = new Intent().putExtra("SPCID", "cocthr1");
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        List<String> titles = waitForMarkers(mapOf(maps), 2);
        System.out.println(titles);
        assertEquals(2, titles.size());
        assertTrue(titles.contains("Parque Nacional Henri Pittier--Paso Portachuelo"));
    }

    @Test
    public void localHotspotsOpenTheirPage() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = new Intent().putExtra("HOTS", "1");
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        GoogleMap map = mapOf(maps);
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        map.tapInfoWindow(markers.get(0));
        Intent page = shadowOf(maps).getNextStartedActivity();
        assertEquals(BirdActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("HPITT", page.getStringExtra("LOC"));
    }
}
