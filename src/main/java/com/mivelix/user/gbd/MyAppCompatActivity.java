/*
 * Base activity for the app's screens, which Mp3Activity extends. It wraps each new context with
 * LocaleHelper and applies the dark mode and language preferences in onCreate before the platform
 * onCreate runs. It also shows or hides items of the shared options menu according to the app's
 * package name, and sends menu choices to the other activities.
 */
package com.mivelix.user.gbd;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

public class MyAppCompatActivity extends AppCompatActivity {
  /**
   * Starts as false in every new instance, so onCreate calls setLocale whenever langPref is true
   * and never when it is false.
   */
  Boolean lastLocale = false;

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(LocaleHelper.onAttach(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    Boolean newLocale = prefs.getBoolean("langPref", false);
    Boolean darkMode = prefs.getBoolean("darkMode", false);
    View v = this.getWindow().getDecorView();
    // Dark mode gives a black window background and white shared text color; otherwise the
    // background is white and the text black.
    v.setBackgroundColor(darkMode ? Color.BLACK : Color.WHITE);
    Globals.GlobalTextColor = darkMode ? Color.WHITE : Color.BLACK;
    if(lastLocale != newLocale) {
      lastLocale = newLocale;
      String lang = "en";
      // The language depends on the package name: a name containing "brazil" gets "pt", and any
      // other name gets "es".
      if(getPackageName().contains("brazil")) {
        lang = "pt";
      }
      else {
        lang = "es";
      }
      LocaleHelper.setLocale(this, newLocale ? lang : "en");
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    String pakage = getPackageName();
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    Boolean isBirding = pakage.contains("birding");

    // The package name decides which items show. Downloads is hidden for a name ending in gbd or
    // containing birding. The hot list shows only for a name ending in ".colombia". A birding
    // package renames the donation item and hides hotspots. Each lookup is null-checked, so a
    // missing item is skipped.
    if(pakage.endsWith("gbd") || isBirding) {
      MenuItem downloadsMenuItem = menu.findItem(R.id.action_downloads);
      if(downloadsMenuItem != null) {
        downloadsMenuItem.setVisible(false);
      }
    }

    if(!pakage.endsWith(".colombia")) {
      MenuItem hotlistMenuItem = menu.findItem(R.id.action_hotlist);
      if(hotlistMenuItem != null) {
        hotlistMenuItem.setVisible(false);
      }
    }

    if(isBirding) {
      MenuItem donationMenuItem = menu.findItem(R.id.action_donation);
      if (donationMenuItem != null) {
        donationMenuItem.setTitle(getString(R.string.action_birds));
      }
      MenuItem hotspotsMenuItem = menu.findItem(R.id.action_hotspots);
      if (hotspotsMenuItem != null) {
        hotspotsMenuItem.setVisible(false);
      }
    }

    // Associate searchable configuration with the SearchView
    SearchManager searchManager =
            (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    // menu_main is expected to contain action_search. Its SearchView sends queries to
    // SearchActivity using that activity's searchable configuration.
    SearchView searchView =
            (SearchView) menu.findItem(R.id.action_search).getActionView();
    searchView.setSearchableInfo(
            searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class)));
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item selection turns on the up arrow in the action bar before the item is matched.
    ActionBar actionbar = getSupportActionBar();
    actionbar.setDisplayHomeAsUpEnabled(true);

    // Handle action bar item clicks here.
    int id = item.getItemId();

    if (id == R.id.action_map) {
      Intent intent = new Intent(this, MapsActivity.class);
      startActivity(intent);
      return true;
    }

    // Map and hotspots both open MapsActivity; hotspots adds the extra HOTS = "1" to tell the two
    // apart.
    if (id == R.id.action_hotspots) {
      Intent intent = new Intent(this, MapsActivity.class);
      intent.putExtra("HOTS", "1");
      startActivity(intent);
      return true;
    }

    if (id == R.id.action_about) {
      Intent intent = new Intent(this, AboutActivity.class);
      startActivity(intent);
      return true;
    }

    if (id == R.id.action_settings) {
      Intent intent = new Intent(this, PreferenceActivity.class);
      startActivity(intent);
      return true;
    }

    if (id == R.id.action_downloads) {
      Intent intent = new Intent(this, DownloadsActivity.class);
      startActivity(intent);
      return true;
    }

    if (id == R.id.action_donation) {
      // In a birding package the donation item, renamed in onCreateOptionsMenu, opens MainActivity
      // with args "list" instead of DonationsActivity.
      if(getPackageName().contains("birding")) {
        // view all birds
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("args", "list");
        startActivity(intent);
        return true;
      }
      // donation
      Intent intent = new Intent(this, DonationsActivity.class);
      startActivity(intent);
      return true;
    }

    // Endemics and the hot list share MiscActivity and are told apart by args "endemics" and
    // "favs".
    if (id == R.id.action_endemics) {
      // endemics
      Intent intent = new Intent(this, MiscActivity.class);
      intent.putExtra("args", "endemics");
      startActivity(intent);
      return true;
    }

    if (id == R.id.action_hotlist) {
      // hot list
      Intent intent = new Intent(this, MiscActivity.class);
      intent.putExtra("args", "favs");
      startActivity(intent);
      return true;
    }

    if (id == R.id.action_recorder) {
      Intent intent = new Intent(this, RecorderActivity.class);
      startActivity(intent);
      return true;
    }

    // Items not matched above, such as home, go to the default handling.
    return super.onOptionsItemSelected(item);
  }
}
