package com.mivelix.user.gbd;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The query methods all go through myDataBase, which openDataBase and openDataBaseRW set by
 * opening the copied file by path. The inherited onCreate and onUpgrade are empty, so the schema
 * always comes from the shipped asset.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Asset name of the shipped database; it is also the name handed to both helpers and, through
	 * getDBfilePath, part of the on-device path.
	 */
	private static String DB_NAME = "MiveLix.db";

	/**
	 * Shared connection for every query. It is null until openDataBase or openDataBaseRW runs, and
	 * close() closes it without clearing it, so a caller must reopen it before querying again.
	 */
	public SQLiteDatabase myDataBase; 

	private final Context myContext;

	/**
	 * True when the package name ends in "gbd". It switches on the country filter and changes page
	 * layouts, two order labels, and which columns getBird reads.
	 */
	private boolean global;

	/**
	 * Package name, matched by substring to pick edition behaviour such as the birding layout, the
	 * Portuguese name line and the endemic partner lists.
	 */
	private String pkg = null ;

	/**
	 * pro unlocks non-free media and the recent-sound history, soundPro also enables that history
	 * and brings license 4 sounds into species pages, and dm (dark mode) picks the HTML colour
	 * scheme. All three are read once in the constructor.
	 */
	Boolean pro, soundPro, dm;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context the application context
	 */
	public DataBaseHelper(Context context) {

		// Version 1 is passed, but onCreate and onUpgrade do nothing, so this number never alters
		// the schema.
		super(context, DB_NAME, null, 1);
		this.myContext = context;

		String pkg  = context.getPackageName();
		this.pkg = pkg;
		// The birding check comes first in the ternary, so that edition always counts as pro and
		// isPremium is not even called for it.
		Premium prem = new Premium ();
		// the birding edition is always treated as premium
		pro = pkg.contains("birding") ? true : prem.isPremium(context);
		soundPro = prem.hasSounds(context);
		global = (pkg.endsWith("gbd"));
		// configureDataBase runs only here, so a change to the saved country selection or
		// displayPref takes effect only in a new helper instance.
		if (this.global) configureDataBase();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		// Dark mode is captured once as well. Pages pass !dm to Globals.htmlhead, and getSounds
		// picks white or black text from it.
		dm = prefs.getBoolean("darkMode", false);
	}	

	/**
	 * Opens a helper on DB_NAME only to learn the databases folder path; getReadableDatabase
	 * creates the file if it is missing. Callers then append DB_NAME again, so the file used is
	 * this path plus DB_NAME, e.g. ".../MiveLix.db" becomes ".../MiveLix.dbMiveLix.db".
	 */
	private String getDBfilePath() {
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(myContext, DB_NAME);
		SQLiteDatabase tmpReadDB = dbHelper.getReadableDatabase();
		String dbFilePath = tmpReadDB.getPath();
		// The temporary handle is closed at once. Only the path string leaves the method, so no
		// connection is held afterwards.
		tmpReadDB.close();
		return dbFilePath;
	}

	/** 
	 * Copies the database shipped with the app as assets into the devices DBs folder,
	 * unless a copy with the current version already exists there.
	 * */
	public void createDataBase() throws IOException {

		// checkDataBase tries to open the copied file read-only. A false result means there is no
		// copy yet, and the method goes straight to copying.
		Boolean dbExist = checkDataBase();

		if (dbExist) {
			// keep the existing database if it already has the current version
			String versionToCheck = "select versionCode from Version";
			// The existing copy is opened read-only only to read its version, and it is closed
			// again before the copy below overwrites the file.
			this.openDataBase();
			Integer DBversion = 0;
			// The Version table is looked up in sqlite_master first, so a copy without that table
			// reads as version 0 instead of failing on the select.
			Cursor cver = myDataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'Version'", null);
			if (cver!=null){
				if (cver.getCount()>0){
					cver.close();
					cver = myDataBase.rawQuery(versionToCheck, null);
					if (cver!=null && cver.moveToFirst())
						DBversion = cver.getInt(cver.getColumnIndex("versionCode"));
					if (cver != null && !cver.isClosed()) cver.close();
				}
				else
					cver.close();
			}
			// close() also shuts the inherited helper, which leaves the file free for the
			// overwrite below.
			this.close();
			// Only an exact stored value of 1140 keeps the current copy. Any other value,
			// including the 0 left by a missing table or row, falls through and replaces the file
			// with the asset.
			if (DBversion.equals(1140)) return;
		}

		// The asset overwrites the local file in 1 KB chunks. FileOutputStream truncates the
		// target when it opens, so no bytes of the previous database remain after a full copy.
		try {
			//Copy DB file from local assets folder to the DB at system location
			InputStream dbshipped = myContext.getAssets().open(DB_NAME);

			//Open the local db as the output stream
			String dbFP = getDBfilePath();
			// This is the same appended path that checkDataBase and openDataBase build, so all
			// three reach one file.
			String opth = dbFP + DB_NAME;
			OutputStream dblocal = new FileOutputStream(opth);

			//transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream, which ends the loop; a short read simply
			// writes that many bytes.
			while ((length = dbshipped.read(buffer))>0){
				dblocal.write(buffer, 0, length);
			}

			//Close the streams
			dblocal.flush();
			dblocal.close();
			dbshipped.close();

		} catch (IOException e) {
			// Error is unchecked, so a failed copy escapes callers that catch only the declared
			// IOException.
			throw new Error("Error copying database");
		}

		// store the version of the copied database
		this.openDataBaseRW();
		// The version is stamped right after the copy so that the next launch finds 1140 and skips
		// copying. The update writes every row of Version, and stores nothing if the shipped table
		// has no rows.
		Integer DBversion = 1140;
		String uSql = "update Version set versionCode = " + Integer.toString(DBversion);
		myDataBase.execSQL(uSql);
		this.close();

		// update.txt lists media files to rename ("old=new") or to delete
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				InputStream istr = null;
				try { 
					istr = myContext.getAssets().open("update.txt");
					if (istr != null) {
						BufferedReader reader = new BufferedReader (new InputStreamReader(istr));
						String s = reader.readLine();
						while (s != null) {
							// A line such as old.jpg=new.jpg renames old.jpg to new.jpg inside the
							// files folder. renameTo signals failure by returning false, and that
							// result is not checked.
							if (s.contains("=")) {
								String[] aryf = s.split("=");
								File from      = new File(myContext.getFilesDir() + "/" + aryf [0]);
								File to        = new File(myContext.getFilesDir() + "/" + aryf [1]);
								try { from.renameTo(to); } catch (Exception e) { }
							}
							else if (!s.equals("")) {
								File mFile   = new File(myContext.getFilesDir() + "/" + s);
								if (mFile.exists())
									mFile.delete();
							}
							s=reader.readLine();
						}
					} 
				}
				catch( IOException e) { 
					// When update.txt is absent, opening it throws here as an IOException, and the
					// media step ends without changes.
					e.printStackTrace(); 
				} finally {
					if (istr !=null) {
						try {
							istr.close(); 
						} catch( IOException e) { 
							e.printStackTrace(); 
						}
					}
				}
			}
		});
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){

		// Opening read-only throws SQLiteException when the file cannot be opened. That case
		// counts as absent and leads to a fresh copy.
		String dbFP = getDBfilePath();
		SQLiteDatabase checkDB = null;

		try{
			String myPath = dbFP + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		}catch(SQLiteException e){

			//database does't exist yet.

		}

		if(checkDB != null){

			// The handle is only a probe and is closed straight away.
			checkDB.close();

		}

		return checkDB != null;
	}

	/**
	 * Opens a read-only connection into myDataBase. That is enough for every list and page method,
	 * but addToRecent and deleteNotSoRecent write, and SQLite rejects writes on a read-only
	 * connection, so those need openDataBaseRW.
	 */
	public void openDataBase() throws SQLException {

		String dbFP = getDBfilePath();
		String myPath = dbFP + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

	}
	/**
	 * Writable variant. createDataBase uses it for the version stamp, and it must be used before
	 * recording or trimming recent sounds.
	 */
	public void openDataBaseRW() throws SQLException {

		String dbFP = getDBfilePath();
		String myPath = dbFP + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

	}

	/**
	 * Closes the shared connection first, then whatever the inherited helper holds. myDataBase
	 * keeps its reference, so queries after close fail until one of the open methods runs again.
	 */
	@Override
	public synchronized void close() {

		if(myDataBase != null)
			myDataBase.close();

		super.close();

	}

	/**
	 * Left empty because the tables come from the copied asset, not from schema creation.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Left empty because a new schema arrives as a new asset; createDataBase replaces the file
	 * when the stored version differs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private String CountryCodes = "" ;   // empty if worldwide

	/**
	 * Csql0, Csql1 and Csql2 are SQL fragments built by configureDataBase and spliced into list
	 * queries. Csql0 adds a select column, Csql1 adds a join after GlobalBirdData, and Csql2 is
	 * the WHERE predicate. The defaults add nothing and match every row, and non-global editions
	 * keep them.
	 */
	private String Csql0 = ""; 
	private String Csql1 = "";
	private String Csql2 = " 1=1 ";
	/**
	 * Display names of the selected countries, filled by getConfigure.
	 */
	private String Countries = null;

	/**
	 * Joins the saved country ids with commas, so the set {12, 40} gives "12,40" in the set's
	 * iteration order. displayPref then picks a mode. True makes an inner join that keeps only
	 * species listed in those countries. False makes a LEFT JOIN that keeps every species and
	 * fills a country column for the listed ones, which getSearch and getGenusGenres turn into
	 * FAVORITE_VIEW_TYPE.
	 */
	private void configureDataBase () {
		Countries = null;
		String ts = "";
		if (pkg.endsWith("gbd")) {

			Set<String> countries = null;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext.getApplicationContext());
			countries = prefs.getStringSet("Countries", null);
			if (countries != null) {
				for (Iterator<String> check = countries.iterator(); check.hasNext(); )
					ts = ts + check.next() + ",";
				// Drops the trailing comma. An empty or missing set leaves ts empty, which selects
				// the worldwide defaults below.
				if (!ts.equals(""))
					ts = ts.substring(0, ts.length() -1);
			}
		}
		CountryCodes = ts;
		// The ids go into IN (...) without quotes, so the saved strings must be the numeric
		// Countries ids that ByCountry.country holds.
		if (!ts.equals("")) {
			Boolean Display = false;
			Display = PreferenceManager.getDefaultSharedPreferences(myContext).getBoolean("displayPref", Display);
			if (Display) {		
				Csql0 = "";
				Csql1 = ", ByCountry "; 
				Csql2 = " ByCountry.country IN (" + ts + ") AND GlobalBirdData._id = ByCountry._id ";
			}
			else {
				Csql0 = ", country "; 
				Csql1 = " LEFT JOIN ByCountry "; 
				Csql1 += "ON  ByCountry.country IN (" + ts + ") AND GlobalBirdData._id = ByCountry._id ";
				Csql2 = " 1=1 ";
			}
		}
		else {
			Csql0 = ""; 
			Csql1 = ""; 
			Csql2 = " 1=1 ";
		}
	}

	/**
	 * Builds the title suffix for the current filter. It is "" outside the worldwide edition and "
	 * (Worldwide)" with no countries chosen; otherwise it lists names from Countries. For Peru and
	 * Chile the loop gives " (Peru Chile )", and the final replace turns that into " (Peru
	 * Chile)". myDataBase must be open.
	 */
	public String getConfigure () {
		if (!this.global)
			return ("");

		// The name buffer is reset on each call, so repeated calls do not pile up names.
		Countries = "";
		if (CountryCodes.equals(""))
			return (" (Worldwide)");

		Cursor cs0 = myDataBase.rawQuery("SELECT country from Countries where _id in ( " + this.CountryCodes + ")", null);
		if (cs0!=null && cs0.moveToFirst())		
			do {  
				Countries += cs0.getString(cs0.getColumnIndex("country")) + " ";	 }
		while (cs0.moveToNext());
		if (cs0 != null && !cs0.isClosed()) cs0.close();
		return (" (" + Countries + ")").replace(" )", ")");
	}

	/**
	 * View-type codes stored in each Artist. FAVORITE marks a species listed in a selected
	 * country, MAP a row whose range map is downloaded, LOC a location or chapter entry, and
	 * ARTIST everything else.
	 */
	final public int FAVORITE_VIEW_TYPE = 3;
	final public int ARTIST_VIEW_TYPE = 4;
	final public int MAP_VIEW_TYPE = 5;
	final public int LOC_VIEW_TYPE = 6;

	/**
	 * Lists every family grouped under its order. Rows are sorted by category and family, so each
	 * order's families arrive together. s4 holds the previous order, and a change flushes the
	 * collected list. For example, rows (PASSERIFORMES, Corvidae), (PASSERIFORMES, Paridae),
	 * (PICIFORMES, Picidae) give two Genres, with two entries and one entry.
	 */
	public List<Genre> getMainGenres(String limit,  Boolean taxo) {

		String catFilter2 = "";
		// A non-empty limit restricts the list to one order. It sits inside single quotes in the
		// SQL, so it must not contain a quote.
		if (!limit.equals("")) catFilter2 = " and category = '" + limit + "' ";
		String sql = "SELECT distinct category, family FROM GlobalBirdData" + Csql1 + " WHERE " 
				+ Csql2 +  catFilter2 +" order by category, family";

		Cursor cs0 = null;
		cs0 = myDataBase.rawQuery(sql, null);    
		List <Genre> rtn = null;
		String s0, s1, s4 = null;
		ArrayList <Artist> list = null;
		if (cs0!=null && cs0.moveToFirst()) {
			do {
				s0 = cs0.getString(cs0.getColumnIndex("category"));
				s1 = cs0.getString(cs0.getColumnIndex("family"));
				// Each family entry reads like "Corvidae - " plus the localised name, and a family
				// missing from familyLookup shows "Not Found".
				s1 = s1 + " - " + familyLookup(s1);
				Artist artist = new Artist(s1, ARTIST_VIEW_TYPE);
				if (s4 != null && !s4.equals(s0)) {
					if (rtn == null) rtn = new ArrayList<>();
					// With taxo true the header is the raw order name. Otherwise it is
					// orderLookup's localised name, which is empty for orders not in its switch.
					rtn.add(new Genre(taxo ? s4: orderLookup(s4), list, 0));
					list = null;
				}
				if (list == null) list = new ArrayList<>();
				list.add(artist);
				s4 = s0;	
			}
			while (cs0.moveToNext());
			// The last group is flushed after the loop because no later row triggers it. With no
			// rows at all the method returns null, not an empty list.
			if (rtn == null) rtn = new ArrayList<>();
			rtn.add(new Genre(taxo ? s4: orderLookup(s4), list, 0));
		}

		if (cs0 != null && !cs0.isClosed()) cs0.close();
		return(rtn);
	}

	/**
	 * Lists the genera of one family with species counts, so a row for Corvus with howmany 45
	 * becomes "Corvus [45]". All rows share the family, so the result is normally one Genre titled
	 * "<family> (<localised name>)", or null when nothing passes the family and country filter.
	 */
	public List<Genre> getFamilyGenres (String family) {
		// count(distinct GlobalBirdData._id) counts a species once even when the inner country
		// join repeats it for several selected countries.
		String sql = "SELECT distinct family, taxo1, count(distinct GlobalBirdData._id) as howmany FROM GlobalBirdData " + Csql1 + " where family = '" + family + "' AND " 
				+ Csql2 + " group by taxo1 order by family, taxo1";
		Cursor cs0 = null;
		cs0 = myDataBase.rawQuery(sql, null);    
		List <Genre> rtn = null;
		String s0, s1 = null, s2, s3 = null;
		ArrayList <Artist> list = null;
		String fa1;
		String sc;
		if (cs0!=null && cs0.moveToFirst()) {
			do {
				s0 = cs0.getString(cs0.getColumnIndex("family"));
				fa1 = familyLookup(s0);
				s2 = cs0.getString(cs0.getColumnIndex("taxo1"));
				sc = cs0.getString(cs0.getColumnIndex("howmany"));
				Artist artist = new Artist(s2 + " [" + sc + "]", ARTIST_VIEW_TYPE);
				if (s1 != null && !s1.equals(s0)) {
					if (rtn == null) rtn = new ArrayList<>();
					rtn.add(new Genre(s1 + " (" + s3 + ")", list, 0));
					list = null;
				}
				if (list == null) list = new ArrayList<>();
				list.add(artist);
				s1 = s0;
				// s3 trails s1, so a header always uses the lookup for the family it closes, not
				// the current row's.
				s3 = fa1;
			}
			while (cs0.moveToNext());
			if (rtn == null) rtn = new ArrayList<>();
			rtn.add(new Genre(s1 + " (" + s3 + ")", list, 0));
		}
		if (cs0 != null && !cs0.isClosed()) cs0.close();

		return(rtn);
	}

	/**
	 * Returns matching species grouped by family. The match is either a caller-supplied SQL
	 * condition in queryTerms, used as given, or a LIKE on the query text. datos feeds MyHashMap,
	 * and its value for a species name is appended to that row unless it is "0" or "1".
	 */
	public List<Genre> getSearch(String query, String queryTerms, String datos) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( myContext );
		Boolean isMap = prefs.getBoolean("mapPref", false);

		MyHashMap data = new MyHashMap(datos);

		String sql0 = queryTerms;
		if (queryTerms == null) {
			// Single quotes are doubled to keep the text inside the SQL literal, so O'Brien
			// becomes O''Brien. % and _ typed by the user still act as LIKE wildcards.
			String esc=query.replace("'", "''");

			Boolean birding = pkg.contains("birding");
			// the birding edition searches scientific names unless its menu preference is set
			Boolean tnf = (birding) ? !prefs.getBoolean("menuPref", false) : prefs.getBoolean("searchPref",false);  	
			// Other editions search scientific names only when searchPref is set, and fall back to
			// the common name otherwise.
			if (!tnf)
				sql0 = "name LIKE '%" + esc + "%'";
			else {
				// A scientific search matches either the genus or the species part, so "cinerea"
				// finds any species whose taxo2 contains it.
				String s3 = "(taxo1 LIKE '%" + esc + "%') OR (taxo2 LIKE '%" + esc + "%')";
				sql0 = s3;
			}
		}
		// The parentheses keep an OR inside the condition from escaping the AND with the country
		// predicate.
		sql0 =  "(" + sql0 + ")" ;

		// Csql0 adds the country column only in LEFT JOIN mode. The row loop checks for it before
		// reading it.
		String qq = "SELECT distinct family, name, GlobalBirdData._id as gid, taxo1, taxo2" + Csql0 + 
				" FROM GlobalBirdData" + Csql1 + " WHERE " + sql0 + " AND"
				+ Csql2 + "order by family, name";

		Cursor cs0 = null;
		cs0 = myDataBase.rawQuery(qq, null);    
		List <Genre> rtn = null;
		String s0, s1, s2, s3, s4 = null, s5 = null;
		ArrayList <Artist> list = null;
		if (cs0!=null && cs0.moveToFirst()) {
			do {
				s0=cs0.getString(cs0.getColumnIndex("family"));
				s3=familyLookup(s0);

				boolean gl = false;			// species listed for one of the selected countries
				// getColumnIndex returns -1 for an absent column, so in the other modes gl stays
				// false.
				if (cs0.getColumnIndex("country") != -1) {
					String cc = cs0.getString(cs0.getColumnIndex("country"));
					gl = global && cc!=null && !cc.equals("");
				}
				s1=cs0.getString(cs0.getColumnIndex("name"));
				String nums = cs0.getString(cs0.getColumnIndex("taxo1")) + " " 
						+ cs0.getString(cs0.getColumnIndex("taxo2"));
				s2=s1 + " (" + nums + ")";
				if (datos != null) {
					String extra = data.get(s1);
					if (extra != null && !extra.equals("1") && !extra.equals("0"))
						s2 += " " + extra;
				}
				Artist artist;
				if (isMap) {
					// Map file names come from the common name with spaces turned into underscores
					// and apostrophes dropped, so "Cooper's Hawk" gives map_Coopers_Hawk.jpg.
					// deleteMedia and getBird build the same name.
					String mapFile = "map_" + s1.replace(' ', '_').replace("'", "") + ".jpg";
					// Map mode ignores the country marker: a row is MAP only when its map file is
					// already downloaded, and ARTIST otherwise.
					artist = new Artist(s2, mapFile, (exists2(mapFile)) ? MAP_VIEW_TYPE : ARTIST_VIEW_TYPE);
				}
				else
					artist = new Artist(s2, (gl) ? FAVORITE_VIEW_TYPE : ARTIST_VIEW_TYPE );
				if (s4 != null && !s4.equals(s0)) {
					if (rtn == null) rtn = new ArrayList<>();
					rtn.add(new Genre(s4 + " (" + s5 + ")", list, 0));
					list = null;
				}
				if (list == null) list = new ArrayList<>();
				list.add(artist);
				s4 = s0;
				s5 = s3;
			}
			while (cs0.moveToNext());
			if (rtn == null) rtn = new ArrayList<>();
			rtn.add(new Genre(s4 + " (" + s5 + ")", list, 0));
		}
		if (cs0 != null && !cs0.isClosed()) cs0.close();
		return(rtn);
	}
	/**
	 * Appends to rtn the species recorded in exactly numCountries countries, grouped by country
	 * name, and returns the list. That is a new list when rtn is null and rows exist, or rtn
	 * unchanged when nothing matches. With 2, only ByCountry rows for second_country are kept, so
	 * the call lists two-country species that include that partner, under the partner's name.
	 */
	public List<Genre> getEndemics (Integer numCountries, List<Genre> rtn, Integer second_country) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( myContext );
		Boolean isMap = prefs.getBoolean("mapPref", false);
		String sql0 = "select name, Countries.country as country, IUCNstatus,  taxo1, taxo2, GlobalBirdData._id as gid, category, range1 from ByCountry, Countries, GlobalBirdData " +
				" where numCountries = " + numCountries.toString() + " AND Countries._id = ByCountry.country and GlobalBirdData._id = ByCountry._id";
		// second_country is only read when numCountries is 2. getAllEndemics passes 0 with 1, and
		// that value goes unused.
		if (numCountries == 2) sql0 += " AND Countries._id = " + second_country.toString();
		sql0 += " order by Countries.country, name";

		Cursor cs0 = null;
		cs0 = myDataBase.rawQuery(sql0, null);    
		String s0 = null, s1, s2, s4;
		ArrayList <Artist> list = null;
		s4=null;
		if (cs0!=null && cs0.moveToFirst()) {
			do {
				s0=cs0.getString(cs0.getColumnIndex("country"));
				s1=cs0.getString(cs0.getColumnIndex("name"));
				String nums = cs0.getString(cs0.getColumnIndex("taxo1")) + " " 
						+ cs0.getString(cs0.getColumnIndex("taxo2"));
				s2=s1 + " (" + nums + ")";
				Artist artist;
				if (isMap) {
					String s5 = "map_" + s1.replace(' ', '_').replace("'", "") + ".jpg";
					artist = new Artist(s2, s5, (exists2(s5)) ? MAP_VIEW_TYPE : ARTIST_VIEW_TYPE);
				}
				else
					artist = new Artist(s2, ARTIST_VIEW_TYPE);
				if (s4 != null && !s4.equals(s0)) {
					if (rtn == null) rtn = new ArrayList<>();
					rtn.add(new Genre(s4, list, 0));
					list = null;
				}
				if (list == null) list = new ArrayList<>();
				list.add(artist);
				s4 = s0;
			}
			while (cs0.moveToNext());
			if (rtn == null) rtn = new ArrayList<>();
			// The last group is titled with s0, the final row's country. Outside the worldwide
			// edition, a two-country call prefixes that title with the pais string and " + ".
			if (global) rtn.add(new Genre(s0, list, 0));
			else rtn.add(new Genre(
					(numCountries ==1) ? s0: myContext.getString(R.string.pais) + " + " + s0
					, list, 0));
		}
		if (cs0 != null && !cs0.isClosed()) cs0.close();

		return (rtn);
	}


	/**
	 * Returns the common name for an id, or null when no row matches. deleteMedia uses the result
	 * as a file prefix and needs it non-null.
	 */
	public String getName(String id) {
		String sql = "select name from GlobalBirdData where _id = \"" + id + "\""; 	
		Cursor cursor0 = myDataBase.rawQuery(sql, null);
		String s2 = null;
		if (cursor0!=null && cursor0.moveToFirst())
			s2 = cursor0.getString(cursor0.getColumnIndex("name")); 
		if (cursor0 != null && !cursor0.isClosed()) cursor0.close();
		return (s2);
	}

	/**
	 * Finds the nearest id above (forward) or below the given one in _id order while honouring the
	 * country filter. The sort direction puts the nearest id first, so forward from 120 returns
	 * the smallest id greater than 120 that passes Csql2. The result is null at either end.
	 */
	public String getNext(String id, boolean forward) {
		String oper = (forward == true) ? ">" : "<";
		String cic = (forward == true) ? "asc" : "desc";
		String sql = "SELECT GlobalBirdData._id " + Csql0 + " FROM GlobalBirdData " + Csql1 + " where GlobalBirdData._id " + oper + " \"" + id + "\" AND" 
				+ Csql2 + "order by GlobalBirdData._id " + cic;
		Cursor cursor0 = myDataBase.rawQuery(sql, null);
		String s2 = null;
		if (cursor0!=null && cursor0.moveToFirst())
			s2 = cursor0.getString(cursor0.getColumnIndex("_id")); 
		if (cursor0 != null && !cursor0.isClosed()) cursor0.close();
		return (s2);
	}

	/**
	 * Builds the endemics list: one call for single-country species, then one per partner country
	 * id chosen by package name. The branches are tested in order and only the first match
	 * applies. A package matching none gets only the single-country group, and the result stays
	 * null if that is empty too.
	 */
	public List<Genre> getAllEndemics( ) {
		List<Genre> rtn = null;
		// endemics of the country, then species shared with one other country
		rtn = getEndemics (1, rtn, 0);
		if ((pkg.contains("colombia")) || (pkg.contains("birding"))) {
			rtn = getEndemics (2, rtn, 97);
			rtn = getEndemics (2, rtn, 37);
			rtn = getEndemics (2, rtn, 203);
			rtn = getEndemics (2, rtn, 35);
		}
		else
		if (pkg.contains("costarica")) {
			rtn = getEndemics (2, rtn, 97);
			rtn = getEndemics (2, rtn, 133);
		}
		else 
		if (pkg.contains("panama")) {
			rtn = getEndemics (2, rtn, 195);
			rtn = getEndemics (2, rtn, 88);
		}
		else
		if (pkg.contains("ecuador")) {
			rtn = getEndemics (2, rtn, 195);
			rtn = getEndemics (2, rtn, 18);
		}
		else
		if (pkg.contains("nicaragua")) {
			rtn = getEndemics (2, rtn, 88);
			rtn = getEndemics (2, rtn, 129);
		}
		else
		if (pkg.contains("guyana")) {
			rtn = getEndemics (2, rtn, 203);
			rtn = getEndemics (2, rtn, 35);
		}
		else
		if (pkg.contains("venezuela")) {
			rtn = getEndemics (2, rtn, 195);
		}
		else
		if (pkg.contains("peru")) {
			rtn = getEndemics (2, rtn, 37);
			rtn = getEndemics (2, rtn, 158);
			rtn = getEndemics (2, rtn, 83);
			rtn = getEndemics (2, rtn, 35);
		}
		else
		if (pkg.contains("mexico")) {
			rtn = getEndemics (2, rtn, 218);
			rtn = getEndemics (2, rtn, 123);
		}
		else
		if (pkg.contains("bolivia")) {
			rtn = getEndemics (2, rtn, 18);
			rtn = getEndemics (2, rtn, 20);
			rtn = getEndemics (2, rtn, 35);
		}
		else
		if (pkg.contains("brazil")) {
			rtn = getEndemics (2, rtn, 158);
			rtn = getEndemics (2, rtn, 203);
			rtn = getEndemics (2, rtn, 36);
		}
		return(rtn);

	}

	/**
	 * Lists the species of one genus, or of one family when genus is null, grouped by genus and
	 * sorted by name within each. A family query therefore gives one Genre per genus. The value is
	 * quoted into the SQL, so it must not contain a single quote, and no rows give null.
	 */
	public List<Genre> getGenusGenres(String genus, String family) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( myContext );
		Boolean isMap = prefs.getBoolean("mapPref", false);
		String sql0 = "SELECT DISTINCT name, GlobalBirdData._id as gid, taxo1, taxo2 " + Csql0 + " FROM GlobalBirdData " +
				Csql1 + " where ";
		String ss = sql0;
		if (genus!= null)
			ss += "taxo1 ='" + genus + "'";
		else
			ss += "family ='" + family + "'";
		ss += " AND " + Csql2 + " order by taxo1, name ";

		Cursor cs = myDataBase.rawQuery(ss, null);    
		String s0, s1, s3, s4;
		s4 = null;
		ArrayList <Artist> list = null;
		List <Genre> rtn = null;
		if (cs!=null &&  cs.moveToFirst()) {
			do {
				s0=cs.getString(cs.getColumnIndex("taxo1"));

				boolean gg = false;			// species listed for one of the selected countries
				// Same country marker as getSearch: the column exists only in LEFT JOIN mode, and
				// otherwise gg stays false.
				if (cs.getColumnIndex("country") != -1) {
					String cc = cs.getString(cs.getColumnIndex("country"));
					gg = global && cc!=null && !cc.equals("");
				}

				s1=cs.getString(cs.getColumnIndex("name"));
				String nums = cs.getString(cs.getColumnIndex("taxo1")) + " " 
						+ cs.getString(cs.getColumnIndex("taxo2"));
				s3=s1 + " (" + nums  + ")";
				Artist artist;
				if (isMap) {
					String s5 = "map_" + s1.replace(' ', '_').replace("'", "") + ".jpg";
					artist = new Artist(s3, s5, (exists2(s5)) ? MAP_VIEW_TYPE : ARTIST_VIEW_TYPE);
				}
				else
					artist = new Artist(s3, (gg) ? FAVORITE_VIEW_TYPE : ARTIST_VIEW_TYPE );

				// The flush runs on each change of genus; rows come sorted by taxo1, so each genus
				// forms one contiguous group.
				if (s4 != null && !s4.equals(s0)) {
					if (rtn == null) rtn = new ArrayList<>();
					rtn.add(new Genre(s4, list, 0));
					list = null;
				}
				if (list == null) list = new ArrayList<>();
				list.add(artist);
				s4 = s0;
			}
			while (cs.moveToNext());
			if (rtn == null) rtn = new ArrayList<>();
			rtn.add(new Genre(s4, list, 0));
		}
		if (cs != null && !cs.isClosed()) cs.close();

		return(rtn);

	}

	/**
	 * Maps a status code to its localised label. VU, EN and CR come wrapped in red font tags for
	 * the HTML page, and unknown codes give "". A null code throws NullPointerException, as any
	 * switch on a null String does.
	 */
	private String iucnLookup(String ftt) {
		String fl = "";
		switch (ftt) {
			case "NT":
				fl = myContext.getString(R.string.iucn_NT);
				break;
			case "VU":
				fl = "<font color=red>" + myContext.getString(R.string.iucn_VU) + "</font>";
				break;
			case "LC":
				fl = myContext.getString(R.string.iucn_LC);
				break;
			case "EN":
				fl = "<font color=red>" + myContext.getString(R.string.iucn_EN) + "</font>";
				break;
			case "DD":
				fl = myContext.getString(R.string.iucn_DD);
				break;
			case "CR":
				fl = "<font color=red>" + myContext.getString(R.string.iucn_CR) + "</font>";
				break;
			case "EW":
				fl = myContext.getString(R.string.iucn_EW);
				break;
			case "EX":
				fl = myContext.getString(R.string.iucn_EX);
				break;
		}
		return (fl);
	}

	/**
	 * Turns a Location area code into a region name for group headers in getLocations. Codes
	 * outside the switch give "", so those locations group under an empty header. These labels are
	 * fixed text, not resources.
	 */
	private String areaLookup(String ftt) {
		String fl = "";
		switch (ftt) {
			case "AMZ":
				fl="Amazonas";
				break;
			case "NOR":
				fl="Northern Colombia";
				break;
			case "EAN":
				fl="Eastern Andes";
				break;
			case "CAN":
				fl="Central Andes";
				break;
			case "WAN":
				fl="Western Andes";
				break;
			case "PCF":
				fl="Pacific and NW lowlands";
				break;
			case "ISL":
				fl="Isla San Andres";
				break;
			case "LLA":
				fl="LLanos and Meta";
				break;
			case "NAN":
				fl="Northern Andes";
				break;
			case "OTH":
				fl="Panama";
				break;
			case "UMG":
				fl="Upper Magdalena";
				break;
			case "MAG":
				fl="Magdalena";
				break;
			case "PUT":
				fl="Putumayo";
				break;
			case "SAN":
				fl="Southern Andes";
				break;
		}
		return (fl);
	}

	/**
	 * Gives the localised name for an order key as stored in the category column. Matching is
	 * exact and case-sensitive, and unknown keys give "". Two orders use a separate worldwide
	 * string when global is set.
	 */
	private String orderLookup(String ftt) {

		String fl = "";
		switch (ftt) {
			case "ACCIPITRIFORMES":
				fl = myContext.getString(R.string.ACCIPITRIFORMES);
				break;
			case "AEGOTHELIFORMES":
				fl = myContext.getString(R.string.AEGOTHELIFORMES);
				break;
			case "ANSERIFORMES":
				fl = myContext.getString(R.string.ANSERIFORMES);
				break;
			case "APODIFORMES":
				fl = myContext.getString(R.string.APODIFORMES);
				break;
			case "APTERYGIFORMES":
				fl = myContext.getString(R.string.APTERYGIFORMES);
				break;
			case "BUCEROTIFORMES":
				fl = myContext.getString(R.string.BUCEROTIFORMES);
				break;
			case "CAPRIMULGIFORMES":
				fl = myContext.getString(R.string.CAPRIMULGIFORMES);
				break;
			case "CARIAMIFORMES":
				fl = myContext.getString(R.string.CARIAMIFORMES);
				break;
			case "CASUARIIFORMES":
				fl = myContext.getString(R.string.CASUARIIFORMES);
				break;
			case "CHARADRIIFORMES":
				fl = myContext.getString(R.string.CHARADRIIFORMES);
				break;
			case "CICONIIFORMES":
				fl = myContext.getString(R.string.CICONIIFORMES);
				break;
			case "COLIIFORMES":
				fl = myContext.getString(R.string.COLIIFORMES);
				break;
			case "COLUMBIFORMES":
				fl = myContext.getString(R.string.COLUMBIFORMES);
				break;
			case "CORACIIFORMES":
				fl = (global) ? myContext.getString(R.string.globalCORACIIFORMES) : myContext.getString(R.string.CORACIIFORMES);
				break;
			case "CUCULIFORMES":
				fl = myContext.getString(R.string.CUCULIFORMES);
				break;
			case "EURYPYGIFORMES":
				fl = (global) ? myContext.getString(R.string.globalEURYPYGIFORMES) : myContext.getString(R.string.EURYPYGIFORMES);
				break;
			case "FALCONIFORMES":
				fl = myContext.getString(R.string.FALCONIFORMES);
				break;
			case "GALLIFORMES":
				fl = myContext.getString(R.string.GALLIFORMES);
				break;
			case "GAVIIFORMES":
				fl = myContext.getString(R.string.GAVIIFORMES);
				break;
			case "GRUIFORMES":
				fl = myContext.getString(R.string.GRUIFORMES);
				break;
			case "LEPTOSOMIFORMES":
				fl = myContext.getString(R.string.LEPTOSOMIFORMES);
				break;
			case "MESITORNITHIFORMES":
				fl = myContext.getString(R.string.MESITORNITHIFORMES);
				break;
			case "MUSOPHAGIFORMES":
				fl = myContext.getString(R.string.MUSOPHAGIFORMES);
				break;
			case "NYCTIBIIFORMES":
				fl = myContext.getString(R.string.NYCTIBIIFORMES);
				break;
			case "OPISTHOCOMIFORMES":
				fl = myContext.getString(R.string.OPISTHOCOMIFORMES);
				break;
			case "OTIDIFORMES":
				fl = myContext.getString(R.string.OTIDIFORMES);
				break;
			case "PASSERIFORMES":
				fl = myContext.getString(R.string.PASSERIFORMES);
				break;
			case "PELECANIFORMES":
				fl = myContext.getString(R.string.PELECANIFORMES);
				break;
			case "PHAETHONTIFORMES":
				fl = myContext.getString(R.string.PHAETHONTIFORMES);
				break;
			case "PHOENICOPTERIFORMES":
				fl = myContext.getString(R.string.PHOENICOPTERIFORMES);
				break;
			case "PICIFORMES":
				fl = myContext.getString(R.string.PICIFORMES);
				break;
			case "PODARGIFORMES":
				fl = myContext.getString(R.string.PODARGIFORMES);
				break;
			case "PODICIPEDIFORMES":
				fl = myContext.getString(R.string.PODICIPEDIFORMES);
				break;
			case "PROCELLARIIFORMES":
				fl = myContext.getString(R.string.PROCELLARIIFORMES);
				break;
			case "PSITTACIFORMES":
				fl = myContext.getString(R.string.PSITTACIFORMES);
				break;
			case "PTEROCLIFORMES":
				fl = myContext.getString(R.string.PTEROCLIFORMES);
				break;
			case "RHEIFORMES":
				fl = myContext.getString(R.string.RHEIFORMES);
				break;
			case "SPHENISCIFORMES":
				fl = myContext.getString(R.string.SPHENISCIFORMES);
				break;
			case "STEATORNITHIFORMES":
				fl = myContext.getString(R.string.STEATORNITHIFORMES);
				break;
			case "STRIGIFORMES":
				fl = myContext.getString(R.string.STRIGIFORMES);
				break;
			case "STRUTHIONIFORMES":
				fl = myContext.getString(R.string.STRUTHIONIFORMES);
				break;
			case "SULIFORMES":
				fl = myContext.getString(R.string.SULIFORMES);
				break;
			case "TINAMIFORMES":
				fl = myContext.getString(R.string.TINAMIFORMES);
				break;
			case "TROGONIFORMES":
				fl = myContext.getString(R.string.TROGONIFORMES);
				break;
		}
		return (fl);
	}


	/**
	 * Gives the localised common name for a family key from the family column. The key must equal
	 * the stored value exactly, and any value not listed falls back to "Not Found". List headers,
	 * family entries and the species page all show this text.
	 */
	private String familyLookup(String ft) {

		String fl = "Not Found";
		switch (ft) {
			case "Rhynochetidae":
				fl = myContext.getString(R.string.Rhynochetidae);
				break;
			case "Lybiidae":
				fl = myContext.getString(R.string.Lybiidae);
				break;
			case "Cinclosomatida":
				fl = myContext.getString(R.string.Cinclosomatida);
				break;
			case "Acanthisittidae":
				fl = myContext.getString(R.string.Acanthisittidae);
				break;
			case "Aegothelidae":
				fl = myContext.getString(R.string.Aegothelidae);
				break;
			case "Donacobiidae":
				fl = myContext.getString(R.string.Donacobiidae);
				break;
			case "Meliphagidae":
				fl = myContext.getString(R.string.Meliphagidae);
				break;
			case "Phaethontidae":
				fl = myContext.getString(R.string.Phaethontidae);
				break;
			case "Cuculidae":
				fl = myContext.getString(R.string.Cuculidae);
				break;
			case "Artamidae":
				fl = myContext.getString(R.string.Artamidae);
				break;
			case "Fringillidae":
				fl = myContext.getString(R.string.Fringillidae);
				break;
			case "Cettiidae":
				fl = myContext.getString(R.string.Cettiidae);
				break;
			case "Hypocoliidae":
				fl = myContext.getString(R.string.Hypocoliidae);
				break;
			case "Psittaculidae":
				fl = myContext.getString(R.string.Psittaculidae);
				break;
			case "Regulidae":
				fl = myContext.getString(R.string.Regulidae);
				break;
			case "Paradoxornithida":
				fl = myContext.getString(R.string.Paradoxornithida);
				break;
			case "Pelecanidae":
				fl = myContext.getString(R.string.Pelecanidae);
				break;
			case "Alcedinidae":
				fl = myContext.getString(R.string.Alcedinidae);
				break;
			case "Eurylaimidae":
				fl = myContext.getString(R.string.Eurylaimidae);
				break;
			case "Ptiliogonatidae":
				fl = myContext.getString(R.string.Ptiliogonatidae);
				break;
			case "Pteroclidae":
				fl = myContext.getString(R.string.Pteroclidae);
				break;
			case "Megapodiidae":
				fl = myContext.getString(R.string.Megapodiidae);
				break;
			case "Pluvianidae":
				fl = myContext.getString(R.string.Pluvianidae);
				break;
			case "Aramidae":
				fl = myContext.getString(R.string.Aramidae);
				break;
			case "Nyctibiidae":
				fl = myContext.getString(R.string.Nyctibiidae);
				break;
			case "Ciconiidae":
				fl = myContext.getString(R.string.Ciconiidae);
				break;
			case "Struthionidae":
				fl = myContext.getString(R.string.Struthionidae);
				break;
			case "Ardeidae":
				fl = myContext.getString(R.string.Ardeidae);
				break;
			case "Troglodytidae":
				fl = myContext.getString(R.string.Troglodytidae);
				break;
			case "Turnicidae":
				fl = myContext.getString(R.string.Turnicidae);
				break;
			case "Mimidae":
				fl = myContext.getString(R.string.Mimidae);
				break;
			case "Bucorvidae":
				fl = myContext.getString(R.string.Bucorvidae);
				break;
			case "Laniidae":
				fl = myContext.getString(R.string.Laniidae);
				break;
			case "Passeridae":
				fl = myContext.getString(R.string.Passeridae);
				break;
			case "Strigopidae":
				fl = myContext.getString(R.string.Strigopidae);
				break;
			case "Leptosomidae":
				fl = myContext.getString(R.string.Leptosomidae);
				break;
			case "Tinamidae":
				fl = myContext.getString(R.string.Tinamidae);
				break;
			case "Semnornithidae":
				fl = myContext.getString(R.string.Semnornithidae);
				break;
			case "Rheidae":
				fl = myContext.getString(R.string.Rheidae);
				break;
			case "Locustellidae":
				fl = myContext.getString(R.string.Locustellidae);
				break;
			case "Prionopidae":
				fl = myContext.getString(R.string.Prionopidae);
				break;
			case "Gaviidae":
				fl = myContext.getString(R.string.Gaviidae);
				break;
			case "Scotocercidae":
				fl = myContext.getString(R.string.Scotocercidae);
				break;
			case "Rhinocryptidae":
				fl = myContext.getString(R.string.Rhinocryptidae);
				break;
			case "Bucerotidae":
				fl = myContext.getString(R.string.Bucerotidae);
				break;
			case "Formicariidae":
				fl = myContext.getString(R.string.Formicariidae);
				break;
			case "Vangidae":
				fl = myContext.getString(R.string.Vangidae);
				break;
			case "Sapayoidae":
				fl = myContext.getString(R.string.Sapayoidae);
				break;
			case "Hyliida":
				fl = myContext.getString(R.string.Hyliida);
				break;
			case "Campephagidae":
				fl = myContext.getString(R.string.Campephagidae);
				break;
			case "Alcippeidae":
				fl = myContext.getString(R.string.Alcippeidae);
				break;
			case "Icteriidae":
				fl = myContext.getString(R.string.Icteriidae);
				break;
			case "Remizidae":
				fl = myContext.getString(R.string.Remizidae);
				break;
			case "Oceanitidae":
				fl = myContext.getString(R.string.Oceanitidae);
				break;
			case "Threskiornithidae":
				fl = myContext.getString(R.string.Threskiornithidae);
				break;
			case "Capitonidae":
				fl = myContext.getString(R.string.Capitonidae);
				break;
			case "Cariamidae":
				fl = myContext.getString(R.string.Cariamidae);
				break;
			case "Pnoepygidae":
				fl = myContext.getString(R.string.Pnoepygidae);
				break;
			case "Cathartidae":
				fl = myContext.getString(R.string.Cathartidae);
				break;
			case "Cotingidae":
				fl = myContext.getString(R.string.Cotingidae);
				break;
			case "Otididae":
				fl = myContext.getString(R.string.Otididae);
				break;
			case "Macrosphenidae":
				fl = myContext.getString(R.string.Macrosphenidae);
				break;
			case "Estrildidae":
				fl = myContext.getString(R.string.Estrildidae);
				break;
			case "Accipitridae":
				fl = myContext.getString(R.string.Accipitridae);
				break;
			case "Fregatidae":
				fl = myContext.getString(R.string.Fregatidae);
				break;
			case "Climacteridae":
				fl = myContext.getString(R.string.Climacteridae);
				break;
			case "Vireonidae":
				fl = myContext.getString(R.string.Vireonidae);
				break;
			case "Ploceidae":
				fl = myContext.getString(R.string.Ploceidae);
				break;
			case "Anatidae":
				fl = myContext.getString(R.string.Anatidae);
				break;
			case "Psittacidae":
				fl = myContext.getString(R.string.Psittacidae);
				break;
			case "Ramphastidae":
				fl = myContext.getString(R.string.Ramphastidae);
				break;
			case "Hirundinidae":
				fl = myContext.getString(R.string.Hirundinidae);
				break;
			case "Falcunculida":
				fl = myContext.getString(R.string.Falcunculida);
				break;
			case "Galbulidae":
				fl = myContext.getString(R.string.Galbulidae);
				break;
			case "Bernieridae":
				fl = myContext.getString(R.string.Bernieridae);
				break;
			case "Diomedeidae":
				fl = myContext.getString(R.string.Diomedeidae);
				break;
			case "Cinclidae":
				fl = myContext.getString(R.string.Cinclidae);
				break;
			case "Cisticolidae":
				fl = myContext.getString(R.string.Cisticolidae);
				break;
			case "Elachuridae":
				fl = myContext.getString(R.string.Elachuridae);
				break;
			case "Pandionidae":
				fl = myContext.getString(R.string.Pandionidae);
				break;
			case "Psophiidae":
				fl = myContext.getString(R.string.Psophiidae);
				break;
			case "Furnariidae":
				fl = myContext.getString(R.string.Furnariidae);
				break;
			case "Dulidae":
				fl = myContext.getString(R.string.Dulidae);
				break;
			case "Odontophoridae":
				fl = myContext.getString(R.string.Odontophoridae);
				break;
			case "Coliidae":
				fl = myContext.getString(R.string.Coliidae);
				break;
			case "Nectariniidae":
				fl = myContext.getString(R.string.Nectariniidae);
				break;
			case "Eurypygidae":
				fl = myContext.getString(R.string.Eurypygidae);
				break;
			case "Irenidae":
				fl = myContext.getString(R.string.Irenidae);
				break;
			case "Balaenicipitidae":
				fl = myContext.getString(R.string.Balaenicipitidae);
				break;
			case "Mohouidae":
				fl = myContext.getString(R.string.Mohouidae);
				break;
			case "Charadriidae":
				fl = myContext.getString(R.string.Charadriidae);
				break;
			case "Numididae":
				fl = myContext.getString(R.string.Numididae);
				break;
			case "Mohoidae":
				fl = myContext.getString(R.string.Mohoidae);
				break;
			case "Meropidae":
				fl = myContext.getString(R.string.Meropidae);
				break;
			case "Scopidae":
				fl = myContext.getString(R.string.Scopidae);
				break;
			case "Malaconotidae":
				fl = myContext.getString(R.string.Malaconotidae);
				break;
			case "Corvidae":
				fl = myContext.getString(R.string.Corvidae);
				break;
			case "Urocynchramidae":
				fl = myContext.getString(R.string.Urocynchramidae);
				break;
			case "Anseranatidae":
				fl = myContext.getString(R.string.Anseranatidae);
				break;
			case "Pedionomidae":
				fl = myContext.getString(R.string.Pedionomidae);
				break;
			case "Callaeidae":
				fl = myContext.getString(R.string.Callaeidae);
				break;
			case "Momotidae":
				fl = myContext.getString(R.string.Momotidae);
				break;
			case "Pipridae":
				fl = myContext.getString(R.string.Pipridae);
				break;
			case "Spindalidae":
				fl = myContext.getString(R.string.Spindalidae);
				break;
			case "Atrichornithidae":
				fl = myContext.getString(R.string.Atrichornithidae);
				break;
			case "Recurvirostridae":
				fl = myContext.getString(R.string.Recurvirostridae);
				break;
			case "Ifritidae":
				fl = myContext.getString(R.string.Ifritidae);
				break;
			case "Hydrobatidae":
				fl = myContext.getString(R.string.Hydrobatidae);
				break;
			case "Sulidae":
				fl = myContext.getString(R.string.Sulidae);
				break;
			case "Pittidae":
				fl = myContext.getString(R.string.Pittidae);
				break;
			case "Corcoracidae":
				fl = myContext.getString(R.string.Corcoracidae);
				break;
			case "Pardalotidae":
				fl = myContext.getString(R.string.Pardalotidae);
				break;
			case "Columbidae":
				fl = myContext.getString(R.string.Columbidae);
				break;
			case "Pachycephalidae":
				fl = myContext.getString(R.string.Pachycephalidae);
				break;
			case "Pluvianellidae":
				fl = myContext.getString(R.string.Pluvianellidae);
				break;
			case "Mitrospingidae":
				fl = myContext.getString(R.string.Mitrospingidae);
				break;
			case "Mesitornithidae":
				fl = myContext.getString(R.string.Mesitornithidae);
				break;
			case "Phasianidae":
				fl = myContext.getString(R.string.Phasianidae);
				break;
			case "Notiomystidae":
				fl = myContext.getString(R.string.Notiomystidae);
				break;
			case "Timaliidae":
				fl = myContext.getString(R.string.Timaliidae);
				break;
			case "Modulatricidae":
				fl = myContext.getString(R.string.Modulatricidae);
				break;
			case "Nicatoridae":
				fl = myContext.getString(R.string.Nicatoridae);
				break;
			case "Musophagidae":
				fl = myContext.getString(R.string.Musophagidae);
				break;
			case "Petroicidae":
				fl = myContext.getString(R.string.Petroicidae);
				break;
			case "Ibidorhynchidae":
				fl = myContext.getString(R.string.Ibidorhynchidae);
				break;
			case "Podicipedidae":
				fl = myContext.getString(R.string.Podicipedidae);
				break;
			case "Monarchidae":
				fl = myContext.getString(R.string.Monarchidae);
				break;
			case "Heliornithidae":
				fl = myContext.getString(R.string.Heliornithidae);
				break;
			case "Nesospingidae":
				fl = myContext.getString(R.string.Nesospingidae);
				break;
			case "Falconidae":
				fl = myContext.getString(R.string.Falconidae);
				break;
			case "Haematopodidae":
				fl = myContext.getString(R.string.Haematopodidae);
				break;
			case "Aegithalidae":
				fl = myContext.getString(R.string.Aegithalidae);
				break;
			case "Podargidae":
				fl = myContext.getString(R.string.Podargidae);
				break;
			case "Rhodinocichlidae":
				fl = myContext.getString(R.string.Rhodinocichlidae);
				break;
			case "Steatornithidae":
				fl = myContext.getString(R.string.Steatornithidae);
				break;
			case "Incertae Sedis":
				fl = myContext.getString(R.string.IncertaeSedis);
				break;
			case "Turdidae":
				fl = myContext.getString(R.string.Turdidae);
				break;
			case "Picathartidae":
				fl = myContext.getString(R.string.Picathartidae);
				break;
			case "Oreoicidae":
				fl = myContext.getString(R.string.Oreoicidae);
				break;
			case "Parulidae":
				fl = myContext.getString(R.string.Parulidae);
				break;
			case "Melanopareiidae":
				fl = myContext.getString(R.string.Melanopareiidae);
				break;
			case "Tityridae":
				fl = myContext.getString(R.string.Tityridae);
				break;
			case "Rallidae":
				fl = myContext.getString(R.string.Rallidae);
				break;
			case "Promeropidae":
				fl = myContext.getString(R.string.Promeropidae);
				break;
			case "Hyliotidae":
				fl = myContext.getString(R.string.Hyliotidae);
				break;
			case "Pomatostomidae":
				fl = myContext.getString(R.string.Pomatostomidae);
				break;
			case "Maluridae":
				fl = myContext.getString(R.string.Maluridae);
				break;
			case "Calcariidae":
				fl = myContext.getString(R.string.Calcariidae);
				break;
			case "Aegithinidae":
				fl = myContext.getString(R.string.Aegithinidae);
				break;
			case "Pityriaseidae":
				fl = myContext.getString(R.string.Pityriasidae);
				break;
			case "Rhipiduridae":
				fl = myContext.getString(R.string.Rhipiduridae);
				break;
			case "Acanthizidae":
				fl = myContext.getString(R.string.Acanthizidae);
				break;
			case "Sturnidae":
				fl = myContext.getString(R.string.Sturnidae);
				break;
			case "Chaetopidae":
				fl = myContext.getString(R.string.Chaetopidae);
				break;
			case "Indicatoridae":
				fl = myContext.getString(R.string.Indicatoridae);
				break;
			case "Pellorneidae":
				fl = myContext.getString(R.string.Pellorneidae);
				break;
			case "Menuridae":
				fl = myContext.getString(R.string.Menuridae);
				break;
			case "Megalaimidae":
				fl = myContext.getString(R.string.Megalaimidae);
				break;
			case "Dicaeidae":
				fl = myContext.getString(R.string.Dicaeidae);
				break;
			case "Todidae":
				fl = myContext.getString(R.string.Todidae);
				break;
			case "Icteridae":
				fl = myContext.getString(R.string.Icteridae);
				break;
			case "Cacatuidae":
				fl = myContext.getString(R.string.Cacatuidae);
				break;
			case "Machaerirhynchidae":
				fl = myContext.getString(R.string.Machaerirhynchidae);
				break;
			case "Bucconidae":
				fl = myContext.getString(R.string.Bucconidae);
				break;
			case "Cardinalidae":
				fl = myContext.getString(R.string.Cardinalidae);
				break;
			case "Calyptophilidae":
				fl = myContext.getString(R.string.Calyptophilidae);
				break;
			case "Acrocephalidae":
				fl = myContext.getString(R.string.Acrocephalidae);
				break;
			case "Dromadidae":
				fl = myContext.getString(R.string.Dromadidae);
				break;
			case "Hylocitreidae":
				fl = myContext.getString(R.string.Hylocitreidae);
				break;
			case "Phylloscopidae":
				fl = myContext.getString(R.string.Phylloscopidae);
				break;
			case "Conopophagidae":
				fl = myContext.getString(R.string.Conopophagidae);
				break;
			case "Emberizidae":
				fl = myContext.getString(R.string.Emberizidae);
				break;
			case "Melanocharitidae":
				fl = myContext.getString(R.string.Melanocharitidae);
				break;
			case "Alcidae":
				fl = myContext.getString(R.string.Alcidae);
				break;
			case "Stenostiridae":
				fl = myContext.getString(R.string.Stenostiridae);
				break;
			case "Muscicapidae":
				fl = myContext.getString(R.string.Muscicapidae);
				break;
			case "Phoeniculidae":
				fl = myContext.getString(R.string.Phoeniculidae);
				break;
			case "Sittidae":
				fl = myContext.getString(R.string.Sittidae);
				break;
			case "Thinocoridae":
				fl = myContext.getString(R.string.Thinocoridae);
				break;
			case "Neosittidae":
				fl = myContext.getString(R.string.Neosittidae);
				break;
			case "Grallariidae":
				fl = myContext.getString(R.string.Grallariidae);
				break;
			case "Paridae":
				fl = myContext.getString(R.string.Paridae);
				break;
			case "Coraciidae":
				fl = myContext.getString(R.string.Coraciidae);
				break;
			case "Burhinidae":
				fl = myContext.getString(R.string.Burhinidae);
				break;
			case "Sarothruridae":
				fl = myContext.getString(R.string.Sarothruridae);
				break;
			case "Melampittidae":
				fl = myContext.getString(R.string.Melampittidae);
				break;
			case "Caprimulgidae":
				fl = myContext.getString(R.string.Caprimulgidae);
				break;
			case "Panuridae":
				fl = myContext.getString(R.string.Panuridae);
				break;
			case "Paramythiidae":
				fl = myContext.getString(R.string.Paramythiidae);
				break;
			case "Apterygidae":
				fl = myContext.getString(R.string.Apterygidae);
				break;
			case "Thamnophilidae":
				fl = myContext.getString(R.string.Thamnophilidae);
				break;
			case "Dicruridae":
				fl = myContext.getString(R.string.Dicruridae);
				break;
			case "Picidae":
				fl = myContext.getString(R.string.Picidae);
				break;
			case "Psophodidae":
				fl = myContext.getString(R.string.Psophodidae);
				break;
			case "Trogonidae":
				fl = myContext.getString(R.string.Trogonidae);
				break;
			case "Paradisaeidae":
				fl = myContext.getString(R.string.Paradisaeidae);
				break;
			case "Zeledoniidae":
				fl = myContext.getString(R.string.Zeledoniidae);
				break;
			case "Dasyornithidae":
				fl = myContext.getString(R.string.Dasyornithidae);
				break;
			case "Phoenicopteridae":
				fl = myContext.getString(R.string.Phoenicopteridae);
				break;
			case "Opisthocomidae":
				fl = myContext.getString(R.string.Opisthocomidae);
				break;
			case "Apodidae":
				fl = myContext.getString(R.string.Apodidae);
				break;
			case "Eupetidae":
				fl = myContext.getString(R.string.Eupetidae);
				break;
			case "Chloropseidae":
				fl = myContext.getString(R.string.Chloropseidae);
				break;
			case "Viduidae":
				fl = myContext.getString(R.string.Viduidae);
				break;
			case "Rhagologidae":
				fl = myContext.getString(R.string.Rhagologidae);
				break;
			case "Procellariidae":
				fl = myContext.getString(R.string.Procellariidae);
				break;
			case "Tyrannidae":
				fl = myContext.getString(R.string.Tyrannidae);
				break;
			case "Sylviidae":
				fl = myContext.getString(R.string.Sylviidae);
				break;
			case "Polioptilidae":
				fl = myContext.getString(R.string.Polioptilidae);
				break;
			case "Trochilidae":
				fl = myContext.getString(R.string.Trochilidae);
				break;
			case "Alaudidae":
				fl = myContext.getString(R.string.Alaudidae);
				break;
			case "Tephrodornithidae":
				fl = myContext.getString(R.string.Tephrodornithidae);
				break;
			case "Platysteiridae":
				fl = myContext.getString(R.string.Platysteiridae);
				break;
			case "Prunellidae":
				fl = myContext.getString(R.string.Prunellidae);
				break;
			case "Teretistridae":
				fl = myContext.getString(R.string.Teretistridae);
				break;
			case "Jacanidae":
				fl = myContext.getString(R.string.Jacanidae);
				break;
			case "Orthonychidae":
				fl = myContext.getString(R.string.Orthonychidae);
				break;
			case "Buphagidae":
				fl = myContext.getString(R.string.Buphagidae);
				break;
			case "Motacillidae":
				fl = myContext.getString(R.string.Motacillidae);
				break;
			case "Phalacrocoracidae":
				fl = myContext.getString(R.string.Phalacrocoracidae);
				break;
			case "Ptilonorhynchidae":
				fl = myContext.getString(R.string.Ptilonorhynchidae);
				break;
			case "Certhiidae":
				fl = myContext.getString(R.string.Certhiidae);
				break;
			case "Laridae":
				fl = myContext.getString(R.string.Laridae);
				break;
			case "Anhingidae":
				fl = myContext.getString(R.string.Anhingidae);
				break;
			case "Peucedramidae":
				fl = myContext.getString(R.string.Peucedramidae);
				break;
			case "Scolopacidae":
				fl = myContext.getString(R.string.Scolopacidae);
				break;
			case "Eulacestomatidae":
				fl = myContext.getString(R.string.Eulacestomatidae);
				break;
			case "Erythrocercidae":
				fl = myContext.getString(R.string.Erythrocercidae);
				break;
			case "Cracidae":
				fl = myContext.getString(R.string.Cracidae);
				break;
			case "Strigidae":
				fl = myContext.getString(R.string.Strigidae);
				break;
			case "Tichodromidae":
				fl = myContext.getString(R.string.Tichodromidae);
				break;
			case "Glareolidae":
				fl = myContext.getString(R.string.Glareolidae);
				break;
			case "Sagittariidae":
				fl = myContext.getString(R.string.Sagittariidae);
				break;
			case "Calyptomenidae":
				fl = myContext.getString(R.string.Calyptomenidae);
				break;
			case "Bombycillidae":
				fl = myContext.getString(R.string.Bombycillidae);
				break;
			case "Cnemophilidae":
				fl = myContext.getString(R.string.Cnemophilidae);
				break;
			case "Leiothrichidae":
				fl = myContext.getString(R.string.Leiothrichidae);
				break;
			case "Casuariidae":
				fl = myContext.getString(R.string.Casuariidae);
				break;
			case "Upupidae":
				fl = myContext.getString(R.string.Upupidae);
				break;
			case "Passerellidae":
				fl = myContext.getString(R.string.Passerellidae);
				break;
			case "Hemiprocnidae":
				fl = myContext.getString(R.string.Hemiprocnidae);
				break;
			case "Gruidae":
				fl = myContext.getString(R.string.Gruidae);
				break;
			case "Chionidae":
				fl = myContext.getString(R.string.Chionidae);
				break;
			case "Rostratulidae":
				fl = myContext.getString(R.string.Rostratulidae);
				break;
			case "Phaenicophilidae":
				fl = myContext.getString(R.string.Phaenicophilidae);
				break;
			case "Oriolidae":
				fl = myContext.getString(R.string.Oriolidae);
				break;
			case "Tytonidae":
				fl = myContext.getString(R.string.Tytonidae);
				break;
			case "Brachypteraciidae":
				fl = myContext.getString(R.string.Brachypteraciidae);
				break;
			case "Stercorariidae":
				fl = myContext.getString(R.string.Stercorariidae);
				break;
			case "Zosteropidae":
				fl = myContext.getString(R.string.Zosteropidae);
				break;
			case "Philepittida":
				fl = myContext.getString(R.string.Philepittida);
				break;
			case "Spheniscidae":
				fl = myContext.getString(R.string.Spheniscidae);
				break;
			case "Pycnonotidae":
				fl = myContext.getString(R.string.Pycnonotidae);
				break;
			case "Anhimidae":
				fl = myContext.getString(R.string.Anhimidae);
				break;
			case "Thraupidae":
				fl = myContext.getString(R.string.Thraupidae);
				break;
		}
		return (fl);
	}


	/**
	 * Deletes a species' or a location's downloaded files so its page offers downloads again. The
	 * first character of id picks the kind, so id must be non-empty. A species id must exist,
	 * because its common name becomes the file prefix: Blue Jay with photo 17 loses
	 * Blue_Jay_17.jpg and Blue_Jay_17_.jpg. File.delete just returns false for absent files.
	 */
	public void deleteMedia(String id) {
		String s1=null;
		String s3;
		Cursor cs0;
		String folder = myContext.getFilesDir() + "/";
		// location ids start with a letter, species ids with a digit
		boolean isLocation = !Character.isDigit(id.charAt(0));

		if (isLocation) {
			// Location photos are named loc_<photo id>.jpg, the same names getLocation shows and
			// offers for download.
			String sql0 = "SELECT _id FROM LocationPhotos where loc_id = \"" + id + "\""; 	
			cs0 = myDataBase.rawQuery(sql0, null);
			if (cs0==null) return;
			if (cs0.moveToFirst())		
				do {
					s1="loc_" + cs0.getString(cs0.getColumnIndex("_id"));
					s3 = s1 + ".jpg";
					String s4 = folder + s3;
					File s8 = new File(s4);
					s8.delete(); }
				while (cs0.moveToNext());
			if (cs0 != null && !cs0.isClosed()) cs0.close();
			return;
		}

		String name = this.getName(id);
		// This follows the base-name rule in getBird, so the deletions hit the files that page
		// displays.
		name = name.replace(' ', '_').replace("'", "");
		String sql0 = "SELECT * FROM Photos where species_id = \"" + id + "\""; 	
		cs0 = myDataBase.rawQuery(sql0, null);
		if (cs0==null) return;
		if (cs0.moveToFirst())		
			do {
				name = name.replace("'", "");
				s1=name + "_" + cs0.getString(cs0.getColumnIndex("_id"));
				// Each photo may exist in two forms, with or without an underscore before .jpg,
				// and both are removed.
				s3 = s1 + "_.jpg";
				String s2 = s1 + ".jpg";
				String s4 = folder + s2;
				File s8 = new File(s4);
				s8.delete();
				s4 = folder + s3;
				s8 = new File(s4);
				s8.delete();
			}
			while (cs0.moveToNext());
		if (cs0 != null && !cs0.isClosed()) cs0.close();

		// Both map forms go: the id-based map9 file that getBird prefers, and the name-based file
		// it falls back to.
		s1="map9_" + id;
		s3 = s1 + ".jpg";
		String s4 = folder + s3;
		File s8 = new File(s4);
		s8.delete();

		s1 = "map_" + name;
		s3 = s1 + ".jpg";
		s4 = folder + s3;
		s8 = new File(s4);
		s8.delete();

		// Sounds are stored as <name>_<sound id>.mp3. The species id is spliced in without quotes
		// here, so it must be numeric.
		sql0 = "SELECT SoundFiles._id as soundId, name FROM GlobalBirdData, SoundFiles where GlobalBirdData._id = SoundFiles._id2 AND GlobalBirdData._id = " + id;
		cs0 = myDataBase.rawQuery(sql0, null);
		if (cs0 == null) return;
		if (cs0.moveToFirst())
			do {
				s1 = name + "_" + cs0.getString(cs0.getColumnIndex("soundId"));
				s3 = s1 + ".mp3";
				s4 = myContext.getFilesDir() + "/";
				s8 = new File(s4 + s3);
				s8.delete();
			} while (cs0.moveToNext());
		if (cs0 != null && !cs0.isClosed()) cs0.close();
	}
	/**
	 * Returns photographer_usage for the photo with that id. With several rows the last one wins,
	 * with none the result is "", and a null cursor gives "DB Error 1".
	 */
	public String getLicense(String id) {
		Cursor cs0;
		String sql0 = "SELECT * FROM Photos where _id = \""+id+"\"";
		cs0 = myDataBase.rawQuery(sql0, null);
		String s1=""; 
		if (cs0==null) return("DB Error 1");
		if (cs0.moveToFirst())		
			do       { s1 = cs0.getString(cs0.getColumnIndex("photographer_usage"));    }
			while (cs0.moveToNext());
		if (cs0 != null && !cs0.isClosed()) cs0.close();
		return ( s1);

	}

	/**
	 * True when a file of that name exists in the app's files folder, where this class looks for
	 * all its maps, photos and sounds.
	 */
	public Boolean exists2(String file){
		String folder = myContext.getFilesDir() + "/";
		File	pFile   = new File(folder + file);
		Boolean s=pFile.exists();
		return (s);
	}

	public String getBird(String name){
		Cursor cs0;
		String scn = name;
		String folder = myContext.getFilesDir() + "/";
		String query = null;
		String k = null;

		// indexOf > 0 requires the parenthesis to follow at least one character. Anything else,
		// including a plain id, is looked up by _id.
		if (name.indexOf("(") > 0) {

			// the name may carry the scientific name in parentheses
			int j = name.indexOf("(");
			k = name.substring(j + 1);
			k = k.substring(0, k.indexOf(")"));
			// For "Grey Heron (Ardea cinerea)", j is 11 and k becomes "Ardea cinerea". scn drops
			// the space before the parenthesis to give "Grey Heron", and the replacements turn it
			// into "Grey_Heron". Gray becomes Grey, except that "Grey's" is switched back to
			// "Gray's".
			scn = name.substring(0, j-1);
			scn = scn.replaceAll("Gray", "Grey").replaceAll("Grey's", "Gray's").replaceAll(" ", "_").replaceAll("-", "_");
			String r[] = k.split(" ");
			// In LIKE, an underscore matches any one character, so "Grey_Heron" also finds "Grey
			// Heron" and "Grey-Heron". The taxo1 and taxo2 pair is a second route. The parentheses
			// must hold at least two words, because r[1] is read.
			query = " (name like \"" + scn + "\" OR ( taxo1 = \"" + r[0] + "\" AND taxo2 = \"" + r[1]  + "\")) ";
		}
		if (pkg.endsWith("gbd")) {
			if (k != null)
				cs0 = myDataBase.rawQuery("SELECT * FROM GlobalBirdData where " + query, null);
			else
				cs0 = myDataBase.rawQuery("SELECT * FROM GlobalBirdData where _id = \"" + scn + "\"", null);
		}
		else {
			// Regional editions join ByCountry, limited to the country ids in the ccode resource,
			// which also brings in the info column read below.
			String cc = myContext.getString(R.string.ccode);
			if (k != null) {
				String sql = "SELECT d.*, info FROM GlobalBirdData as d, ByCountry as c where d._id = c._id AND c.country in ("
						+ cc + ") and " + query;
				cs0 = myDataBase.rawQuery(sql, null);
			}
			else {
				String sql = "SELECT d.*, info FROM GlobalBirdData as d, ByCountry as c where d._id = c._id AND c.country in ("
						+ cc + ") and d._id = \"" + scn + "\"";
				cs0 = myDataBase.rawQuery(sql, null);
			}
		}
		if (cs0==null) return("DB Error 2");
		if (cs0.moveToFirst()) {
			String scc = cs0.getString(cs0.getColumnIndex("taxo1"));

			String jc = "(<a href=\"back://" + scc + " x\">" + scc + "</a> " + cs0.getString(cs0.getColumnIndex("taxo2")) + ")";
			if (!global) {
				if (cs0.getString(cs0.getColumnIndex("numCountries")).equals("1"))
					jc += " <font color=red>ENDEMIC</font>";
				String inf = cs0.getString(cs0.getColumnIndex("info"));
				if (inf.equals("I"))
					jc += " <font color=green>Introduced</font>";
				else if (inf.equals("A"))
					jc += " <font color=green>Rare/Accidental</font>";
			}

			String ssc = cs0.getString(cs0.getColumnIndex("_id"));
			String cat = cs0.getString(cs0.getColumnIndex("category"));
			String fam = cs0.getString(cs0.getColumnIndex("family"));
			String s3 = familyLookup(fam);
			String s8 = cs0.getString(cs0.getColumnIndex("range1"));
			String s9 = cs0.getString(cs0.getColumnIndex("range2"));
			String fct = cs0.getString(cs0.getColumnIndex("IUCNstatus"));
			String name_english = cs0.getString(cs0.getColumnIndex("name"));
			String name_french = cs0.getString(cs0.getColumnIndex("name_french"));
			String name_german = cs0.getString(cs0.getColumnIndex("name_german"));
			String name_chinese = cs0.getString(cs0.getColumnIndex("name_chinese"));
			String name_japanese = cs0.getString(cs0.getColumnIndex("name_japanese"));
			String name_russian= cs0.getString(cs0.getColumnIndex("name_russian"));
			String name_spanish = cs0.getString(cs0.getColumnIndex("name_spanish"));
			String name_portugese = cs0.getString(cs0.getColumnIndex("name_portuguese"));
			String desc = cs0.getString(cs0.getColumnIndex("describedBy"));
			String othName = cs0.getString(cs0.getColumnIndex("name2"));
			String body = cs0.getString(cs0.getColumnIndex("speciesText"));
			String ebird = cs0.getString(cs0.getColumnIndex("ebird"));
			// A missing ebird code, stored as null or as the text NULL, becomes empty, so the link
			// renders blank.
			if (ebird == null  || ebird.equals("NULL")) ebird="";
			// The species cursor is closed here because cs0 is reused for every later query.
			if (cs0 != null && !cs0.isClosed()) cs0.close();
			String base = name_english.replace(' ', '_').replace("'", "");
			// Photos are sorted by the second character of summary, so that character sets their
			// display order.
			String sql0 = "SELECT * FROM Photos where species_id = \"" + ssc + "\" ORDER BY substr(summary,2,1)";
			cs0 = myDataBase.rawQuery(sql0, null);
			String s1p="";		// media that is not free
			String s4 = "";		// free media
			int nn = 0;		// number of downloaded media files
			if (cs0==null) return("DB Error 4");
			if (cs0.moveToFirst())		
				do {
					Boolean free = cs0.getString(cs0.getColumnIndex("free")).equals("Y");
					String ext = "_" + cs0.getString(cs0.getColumnIndex("_id"));
					String ext2 = ext + "_";
					String f2 = base + ext + ".jpg";
					String f2b = base + ext2 + ".jpg";
					// The plain file name is tried first, then the underscore variant; shown
					// records which one the page will use.
					String shown = f2;
					File	pFile   = new File(folder + f2);				

					if (!pFile.exists()) {
						pFile   = new File(folder + f2b);				
						shown = f2b;
					}

					String lice = cs0.getString(cs0.getColumnIndex("photographer_usage"))  ;
					String asdf = cs0.getString(cs0.getColumnIndex("photographer_name"));
					// link512 is the smaller-size download link. It replaces the JQX placeholder
					// once the photo's section is known.
					String link512 = "<a href=\"new://" + f2 + "\"><img src=jpeg_512.png></a> ";

					boolean missing = false;
					String s1;
					if (pFile.exists()) {
						nn++;
						s1 = "<img alt=" + shown + " src=file://" + folder + shown + ">";
						// Usage text longer than 30 characters is replaced by a license link
						// carrying the photo id and species id; shorter text shows inline.
						String link = (lice.length() > 30)
								? "<a href=\"family://license:"+cs0.getString(cs0.getColumnIndex("_id"))+","+ssc+"\">license</a>"
								: lice;
						s1 = s1 + "<br>" + asdf + " - " + link + "<br>";
					}
					else { missing = true; s1 = "JQX"; }
					// A missing photo, or one downloaded under the plain name, gets the 800 link
					// or its locked icon; a photo present only as the underscore variant gets
					// neither. Without pro, the locked icon shows for non-free photos and for one
					// photographer's work.
					if (missing || !shown.contains("_.")) {
						if (!pro && (asdf.contains("Brandvold") || !free))
							s1 = s1 + "<img src=jpeg_800x.png>";
						else
							s1 = s1 + "<a href=\"new://800" + f2 + "\"><img src=jpeg_800.png></a>";

						s1 = s1 + "<br>";
					}

					// The caption is built as summary, then subspecies in parentheses or else a
					// dash, then location and an optional description.
					String c3= cs0.getString(cs0.getColumnIndex("summary"));
					if (c3 != null && !c3.equals("")) s1 = s1 + c3 + " ";
					String c4 = cs0.getString(cs0.getColumnIndex("subspecies"));
					if (c4 != null && !c4.equals(""))
						s1 = s1 + "(" + c4 + ") ";
					else if (c3 != null && !c3.equals(""))
						s1 = s1 + "- ";
					s1 = s1 + cs0.getString(cs0.getColumnIndex("location"));
					c4= cs0.getString(cs0.getColumnIndex("description"));
					if (c4 != null && !c4.equals("")) s1 = s1 + "<br>" + c4;
					s1 = s1 + "<hr align=middle width=50%>";
					// Free photos go into the main section. Non-free ones go to the Additional
					// Media block, where only pro users get the 512 link.
					if (free)
					{
						s4 = s4 + s1.replace("JQX", link512);
					} else {
						if (pro)
							s1p = s1p + s1.replace("JQX", link512);
						else
							s1p = s1p + s1.replace("JQX", "<img src=jpeg_512x.png> ");
					}
				}
				while (cs0.moveToNext());
			// The species text follows the free photos and comes before the genus description and
			// map.
			if (!body.equals("")) s4 = s4 + body + "<hr align=middle width=50%>";
			if (cs0 != null && !cs0.isClosed()) cs0.close();

			String s44 = "";
			// Range maps are offered only outside the worldwide edition, and map9_<id>.jpg takes
			// precedence over map_<name>.jpg.
			if (!global) {
				String ext = "map9_" + ssc + ".jpg";
				File mapFile = new File(folder + ext);
				if (!mapFile.exists()) {
					ext = "map_" + base + ".jpg";
					mapFile = new File(folder + ext);
				}

				if (mapFile.exists())	{				
					nn++;
					String link = "<a href=\"family://viewmap:" + ssc + "," + ssc + "\"><img border=0 width=300 alt=\"" + name_english + "\" src=file://" + folder + ext + "></a><br>";
					// Range comments are matched by the English name, with quotes doubled for the
					// literal, rather than by id.
					sql0 = "select c.g_comments as comments from ShapefileComments as c, ShapefileIndex as i where i.g_key = '" + name_english.replace("'", "''") + "' and c.g_keyint = i.g_keyint";
					cs0 = myDataBase.rawQuery(sql0, null);
					if (cs0==null) return("DB Error 5");
					if (cs0.moveToFirst())		
						do {
							link += cs0.getString(cs0.getColumnIndex("comments")) + "<br>";
						}
						while (cs0.moveToNext());
					if (cs0 != null && !cs0.isClosed()) cs0.close();
					s44 = link + "<hr align=middle width=50%>";
				} else 
					s44 = "<a href=\"new://" + "map," + base + "\"><img src=map.png></a><br>";
			}
			// Each subspecies adds its bold name and range line. With none, the page shows the
			// monotypic line instead.
			sql0 = "SELECT * FROM SubSpecies where _id = \"" + ssc + "\"";
			cs0 = myDataBase.rawQuery(sql0, null);
			String sub = "";
			if (cs0==null) return("DB Error 6");
			if (cs0.moveToFirst())		
				do {
					sub += "<b>" + cs0.getString(cs0.getColumnIndex("subspecies")) + ":</b> ";
					sub += cs0.getString(cs0.getColumnIndex("range1")) + "<br>";
				}
				while (cs0.moveToNext());
			if (cs0 != null && !cs0.isClosed()) cs0.close();
			if (!sub.equals(""))
				sub = "<hr><center><b><u><font size=+1>" + myContext.getString(R.string.field_subspecies) + "</font></u></b></center><br>" + sub + "<hr><br>";
			else
				sub = "<div align=left><b>" + myContext.getString(R.string.field_subspecies) + ": </b>"+ "monotypic</div>\n";
			// Countries come out as a comma list, each followed by its info code in parentheses
			// when present, as in "Peru(I), Chile, ", trailing comma included.
			sql0 = "SELECT Countries.country as country, info FROM ByCountry, Countries where ByCountry._id = " + ssc + " AND Countries._id = ByCountry.country";
			cs0 = myDataBase.rawQuery(sql0, null);
			String dis = "";
			if (cs0==null)return("DB Error 7");
			if (cs0.moveToFirst())		
				do {
					dis += cs0.getString(cs0.getColumnIndex("country"));
					String inf = cs0.getString(cs0.getColumnIndex("info"));
					if (inf != null && !inf.equals("")) dis+= "(" + inf + ")";
					dis += ", ";
				}
				while (cs0.moveToNext());
			if (cs0 != null && !cs0.isClosed()) cs0.close();

			sql0 = "SELECT SoundFiles._id as soundId, license FROM GlobalBirdData, SoundFiles where ";
			// Without soundPro, license 4 recordings are left out of the query. With it, they are
			// listed separately under purchased sounds.
			sql0 += (soundPro) ? "" : " license != '4' AND ";
			sql0 += "GlobalBirdData._id = SoundFiles._id2  AND GlobalBirdData._id = " + ssc ;
			cs0 = myDataBase.rawQuery(sql0, null);

			String mm = "", mmj = "";
			if (cs0==null) return("DB Error 8");
			if (cs0.moveToFirst())		
				do {
					String snd = base + "_" + cs0.getString(cs0.getColumnIndex("soundId")) + ".mp3";
					String sndFolder = myContext.getFilesDir() + "/";
					Integer jj = cs0.getInt(cs0.getColumnIndex("license"));
					String sl;
					if (new File(sndFolder + snd).exists())	{				
						nn++;
						sl = "<a href=mp3player://" + snd + "><img src=mp3x.png></a> ";
					} else
						sl = "<a href=new://" + snd + ((jj == 4) ? "X" : "") + "><img src=mp3.png></a> ";
					// license 4 marks purchased sounds
					if (jj == 4) mmj += sl; else mm += sl ;
				}
				while (cs0.moveToNext());
			if (cs0 != null && !cs0.isClosed()) cs0.close();

			if (!mm.equals(""))
				mm = "<div align=left><b>" + myContext.getString(R.string.field_sounds) + ":</b> " + mm + "</div>\n";

			if (!mmj.equals(""))
				mmj = "<div align=left><b>" + myContext.getString(R.string.field_purchased_sounds) + ":</b> " + mmj + "</div>\n";

			// The genus description comes from Categories, keyed by taxo1.
			sql0 = "SELECT description from Categories where name = '" + scc + "'";
			cs0 = myDataBase.rawQuery(sql0, null);
			String descr = "";
			if (cs0==null) return("DB Error 11");
			if (cs0.moveToFirst())		
				descr = cs0.getString(cs0.getColumnIndex("description")) + "<hr width=50%>";
			if (cs0 != null && !cs0.isClosed()) cs0.close();

			String paisx = (global)?  "" : " (Americas)";
			if (!s1p.equals(""))
				s1p =  "<br><center><b>Additional Media</b></center><br>"  + s1p;

			String jjj="";
			if (pkg.endsWith("brazil")){
				jjj= name_portugese+"<br>";
			}
			// hasLocations decides whether the page links to the locations tied to this species.
			Boolean flt = hasLocations(Integer.parseInt(ssc));
			String locc = (!pkg.contains("birding")) ?  "<b><u>" + myContext.getString(R.string.field_Countries) + paisx + "</u>: </b> " + dis  + "</div> <br> \n" : "";

			// The arrow links carry the id prefixed with b and with a. The delete form appears
			// only when nn counted at least one downloaded photo, map or sound.
			return Globals.htmlhead(!dm) + "<center><h3><a href=bird://b"+ssc+"><img src=left.png border=0></a>" +
					" &nbsp; "+ name_english + " &nbsp; <a href=bird://a"+ ssc + "><img src=right.png border=0></a>"  + 
					"</h3>" + jjj + jc +
					"</center><br>\n"+
					s4+
					descr +
					s44+
					((flt) ? "<a href=favs://" + ssc+">" + myContext.getString(R.string.mentioned) + "</a><br><br>" : "") +
					"<div align=left><b>" + myContext.getString(R.string.field_order) + ":</b> " + cat + "</div>\n" +
					"<div align=left><b>" + myContext.getString(R.string.field_family_Latin) + ":</b> <a href=\"back://"+ fam + " -x\">"  + fam + "</a></div>\n" +
					"<div align=left><b>" + myContext.getString(R.string.field_family_English) + ":</b> " + s3 + "</div>\n" +
					"<div align=left><b>" + myContext.getString(R.string.field_other_names) + ":</b> " + othName + "</div>\n" +
					"<div align=left><b>" + myContext.getString(R.string.field_breeding) + ":</b> " + s8 + " <a href=\"family://info," + ssc+"\">?</a></div>\n" +
					"<div align=left><b>" + myContext.getString(R.string.field_nonbreeding) + ":</b> " + s9 + "</div>\n" +
					"<div align=left><b>" + myContext.getString(R.string.field_IUCN_status) + ":</b> " + fct + " (" + iucnLookup(fct)+")" + "</div>\n" +
					"<div align=left><b>" + myContext.getString(R.string.field_described_by) + ":</b> " + desc + "</div>\n" + 
					((global) ?  "" : "<div align=left><b>eBird:</b> <a href=ebird://" + ebird +">" + ebird + "</a></div>\n") + 
					"<div align=left><b>" + myContext.getString(R.string.field_German) + ":</b> " + name_german + "</div>\n" +  
					"<div align=left><b>" + myContext.getString(R.string.field_French) + ":</b> " + name_french + "</div>\n" +  
					"<div align=left><b>" + myContext.getString(R.string.field_Chinese) + ":</b> " + name_chinese + "</div>\n" +  
					"<div align=left><b>" + myContext.getString(R.string.field_Japanese) + ":</b> " + name_japanese + "</div>\n" +  	
					"<div align=left><b>" + myContext.getString(R.string.field_Russian) + ":</b> " + name_russian + "</div>\n" +  	
					"<div align=left><b>" + myContext.getString(R.string.field_Spanish) + ":</b> " + name_spanish + "</div>\n" +  
					"<div align=left><b>" + myContext.getString(R.string.field_Portuguese) + ":</b> " + name_portugese + "</div>\n" +  
					mm + mmj + sub + locc +
					s1p 
					+((nn>0) ? "<br><center><form method=GET action=delete://" + ssc+"><input type=submit name=enter value=\"" + myContext.getString(R.string.delete_media) + "\"></form></center><br>": "") +
					Globals.htmltail;
		}
		// Reached when the species query found no row; its cursor is still open and is closed
		// here.
		if (cs0 != null && !cs0.isClosed()) cs0.close();
		return (myContext.getString(R.string.species_not_found));
	}

	/**
	 * Records that a sound was played, for users with pro or soundPro. REPLACE keeps one row per
	 * sound id and refreshes its timestamp. It needs a writable connection, and soundId is spliced
	 * in without quotes, so it must be numeric.
	 */
	void addToRecent(String soundId) {
		if (!pro && !soundPro) return;
		String query = "replace into recentMP3 (_id, played ) values ( " + soundId  + ", CURRENT_TIMESTAMP )";
		this.myDataBase.execSQL(query);
	}
	/**
	 * Trims the play history to the last 14 days, and only for pro. CURRENT_TIMESTAMP and
	 * datetime('now') both give UTC text as YYYY-MM-DD HH:MM:SS, so the string comparison orders
	 * by time. A writable connection is required.
	 */
	void deleteNotSoRecent() {
		if (!pro)
			return;
		String query = "delete from recentMP3 where played < datetime('now', '-14 days')";
		this.myDataBase.execSQL(query);
	}

	/**
	 * Lists up to 25 recently played sounds, newest first, in one Genre titled "Recent Sounds".
	 * Each entry reads "<name> _<sound id>", such as "Blue Jay _812". It returns null when the
	 * history is empty.
	 */
	public List<Genre> showRecent() {
		ArrayList<Artist> list = null;
		List<Genre> rtn = null;
		Artist artist;
		String qq = "select b.name as name, mp3._id as mp3 " + " from recentMP3 as mp3, SoundFiles as s, GlobalBirdData as b " + 
				" where s._id2 = b._id and s._id = mp3 order by played DESC limit 25";
		Cursor cs0 = myDataBase.rawQuery(qq, null);

		if (cs0!=null && cs0.moveToFirst())	{	
			do {
				String name = cs0.getString(cs0.getColumnIndex("name"));
				String mp3 = cs0.getString(cs0.getColumnIndex("mp3"));
				artist = new Artist(name + " _" + mp3, ARTIST_VIEW_TYPE);

				if (list == null) 
					list = new ArrayList<>();
				list.add(artist);

			} while (cs0.moveToNext());
			rtn = new ArrayList<>();
			rtn.add(new Genre("Recent Sounds", list, 0));
		}
		if (cs0 != null && !cs0.isClosed()) cs0.close();

		return (rtn);
	}

	/**
	 * Returns one count as text. which 1 counts sounds excluding license 4, 3 counts species, 4
	 * counts species with a free photo, 5 counts non-free photos, and any other value counts free
	 * photos. For 4 the query is "SELECT count( distinct species_id ) as c FROM Photos where free
	 * = 'Y'".
	 */
	public String getCounts(int which) {
		String cs0 = (which == 4) ? "SELECT count( distinct species_id )" : "SELECT count(*)";
		cs0 += " as c FROM ";
		cs0 += (which == 1) ? "SoundFiles" : (which == 3) ? "GlobalBirdData" : "Photos where free = " + ((which == 5) ? "'N'" : "'Y'");
		if (which == 1) cs0 += " WHERE license != '4'";
		Cursor cs = myDataBase.rawQuery(cs0, null);
		String s2 = "";
		if (cs==null) return("DB Error 9");
		if (cs.moveToFirst())		
			s2 = cs.getString(cs.getColumnIndex("c")); 
		if (cs != null && !cs.isClosed()) cs.close();
		return (s2);
	}

	/**
	 * Returns two HTML fragments for one recording: [0] holds the species, recorder and recording
	 * details, and [1] the license text. Both stay null when no row matches. soundId is spliced in
	 * without quotes, so it must be numeric.
	 */
	public String[] getSounds(String soundId) {
		String qq = "SELECT * FROM SoundFiles, GlobalBirdData where GlobalBirdData._id = SoundFiles._id2 and SoundFiles._id  = " + soundId;
		Cursor cs0 = myDataBase.rawQuery(qq, null);
		String[] rtn = new String[2];
		if (cs0 != null) {
			if (cs0.moveToFirst()) {
				String author = cs0.getString(cs0.getColumnIndex("author"));
				String date   = cs0.getString(cs0.getColumnIndex("date"));
				String c1     = cs0.getString(cs0.getColumnIndex("country"));
				String l      = cs0.getString(cs0.getColumnIndex("location"));
				String com    = cs0.getString(cs0.getColumnIndex("comments"));
				String n      = cs0.getString(cs0.getColumnIndex("name"));
				String t1     = cs0.getString(cs0.getColumnIndex("taxo1"));
				String t2     = cs0.getString(cs0.getColumnIndex("taxo2"));
				String lic    = cs0.getString(cs0.getColumnIndex("license"));
				t1 = "<a href=\"back://"+ t1 + " x\">"  + t1 + "</a> ";
				String f = (dm) ? "<font color=white>" : "<font color=black>";
				f += "<center><font size=+1><b>" + n + "</b><br>(" + t1  + t2 + ")</font></center>";
				f += "<b>" + myContext.getString(R.string.media_recorder) + "</b>: " + author;
				// License 4 recordings hide their date and location lines.
				if (!"4".equals(lic)) {
					f += "<br><b>" + myContext.getString(R.string.media_date) + "</b>: " + date;
					f += "<br><b>" + myContext.getString(R.string.media_location) + "</b>: " + l + " - " + c1;
				}
				f += "<br><b>" + myContext.getString(R.string.media_comments) + "</b>: " + com;
				rtn[0] = f;
				String[] licarray = {"<a href=https://creativecommons.org/licenses/by-nc-sa/3.0/legalcode>Attribution-NonCommercial-ShareAlike</A> (BY-NC-SA)",
						"<a href=https://creativecommons.org/licenses/by-nc-nd/3.0/legalcode>Attribution-NonCommercial-NoDerivs</A> (BY-NC-ND)",
						"<a href=https://creativecommons.org/licenses/by-sa/3.0/legalcode>Attribution-ShareAlike</A> (BY-SA)" };
				// A missing license is treated as 3.
				if (lic == null) lic = "3";
				// The default text is BY-NC-ND; 1 picks BY-NC-SA and 0 picks BY-SA, so both 2 and
				// 3 show BY-NC-ND.
				String lif = licarray [1];
				if (lic.equals("1"))
					lif = licarray [0];	
				if (lic.equals("0"))
					lif = licarray [2];	

				// Only 3 adds the NoDerivatives clause, 1 and 3 add NonCommercial, and 0 and 1 add
				// the Adapt permission.
				Boolean lit = (lic.equals("3"));
				String nonCommercial = (lit || lic.equals("1")) ? "<b>NonCommercial</b> — You may not use the material for commercial purposes.<br>\n" : "";
				String noDerivatives = lit ? "<b>NoDerivatives</b> — If you remix, transform, or build upon the material, you may not distribute the modified material.<br>\n" : "";
				String adapt = (lic.equals("0") || lic.equals("1")) ? "Adapt — remix, transform, and build upon the material<br>\n" : "";
				f = (dm) ? "<font color=white>" : "<font color=black>";

				// License 4 replaces the whole notice with an all-rights-reserved line.
				rtn[1] = ((lic.equals("4")) ? f + "&copy; All rights reserved." : (f + "<hr width=50% align=middle><p>This file is licensed with a Creative Commons " + lif + ":\n\n\n" +
						"You are free to:<br>\n" +
						"Share — copy and redistribute the material in any medium or format<br>\n"
						+ adapt +
						"The licensor cannot revoke these freedoms as long as you follow the license terms.<br>\n<br>\n" +
						"Under the following terms:<br>\n<br>\n" +
						"<b>Attribution</b> — You must give appropriate credit, provide a link to the license, and indicate if changes were made. " +
						"You may do so in any reasonable manner, but not in any way that suggests the licensor endorses you or your use.<br>\n"+
						nonCommercial + noDerivatives +
						"<b>No additional restrictions</b> — You may not apply legal terms or technological measures that legally restrict others from doing anything the license permits.<br>" +
						"<!--</td></tr></table>-->\n"));
			}
			if (cs0 != null && !cs0.isClosed()) cs0.close();
		}
		return (rtn);
	} 



	/**
	 * True when at least one Location is linked to the species through BirdIndex.code5. getBird
	 * uses it to decide whether to show the locations link.
	 */
	public Boolean hasLocations(Integer birdIndex) {
		Boolean found = false;
		Cursor cs0;
		String sql = "SELECT count(*) as cnt FROM Location, BirdIndex, GlobalBirdData where BirdIndex._id = GlobalBirdData._id AND " +
				"BirdIndex.code5 = Location._id AND GlobalBirdData._id = " + birdIndex + " order by Location.name";
		cs0 = myDataBase.rawQuery(sql, null);
		found = false;
		if (cs0!=null && cs0.moveToFirst())
			found = cs0.getInt(cs0.getColumnIndex("cnt")) > 0;

		if (cs0 != null && !cs0.isClosed()) cs0.close();
		return ( found );
	}

	/**
	 * Facility names, in a fixed order. Each one names a Location column "_<name>" and an icon
	 * "ICON_<name>.bmp", and a negative rating in getLocations selects by position in this array.
	 */
	String[] iconsNames= {"byRoad","byTrail","by4x4","boots","horses","mobile", "family","photos","electricity","restaurant","shower","wifi"};

	/**
	 * Lists locations grouped under a header. With birdIndex >= 0 it lists the locations linked to
	 * that species, headed by the species name. Otherwise it lists all locations, optionally
	 * filtered, grouped by dept when type is 0 and by area otherwise. No rows give null.
	 */
	public List<Genre> getLocations(Integer birdIndex, Integer type, Integer rating) {
		String dell  = ((type == 0) ?  "dept" : "area");
		String sql0  ;
		if (birdIndex >= 0) { 
			sql0 = "SELECT DISTINCT GlobalBirdData.name AS fld1, Location.name FROM Location, BirdIndex, GlobalBirdData where " +
					"BirdIndex._id = GlobalBirdData._id AND " +
					"BirdIndex.code5 = Location._id AND GlobalBirdData._id = " + birdIndex + " order by Location.name";
		}
		else {
			// a negative rating selects locations by facility icon
			String dell2 = "WHERE ";
			// A negative rating picks a facility: -1 selects iconsNames[0], and -3 gives -(-3 + 1)
			// = 2, so "WHERE _by4x4= 1". A positive rating keeps locations rated at least that
			// much, and 0 removes the filter.
			if (rating < 0)  {
				dell2 += "_" + iconsNames[ -(rating + 1)]  + "= 1";
			} else {
				if (rating > 0)
					dell2 += "rating >= " + rating;
				else
					dell2 = "";
			}
			// Grouping follows the raw dept or area value; area codes go through areaLookup before
			// they become headers.
			sql0  = "SELECT DISTINCT " + dell + " as fld1, name FROM Location " + dell2 + " order by " + dell + ", name";
		}    

		Cursor cs = myDataBase.rawQuery(sql0, null);  
		List <Genre> rtn = null;
		String s0, s4 = null;
		ArrayList <Artist> list = null;
		if (cs!=null && cs.moveToFirst()) {	
			do {
				s0=cs.getString(cs.getColumnIndex("fld1"));
				String nam=cs.getString(cs.getColumnIndex("name"));
				if (type != 0) 
					s0 = areaLookup(s0);
				Artist artist = new Artist(nam, LOC_VIEW_TYPE);
				if (s4 != null && !s4.equals(s0)) {
					if (rtn == null) rtn = new ArrayList<>();
					rtn.add(new Genre(s4, list, 0));
					list = null;
				}
				if (list == null) list = new ArrayList<>();
				list.add(artist);
				s4 = s0;	
			}			
			while (cs.moveToNext());
			if (rtn == null) rtn = new ArrayList<>();
			rtn.add(new Genre(s4, list, 0));
		}
		if (cs != null && !cs.isClosed()) cs.close();

		return(rtn) ;
	}

	/**
	 * Lists the Page chapters grouped by category in sort order. Only consecutive rows share a
	 * group, so a category that reappears later in the sort order opens a second group. No rows
	 * give null.
	 */
	public List<Genre> getChapters(){

		String sql = "SELECT category, name FROM Page order by sort";
		Cursor cs = myDataBase.rawQuery(sql, null);
		String cat;

		List <Genre> rtn = null;
		String s1 = null;
		ArrayList <Artist> list = null;

		if (cs!=null && cs.moveToFirst())	{	
			do {
				cat=cs.getString(cs.getColumnIndex("category"));
				String nom=cs.getString(cs.getColumnIndex("name"));
				Artist artist = new Artist(nom, LOC_VIEW_TYPE);
				if (s1 != null && !s1.equals(cat)) {
					if (rtn == null) rtn = new ArrayList<>();
					rtn.add(new Genre(s1, list, 0));
					list = null;
				}
				if (list == null) list = new ArrayList<>();
				list.add(artist);
				s1 = cat;	
			}
			while (cs.moveToNext());
			if (rtn == null) rtn = new ArrayList<>();
			rtn.add(new Genre(s1, list, 0));
		}
		if (cs != null && !cs.isClosed()) cs.close();
		return (rtn);
	}

	/**
	 * Returns the HTML for the Page row whose name or _id equals id, or null when none does. The
	 * id is bound as a parameter rather than spliced into the SQL.
	 */
	public String getPage(String id){

		Cursor cursor0;
		String query, s;

		query = "SELECT * FROM Page where name = ? OR _id = ?";
		cursor0 = myDataBase.rawQuery(query, new String[] { String.valueOf(id), String.valueOf(id) });
		if (cursor0==null) return("DB Err2");
		if (cursor0.moveToFirst()) {
			s = cursor0.getString(cursor0.getColumnIndex("page"));
			if (cursor0 != null && !cursor0.isClosed()) cursor0.close();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( myContext );
			// Outside birding the page text is used unchanged. In birding, menuPref true keeps the
			// first name of each name=name link and false keeps the second.
			Boolean tnf = (pkg.contains("birding")) ? prefs.getBoolean("menuPref", false) : true;  	
			return ( Globals.htmlhead(!dm) + "<center><b>" + id + "</b></center>" + ((pkg.contains("birding")) ? selectNames (s, (tnf) ? 1 : 2) : s) + Globals.htmltail);
		}
		else {
			if (cursor0 != null && !cursor0.isClosed()) cursor0.close();				
			return (null);
		}
	}

	// links written as <a ...>first=second</a> keep only one of the two names
	public String selectNames(CharSequence htmlString, int which) {
		// For "<a href=x>Tyrannus=Kingbird</a>", which 1 yields "<a href=x>Tyrannus</a>" and any
		// other value "<a href=x>Kingbird</a>". The first name stops at the first "=" and the
		// second runs to the next "<".
		Pattern pattern = Pattern.compile ( "(<a[^>]*>)([^=<]*)=([^<]*)(</a>)" );
		Matcher matcher = pattern.matcher(htmlString);
		StringBuffer sb = new StringBuffer(htmlString.length());
		while( matcher.find() )
			matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + matcher.group(which == 1 ? 2 : 3) + matcher.group(4)));
		matcher.appendTail(sb);
		return( sb.toString() );
	}

	/**
	 * Builds the HTML page for the Location whose _id or name equals id, or returns an "Unknown
	 * location id" message. It shows rating and facility icons in birding editions, contact
	 * details, information and directions text, directions links from latitude and longitude, and
	 * location photos.
	 */
	public String getLocation(String id){
		Cursor cursor0, cursor2;
		String sql0, s;
		int nn;
		String folder = myContext.getFilesDir() + "/";
		int[] icons = {0,0,0,0,0,0,0,0,0,0,0,0};
		Integer rating;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( myContext );

		sql0="SELECT * FROM Location where _id = ? OR name = ?";
		cursor0 = myDataBase.rawQuery(sql0, new String[] { String.valueOf(id), String.valueOf(id) });
		if (cursor0==null) return("DB Err2");
		if (cursor0.moveToFirst()) {
			String sc2 = cursor0.getString(cursor0.getColumnIndex("_id"));
			String f2 = cursor0.getString(cursor0.getColumnIndex("name"));
			String web = cursor0.getString(cursor0.getColumnIndex("website"));
			String ema = cursor0.getString(cursor0.getColumnIndex("email"));
			String  fac = cursor0.getString(cursor0.getColumnIndex("facebook"));
			String  t1 = cursor0.getString(cursor0.getColumnIndex("telephone1"));
			String t2 = cursor0.getString(cursor0.getColumnIndex("telephone2"));
			String t3 = cursor0.getString(cursor0.getColumnIndex("telephone3"));
			String la = cursor0.getString(cursor0.getColumnIndex("lat"));
			String lo = cursor0.getString(cursor0.getColumnIndex("long"));
			String alt = cursor0.getString(cursor0.getColumnIndex("altitude"));
			String a = cursor0.getString(cursor0.getColumnIndex("address"));
			String b1 = cursor0.getString(cursor0.getColumnIndex("information"));
			String direct2 = cursor0.getString(cursor0.getColumnIndex("directions"));
			rating = cursor0.getInt(cursor0.getColumnIndex("rating"));
			if (pkg.contains("birding")) {
				Boolean tnf = prefs.getBoolean("menuPref", false);  	
				// In birding, names are picked as in getPage, and the dQz marker becomes "d" in
				// dark mode and is removed otherwise.
				b1= selectNames( b1, (tnf) ? 1 : 2).replace("dQz", dm? "d" : "");
				direct2= selectNames( direct2, (tnf) ? 1 : 2).replace("dQz", dm? "d" : "");
			}
			// Each facility flag comes from column _<name>, such as _wifi, in iconsNames order.
			for (Integer i = 0; i < iconsNames.length; i++)
				icons[i] = cursor0.getInt(cursor0.getColumnIndex("_" + iconsNames[i]));
			if (cursor0 != null && !cursor0.isClosed()) cursor0.close();

			nn = 0;
			sql0 = "SELECT * FROM LocationPhotos where loc_id = \"" + sc2 + "\"";
			cursor2 = myDataBase.rawQuery(sql0, null);
			String s4 = "";
			String s1 = "";
			if (cursor2==null) return("DB Err4");
			if (cursor2.moveToFirst())	{	
				do {
					// nn counts photo rows whether downloaded or not, so the delete form shows
					// whenever the location has any photos listed.
					nn++;
					s1="loc_"+cursor2.getString(cursor2.getColumnIndex("_id"));
					String s3 = s1 + ".jpg";
					String s4d = folder + s3;
					File s8 = new File(s4d);
					if (s8.exists())
						s = "<img src=file://" + s4d + ">";
					else
						s = "<a href=\"new://" + s1 + "\"><img src=jpeg_800.png></a>";
					String c = cursor2.getString(cursor2.getColumnIndex("description"));
					s+= (c!= null && !c.equals("")) ? "<br>"+c : "";
					s= s + "<hr align=middle width=50%>";
					s4 += s;
				}
				while (cursor2.moveToNext());
			}
			if (cursor2 != null && !cursor2.isClosed()) cursor2.close();
			s= "";
			if (pkg.contains("birding")) {
				int i =1;
				// A rating of 3 draws three star icons, followed by one icon for each non-zero
				// facility flag.
				while (i <= rating) {
					s += "<img height=25 src=ICON_rating.bmp>";
					i++;
				}
				s+=" ";
				for (i=0; i < iconsNames.length; i++)
					if (icons[i] != 0) s+= "<img height=25 src=ICON_" + iconsNames[i] + ".bmp>";
				s= "<table width=90% align=center><tr><td align=left>" + s +
						"</td><td align=right><b>Altitude: " + alt + "</b></td<</tr></table>";
			}
			// Latitude and longitude join with %2C, a URL-encoded comma, into a Google Maps
			// directions URL; the bus link reuses it with travelmode=transit.
			String goo = "https://www.google.com/maps/dir/?api=1&destination=" + la + "%2C" + lo;
			String contact = "<div align=left><b>" + myContext.getString(R.string.field_website) + ":</b> " + web + "</div>\n" +
					"<div align=left><b>" + myContext.getString(R.string.field_email) + ":</b> " + ema + "</div>\n" +
					"<div align=left><b>" + myContext.getString(R.string.field_facebook) + ":</b> " + fac + "</div>\n" +
					"<div align=left><b>" + myContext.getString(R.string.field_telephone) + "1:</b> " + t1 + "</div>\n" +
					"<div align=left><b>" + myContext.getString(R.string.field_telephone) + "2:</b> " + t2 + "</div>\n" +
					"<div align=left><b>" + myContext.getString(R.string.field_telephone) + "3:</b> " + t3 + "</div>\n" +
					"<div align=left><b>" + myContext.getString(R.string.field_address) + ":</b> " + a + "</div>\n";
			// Birding pages put contact details after the information text. Other editions put
			// them, with altitude, right after the title.
			return( Globals.htmlhead(!dm) + 
					"<div align=center><b><font size=+1>" + f2 + "</font></b></div>" +
					s +	(
							(pkg.contains("birding")) ?  "" :
								(contact + "<div align=left><b>" + myContext.getString(R.string.field_altitude) + ":</b> " + alt + "</div>\n")) +
					"<hr width=50% align=middle>\n" +
					"<div align=left>" + b1 + "</div>\n" +
					"<hr width=50% align=middle>\n" +
					(pkg.contains("birding")? contact : "") +
					"<div align=left><b>" + myContext.getString(R.string.field_directions) + ":</b> " + direct2 + "</div>\n" +
					"<br><a href=\"" + goo + "\">Driving Directions (Google Maps)</a> &nbsp; " +
					"<a href=\"" + goo + "&travelmode=transit\">By Bus</a><br><br>" +
					s4 + ((nn>0) ? ("<br><center><form method=GET action=delete://" + sc2+"><input type=submit name=enter value=\"")
							+ myContext.getString(R.string.delete_media) + "\"></form></center><br>": "") +
					Globals.htmltail);
		}
		if (cursor0 != null && !cursor0.isClosed()) cursor0.close();
		return ("Unknown location id '" + id + "'.");
	}

	/**
	 * Looks up a glossary term case-insensitively and also tries the singular of a plural.
	 * "Coverts" becomes "coverts" and "covert", and either match returns the description.
	 * Otherwise the result is an error text naming the trimmed term.
	 */
	public String getGlossary(String id){
		Cursor cursor0;
		String query, s;
		String name;
		name=id.toLowerCase();
		String[] args;
		query= "SELECT name, description FROM Glossary where LOWER(name) = ?";
		args = new String[] { name };
		// also try the singular of a plural term
		if (name.endsWith("s")) {
			name = name.substring(0, name.length() -1);
			query += "OR LOWER(name) = ?";
			args = new String[] { args[0], name };
		}
		cursor0 = myDataBase.rawQuery(query, args);

		if (cursor0==null) return("DB Err2");
		if (cursor0.moveToFirst()) {
			s = cursor0.getString(cursor0.getColumnIndex("description"));
			if (cursor0 != null && !cursor0.isClosed()) cursor0.close();
			return (s);	
		}
		else {
			if (cursor0 != null && !cursor0.isClosed()) cursor0.close();				
			return("Errpr: gloasary '" + name + "'.");
		}
	}

	/**
	 * Helper used only by getDBfilePath to learn the databases folder path. Its onCreate and
	 * onUpgrade do nothing, so opening it at most creates an empty file.
	 */
	class MySQLiteOpenHelper extends SQLiteOpenHelper {

		MySQLiteOpenHelper(Context context, String dbName) {
			super(context, dbName, null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}           
}
