/*
 * Robolectric tests that change settings as a user would, by ticking CheckBoxPreferences on the
 * PreferenceFragment opened from the main menu. They then check the screens that read those
 * settings: the order list, text colours, page backgrounds, the genus list's map thumbnail and the
 * Spanish interface. Some checks come after a fresh startApp, others right after the tick, to show
 * that the next screen opened picks up the change. A shadow for ImageDecoder lets the thumbnail
 * decode from a file descriptor.
 */
package com.mivelix.user.gbd;

import static com.mivelix.user.gbd.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.ImageDecoder;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

/** Settings and language. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.FileImageDecoder.class)
public class SettingsTest {
    /** Robolectric's image decoder, reading a file too, as ImageView.setImageURI asks on SDK 35. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Decoding from a file descriptor wraps it in a FileInputStream and takes the shadow's
         * input-stream path with an 8192-byte buffer; length and preferAnimation are not used.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
        }
    }

    /** Opens Settings from the main menu. */
    private static PreferenceFragment settings() {
        // The looper is idled first so the fragment transaction has run and findFragmentById finds
        // the fragment at android.R.id.content.
        PreferenceActivity settings = fromMenu(R.id.action_settings, PreferenceActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Ticks or unticks the boxes there, as the user does. */
    private static void tick(boolean on, String... keys) {
        // Each call opens Settings anew, and setChecked stores the value just as a tap on the box
        // does.
        PreferenceFragment fragment = settings();
        for (String key : keys) {
            ((CheckBoxPreference) fragment.findPreference(key)).setChecked(on);
        }
    }

    private static String ordersButton() {
        // The label is read from a freshly opened MainActivity, so it reflects the current
        // language setting.
        return ((TextView) open(MainActivity.class, new Intent()).findViewById(R.id.toggle_button)).getText().toString();
    }

    @Test
    public void settingsScreenHoldsTheKeysTheCodeReads() {
        startApp();
        PreferenceFragment fragment = settings();
        // Each key read by the app's code must exist on the Settings screen, and the key serves as
        // the failure message.
        for (String key : new String[] {"darkMode", "langPref", "menuPref", "searchPref", "mapPref", "displayPref", "Countries"}) {
            assertTrue(key, fragment.findPreference(key) != null);
        }
    }

    @Test
    public void eachSwitchChangesTheScreenThatReadsIt() throws Exception {
        startApp();
        // After four boxes are ticked and the app restarts, the order list begins with Swifts and
        // Hummingbirds, rows are white and species pages are black.
        tick(true, "darkMode", "menuPref", "searchPref", "mapPref");
        startApp();
        RecyclerView orders = list(open(MainActivity.class, new Intent()));
        assertEquals("Swifts and Hummingbirds", rows(orders).get(0));
        assertEquals(Color.WHITE, ((TextView) orders.getChildAt(0)).getCurrentTextColor());
        assertTrue(page(open(BirdActivity.class, new Intent().putExtra("args", "3")).findViewById(R.id.webView1))
                .contains("bgcolor='#000000'"));
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "caripensis");
        RecyclerView found = list(open(SearchActivity.class, search));
        click(found, "Steatornithidae (Oilbird)");
        MainActivity main = open(MainActivity.class, new Intent());
        // The app's own map.png asset is copied under the file name the genus list looks for. The
        // Oilbird row must then show it at 64 px intrinsic width, which needs the decoder shadow
        // above.
        try (InputStream in = main.getAssets().open("map.png")) {
            Files.copy(in, new File(main.getFilesDir(), "map_Oilbird.jpg").toPath());
        }
        RecyclerView maps = list(open(MiscActivity.class, new Intent().putExtra("args", "Steatornis x")));
        assertEquals("Oilbird (Steatornis caripensis)", rows(maps).get(1));
        ImageView map = maps.getChildAt(1).findViewById(R.id.list_item_map_artist_image);
        assertEquals(64, map.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void spanishInterfaceWithLangPref() {
        SplashActivity english = startApp();
        // The splash page's button label shows the language: Enter in English, Entrar once
        // langPref is ticked and the app has restarted. Setting it back to false and starting
        // again returns to English.
        assertTrue(page(english.findViewById(R.id.splash_html)).contains("value=Enter"));
        tick(true, "langPref");
        SplashActivity splash = startApp();
        String page = page(splash.findViewById(R.id.splash_html));
        assertTrue(page.contains("value=Entrar"));
        assertTrue(page.contains("Aves de Venezuela"));
        assertEquals("Órdenes", ordersButton());
        setPref("langPref", false);
        assertTrue(page(startApp().findViewById(R.id.splash_html)).contains("value=Enter"));
    }

    /** Without a new start, the next screen opened follows what Settings changed. */
    @Test
    public void nextScreenFollowsSettingsWithoutARestart() {
        startApp();
        tick(true, "darkMode");
        MiscActivity endemics = open(MiscActivity.class, new Intent().putExtra("args", "endemics"));
        // Dark mode is checked indirectly: the first row's text colour must differ from the window
        // background colour.
        int background = ((ColorDrawable) endemics.getWindow().getDecorView().getBackground()).getColor();
        assertNotEquals(background, ((TextView) list(endemics).getChildAt(0)).getCurrentTextColor());

        // The orders button follows langPref both ways, with no restart in between.
        tick(true, "langPref");
        assertEquals("Órdenes", ordersButton());
        tick(false, "langPref");
        assertEquals("Orders", ordersButton());
    }
}
