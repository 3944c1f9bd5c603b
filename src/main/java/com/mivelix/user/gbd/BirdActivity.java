/*
 * Shows a bird or location page as HTML in a WebView and turns taps on custom link schemes into
 * actions. onCreate reads either a LOC extra or an args extra and builds the HTML through
 * DataBaseHelper. It also records isLocation and intent_data, so later reloads from the local
 * broadcast handler query the same kind of page. Link taps go through shouldOverrideUrlLoading,
 * which opens other activities, shows glossary dialogs, deletes media or, once perms allows it,
 * queues a DownloadManager request built by initiateDownload. onResume and onPause register and
 * unregister the receivers as a pair.
 */
package com.mivelix.user.gbd;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BirdActivity extends MyAppCompatActivity {

	private WebView webView;
	/**
	 * Set on each download to the system DownloadManager that took the last enqueued request.
	 */
	private DownloadManager manager = null;
	/**
	 * Subdirectory, under the app's external files directory, where downloads are saved; built in
	 * onCreate from the pais string with spaces removed.
	 */
	private String JPG_DIR;
	/**
	 * Registered for ACTION_DOWNLOAD_COMPLETE in onResume and unregistered in onPause, but only
	 * while non-null.
	 */
	BroadcastReceiver receiver;
    /**
     * True when the page came from a LOC extra; decides whether reloads call getLocation or
     * getBird.
     */
    Boolean isLocation = false;
    /**
     * Key of the page being shown, reused by the handler to rebuild it.
     */
    String intent_data;
    /**
     * Filter whose action is this class's name, so only local broadcasts with exactly that action
     * reach handler.
     */
    private IntentFilter receiveFilter;

    /**
     * Rebuilds the current page from the database whenever a matching local broadcast arrives,
     * without restarting the activity.
     */
    private BroadcastReceiver handler= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            DataBaseHelper myDbHelper = new DataBaseHelper(getApplicationContext());
            try {
                myDbHelper.openDataBase();
            } catch(SQLException sqle){
                throw sqle;
            }
            String data;
            if (isLocation) {
                data = myDbHelper.getLocation(intent_data);
            } else {
                data = myDbHelper.getBird(intent_data);
            }
        	myDbHelper.close();
            // The asset base URL lets relative links and images in the HTML resolve to files
            // bundled under assets.
            webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html; charset=utf-8", "utf-8", null);
        }
    };

	/**
	 * Reports true whenever the system has an active network, whatever that network's state.
	 */
	private boolean hasInternet () {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Returns true only when a network is present and write permission for external storage is
	 * already granted. Otherwise it shows a rationale dialog that asks on OK, asks directly, or
	 * shows a no-connection notice, and returns false so the caller skips the download for this
	 * tap. Request code 1 identifies the permission request.
	 */
	private Boolean perms () {
		if (hasInternet()) {
			int permissionCheck = ContextCompat.checkSelfPermission(BirdActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(BirdActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					}
				};
				new AlertDialog.Builder(this).setTitle("Permission to Access Storage").setMessage(getString(R.string.dl_need_perm)).setPositiveButton("OK", dialog).show();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		} else {
            // The OK button only dismisses the dialog.
            DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            };

            new AlertDialog.Builder(this).setTitle("No Internet!").setMessage(getString(R.string.dl_need_cx)).setPositiveButton("OK", dialog).show();
        }
		return false;
	}

	/**
	 * Maps a link payload to a download URL and a local file name, then queues it with
	 * DownloadManager. The form of the payload picks the branch, and msg is rewritten so that
	 * afterwards it holds the file name saved under JPG_DIR and shown as the request description.
	 */
	private void initiateDownload (String msg) {
		Boolean isZip = msg.endsWith("zip");
        Toast.makeText(this, "Downloading...", Toast.LENGTH_LONG).show();
        String surl;
        if (msg.contains(".mp3")) {
            // a trailing "X" selects the alternate songs folder
            String n = msg.endsWith("X") ? "B" : "";
            msg = msg.replace("mp3X", "mp3");
            // Example: "x_Abcd.mp3X" gives folder suffix B, msg "x_Abcd.mp3", song "Abcd" and path
            // "b/Abcd.mp3", since the subfolder is the song's second character; the URL ends in
            // songsB/b/Abcd.mp3.
            String song = msg.substring(msg.lastIndexOf("_") + 1);
            song = song.substring(0, song.lastIndexOf("."));
            String path = song.charAt(1) + "/" + song + ".mp3";
            surl = "http://www.media-downloads.example/songs" + n + "/" + path;
        }
		else if (msg.startsWith("map,")) {
			String country = getString(R.string.pais);
			// Example: "map,3" downloads <pais>Maps9/3.jpg and saves it as "map_3.jpg".
			String map = msg.substring(msg.lastIndexOf(",")+1);
			msg = "map_" + map + ".jpg";
			surl = "http://www.media-downloads.example/" + country + "Maps9" + "/" + map + ".jpg";
		}
		else if (msg.startsWith("loc_")) {
			// Example: "loc_12" becomes "loc_12.jpg", used both as the id query value and as the
			// file name.
			msg = msg + ".jpg";
			surl = "http://www.media-downloads.example/cgi-bin/dumpjpg.cgi?id=" + msg;
		}
		else if (msg.startsWith("800")) {
			msg = msg.substring(3);	// remove "800" prefix
			surl = "http://www.media-downloads.example/cgi-bin/dumpjpg.cgi?id=" + msg + "&pais=" + getString(R.string.pais);
			// Example: "800abc.jpg" requests id abc.jpg and saves it as "abc_.jpg", so the stored
			// name differs from the remote id.
			msg = msg.replace(".", "_.");
		}
		else {
    		String country = getString(R.string.pais);
            String url = "http://www.media-downloads.example/" + country;
    		String v;
			// Zip payloads come from a folder named by the pais string plus the version code, e.g.
			// "data.zip" with VERSION_CODE 1140 gives <pais>1140/data.zip; other files come from
			// the plain <pais> folder.
			if (isZip) {
				v = Integer.toString(BuildConfig.VERSION_CODE);
				surl = url + v + "/" + msg;
			}
			else {
				surl = url + "/" + msg;
			}
		}
        // Only spaces are escaped; other characters reach Uri.parse unchanged.
        surl = surl.replace(" ", "%20");
        Uri uri = Uri.parse(surl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription(msg);
        request.setTitle("BirdData Download");
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // Media scanning and the completed-download notification are requested only on Honeycomb
        // and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
        request.setDestinationInExternalFilesDir(this, JPG_DIR, msg);
        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
	}
	
	/**
	 * Unregisters both receivers before calling super, mirroring onResume so neither stays
	 * attached while paused.
	 */
	@Override
	protected void onPause() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
        LocalBroadcastManager.getInstance(this).unregisterReceiver(handler);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registered only when receiver has been set, matching the null check in onPause so the
		// two calls stay balanced.
		if (receiver != null) {
			IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			this.registerReceiver(receiver, filter);
		}
        LocalBroadcastManager.getInstance(this).registerReceiver(handler, receiveFilter);
		super.onResume();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webbird2);
		webView = findViewById(R.id.webView1);
		// Alpha 1 of 255 makes the WebView background almost fully transparent.
		webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // With JavaScript off, page interaction comes only through link URLs handled by the
        // WebViewClient below.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(true);
        Bundle extras = getIntent().getExtras();
        // Example: a pais value "A B" gives "/BirdDataAB/".
        JPG_DIR = "/BirdData" + getString(R.string.pais) + "/";
        JPG_DIR = JPG_DIR.replace(" ", "");
        String value;
        receiveFilter = new IntentFilter(getClass().getName());
        // Without extras there is no page to show, so the activity closes before the database is
        // opened.
        if (extras == null) {
            finish();
            return;
        }
        DataBaseHelper myDbHelper = new DataBaseHelper(this);
        try {
            myDbHelper.openDataBase();
        } catch(SQLException sqle){
            throw sqle;
        }
        String data = null;
        if ((value = extras.getString("LOC")) != null) {
            isLocation = true;
            intent_data = value;
            // Packages whose name contains "birding" count as purchased; others ask Premium.
            Boolean purchased = false;
            if (getPackageName().contains("birding")) {
                purchased = true;
            }
            else {
                purchased = (new Premium().isPremium(this));
            }
            // Location content is shown when purchased, or for any package not ending in
            // ".colombia" or "gbd"; otherwise the loc_donate text is shown instead.
            if (purchased || (!getPackageName().endsWith(".colombia") && !getPackageName().endsWith("gbd"))) {
                // Only in birding packages do certain LOC values act as menu commands that open
                // another activity and finish this one instead of showing a page.
                if (getPackageName().contains("birding")) {
                    if (value.contains("Sites for")) {
                        Intent neighbours = new Intent(this, MiscActivity.class);
                        // Example: "Sites for Photo" sends args "favsRPhoto".
                        String args = "favsR";
                        if (value.contains("Photo")) {
                            args += "Photo";
                        }
                        else if (value.contains("Famil")) {
                            args += "Famil";
                        }
                        neighbours.putExtra("args", args);
                        startActivity(neighbours);
                        finish();
                        return;
                    }
                    if (value.contains("List by")) {
                        Intent neighbours = new Intent(this, MiscActivity.class);
                        String args = "favs";
                        // Example: "List by Dep TOP" gives "favsTOP", while "List by TOP" gives
                        // "favsRTOP".
                        if (!value.contains("by Dep")) {
                            args += "R";
                        }
                        if (value.contains("TOP")) {
                            args += "TOP";
                        }
                        neighbours.putExtra("args", args);
                        startActivity(neighbours);
                        finish();
                        return;
                    }
                    if (value.toLowerCase().contains("sites map")) {
                        Intent hots = new Intent(this, MapsActivity.class);
                        // HOTS is "3" when the value contains TOP, else "1".
                        String args = "1";
                        if (value.contains("TOP")) {
                            args = "3";
                        }
                        hots.putExtra("HOTS", args);
                        startActivity(hots);
                        finish();
                        return;
                    }
                    data = myDbHelper.getPage(value);
                }
                // Falls back to getLocation when getPage found nothing, and always for non-birding
                // packages, where data is still null here.
                if (data == null) {
                    data = myDbHelper.getLocation(value);
                }
            }
            else {
                data = getString(R.string.loc_donate);
            }
        } else {
            String args = extras.getString("args");
            // An "a" or "b" prefix passes the rest to getNext with true or false; a null result is
            // retried from a fixed start, "0" for a and "15000" for b. Any other args value is
            // used directly as the bird key.
            if (args.startsWith("a")) {
                value = args.substring(1);
                value = myDbHelper.getNext(value, true);
                if (value == null) {
                    value = myDbHelper.getNext("0", true);
                }
                intent_data = value;
            }
            else if (args.startsWith("b")) {
                value = args.substring(1);
                value = myDbHelper.getNext(value, false);
                if (value == null) {
                    value = myDbHelper.getNext("15000", false);
                }
                intent_data = value;
            }
            else {
                intent_data = args;
            }
            // Whichever branch ran, intent_data now holds the key the handler will reload.
            data = myDbHelper.getBird(intent_data);
        }
        myDbHelper.close();
        webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html; charset=utf-8", "utf-8", null);
        // Each recognised link returns true so the WebView does not navigate itself; unmatched
        // URLs fall back to the default behavior.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The text after the last slash serves as both the glossary lookup term and
                    // the dialog title.
                    if (url.startsWith("glossary://")) {
                		String data;
                    	DataBaseHelper myDbHelper = new DataBaseHelper(BirdActivity.this);
                    	try  {
                    		myDbHelper.openDataBase();
                    	} catch(SQLException sqle) {
                    		throw sqle;
                    	}
                		url = url.substring(url.lastIndexOf("/")+1);
                		data = myDbHelper.getGlossary(url);
                		myDbHelper.close();
	                	AlertDialog.Builder alertadd = new AlertDialog.Builder(BirdActivity.this);
	                	LayoutInflater factory = LayoutInflater.from(BirdActivity.this);
	                	View view2 = factory.inflate(R.layout.glossary, null);
	                	alertadd.setView(view2);
	            		alertadd.setTitle(url);
	                	alertadd.setMessage(data);
       					alertadd.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
       						public void onClick(DialogInterface dialog, int sumthin) { }
       					});
       					alertadd.show();
                        return(true);
                    }
                    // Tested before the scheme checks below, so any http or https link opens
                    // externally even if it embeds a custom scheme name.
                    if (url.startsWith("http")) {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return(true);
                    }
                    // The remaining checks use contains, so their order decides which handler wins
                    // when a URL matches several.
                    if (url.contains("mp3player://")) {
                        Intent player = new Intent(getApplicationContext(), Mp3Activity.class);
                        player.putExtra("URL", url);
                        startActivity(player);
                        return(true);
                    }
                    if (url.contains("family://")) {
                        Intent family = new Intent(getApplicationContext(), MiscActivity.class);
                        family.putExtra("URL", url);
                        startActivity(family);
                        return(true);
                    }
                    if (url.contains("back://")) {
                        Intent back = new Intent(getApplicationContext(), MiscActivity.class);
                        url = url.substring(url.lastIndexOf("/")+1);
                        back.putExtra("args", url);
                        startActivity(back);
                        return(true);
                    }
                    if (url.contains("main://")) {
                        Intent main = new Intent(getApplicationContext(), MainActivity.class);
                        url = url.substring(url.lastIndexOf("/")+1);
                        main.putExtra("CAT", url);
                        startActivity(main);
                        return(true);
                    }
                    if (url.contains("page://")) {
                        // Reopens this activity with a LOC extra, so the target goes through the
                        // location branch of onCreate.
                        Intent locs = new Intent(getApplicationContext(), BirdActivity.class);
                        url = url.substring(url.lastIndexOf("/")+1);
                        locs.putExtra("LOC", url);
                        startActivity(locs);
                        return(true);
                    }
                    if (url.contains("favs://")) {
                        Intent favs = new Intent(getApplicationContext(), MiscActivity.class);
                        url = url.substring(url.lastIndexOf("/")+1);
                        url = "favs," + url;
                        favs.putExtra("args", url);
                        startActivity(favs);
                        return(true);
                    }
                    if (url.contains("new://")) {
                        String msg;
                    	if (perms()) {
	                        msg = url.substring( url.lastIndexOf("//") + 2 );
	                        initiateDownload(msg);
    					}
                        return(true);
                    }
                    if (url.contains("delete://")) {
                        String msg = url.substring( url.lastIndexOf("//") + 2 );
                        if (msg.contains("?")) {
                        	msg = msg.substring(0, msg.indexOf("?"));
                        }
        				DataBaseHelper myDbHelper = new DataBaseHelper(getApplicationContext());
        				try {
        					myDbHelper.openDataBase();
        				} catch(SQLException sqle) {
        					throw sqle;
        				}
                        myDbHelper.deleteMedia(msg);
                        String data2;
                        // After deleting, the page is rebuilt with msg as key, through getLocation
                        // or getBird according to isLocation.
                        if (isLocation) {
                            data2 = myDbHelper.getLocation(msg);
                        } else {
                            data2 = myDbHelper.getBird(msg);
                        }
        				myDbHelper.close();
        				webView.loadDataWithBaseURL("file:///android_asset/", data2, "text/html; charset=utf-8", "utf-8", null);
                        return(true);
                    }
                    if (url.contains("ebird://")) {
                        Intent maps = new Intent(getApplicationContext(), MapsActivity.class);
                        url = url.substring(url.lastIndexOf("/") + 1);
                        maps.putExtra("SPCID", url);
                        startActivity(maps);
                        return(true);
                    }
                    if (url.contains("bird://")) {
                        // Reopens this activity with the text after the last slash as args, which
                        // onCreate treats as an a/b step or a direct bird key.
                        Intent bird = new Intent(getApplicationContext(), BirdActivity.class);
                        url = url.substring(url.lastIndexOf("/")+1);
                        bird.putExtra("args", url);
                        startActivity(bird);
                        return(true);
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
        });
    }
}
