package com.mivelix.user.gbd;

import android.app.SearchManager;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SearchActivity extends MyAppCompatActivity {
    private String query;

    DataBaseHelper myDbHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        String error1 = null;

        // make sure database is good to go
        myDbHelper = new DataBaseHelper(this);
        if (myDbHelper != null) {
            try {
                myDbHelper.openDataBase();
            } catch (SQLException e) {
                String err = e.getMessage();
                throw new Error("Unable to create database:" + err);
            }
        } else {
            error1 = "new DataBaseHelper failed";
        }

        TextView heading = findViewById(R.id.search_button);
        if (error1 != null) {
            // display fatal msg
            heading.setText("Database error: " + error1 + ".  Hit Home twice to reset.");
        } else {
            // handleIntent has to run before getSearch because it fills query. A non-search intent
            // leaves query null, and null is passed on.
            handleIntent(getIntent());
            List<Genre> genusList = myDbHelper.getSearch(query, null, null);
            RecyclerView recyclerView = null;
            // A null list shows the no_results text and attaches no adapter to the RecyclerView.
            if (genusList == null) {
                heading.setText(getString(R.string.no_results));
            } else {
                recyclerView = findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                heading.setText(getString(R.string.search_results) + myDbHelper.getConfigure());
                recyclerView.setAdapter(new MultiTypeGenreAdapter(genusList, false));
            }
        }
        // close the database
        if (myDbHelper != null) {
            myDbHelper.close();
        }
        // Clearing the helper here means onDestroy closes it only when onCreate stopped before
        // reaching this point.
        myDbHelper = null;
    }
    /**
     * Called when the Activity is already running and a new Intent is delivered to it.
     * The most common case where this method is invoked is when a search is requested in
     * global search mode, while the activity is already running.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this search intent instead of the one that
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
        // The results are built in onCreate, so the screen is built again for the new query.
        recreate();
    }
    private void handleIntent(Intent intent) {
        // Any other action leaves the previous query unchanged.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }
    }
    @Override
    public void onDestroy() {
        if (myDbHelper != null) {
            myDbHelper.close();
            myDbHelper = null;
        }
        super.onDestroy();
    }

}
