/*
 * Runs the donation screen. Three billing observers, one per premium SKU, react to purchase state:
 * each writes a marker file through saveData and redraws through updateUi. onCreate fills two
 * WebViews with HTML built from string resources, a database count and Globals.htmlhead/htmltail.
 * updateUi works out premium status on its own, from the package name or Premium, and then shows
 * either the donation buttons or the thanks text. The upgrade handlers start a billing flow whose
 * outcome comes back through the same observers. setContentView must run before updateUi, because
 * updateUi looks its views up by id.
 */
package com.mivelix.user.gbd;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import java.io.File;
import java.io.IOException;

public class DonationsActivity extends MyAppCompatActivity {
    /**
     * Set to false at the start of onCreate. It decides whether the purchase WebView gets the
     * no-sounds text or is hidden.
     */
    boolean hasSounds;
    /**
     * Set true when any of the three SKUs reports purchased, and reassigned by updateUi and by the
     * block after the observers.
     */
    boolean mIsPremium=false;
    boolean mHasSounds=false;
    static final String TAG = "Dnt";
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean darkMode = prefs.getBoolean("darkMode", false);
        hasSounds = false;

        ((MyApplication) getApplication()).appContainer.billingDataSource.isPurchased(((MyApplication) getApplication()).appContainer.SKU_PREMIUM)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(final Boolean isPurchased) {
                        // LiveData delivers only while the activity is at least started, so this
                        // first runs after setContentView and updateUi can find its views. A
                        // purchase writes donation8.txt into the files directory.
                        if (isPurchased) {
                            mIsPremium=true;
                            Log.d(TAG, "premiumPurchasedObserver changed Purchased");
                            saveData(Globals.DONATION8);
                        }
                        else {
                            Log.d(TAG, "premiumPurchasedObserver changed NOT Purchased");

                        }
                        updateUi();
                    }
                });
        ((MyApplication) getApplication()).appContainer.billingDataSource.isPurchased(((MyApplication) getApplication()).appContainer.SKU_PREMIUM2)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(final Boolean isPurchased) {
                        // Same handling as the first observer, for SKU_PREMIUM2 and the donation20
                        // marker.
                        if (isPurchased) {
                            mIsPremium=true;
                            Log.d(TAG, "premiumPurchasedObserver2 changed Purchased");
                            saveData(Globals.DONATION20);
                        }
                        else {
                            Log.d(TAG, "premiumPurchasedObserver2 changed NOT Purchased");
                        }
                        updateUi();
                    }
                });
        ((MyApplication) getApplication()).appContainer.billingDataSource.isPurchased(((MyApplication) getApplication()).appContainer.SKU_PREMIUM3)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(final Boolean isPurchased) {
                        // Same handling for SKU_PREMIUM3, writing the donation50 marker.
                        if (isPurchased) {

                            Log.d(TAG, "premiumPurchasedObserver3 changed Purchased");
                            mIsPremium=true;
                            saveData(Globals.DONATION50);
                        }
                        else {
                            Log.d(TAG, "premiumPurchasedObserver3 changed NOT Purchased");
                        }
                        updateUi();
                    }
                });


        // A package name containing birding counts as premium without any check; otherwise Premium
        // decides. The observers have not delivered yet at this point, so mIsPremium still holds
        // its initial false.
        if(!mIsPremium){
            if(getPackageName().contains("birding"))
            {
                mIsPremium=true;
            }
            else
            {
                mIsPremium = new Premium().isPremium(this);
            }
        }

        setContentView(R.layout.activity_donation);
        updateUi();

        // The database is opened before getCounts and closed right after, since only that one
        // string is read from it.
        DataBaseHelper db = new DataBaseHelper(this);
        try {
            db.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        // The string from getCounts(5) is used as a format argument in both donation strings
        // below.
        String today = db.getCounts(5);

        db.close();

        WebView webView2 = findViewById(R.id.donate_html_text);

        String s2;
        // The feature-image text is formatted first and then passed, together with the count, into
        // the donation text, so the image block ends up inside it.
        s2  = getString(R.string.donation_feature_image , today );
        s2  = getString(R.string.donation , s2 , today );

        String fullstring;
        // htmlhead gets true for light mode. The page still needs Globals.htmltail appended to
        // close the div, body and html that htmlhead opens.
        fullstring = Globals.htmlhead((darkMode==false)) +  s2;


        // The asset base URL lets relative image and link references in the string resources
        // resolve against the app's assets folder.
        webView2.loadDataWithBaseURL("file:///android_asset/", fullstring + Globals.htmltail, "text/html; charset=utf-8", "utf-8", null );
        if (hasSounds) {
            s2 = "";
            s2 = getString(R.string.downloads_nosounds);
            fullstring = Globals.htmlhead((darkMode == false)) + "&nbsp;<br>&nbsp;<br>" + s2;
            WebView webView = findViewById(R.id.purchase_html_text);
            webView.loadDataWithBaseURL("file:///android_asset/", fullstring + Globals.htmltail, "text/html; charset=utf-8", "utf-8", null);
        } else {
            // GONE rather than INVISIBLE, so the hidden WebView takes up no layout space.
            WebView webView = findViewById(R.id.purchase_html_text);
            webView.setVisibility(View.GONE);
        }

        if(!mIsPremium || !mHasSounds)
        {
            String base64EncodedPublicKey = getString(R.string.public_key);
        }
        updateUi();

        Log.d(TAG, "Initial inventory query finished; enabling main UI.");

    }
    /**
     * Public with a single View parameter, the form a layout onClick attribute calls. The purchase
     * result comes back through the matching isPurchased observer in onCreate, not here.
     */
    public void onUpgradeAppButtonClicked(View arg0) {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");

        ((MyApplication) getApplication()).appContainer.billingDataSource.launchBillingFlow(this,((MyApplication) getApplication()).appContainer.SKU_PREMIUM );


    }
    /**
     * Starts the flow for SKU_PREMIUM2; the second observer handles the result.
     */
    public void onUpgradeAppButton2Clicked(View arg0) {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");

        ((MyApplication) getApplication()).appContainer.billingDataSource.launchBillingFlow(this,((MyApplication) getApplication()).appContainer.SKU_PREMIUM2 );


    }
    /**
     * Starts the flow for SKU_PREMIUM3; the third observer handles the result.
     */
    public void onUpgradeAppButton3Clicked(View arg0) {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");

        ((MyApplication) getApplication()).appContainer.billingDataSource.launchBillingFlow(this,((MyApplication) getApplication()).appContainer.SKU_PREMIUM3 );


    }
    /**
     * Only logs; no billing flow is started here.
     */
    public void onUpgradeAppSoundsClicked(View arg0) {
        Log.d(TAG, "Sound button clicked; launching purchase flow for upgrade.");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Takes premium status from the package name or Premium, not from the flag the observers set.
     * It then shows the donation buttons only to non-premium users and the thanks text only to
     * premium ones.
     */
    public void updateUi() {
        if (getPackageName().contains("birding")) {
            mIsPremium = true;
        } else {
            mIsPremium = new Premium().isPremium(this);
        }

        findViewById(R.id.donations_buttons).setVisibility(mIsPremium ? View.GONE : View.VISIBLE);
        TextView wv = findViewById(R.id.donations_layout_donated_text);
        // The two leading spaces stay even when the user is not premium, so the text view is never
        // set to an empty string.
        wv.setText("  " + (mIsPremium ? getString(R.string.donation_thanks) : ""));

        // Both sound views are hidden whatever the purchase state.
        findViewById(R.id.donations_sounds_button).setVisibility(View.GONE);
        findViewById(R.id.donations_sounds_purchased).setVisibility(View.GONE);
    }

     /**
      * Logs at error level and shows the same message in a dialog, prefixed with Error.
      */
     void complain(String message) {
        Log.e(TAG, "**** Donation Error: " + message);
        alert("Error: " + message);
    }

     void alert(String message) {
        // The null listener on the neutral button means OK only dismisses the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Creates an empty marker file named after f in the app's private files directory; for
     * example, donation20 becomes donation20.txt. createNewFile leaves an existing file as it is,
     * so repeated observer calls change nothing. An IOException is only logged.
     */
    void saveData(String f) {
        File file = new File(getFilesDir() + "/" + f + ".txt");
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.v( "DLM" , "error creating " + f+".txt");
        }
    }
    /**
     * Removes a marker written by saveData. The result of delete is ignored, so a missing file is
     * not treated as an error.
     */
    void deleteData(String f) {
        File afile = new File(getFilesDir() + "/" + f + ".txt");
        afile.delete();
    }

}
