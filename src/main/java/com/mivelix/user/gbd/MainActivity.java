/*
 * Builds the start screen as a single list: it opens a DataBaseHelper, labels the toggle button,
 * fills a MultiTypeGenreAdapter with either chapters or main genres, and closes the helper before
 * handing the adapter to the RecyclerView. The layout must be set before any findViewById call,
 * and every database read happens between openDataBase and close.
 */
package com.mivelix.user.gbd;

import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MainActivity extends MyAppCompatActivity {

    /**
     * Built at most once: onCreate only creates it while it is still null.
     */
    public MultiTypeGenreAdapter adapter = null;
    ListView listView;
    DataBaseHelper myDbHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Boolean menuPref;
        Boolean birding;

        Bundle extras = getIntent().getExtras();

        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        // turn off change animations of the default item animator
        RecyclerView.ItemAnimator ai = recyclerView.getItemAnimator();
        if (ai instanceof DefaultItemAnimator)
            DefaultItemAnimator.class
                    .cast(recyclerView.getItemAnimator())
                    .setSupportsChangeAnimations(false);

        myDbHelper = new DataBaseHelper(this);
        try {
            myDbHelper.openDataBase();
        } catch (SQLException sqle) {
            // The exception is rethrown unchanged, so a failed open ends onCreate before anything
            // is read.
            throw sqle;
        }
        TextView button = findViewById(R.id.toggle_button);
        // The flavour comes from the package name, e.g. a package ending in ".birding" gives true.
        birding = getPackageName().contains("birding");
        // The concatenation sits inside the else branch, so in birding builds the label is just
        // "Main Menu" with no configuration suffix.
        button.setText((birding ? "Main Menu" : getString(R.string.main_order )
                + myDbHelper.getConfigure()));

        SharedPreferences sharedPref;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        menuPref = sharedPref.getBoolean("menuPref", false);

        if (adapter == null) {
            // Chapters appear only in birding builds started without extras; every other start
            // lists main genres with an empty filter and the inverted menuPref flag.
            if (birding && extras == null) {
                adapter = new MultiTypeGenreAdapter(myDbHelper.getChapters(), false);
            } else {
                adapter = new MultiTypeGenreAdapter(myDbHelper.getMainGenres("", !menuPref), false);
            }
        }
        // Closing and nulling here leaves onDestroy with nothing to do on the normal path.
        myDbHelper.close();
        myDbHelper = null;

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // Only non-null when onCreate stopped between opening and closing the helper.
        if (myDbHelper != null) {
            myDbHelper.close();
            myDbHelper = null;
        }
        super.onDestroy();
    }
}
