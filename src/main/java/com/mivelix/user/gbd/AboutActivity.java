/*
 * Builds the About screen as a single HTML page and shows it in a WebView. The package name picks
 * which sections are included. Variants whose package name contains "birding" skip the database
 * entirely. Variants ending in "gbd" get the fixed about text without counts. All other variants
 * get an app image plus counts read from DataBaseHelper. The WebView client keeps web links out of
 * the view and turns "bird" links into BirdActivity launches.
 */
package com.mivelix.user.gbd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

public class AboutActivity extends MyAppCompatActivity {
    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean darkMode = prefs.getBoolean("darkMode", false);
        WebView webView = findViewById(R.id.about_html_text);
        // Script is off, so the page is rendered from static markup only.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix also matches "https", so every web link opens in an external
                // viewer instead of the WebView.
                if (url.startsWith("http")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                if (url.startsWith("bird")) {
                    Intent intent = new Intent(getApplicationContext(), BirdActivity.class);
                    String args = url.substring(url.lastIndexOf("/") + 1);
                    intent.putExtra("args", args);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        String package_name = getPackageName();
        boolean isGbd = package_name.endsWith("gbd");
        boolean isBirding = package_name.contains("birding");
        String country = getString(R.string.pais);
        // The inverse of the dark-mode flag is passed to the page header.
        String html_string = Globals.htmlhead(!darkMode);
        if (!isBirding && !isGbd) {
            html_string = html_string + getString(R.string.appImage, "85", country.replace(" ", ""), country);
        }
        if (!isBirding) {
            DataBaseHelper myDbHelper = new DataBaseHelper(this);
            try {
                myDbHelper.openDataBase();
            } catch (SQLException sqle) {
                // A failed open is rethrown as an Error, so the screen is never built with missing
                // counts.
                throw new Error("Unable to open database:" + sqle.getMessage());
            }
            String photos = "";
            String photoSpecies = "";
            // Photo counts are queried only for variants that show them, which saves two queries
            // in the gbd variant.
            if (!isGbd) {
                photos = myDbHelper.getCounts(2);
                photoSpecies = myDbHelper.getCounts(4);
            }
            String sounds = myDbHelper.getCounts(1);
            String species = myDbHelper.getCounts(3);
            // The database is closed once all counts are read and before the rest of the page is
            // assembled.
            myDbHelper.close();
            if (isGbd) {
                html_string = html_string + getString(R.string.about);
            } else {
                // The argument order species, photos, photoSpecies, sounds must match the
                // placeholders in R.string.about.
                html_string = html_string + getString(R.string.about, species, photos, photoSpecies, sounds);
            }
            html_string = html_string + getString(R.string.aboutcommon);
        }
        boolean langPref = prefs.getBoolean("langPref", false);
        // The langPref flag only switches the store link's locale between en_ES and en_US.
        html_string = html_string + "<br><a href=https://play.google.com/store/apps/details?id=" + package_name + "&hl=en_" + (langPref ? "ES" : "US") + ">" + getString(R.string.rate) + "</a><br>";
        html_string = html_string + getString(R.string.otherapps);
        html_string = html_string + "<br>VERSION: " + package_name + " " + BuildConfig.VERSION_CODE;
        // The asset base URL lets relative references in the HTML resolve to files bundled with
        // the app, and htmltail is appended to close the page.
        webView.loadDataWithBaseURL("file:///android_asset/", html_string + Globals.htmltail, "text/html; charset=utf-8", "utf-8", null);
    }
}
