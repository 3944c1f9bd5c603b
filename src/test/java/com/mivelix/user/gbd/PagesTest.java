package com.mivelix.user.gbd;

import static com.mivelix.user.gbd.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/** The species page and its links, and locations. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Each test begins from a fresh app start; darkModeGivesDarkPages starts the app again after
     * changing a preference.
     */
    @Before
    public void start() {
        startApp();
    }

    /**
     * The args extra accepts a listed species name, a species number, or a number with an a or b
     * prefix, as the tests below use it.
     */
    private static BirdActivity bird(String args) {
        return open(BirdActivity.class, new Intent().putExtra("args", args));
    }

    private static String pageOf(BirdActivity activity) {
        return page(activity.findViewById(R.id.webView1));
    }

    @Test
    public void speciesPageShowsItsData() {
        String page = pageOf(bird("Great Kiskadee (Pitangus sulphuratus)"));
        for (String part : new String[] {"Great Kiskadee", "<b>Order:</b> PASSERIFORMES", "back://Tyrannidae -x",
                "Tyrant Flycatchers", "LC (Least Concern)", "<b>P. s. rufipennis:</b> N Colombia and N Venezuela",
                "Venezuela, Colombia, Brazil, Peru, ", "new://Great_Kiskadee_101.jpg", "jpeg_512x.png",
                "new://Great_Kiskadee_1003.mp3", "new://map,Great_Kiskadee", "ebird://grekis", "favs://9",
                "Cristo-fué", "bgcolor='#ffffff'"}) {
            // Each part doubles as the assertion message, so a failure names the missing fragment.
            assertTrue(part, page.contains(part));
        }
        // a purchased sound is listed only for buyers of the sound pack
        assertFalse(page.contains("1004"));
        assertFalse(page.contains("delete://"));
    }

    @Test
    public void monotypicEndemicAndCountryNotes() {
        // Numeric args pick species by number: 4 is endemic, monotypic and endangered, and 15 is
        // introduced. 99 matches no species, so assertEquals checks that the whole page is the
        // not-found text.
        String endemic = pageOf(bird("4"));
        assertTrue(endemic.contains("<font color=red>ENDEMIC</font>"));
        assertTrue(endemic.contains("monotypic"));
        assertTrue(endemic.contains("EN (<font color=red>Endangered</font>)"));
        assertTrue(pageOf(bird("15")).contains("Introduced"));
        // "Gray" in a list entry finds the "Grey" name
        assertTrue(pageOf(bird("Gray Heron (Ardea cinerea)")).contains("Rare/Accidental"));
        assertEquals("Species not found.", pageOf(bird("99")));
    }

    @Test
    public void nextAndPreviousWrapAround() {
        // a moves to the next species and b to the previous, wrapping at both ends. After 9 comes
        // Cocoa Thrush and before it Great Egret. After 15 comes Great Tinamou and before 1 comes
        // House Sparrow, so 15 is the last species and 1 the first.
        assertTrue(pageOf(bird("a9")).contains("Cocoa Thrush"));
        assertTrue(pageOf(bird("b9")).contains("Great Egret"));
        assertTrue(pageOf(bird("a15")).contains("Great Tinamou"));
        assertTrue(pageOf(bird("b1")).contains("House Sparrow"));
    }

    @Test
    public void linksOpenTheirScreens() {
        BirdActivity page = bird("9");
        WebView wv = page.findViewById(R.id.webView1);
        tap(wv, "bird://a9");
        assertEquals("a9", shadowOf(page).getNextStartedActivity().getStringExtra("args"));
        tap(wv, "back://Pitangus x");
        // The genus list puts the genus name first, then its species.
        MiscActivity genus = follow(page, MiscActivity.class);
        assertEquals(Arrays.asList("Pitangus", "Great Kiskadee (Pitangus sulphuratus)"), rows(list(genus)));
        tap(wv, "back://Tyrannidae -x");
        assertEquals("Tyrannidae (Tyrant Flycatchers)", rows(list(follow(page, MiscActivity.class))).get(0));
        tap(wv, "ebird://grekis");
        assertEquals("grekis", shadowOf(page).getNextStartedActivity().getStringExtra("SPCID"));
        tap(wv, "main://");
        follow(page, MainActivity.class);
        tap(wv, "https://example.org/x");
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
    }

    @Test
    public void glossaryFindsSingularOfPlural() {
        BirdActivity page = bird("9");
        WebView wv = page.findViewById(R.id.webView1);
        tap(wv, "glossary://coverts");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A feather covering the base of the flight feathers or tail feathers.",
                shadowOf(dialog).getMessage().toString());
        tap(wv, "glossary://crest");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("'crest'"));
    }

    @Test
    public void infoLicenseAndMapPages() throws Exception {
        // Empty files suffice, since only their presence matters. The page reflects them only once
        // it is built again, so the activity is opened a second time after creating them.
        BirdActivity page = bird("9");
        File files = page.getFilesDir();
        new File(files, "Great_Kiskadee_102.jpg").createNewFile();
        new File(files, "map_Great_Kiskadee.jpg").createNewFile();
        page = bird("9");
        WebView wv = page.findViewById(R.id.webView1);
        String html = pageOf(page);
        assertTrue(html.contains("family://license:102,9"));
        assertTrue(html.contains("Range revised with the 2016 update."));
        tap(wv, "family://info,9");
        assertTrue(page(follow(page, MiscActivity.class).findViewById(R.id.download_text)).contains("Breeding Range Codes"));
        tap(wv, "family://license:102,9");
        assertTrue(page(follow(page, MiscActivity.class).findViewById(R.id.download_text))
                .contains("All rights reserved by the photographer"));
        tap(wv, "family://viewmap:9,9");
        assertTrue(page(follow(page, MiscActivity.class).findViewById(R.id.download_text))
                .contains("src=file://" + files + "/map_Great_Kiskadee.jpg"));
    }

    @Test
    public void locationsOfASpeciesOpenTheirPage() {
        BirdActivity page = bird("9");
        tap(page.findViewById(R.id.webView1), "favs://9");
        MiscActivity locations = follow(page, MiscActivity.class);
        assertEquals(Arrays.asList("Great Kiskadee", "Hato El Cedral", "Henri Pittier National Park"), rows(list(locations)));
        click(list(locations), "Henri Pittier National Park");
        String location = pageOf(follow(locations, BirdActivity.class));
        for (String part : new String[] {"Henri Pittier National Park", "<b>Altitude:</b> 1100 m", "Coastal Cordillera",
                "Ocumare de la Costa", "destination=10.35%2C-67.68", "travelmode=transit", "new://loc_1"}) {
            assertTrue(part, location.contains(part));
        }
        // A LOC extra opens a location directly by its id; an unknown id yields only an error
        // message naming it.
        assertTrue(pageOf(open(BirdActivity.class, new Intent().putExtra("LOC", "GUACH"))).contains("Cueva del Guácharo"));
        assertEquals("Unknown location id 'NOWHERE'.", pageOf(open(BirdActivity.class, new Intent().putExtra("LOC", "NOWHERE"))));
    }

    @Test
    public void pageWithoutExtrasClosesAndHearsNoReload() {
        ActivityController<BirdActivity> empty = Robolectric.buildActivity(BirdActivity.class, new Intent()).create();
        assertTrue(empty.get().isFinishing());
        empty.destroy();
        LocalBroadcastManager.getInstance(empty.get()).sendBroadcast(new Intent(BirdActivity.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf((WebView) empty.get().findViewById(R.id.webView1)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void darkModeGivesDarkPages() {
        setPref("darkMode", true);
        startApp();
        assertTrue(pageOf(bird("9")).contains("bgcolor='#000000'"));
        assertTrue(page(open(MiscActivity.class, new Intent().putExtra("URL", "family://info,9"))
                .findViewById(R.id.download_text)).contains("bgcolor='#000000'"));
    }
}
