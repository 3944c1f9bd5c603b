/*
 * Checks two paths through the app under Robolectric. In the first, the splash screen's web page
 * reports the species count, and its enter link starts MainActivity. In the second, a bird
 * screen's up arrow leads to MainActivity as its parent. Neither test draws a screen: each reads
 * what the activities and web views recorded through Robolectric shadows.
 */
package com.mivelix.user.gbd;

import static com.mivelix.user.gbd.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.core.app.NavUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashShowsCountsAndEntersMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WebView wv = splash.findViewById(R.id.splash_html);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(wv).getLastLoadDataWithBaseURL();
        System.out.println(page.data);
        assertTrue(page.data.contains("15 species in the database"));
        // Calling the web view's client directly stands in for a tap on the enter link; the app's
        // handler has to start MainActivity here for the next line to find it.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "main://go?enter=Enter");
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void upArrowLeadsToTheMainMenu() {
        // The launcher runs first so that the database the bird screen reads is in place.
        startApp();
        BirdActivity bird = open(BirdActivity.class, new Intent().putExtra("args", "9"));
        shadowOf(bird).clickMenuItem(R.id.action_about);
        follow(bird, AboutActivity.class);
        // NavUtils takes the parent from the activity's declared parent in the manifest, so this
        // holds even after the about screen was opened.
        assertTrue(shadowOf(bird).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(bird).getComponent().getClassName());
    }
}
