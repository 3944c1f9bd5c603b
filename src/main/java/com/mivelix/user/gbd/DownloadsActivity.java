package com.mivelix.user.gbd;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

import static android.widget.Toast.LENGTH_LONG;

public class DownloadsActivity extends MyAppCompatActivity {
    /**
     * Request code sent with the storage permission request, used to match the permission result
     * to this request.
     */
    static final int RC_PERMISSION_WRITE_EXTERNAL_STORAGE = 1;
    private WebView webView;
    private IntentFilter receiveFilter;
    BroadcastReceiver receiver;
    boolean soundPro;
    boolean darkMode;

    /**
     * Subdirectory of the app's external files directory that downloads are written to. onCreate
     * builds it from the pais string with spaces removed.
     */
    private String JPG_DIR ;
    /**
     * Treats the device as online whenever the connectivity service reports any active network
     * info at all.
     */
    private boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null;
    }

    /**
     * Returns true only when a network exists and write-storage permission is already granted.
     * Otherwise it shows the no-internet dialog, or a rationale dialog whose OK button requests
     * permission, or requests permission directly. In each of those cases it returns false, so the
     * caller has to try again after the user responds.
     */
    private Boolean perms(){
        if(!hasInternet()) {
            new AlertDialog.Builder(this)
                    .setTitle("No Internet!")
                    .setMessage( getString(R.string.dl_need_cx) )

                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("OK" , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return false;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this)
                        .setTitle("Permission to Access Storage")
                        .setMessage( getString(R.string.dl_need_perm) )

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton("OK" , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(DownloadsActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        RC_PERMISSION_WRITE_EXTERNAL_STORAGE);
                            }
                        })
                        .show();
                return false;
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        RC_PERMISSION_WRITE_EXTERNAL_STORAGE);
            }
            return false;
        }    else {
            return true;
        }
    }

    /**
     * Precondition: filename contains a dot, because its base name is cut at the last dot for the
     * duplicate check below.
     */
    private void initiateDownload(String filename) {

        Toast.makeText(DownloadsActivity.this ,"Downloading..." , LENGTH_LONG).show();

        // The URL is built from the base, the pais string, the decimal text of 2420-1280 appended
        // with no separator, a slash and the file name. Spaces are then encoded as %20 so names
        // containing spaces still form a valid URL.
        String downloadurl =  "https://files.example/";
        downloadurl =  downloadurl + getString(R.string.pais);
        downloadurl =  downloadurl +  Integer.toString(2420-1280);
        downloadurl = downloadurl + "/" + filename;
        downloadurl = downloadurl.replace(" ", "%20");

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse( downloadurl ));


        request.setDescription(filename);

        request.setTitle("BirdData Download");

        // Allows Wi-Fi and mobile data. The HONEYCOMB checks gate media scanning and the
        // completion notification by platform level.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            request.allowScanningByMediaScanner();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // Places the file under JPG_DIR in the app's external files directory;
        // ExtendsBroadcastReceiver later reaches it through the download's local URI.
        request.setDestinationInExternalFilesDir(this, JPG_DIR, filename);
        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        boolean exists = false;
        DownloadManager.Query query = new DownloadManager.Query();
        //Set filter to only show downloads that are still pending, running or paused.
        query.setFilterByStatus(DownloadManager.STATUS_PENDING|DownloadManager.STATUS_RUNNING|DownloadManager.STATUS_PAUSED);
        // Walks every active download and compares base names, so the same pack is not queued
        // twice. For example, wanted IMAGES1.zip gives IMAGES1, and a pending IMAGES1-1.zip is cut
        // at its last hyphen to IMAGES1 and matches.
        Cursor cursor = manager.query(query);

        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
        int columnStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String uriString = cursor.getString(columnIndex);
            int status = cursor.getInt(columnStatus);

            Uri fileUri = null;
            // A download that has no local URI yet cannot be compared and is skipped.
            if (uriString != null) {
                fileUri = Uri.parse(uriString);
            }
            if (fileUri != null) {
                String pendingName = fileUri.getLastPathSegment();
                if (pendingName != null) {
                    boolean sameName = false;
                    String wantedName = filename.substring(0,filename.lastIndexOf("."));
                    String separator = ".";
                    if(pendingName.contains("-"))
                        separator="-";
                    pendingName = pendingName.substring(0,pendingName.lastIndexOf(separator));
                    if (wantedName.equals(pendingName)) sameName = true;
                    if (sameName) {
                        exists = true;
                        break;
                    }
                }
            }

        }
        // Enqueueing happens only when no active download matched, so tapping a pack that is
        // already downloading shows the toast and does nothing more.
        cursor.close();
        if (!exists) {

            manager.enqueue(request);

        }

    }


    @Override
    protected void onPause(){
        // Unregistering here pairs with registering in onResume, so the handler only updates the
        // WebView while the activity is in the foreground.
        if ( receiver != null ) {
            unregisterReceiver( receiver );
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(handler);
        super.onPause();
    }
    @Override
    protected void onResume(){
        if ( receiver != null ) {
            registerReceiver( receiver , new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE ) );
        }
        // receiveFilter's action is this class's full name, the same action
        // ExtendsBroadcastReceiver uses for its messages to this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(handler,
                receiveFilter);

        super.onResume();
    }
    /**
     * Free bytes are available blocks times block size in long arithmetic; for example, 1,000,000
     * blocks of 4096 bytes give 4,096,000,000.
     */
    private long getFreeMemory(File path)
    {
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }
    private String getText()
    {
        String s = "";
        String t2,markerPath;

        t2 = getPackageName();
        String filesDir = "";
        if(!t2.endsWith("gbd"))
        {
            // Free space on the data partition in whole megabytes by integer division; for
            // example, 4,096,000,000 bytes become 3906.
            long size =  getFreeMemory(Environment.getDataDirectory() );
            size /= (1024*1024);
            s += getString( R.string.downloads_text, size );
            filesDir = getFilesDir()  +"/";
        }
        // htmlhead takes true for the light scheme, the opposite of darkMode.
        boolean whited = !darkMode;

        if(!t2.endsWith("gbd"))
        {
            {
                markerPath = filesDir + "MAPS" + ".txt";
                File a = new File(markerPath);
                if (a.exists())
                    s += " " + "\u2714" + " ";
                String zf = "MAPS";
                s += "<a href=new://" + zf + ".zip>" + getString(R.string.maps) + "</a><br>";
            }

            s += "<br>";
            // The image packs use the numbers 1 and 2 in both file names and labels.
            for (int i = 1; i <= 2; i++) {

                markerPath = filesDir + "IMAGES";
                markerPath += Integer.toString(i);
                markerPath += ".txt";
                File a = new File(markerPath);
                if (a.exists()) {
                    s += " " + "\u2714" + " ";
                }
                String zf = "IMAGES";
                zf += Integer.toString(i);
                s += "<a href=new://" + zf + ".zip>" + getString(R.string.images) + " " + Integer.toString(i) + "</a><br>";
            }
            s += "<br>";
            // The sound packs use file numbers 0 to 9 but labels 1 to 10, so SOUNDS_0.zip is shown
            // as Sound Files 1.
            for (int i = 0; i <= 9; i++) {

                markerPath = filesDir + "SOUNDS_";
                markerPath += Integer.toString(i);
                markerPath += ".txt";
                File a = new File(markerPath);
                if (a.exists()) {
                    s += " " + "\u2714" + " ";
                }
                String zf = "SOUNDS_";

                zf += Integer.toString(i);
                s += "<a href=new://" + zf + ".zip>Sound Files " + Integer.toString(i + 1) + "</a><br>";
            }
        }
        else
        {
            // For package names ending in gbd, only the notice is shown, with no links and no
            // free-space text.
            t2 = getString(R.string.pais).toLowerCase();
            t2 = t2.replace(" " , "");
            s += "<center><b>Sound files must be downloaded individually.</b></center>";

        }

        String fullstring;
        fullstring =Globals.htmlhead(whited) + s;

        fullstring += Globals.htmltail;
        return fullstring;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        darkMode = prefs.getBoolean("darkMode",false);
        JPG_DIR= "/BirdData" + getString( R.string.pais)+ "/";
        JPG_DIR= JPG_DIR.replace(" " , "");
        // The filter's action is this class's name, matching the action ExtendsBroadcastReceiver
        // uses when it reports unzip progress.
        receiveFilter = new IntentFilter(this.getClass().getName());
        soundPro = (new Premium().hasSounds( this));
        // Locks the screen to its current orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        webView = findViewById(R.id.pref_html_text);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        // The page is built once here; later rebuilds come from the broadcast handler.
        webView.loadDataWithBaseURL("file:///android_asset/", getText(), "text/html; charset=utf-8", "utf-8", null);

        webView.getSettings().setJavaScriptEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.contains("dl://")) {
                    Intent myIntent = new Intent(getApplicationContext(), DonationsActivity.class);
                    startActivity(myIntent);
                    return true;
                }
                if( url.contains("new://")){
                    String filename = url.substring(url.lastIndexOf("//") + 2);
                    initiateDownload(filename);
                    return true;
                }
                if(url.startsWith("http"))
                {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        return;
    }

    /**
     * Assigned in initiateDownload before its first use.
     */
    private DownloadManager manager = null;
    /**
     * Receives the local broadcasts. sendMessage in ExtendsBroadcastReceiver always adds the BR
     * extra, so getExtras returns a bundle for those messages.
     */
    private BroadcastReceiver handler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String message = bundle.getString("BR");
            if (message != null) {
                Toast.makeText(DownloadsActivity.this ,  message , LENGTH_LONG).show();
            }
            // Rebuilding from getText picks up marker files created since the last load, so
            // finished packs gain their check mark.
            String newtext = getText();
            webView.loadDataWithBaseURL("file:///android_asset/", newtext, "text/html; charset=utf-8", "utf-8", null);

        }
    };
}
