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

/**
 * Screen that builds its "about" page as one HTML string and shows it in a WebView. What the page
 * contains depends on the package name.
 */
public class AboutActivity extends MyAppCompatActivity {
    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean DARK = Boolean.valueOf(prefs.getBoolean("darkMode", false));
        WebView mWV = (WebView) findViewById(R.id.about_html_text);
        mWV.getSettings().setJavaScriptEnabled(false);
        mWV.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links starting with "http" (this includes https) open in an external viewer.
                // Returning true keeps the WebView itself from loading them.
                if (url.startsWith("http")) {
                    view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    return true;
                }
                if (url.startsWith("bird")) {
                    Intent intent = new Intent(AboutActivity.this.getApplicationContext(), BirdActivity.class);
                    String args = url.substring(url.lastIndexOf("/") + 1);
                    intent.putExtra("args", args);
                    AboutActivity.this.startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        String package_name = getPackageName();
        // A package ending in "gbd" skips the image and counts 2 and 4. One containing "birding"
        // skips the whole database section.
        Boolean isTop = Boolean.valueOf(package_name.endsWith("gbd"));
        Boolean isButterfly = Boolean.valueOf(package_name.contains("birding"));
        String country = getString(R.string.pais);
        String html_string = Globals.htmlhead(DARK.booleanValue() ? false : true);
        if (!isButterfly.booleanValue() && !isTop.booleanValue()) {
            html_string = html_string + getString(R.string.appImage, "85", country.replace(" ", ""), country);
        }
        if (!isButterfly.booleanValue()) {
            DataBaseHelper myDbHelper = new DataBaseHelper(this);
            try {
                myDbHelper.openDataBase();
            } catch (SQLException sqle) {
                // A failure to open is turned into an Error, which ends the activity.
                throw new Error("Unable to open database:" + sqle.getMessage());
            }
            String vios00 = "";
            String vios01 = "";
            if (!isTop.booleanValue()) {
                vios00 = myDbHelper.getCounts(2);
                vios01 = myDbHelper.getCounts(4);
            }
            String vios0 = myDbHelper.getCounts(1);
            String vios2 = myDbHelper.getCounts(3);
            myDbHelper.close();
            if (isTop.booleanValue()) {
                html_string = html_string + getString(R.string.about);
            } else {
                // The argument order vios2, vios00, vios01, vios0 must match the placeholders in
                // R.string.about.
                html_string = html_string + getString(R.string.about, vios2, vios00, vios01, vios0);
            }
            String html_string2 = html_string + getString(R.string.aboutcommon);
            html_string = html_string2;
        }
        Boolean isSP = Boolean.valueOf(prefs.getBoolean("langPref", false));
        String html_string3 = ((html_string + "<br><a href=https://play.google.com/store/apps/details?id=" + package_name) + "&hl=en_" + (isSP.booleanValue() ? "ES" : "US") + ">") + getString(R.string.rate) + "</a><br>";
        html_string3 = html_string3 + getString(R.string.otherapps);
        String a = html_string3 + "<br>VERSION: " + package_name + " 1140";
        // Relative references in the HTML resolve against the app's assets. The closing tags are
        // added only here, after every section.
        mWV.loadDataWithBaseURL("file:///android_asset/", a + "</div></body></html>", "text/html; charset=utf-8", "utf-8", null);
    }
}
