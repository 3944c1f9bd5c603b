/*
 * Shows a Google map and uses it to query the eBird web service, in a mode picked by the launching
 * intent. A "HOTS" extra selects hotspot mode, which draws rated locations from the local
 * database; otherwise the map fetches nearby hotspots, or recent sightings of the species given as
 * "SPCID". Each network reply arrives in ScrapeEbird.onPostExecute, which stores it in error,
 * mapdata, speciesdata or maplist and then asks the fragment for the map again, so onMapReady runs
 * once more and renders whichever field is set. Map taps, long presses and info-window taps start
 * new fetches through the same loop. Location comes from a GPS listener registered while the
 * activity is in the foreground and from the last known fix, gated by checkGPS and the runtime
 * permission answer.
 */
package com.mivelix.user.gbd;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends MyAppCompatActivity implements OnMapReadyCallback
{
    /**
     * Preferences file holding the "skipMessage" and "skipMessage2" flags that decide whether
     * onResume shows the intro dialog for each mode.
     */
    public static final String PREFS_NAME = "MyPrefsFile1";
    /**
     * Null means no update registration is active; onResume registers again only in that case, and
     * the pause, stop and destroy callbacks reset it to null after unregistering.
     */
    LocationListener locationListenerGPS=null;

    private final static int ALL_PERMISSIONS_RESULT = 101;
    boolean isGPS = false;
    boolean isNetwork = false;
    /**
     * Location permissions wanted; checkGPS appends both to this list on every call.
     */
    ArrayList<String> permissions=new ArrayList<>();
    /**
     * Wanted permissions not yet granted, recomputed by each checkGPS call and rechecked in
     * onRequestPermissionsResult.
     */
    ArrayList<String> permissionsToRequest;
    ArrayList<String> permissionsRejected = new ArrayList<>();

    /**
     * Gate for every location read: getLastLocation returns null and no GPS listener is registered
     * while this is false.
     */
    boolean canGetLocation = false;

    public CheckBox dontShowAgain;
    LocationManager locationManager;
    /**
     * The four reply fields are filled by ScrapeEbird and cleared after onMapReady uses them. A
     * non-null error makes the next onMapReady show a toast and return early; species_code comes
     * from the intent and is cleared after its query is sent.
     */
    String error, maplist, speciesdata, species_code, mapdata;

    /**
     * True when the last species list came from a "/geo/" query, so MiscActivity gets the km50
     * label instead of a location name and no count parcel.
     */
    Boolean radius=false;
    /**
     * False until the first onMapReady pass finishes; it gates listener installation, the camera
     * jump to GPS, the first hotspot fetch and the first "you" marker.
     */
    Boolean once=false;
    /**
     * Point from the last map tap; onMapReady fetches hotspots around it and then resets it to
     * null.
     */
    LatLng newlocation = null;
    Boolean newintent=false;
    /**
     * Set whenever the map is cleared, so the "you" marker is added again on that pass.
     */
    Boolean needYou=false;
    /**
     * True while the activity is in the foreground; onMapReady reads the last location only while
     * this holds.
     */
    Boolean visible=false;

    /**
     * Most recent fix, from the GPS listener or getLastKnownLocation; kept as a fallback when the
     * provider has no fix.
     */
    Location lastLocation=null;
    Boolean hotspots=false;
    /**
     * Minimum rating for hotspot markers, parsed from the "HOTS" extra.
     */
    Integer hotspots_index=0;
    /**
     * Asks the next onMapReady to wipe all markers and lines before drawing.
     */
    Boolean clear=false;

    /**
     * Maps each drawn marker to its location id, so an info-window tap can open or query that
     * location.
     */
    HashMap <Marker, String> hash;

    /**
     * Checks each requested permission again with hasPermission instead of reading grantResults.
     * If some are still missing and the system allows a rationale, a dialog offers to request
     * again; without a rationale, canGetLocation keeps its old value.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case ALL_PERMISSIONS_RESULT:
                // canGetLocation becomes true only when nothing in this answer was rejected.
                permissionsRejected.clear();
                for (String perms : permissionsToRequest)
                {
                    if (!hasPermission(perms))
                    {
                        permissionsRejected.add(perms);
                    }
                }

                if (permissionsRejected.size() > 0)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // Only the first rejected permission decides whether the rationale dialog
                        // appears; its OK button requests every rejected one again.
                        if (shouldShowRequestPermissionRationale(permissionsRejected.get(0)))
                        {
                            showMessageOKCancel("These permissions are mandatory for the application. Please allow access.",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @TargetApi(Build.VERSION_CODES.M)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                            {
                                                requestPermissions(permissionsRejected.toArray(new String[permissionsRejected.size()]), ALL_PERMISSIONS_RESULT);
                                            }
                                        }
                                    });
                            // Returning here skips the break; with no rationale allowed, control
                            // falls out of the switch with canGetLocation unchanged.
                            return;
                        }
                    }
                }
                else
                {
                    canGetLocation = true;
                }
                break;
        }
    }

    /**
     * OK runs okListener and Cancel only dismisses; a null okListener, as showSettingsAlert
     * passes, makes OK only dismiss as well.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", null)
            .create()
            .show();
    }

    /**
     * Returns the entries of wanted that are not currently granted; an empty result means nothing
     * needs to be requested.
     */
    private ArrayList findUnAskedPermissions(ArrayList<String> wanted)
    {
        ArrayList<String> result = new ArrayList<String>();

        for (String perm : wanted)
        {
            if (!hasPermission(perm))
            {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * True from API 23 upward, the levels where permissions are granted at runtime.
     */
    private boolean canAskPermission()
    {
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Below API 23, permissions are granted at install time, so both fallback branches report the
     * permission as held.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermission(String permission)
    {
        if (!canAskPermission())
        {
            return true;
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Returns the freshest fix available, or null when location is not allowed or no provider
     * exists. A provider with no fix of its own falls back to the cached lastLocation; a
     * SecurityException leaves the result null.
     */
    private Location getLastLocation()
    {
        Location l = null;

        if (canGetLocation)
        {
            //noinspection ResourceType
            try
            {
                Criteria criteria = new Criteria();
                // Empty criteria with enabledOnly false, so a disabled provider can still be
                // chosen and asked for its last fix.
                String provider = locationManager.getBestProvider(criteria, false);
                if (provider != null)
                {
                    l = locationManager.getLastKnownLocation(provider);

                    if (l!=null)
                    {
                        lastLocation=l;
                    }
                    // Reading back the cache means a null from the provider still yields the
                    // listener's latest fix, if there is one.
                    l = lastLocation;
                }
            }
            catch (SecurityException e)
            {
            }
        }
        return l;
    }

    /**
     * Gives no route to the system settings; OK only closes the alert.
     */
    public void showSettingsAlert()
    {
        String str = "GPS is not Enabled!";
        showMessageOKCancel(str, null);
    }

    /**
     * With justcheck false, this prompts the user: an alert when both providers are off, otherwise
     * a permission request on API 23 and up. With justcheck true, it only sets canGetLocation. For
     * example, GPS off, network on and both permissions granted gives true; GPS on but fine
     * location missing gives false.
     */
    void checkGPS (Boolean justcheck)
    {
        if (locationManager==null)
        {
            canGetLocation = false;
            return;
        }

        isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        // Recomputed on each call, so a grant given since the last call drops out of the list.
        permissionsToRequest = findUnAskedPermissions(permissions);

        if (!justcheck)
        {
            if (!isGPS && !isNetwork)
            {
                showSettingsAlert();
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (permissionsToRequest.size() > 0)
                    {
                        requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                                ALL_PERMISSIONS_RESULT);
                    }
                }
            }
        }
        else
        {
            if ((isGPS || isNetwork) && permissionsToRequest.size()==0)
            {
                canGetLocation=true;
            }
            else
            {
                canGetLocation=false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Retrieve the content view that renders the map.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Boolean clearBool=false;

        // Intent extras select the mode: "SPCID" is a species query and "HOTS" is hotspot mode
        // with its minimum rating.
        Bundle extras = getIntent().getExtras();

        if (hotspots)
        {
            clearBool=true;
        }

        if (extras != null)
        {
            species_code = extras.getString("SPCID");
            String hots = extras.getString("HOTS");
            hotspots=hots!=null;
            if (hotspots)
            {
                // A "HOTS" value that is not an integer throws NumberFormatException here and
                // aborts onCreate.
                hotspots_index=Integer.parseInt(hots);
            }
        }
        else
        {
            hotspots = false;
        }

        if (clearBool && !hotspots)
        {
            clear = true; // show marker for you!
        }

        // Get the SupportMapFragment and request notification when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_map);

        if (mapFragment!=null)
        {
            // onMapReady runs once the map is available; this first pass sets up listeners and
            // starts the initial fetch.
            mapFragment.getMapAsync(this);
        }

        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Order matters: the first call prompts, and the second computes canGetLocation. A
        // permission request answers asynchronously, so on first launch the second call usually
        // sees permissions missing, and canGetLocation waits for onRequestPermissionsResult.
        checkGPS(false);
        checkGPS(true);
        visible = true;
        if (canGetLocation)
        {
            locationListenerGPS = new LocationListener() {
                public void onLocationChanged(Location location) {
                    lastLocation=location;
                }

            };

            if (locationManager!=null && locationListenerGPS!=null)
            {
                // Asks for GPS fixes at least 20000 ms and 1000 m apart; the listener only stores
                // each fix in lastLocation for the next getLastLocation.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 1000, locationListenerGPS);
            }
        }

        hash = new HashMap<Marker, String>();
    }

    /**
     * Stops GPS updates while in the background; resetting the listener to null lets onResume
     * register it again.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        visible = false;
        if (locationManager!=null && locationListenerGPS!=null)
        {
            locationManager.removeUpdates(locationListenerGPS);
            locationListenerGPS=null;
        }
    }

    /**
     * Repeats the onPause cleanup; the null check makes a second removal a no-op.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        visible = false;
        if (locationManager!=null && locationListenerGPS!=null)
        {
            locationManager.removeUpdates(locationListenerGPS);
            locationListenerGPS=null;
        }
    }

    /**
     * Unregisters before super.onDestroy so no update reaches the listener after the activity is
     * gone.
     */
    @Override
    protected void onDestroy()
    {
        visible = false;
        if (locationManager!=null && locationListenerGPS!=null)
        {
            locationManager.removeUpdates(locationListenerGPS);
            locationListenerGPS=null;
        }
        super.onDestroy();
    }

    /**
     * Shows the intro dialog unless the current mode's skip flag is stored, then registers GPS
     * updates if location is allowed and no listener is active.
     */
    @Override
    protected void onResume()
    {
        String skipMessageText = "skipMessage";

        // Each mode has its own key, so skipping one mode's intro does not hide the other's.
        if (hotspots)
        {
            skipMessageText = "skipMessage2"; // different
        }
             // Restore preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        // Any stored value except "checked", including the default, shows the dialog.
        String skipMessage = settings.getString(skipMessageText, "NOT checked");
        if (!skipMessage.equals("checked"))
        {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final String SKIPMESSAGE = skipMessageText;

            LayoutInflater inflater = LayoutInflater.from(this);
            final View checkBoxView = inflater.inflate(R.layout.checkbox, null);
            dontShowAgain = checkBoxView.findViewById(R.id.skip);

            builder.setView(checkBoxView);

            builder.setTitle(getString(R.string.map_features));

            // Hotspot mode gets the favourites how-to, with a second line chosen by whether the
            // package name contains "colom"; normal mode gets the three map how-to lines.
            String msg = "\n" + (hotspots ? getString(R.string.map_favhowto)
                        + "\n" + (getPackageName().contains("colom") ? getString(R.string.map_favhowto2col)
                                : (getString(R.string.map_favhowto2b))) :
                        (getString(R.string.map_howto1) + "\n"
                        + getString(R.string.map_howto2) + "\n"
                        + getString(R.string.map_howto3)));

            builder.setMessage(msg);
            // OK and Cancel both store the checkbox state, so ticking it and pressing either
            // button hides this mode's dialog from then on.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int id)
               {
                   String checkBoxResult = "NOT checked";

                   if (dontShowAgain.isChecked()) checkBoxResult = "checked";

                   SharedPreferences settings =  getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

                   if(settings != null) {
                       // Commit the edits
                       SharedPreferences.Editor editor = settings.edit();

                       if(editor != null) {
                           editor.putString(SKIPMESSAGE, checkBoxResult);
                           // commit writes synchronously, so the flag is stored before the next
                           // onResume reads it.
                           editor.commit();
                       }
                   }
               }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    String checkBoxResult = "NOT checked";

                     if(dontShowAgain.isChecked()) checkBoxResult = "checked";

                    SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString(SKIPMESSAGE, checkBoxResult);

                    // Commit the edits!
                    editor.commit();
                 }
            });
            builder.show();
        }
        super.onResume();
        // Registers again after onPause or onStop cleared the listener; canGetLocation may have
        // turned true since onCreate, after a permission answer.
        if (canGetLocation && locationListenerGPS == null)
        {
            visible = true;
            locationListenerGPS = new LocationListener() {
                public void onLocationChanged(Location location) {
                    lastLocation=location;
                }

            };

            if (locationManager!=null && locationListenerGPS!=null)
            {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 1000, locationListenerGPS);
            }
        }
    }


    /**
     * Fetches one eBird URL off the main thread; onPostExecute routes the reply into a field by
     * URL and then triggers onMapReady to render it.
     */
    class ScrapeEbird extends AsyncTask<String, Void, String>
    {
        /**
         * Kept from doInBackground so onPostExecute can tell which kind of query answered.
         */
        String urlIn;
        public ScrapeEbird(Context cntx)
        {

        }

        /**
         * Sends a GET with the API token header and reads the whole body through
         * MyInputStreamReader. Any exception disconnects, logs the message and returns "", which
         * onPostExecute treats as a failed fetch.
         */
        protected String doInBackground(String... urlIn1)
        {
            urlIn = urlIn1[0];
            HttpsURLConnection httpsURLConnection = null;
            String temp = "";

            try
            {
                httpsURLConnection = (HttpsURLConnection) new URL(urlIn).openConnection();
                httpsURLConnection.setRequestMethod("GET");
                httpsURLConnection.setRequestProperty("X-eBirdApiToken", "YOUR_EBIRD_API_TOKEN"  );
                httpsURLConnection.setUseCaches(false);
                httpsURLConnection.setDoInput(true);
                InputStream is = httpsURLConnection.getInputStream();
                MyInputStreamReader R = new MyInputStreamReader();
                temp = R.getString(is);
                httpsURLConnection.disconnect();
            }
            catch (Exception e)
            {
                if (httpsURLConnection != null)
                {
                    httpsURLConnection.disconnect();
                }
                if (e!=null)
                {
                    String errorMessage = e.getMessage();
                    if (errorMessage!=null)
                    {
                        Log.w("HTP", "HTTP errormessage " + errorMessage);
                    }
                }
            }
            return temp;
        }

        /**
         * Routing examples: a "/ref/hotspot/geo?" URL contains "hotspot", so it goes to mapdata.
         * ".../obs/CC/recent/SPC" contains "/recent/", so it goes to speciesdata. A long-press
         * "/obs/geo/recent?" URL has "/recent?" rather than "/recent/", so it goes to maplist with
         * radius true. A location "/recent?back=30" URL goes to maplist with radius false.
         */
        protected void onPostExecute(String response)
        {
            // A reply without a comma, such as an empty array "[]", counts as an error, as does ""
            // from a failed request.
            if (response!=null && response.contains(","))
            {
                if (urlIn.contains("hotspot"))
                {
                    mapdata = response;
                }
                else
                {
                    if (urlIn.contains("/recent/"))
                    {
                        speciesdata=response;
                    }
                    else
                    {
                        radius = urlIn.contains("/geo/");
                        maplist=response;
                    }
                }
            }
            else
            {
                if (response == null)
                {
                    response = "";
                }
                // An empty error makes onMapReady show the network message; any other text shows
                // the no-results message.
                error = response;
            }
            // Requesting the map again makes onMapReady run and consume the field just set.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_map);
            if (mapFragment!=null)
            {
                mapFragment.getMapAsync(MapsActivity.this);
            }
        }
    }

    /**
     * Replaces the stored intent so later getIntent calls see the new extras, re-reads the mode,
     * and re-renders the map.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        setIntent(intent);

        // This local shadows the field and keeps the previous mode for the comparison below.
        Boolean hotspots = this.hotspots;

        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            species_code = extras.getString("SPCID");
            String hots = extras.getString("HOTS");
            this.hotspots=(hots!=null);
            if (this.hotspots)
            {
                hotspots_index=Integer.parseInt(hots);
            }
        }

        else
        {
            this.hotspots = false;
        }

        // Leaving hotspot mode sets clear, so its rated markers and route lines are wiped on the
        // next render.
        if (hotspots && !this.hotspots)
        {
            clear = true;
        }

        newintent=true;

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_map);
        if (mapFragment!=null)
        {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Single render pass, run when the map first loads and after every fetch, tap or new intent.
     * It handles a pending error, installs listeners once, clears when needed, then draws from the
     * database, maplist, or hotspot and species replies. After that it positions the camera,
     * starts follow-up fetches and adds the "you" marker, then resets the one-shot fields.
     */
    @Override
    public void onMapReady(GoogleMap map)
    {
        Location last = null;
        double mylatGPS = 0;
        double mylngGPS = 0;

        // Refreshes canGetLocation, since a permission or provider may have changed since the last
        // pass.
        checkGPS(true);

        if (visible)
        {
            last = getLastLocation();
        }

        // An error ends the pass early: the one-shot fields, once, and any pending fetch stay as
        // they are.
        if (error!=null)
        {
            Toast.makeText(MapsActivity.this, (error.equals("") ? getString(R.string.map_network) : getString(R.string.no_results)), Toast.LENGTH_SHORT).show();
            error=null;
            return;
        }

        if (last!=null)
        {
            mylatGPS = last.getLatitude();
            mylngGPS = last.getLongitude();
        }

        // Listeners are installed only on the first completed pass, since once is set true at the
        // end.
        if (!once)
        {
            // In normal mode a long press asks for recent species near the point; the reply
            // returns as maplist with radius true and opens MiscActivity.
            map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng point) {

                    if (hotspots)
                    {
                        Toast.makeText(MapsActivity.this, getString(R.string.map_eBird), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Toast.makeText(MapsActivity.this, getString(R.string.maps_radius), Toast.LENGTH_SHORT).show();

                    String url = "https://ebird.org/ws2.0/data/obs/geo/recent?lat=" + point.latitude + "&lng="+ point.longitude + "&cat=species&fmt=json";
                    new ScrapeEbird(MapsActivity.this).execute(url);
                }
            });

            // A tap stores the point and re-renders; onMapReady then fetches hotspots around
            // newlocation.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng point) {

                    if (hotspots)
                    {
                        Toast.makeText(MapsActivity.this, getString(R.string.map_eBird), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Toast.makeText(MapsActivity.this, getString(R.string.map_look), Toast.LENGTH_SHORT).show();

                    newlocation = point;

                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_map);
                    if (mapFragment!=null)
                    {
                        mapFragment.getMapAsync(MapsActivity.this);
                    }
                }

            });

            // Returning false keeps the map's default marker behaviour (info window and centring);
            // the "you" marker only adds a toast.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
            {
                @Override
                public boolean onMarkerClick(Marker marker)
                {
                    if (marker.getTitle().equals(getString(R.string.map_you)))
                    {
                        Toast.makeText(MapsActivity.this, getString(R.string.map_ouch), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return false;
                }
            });

            // Hotspot mode opens BirdActivity for the location id. Normal mode fetches 30 days of
            // species at that location, which returns as maplist and opens MiscActivity. Markers
            // missing from hash do nothing.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
            {
                @Override
                public void onInfoWindowClick(Marker marker)
                {
                    if (marker.getTitle().equals(getString(R.string.map_you)))
                    {
                        return;
                    }
                    String locId = hash.get(marker);
                    if (locId!=null)
                    {
                        if (hotspots)
                        {
                            Context appContext = getApplicationContext();
                            Intent newIntent = new Intent (appContext, BirdActivity.class);
                            newIntent.putExtra("LOC", locId); // just get the hotspot location here
                            startActivity(newIntent);
                        }
                        else // ebird standard
                        {
                            Toast.makeText(MapsActivity.this, getString(R.string.map_querying), Toast.LENGTH_SHORT).show();
                            String url = "https://ebird.org/ws2.0/data/obs/" + locId + "/recent?back=30&cat=species";
                            new ScrapeEbird(MapsActivity.this).execute(url);
                            return;
                        }
                    }
                }
            });
        }

        // A species query, hotspot mode or a pending clear wipes the map, and needYou makes the
        // "you" marker come back on this pass.
        if (species_code!=null || hotspots || clear)
        {
            needYou = true;
            map.clear();
            clear=false;
        }

        DataBaseHelper myDBHelper;

        // Draws one marker per database location rated at least hotspots_index, with hue 180 + 9 ×
        // rating; for example, rating 3 gives hue 207 and rating 0 gives 180.
        if (hotspots)
        {
            myDBHelper = new DataBaseHelper(MapsActivity.this);

            try
            {
                myDBHelper.openDataBase();
            }
            catch (SQLException sqle)
            {
                throw sqle;
            }

            Cursor CR = null;

            String SQL = "SELECT * FROM Location where rating >= " + hotspots_index;
            CR = myDBHelper.myDataBase.rawQuery(SQL, null);

            if (CR != null)
            {
                if (CR.moveToFirst())
                {
                    do
                    {
                        String id = CR.getString(CR.getColumnIndex("_id"));
                        Float latZ = CR.getFloat(CR.getColumnIndex("lat"));
                        Float lngZ = CR.getFloat(CR.getColumnIndex("long"));
                        String label = CR.getString(CR.getColumnIndex("name"));
                        Integer rating = CR.getInt(CR.getColumnIndex("rating"));

                        LatLng LL = new LatLng(latZ, lngZ);

                        Marker m = map.addMarker(new MarkerOptions()
                            .position(LL)
                            .title(label)
                            .icon(BitmapDescriptorFactory.defaultMarker(180 + 9*rating)));
                        hash.put(m, id);
                    }
                    while (CR.moveToNext());
                }

                if (null != CR && !CR.isClosed())
                {
                    CR.close();
                }
            }

            // For packages whose name contains "birding", each row of arr is an ordered route of
            // location ids drawn as connected red lines.
            if (getPackageName().contains("birding"))
            {
                String arr[][] =
                    {
                        {"MEDBB", "PAPIA", "RIOBL", "MZMA", "OTUN", "VICTO"},
                        {"QUINT", "MINCA", "PADOR", "TAYRN", "FLMN", "BESOS", "QUINT", "SALAM"},
                        {"MARGR", "BANGS", "NAMBI", "PLAN", "COCHA", "BRDNC", "TRAMP", "MOCOA", "CAMPU", "ESCON", "ISLA", "ASIS"}
                    };

                Integer k = 0;

                while (k < arr.length)
                {
                    String arr2[] = arr[k];
                    String locString = "";
                    // Local map shadowing the field; it holds the positions for this route only.
                    HashMap <String, LatLng> hash = new HashMap<>() ;

                    Integer j = 0;

                    while (j < arr2.length)
                    {
                        // Builds a quoted list for the IN clause; ids A, B and C become
                        // 'A','B','C'.
                        locString = locString + "'" + arr2[j] + "'";

                        if (j != (arr2.length - 1))
                        {
                            locString = locString + ",";
                        }

                        j++;
                    }

                    SQL = "SELECT * FROM Location where _id in (" + locString + ")";
                    CR = myDBHelper.myDataBase.rawQuery(SQL, null);

                    if (CR != null)
                    {
                        if (CR.moveToFirst())
                        {
                            do
                            {
                                String id = CR.getString(CR.getColumnIndex("_id"));
                                Float latZ = CR.getFloat(CR.getColumnIndex("lat"));
                                Float lngZ = CR.getFloat(CR.getColumnIndex("long"));

                                LatLng LL = new LatLng(latZ, lngZ);
                                hash.put(id, LL);
                            }
                            while (CR.moveToNext());
                        }

                        if (null != CR && !CR.isClosed())
                        {
                            CR.close();
                        }
                    }

                    j = 0;
                    LatLng prev = null;

                    // A route of n ids gives n−1 segments joining consecutive positions; an id
                    // listed twice reuses the same position.
                    while (j < arr2.length)
                    {
                        LatLng LL = hash.get(arr2[j]);

                        if (prev != null)
                        {
                            map.addPolyline(new PolylineOptions()
                                .add(prev, LL)
                                .width(5)
                                .color(Color.RED));
                        }

                        prev = LL;
                        j++;
                    }

                    k++;
                }
            }

            myDBHelper.close();
        }

        // Turns a species list reply into a database filter and a count table, then hands them to
        // MiscActivity.
        if (maplist!=null)
        {
            JSONArray json;
            String mylocation = null;
            MyHashMap All = new MyHashMap();
            String whereString = "";

            try
            {
                json = new JSONArray(maplist);

                for (int i = 0; i < json.length(); i++)
                {
                    JSONObject json_data = json.getJSONObject(i);

                    // Doubling single quotes lets the name sit inside an SQL string literal; a
                    // name containing ' becomes ''.
                    String name = json_data.getString("comName").replace("'","''"); // just in case
                    String sciName = json_data.getString("sciName").replace("'","''");

                    if (mylocation == null)
                    {
                        // The first record's locName labels the whole list.
                        mylocation = json_data.optString("locName");
                    }

                    String sHowMany = json_data.optString("howMany");
                    Integer howManyI=0;

                    // A non-numeric howMany, such as "X", leaves the count at 0.
                    try
                    {
                        howManyI = Integer.parseInt(sHowMany);
                    }
                    catch (NumberFormatException e)
                    {
                    }

                    // The first record for a name adds an OR clause and stores its count; any
                    // later record for the same name overwrites the count with "".
                    if (All.get(name) == null)
                    {
                        if (!whereString.equals(""))
                        {
                            whereString += " " + "OR" + " ";
                        };

                        // Matches a row by common name, or by the scientific name built from
                        // taxo1, a space and taxo2.
                        whereString += "name = '" + name + "' OR  taxo1 || ' ' || taxo2  = '" + sciName + "'";

                        All.put(name, Integer.toString(howManyI));
                    }
                    else
                    {
                        All.put(name,"");
                    }
                }
            }
            catch (JSONException e)
            {
            }

            // With no species found, nothing launches.
            if (!whereString.equals(""))
            {
                Context appContext = getApplicationContext();
                Intent newIntent = new Intent (appContext, MiscActivity.class);
                newIntent.putExtra("EBIRD",whereString);
                // A radius query is labelled with km50, and its counts are not passed; a location
                // query passes its name and the parcelled counts.
                String radiusString = (radius ? getString(R.string.km50) : mylocation);
                newIntent.putExtra("LOC", radiusString);
                if (!radius)
                {
                    newIntent.putExtra("DATOS",All.parcel());
                }
                maplist=null;
                startActivity(newIntent);
            }
        }

        String data = null;

        // When both are set, speciesdata wins and mapdata is cleared at the end unused. Each
        // record becomes a titled marker whose location id goes into hash for info-window taps.
        if (speciesdata!=null || mapdata!=null)
        {
            if (speciesdata!=null)
            {
                data = speciesdata;
            }
            else
            {
                data = mapdata;
            }
            JSONArray json;
            try
            {
                json = new JSONArray(data);

                for (int i = 0; i < json.length(); i++)
                {
                    JSONObject json_data = json.getJSONObject(i);
                    Marker m;

                    String id = json_data.getString("locId");
                    double currentLatitude = Double.parseDouble(json_data.getString("lat"));
                    double currentLongitude = Double.parseDouble(json_data.getString("lng"));
                    LatLng latLng2 = new LatLng(currentLatitude, currentLongitude);
                    m = map.addMarker(new MarkerOptions()
                        .position(latLng2)
                        .title(json_data.getString("locName")));
                    hash.put(m, id);
                }
            }
            catch (JSONException e)
            {
            }
        }
        LatLng latLng;
        double mylat = 0;
        double mylng = 0;
        float zoom=5;
        Boolean setCameraTag=false;

        // In normal mode without a species, the target starts at 0,0 with zoom 14 but is only used
        // if a GPS fix replaces it. Species and hotspot modes centre on the coordinates in the
        // string resources at zoom 5 and always move the camera.
        if ((species_code == null && !hotspots))
        {
            mylat = 0;
            mylng = 0;
            zoom  = 14;
        }
        else
        {
            mylat = Double.parseDouble(getString(R.string.lat));
            mylng = Double.parseDouble(getString(R.string.lng));
            setCameraTag = true;
        }

        // Package-name overrides replace whichever zoom was chosen; for example, a package
        // containing "mex" in species mode gets zoom 4.
        if (getPackageName().contains("braz"))
        {
            zoom=3.5f;
        }

        if (getPackageName().contains("mex"))
        {
            zoom=4f;
        }

        if (getPackageName().contains("costa"))
        {
            zoom=6f;
        }

        if (getPackageName().contains("panama"))
        {
            zoom=6f;
        }
        // Only on the first pass in normal mode with a fix does the camera jump to the device
        // position.
        if (!once && !setCameraTag && last!=null)
        {
            mylat = mylatGPS;
            mylng = mylngGPS;
            setCameraTag = true;
        }

        latLng = new LatLng(mylat, mylng);

        // Without setCameraTag, the camera is left where the user put it.
        if (setCameraTag)
        {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }

        String url;

        // Normal mode fetches hotspots on the first pass or after a tap. The centre is the tapped
        // point, else mylat and mylng, which are the GPS fix on the first pass or 0,0 when there
        // is no fix.
        if ((newlocation!=null || !once) && (species_code == null && !hotspots))
        {
            if (newlocation!=null)
            {
                mylat = newlocation.latitude;
                mylng = newlocation.longitude;
            }
            url = "https://ebird.org/ws2.0/ref/hotspot/geo?lat=" + mylat + "&lng="+ mylng + "&fmt=json";
            new ScrapeEbird(this).execute(url);
        }

        // Requests recent sightings of the species in the country code from the resources;
        // species_code is cleared below, so this runs once per intent.
        if (species_code!=null)
        {
            url = "https://ebird.org/ws2.0/data/obs/" + getString(R.string.ccode2) + "/recent/" + species_code;
            new ScrapeEbird(this).execute(url);
        }

        if (last!=null)
         {
            // The "you" marker is added on the first pass or after a clear, so repeated passes do
            // not stack duplicates.
            if (!once || needYou)
            {
                  LatLng latLngGPS = new LatLng(mylatGPS, mylngGPS);
                  map.addMarker(new MarkerOptions()
                      .position(latLngGPS)
                      .title(getString(R.string.map_you))
                      .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                  needYou=false;
            }
         }

        // Resets the one-shot inputs so a later pass neither redraws old replies nor repeats these
        // fetches.
        once=true;
        newlocation=null;
        speciesdata=null;
        species_code=null;
        mapdata=null;
        newintent=false;
    }
}
