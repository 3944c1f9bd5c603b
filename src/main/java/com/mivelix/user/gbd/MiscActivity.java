package com.mivelix.user.gbd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MiscActivity extends MyAppCompatActivity {

    public MultiTypeGenreAdapter adapter = null;
    /**
     * HTML appended under the range map image in the viewmap page.
     */
    private final String map_credit = "Range data provided by Infonatura/Natureserve and rangemaps.example.<br>Ridgely, R. S., T. F. Allnutt, T. Brooks, D. K. McNicol, D. W. Mehlman, B. E. Young, and J. R. Zook. 2005. Digital Distribution Maps of the Birds of the Western Hemisphere, version 2.1. NatureServe, Arlington, Virginia, USA. Additional updates and changes by rangemaps.example 2016.";
    DataBaseHelper myDbHelper = null;
    /**
     * Text after the last comma of the URL extra, used to look up the species name and the map
     * file.
     */
    String species_id ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref;
        Boolean darkMode;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        darkMode = sharedPref.getBoolean("darkMode", false);
        // Dereferenced without a null check, so this activity must be started with extras.
        Bundle extras = getIntent().getExtras();

        String webFile = extras.getString("URL");
        if (webFile != null) {
            setContentView(R.layout.activity_download);

            webFile = webFile.substring(webFile.lastIndexOf("//") + 2);
            species_id = webFile.substring(webFile.lastIndexOf(",") + 1);
            final String option = webFile.substring(0, webFile.lastIndexOf(","));
            // The info page is static, so it returns before any database is opened.
            if (option.equals("info")) {
                setContentView(R.layout.activity_download);
                doWebView("<table  border=1 cellspacing=0 cellpadding=3>" +
                        "<tr><td colspan=2 align=left><font face=arial size=-1  > <b>Breeding Range Codes</b></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>AF</b></font></td><td><font face=arial size=-1  > Africa (entire continent rather than south of Sahara) </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>AN</b></font></td><td><font face=arial size=-1  > Antarctica </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>AO</b></font></td><td><font face=arial size=-1  > Atlantic Ocean </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>AU</b></font></td><td><font face=arial size=-1  > Australasia (Wallacea (Indonesian islands east of Wallace's line), New Guinea" +
                        "<br> and its islands, Australia, New Zealand and its subantarctic islands, the" +
                        "<br> Solomons, New Caledonia, and Vanuatu) </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>EU</b></font></td><td><font face=arial size=-1  > Eurasia (Europe, Asia from the Middle East through central Asia north of the" +
                        "<br> Himalayas, Siberia and northern China to Japan)</font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>IO</b></font></td><td><font face=arial size=-1  > Indian Ocean </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>LA</b></font></td><td><font face=arial size=-1  > Latin America (Middle and South America) </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>MA</b></font></td><td><font face=arial size=-1  > Middle America (Mexico through Panama) </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>NA</b></font></td><td><font face=arial size=-1  > North America (includes the Caribbean) </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>NO</b></font></td><td><font face=arial size=-1  > Northern oceans </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>OR</b></font></td><td><font face=arial size=-1  > Oriental Region (South Asia from Pakistan to Taiwan, plus Southeast Asia, the" +
                        "<br>Philippines, and Greater Sundas) </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>PO</b></font></td><td><font face=arial size=-1  > Pacific Ocean </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>SA</b></font></td><td><font face=arial size=-1  > South America </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>SO</b></font></td><td><font face=arial size=-1  > Southern oceans </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>TO</b></font></td><td><font face=arial size=-1  > Temperate oceans </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>TrO</b></font></td><td><font face=arial size=-1  > Tropical oceans </font></td></tr>" +
                        "<tr><td><font face=arial size=-1  > <b>Worldwide</b></font></td><td><font face=arial size=-1  > Worldwide </font></td></tr>" +
                        "</table>", darkMode, false);
                return;
            }

            myDbHelper = new DataBaseHelper(this);
            try {
                myDbHelper.openDataBase();
            } catch (SQLException sqle) {
                throw sqle;
            }

            if (option.startsWith("viewmap")) {
                setContentView(R.layout.activity_download);
                String name = myDbHelper.getName(species_id);
                String uri = getFilesDir() + "/";
                // A file named "map9_<id>.jpg" in the app's files directory is preferred;
                // otherwise a name-based file is used without checking it exists, e.g. name "Red
                // Kite" gives "map_Red_Kite.jpg".
                String mapname = "map9_" + species_id + ".jpg";
                File fil = new File(uri + mapname);
                if (!fil.exists()) {
                    mapname = "map_" + name.replace(' ', '_').replace("'", "") + ".jpg";
                }
                String web_page;
                // The link to the online map is added only when a network is reported; this page
                // is the only one loaded with JavaScript enabled.
                if (hasInternet()) {
                    web_page = "<a href=\"http://www.rangemaps.example/cgi-bin/birdmap.cgi?app=1&species=" + name +
                            "&Country=" + getString(R.string.pais) + "\">"  + getString(R.string.map_viewmap) + "</a><br>\n";
                } else {
                    web_page = "";
                }
                doWebView(web_page + "<img border=0 src=file://" + uri + mapname + "><br>" + map_credit, darkMode, true);
            } else if (option.startsWith("license")) {
                setContentView(R.layout.activity_download);
                // The license key is the text after the last colon, e.g. "license:abc" gives
                // "abc"; with no colon the whole option is used.
                String who = option.substring(option.lastIndexOf(":") + 1);
                String licensa = myDbHelper.getLicense(who);
                // Only a single leading "&amp;" is unescaped, e.g. "&amp;copy; x" becomes "&copy;
                // x".
                if (licensa.startsWith("&amp;"))
                    licensa = "&" + licensa.substring(5);
                doWebView("<br>" + licensa, darkMode, false);
            }
            // Reached for viewmap, license and any other option, so the helper is always released
            // before returning; unmatched options keep the layout set earlier with nothing loaded.
            myDbHelper.close();
            myDbHelper = null;
            return;
        }
        // LOC and DATOS are read only when EBIRD is present; otherwise they stay null.
        String EBIRD = extras.getString("EBIRD");
        String LOC = null;
        String DATOS = null;
        if (EBIRD != null) {
            LOC = extras.getString("LOC" );
            DATOS = extras.getString("DATOS" );
        }
        String args = extras.getString("args");
        Boolean isGenus = false;
        if (args != null) {
            // A '-' past the first character marks a genus entry; the split then keeps the text
            // before " -", e.g. "Abc - xyz" gives "Abc", while "Abc def" splits on the space and
            // also gives "Abc".
            isGenus = (args.indexOf('-') > 0);
            args = args.split(isGenus ? " -" : " ")[0];
        }

        setContentView(R.layout.activity_misc);

        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        myDbHelper = new DataBaseHelper(this);
        TextView button = findViewById(R.id.family_button);
        try {
            // createDataBase runs before any open on this path; an IOException is turned into an
            // Error, which ends the activity.
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database:" + ioe.getMessage());
        }
        // Only the mp3lists path opens read-write, and it is the path that calls
        // deleteNotSoRecent; every other path opens read-only.
        if (args != null && args.equals("mp3lists"))
        try {
            myDbHelper.openDataBaseRW();
        } catch (SQLException sqle) {
            throw sqle;
        }
        else
            try {
                myDbHelper.openDataBase();
            } catch (SQLException sqle) {
                throw sqle;
            }
        if( EBIRD != null ) {
            if( LOC != null)
                button.setText(LOC);
            else
                button.setText("");
            // If the search returns null the adapter stays null and is not attached below.
            List<Genre> genusList = myDbHelper.getSearch(null, EBIRD, DATOS);
            if (genusList != null)
                adapter = new MultiTypeGenreAdapter(genusList, false);

        } else {

            // Without EBIRD, the "args" extra is required, since args is dereferenced here.
            if (args.equals("mp3lists")) {

                button.setText("Sound Lists (BETA)");
                // Pruning runs before showRecent, so the list is read after the deletion.
                myDbHelper.deleteNotSoRecent();
                List<Genre> genusList = myDbHelper.showRecent();
                if (genusList != null)
                    adapter = new MultiTypeGenreAdapter(genusList, true);

            } else {

                Boolean menuPref = sharedPref.getBoolean("menuPref", false);
                if (args.startsWith("favs")) {
                    button.setText(getString(R.string.action_hotlist));
                    // A number after the last comma sets the location type, e.g. "favs,3" gives 3;
                    // without a comma it stays -1, and non-numeric text there makes parseInt
                    // throw.
                    Integer locType = -1;
                    if (args.contains(","))
                        locType = Integer.parseInt(args.substring(args.lastIndexOf(",") + 1));

                    // Checks run in order and the first match wins, so "TOP" beats "Photo" and
                    // "Famil"; with none the rating stays 0.
                    Integer rating = 0;
                    if (args.contains("TOP"))
                        rating = 4;
                    else if (args.contains("Photo"))
                        rating = -8;
                    else if (args.contains("Famil"))
                        rating = -7;
                    Log.w("MISCC", "rating " + rating);
                    // Arguments starting with "favsR" pass 1 as the second argument, other favs
                    // arguments pass 0.
                    List<Genre> locList = myDbHelper.getLocations(locType, args.startsWith("favsR") ? 1 : 0, rating);
                    // The adapter's second flag is true only when a location type was given.
                    if (locList != null)
                        adapter = new MultiTypeGenreAdapter(locList, locType != -1);

                } else if (args.equals("endemics")) {
                    button.setText(getString(R.string.misc_endemics));
                    List<Genre> endList = myDbHelper.getAllEndemics();
                    if (endList != null)
                        adapter = new MultiTypeGenreAdapter(endList, false);

                } else if (isGenus && menuPref) {
                    button.setText(getString(R.string.misc_genus) + myDbHelper.getConfigure());
                    List<Genre> genusList = myDbHelper.getGenusGenres(null, args);
                    if (genusList != null)
                        adapter = new MultiTypeGenreAdapter(genusList, true);

                } else if (isGenus) {
                    button.setText(getString(R.string.misc_family) + myDbHelper.getConfigure());
                    List<Genre> genusList = myDbHelper.getFamilyGenres(args);
                    if (genusList != null)
                        adapter = new MultiTypeGenreAdapter(genusList, true);

                } else {
                    button.setText(getString(R.string.misc_genus) + myDbHelper.getConfigure());
                    List<Genre> genusList = myDbHelper.getGenusGenres(args, null);
                    if (genusList != null)
                        adapter = new MultiTypeGenreAdapter(genusList, true);
                }
            }
        }
        recyclerView.setLayoutManager(layoutManager);
        // A null adapter is skipped, leaving the list empty.
        if (adapter != null) recyclerView.setAdapter(adapter);
        myDbHelper.close();
        myDbHelper = null;
    }

    /**
     * True whenever an active network is reported; the network is not probed.
     */
    private boolean hasInternet() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    private void doWebView( String html, boolean darkMode, boolean jscript ) {

        WebView webView = findViewById(R.id.download_text);
        // Alpha 1 out of 255 leaves the background almost fully transparent.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0)); // nearly transparent background

        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(jscript);
        settings.setAllowFileAccess(true);
        webView.loadDataWithBaseURL("", Globals.htmlhead(!darkMode) + html + Globals.htmltail, "text/html; charset=utf-8", "utf-8", null);
        webView.setWebViewClient(new WebViewClient() {
            // bird:// links open the species page
           @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("bird://")) {
                    Intent i = new Intent(getApplicationContext(), BirdActivity.class);
                    i.putExtra("args", url.substring(url.lastIndexOf("/") + 1));
                    startActivity(i);
                    return true;
                }
                // Other links keep the default WebView handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A helper is still held here only if onCreate ended between opening and closing it.
        if (myDbHelper != null) {
            myDbHelper.close();
            myDbHelper = null;
        }
    }

}
