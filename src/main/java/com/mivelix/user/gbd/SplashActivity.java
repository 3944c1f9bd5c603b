/*
 * Prepares the bundled database, reads its counts and shows them on an HTML splash page in a
 * WebView, whose Enter button opens MainActivity. The package name picks the variant: a name
 * ending in "gbd", one containing "birding", or any other, which changes the page text and whether
 * counts are read. Preferences set the global text colour and the locale used for the splash
 * strings. The download-complete receiver is registered at most once per process, via a static
 * flag.
 */
package com.mivelix.user.gbd;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class SplashActivity extends AppCompatActivity {
    // static so the receiver is registered only once
    private static volatile boolean receiversRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // start download complete listener
        if(!receiversRegistered) {
            // Registered on the application context so it is not tied to this activity; the static
            // flag stops each later splash launch from adding another receiver for the same
            // broadcast.
            getApplicationContext().registerReceiver(new ExtendsBroadcastReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiversRegistered = true;
        }

        String packageName = getPackageName();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean darkMode = prefs.getBoolean("darkMode", false);
        // durty hack
        Globals.GlobalTextColor = darkMode ? Color.WHITE : Color.BLACK;

        Boolean langPref = prefs.getBoolean("langPref", false);
        // langPref false gives "en"; true gives "pt" for a package name containing "brazil", else
        // "es". For example, langPref true with a name without "brazil" ends as "es".
        String lang = getPackageName().contains("brazil") ? "pt" : "es";
        lang = !langPref ? "en" : lang;
        // The resources of the returned context are what the splash-specific strings below are
        // read from.
        Context context = LocaleHelper.setLocale(this, lang);
        Resources resources = context.getResources();

        Boolean isGbd = packageName.endsWith("gbd");
        Boolean isBirding = packageName.contains("birding");

        setContentView(R.layout.activity_splash);

        // get stat from database
        DataBaseHelper myDbHelper = new DataBaseHelper(this);
        try {
            // createDataBase has to run before openDataBase; a failure in either step throws an
            // Error out of onCreate.
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database:" + ioe.getMessage());
        }
        try {
            myDbHelper.openDataBase();
        } catch (SQLException sqle) {
            throw new Error("Unable to open database:" + sqle.getMessage());
        }
        String spdisp = "";
        String phdisp = "";
        String sndisp = "";
        String iocsp = "";

        // Birding variants skip the counts, leaving them empty, and the stats block that would
        // show them is skipped for them as well.
        if(!isBirding) {     // get current stats
            spdisp = myDbHelper.getCounts(4);
            phdisp = myDbHelper.getCounts(2);
            sndisp = myDbHelper.getCounts(1);
            iocsp = myDbHelper.getCounts(3);
        }
        // close the database
        myDbHelper.close();

        // create and layout webview
        WebView wv = findViewById(R.id.splash_html);
        // An alpha of 1 out of 255 leaves the WebView background almost fully transparent.
        wv.setBackgroundColor(Color.argb(1, 0, 0, 0));
        wv.getSettings().setJavaScriptEnabled(false);
        wv.setWebViewClient(
            new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String s) {
                    if (s.contains("main://")) {
                        // if it's our flavor of url, with special ending just come back here
                        Intent MainPage = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(MainPage);
                        return true;
                    } else if (s.startsWith("http")) {
                        // otherwise assume they want to go to a web page
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, s);
                    }
                }
            }
        );

        String appname = getString(R.string.app_name);
        String country = getString(R.string.pais);
        String htmlhead = Globals.htmlhead(!darkMode);
        // Birding and gbd variants get the splash text first; the other variants get it appended
        // after everything else when the page is loaded.
        String html = isBirding || isGbd ? htmlhead + resources.getString(R.string.splash) : htmlhead;
        if (!isBirding) {
            if (!isGbd) {
                html += getString(R.string.appImage, "60", country.replace(" ", ""), appname);
            }
            html += "<center>";
            html += "<br><br><form action=main://go><input type=submit name=enter value=" + resources.getString(R.string.splash_enter) + "></form></center>";
            if (isGbd) {
                html += iocsp + " species in IOC database 11.2.<br>";
                html += phdisp + " photos of " + spdisp + " species.<br>";

            }
            else {
                // Format arguments for splash_data in order: photo count, species with photos, IOC
                // species count twice, then country.
                String[] bls = {phdisp, spdisp, iocsp, iocsp, country};
                html += (resources.getString(R.string.splash_data, (Object[])bls));
            }
            html += resources.getString(R.string.splash_soundfiles, sndisp);
        }
        if (!isBirding) {
            html += "<br><br><font color=red>" + resources.getString(R.string.tax_update) + "</font>";
        }
        // load and append the second text block
        wv.loadDataWithBaseURL("file:///android_asset/", (isGbd || isBirding ? html : (html + "<br><br>" + resources.getString(R.string.splash))) + Globals.htmltail, "text/html; charset=utf-8", "utf-8", null);
    }
}
