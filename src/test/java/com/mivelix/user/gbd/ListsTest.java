/*
 * Robolectric tests of the list screens: the main menu of orders, family and genus pages, search
 * results and endemics. Each test opens a screen, reads the RecyclerView's rows as text, clicks
 * rows by their text to expand a group or open the next screen, and compares the rows in order.
 * Preferences set before opening, such as menuPref and searchPref, change what the lists show.
 * Every test begins with startApp.
 */
package com.mivelix.user.gbd;

import static com.mivelix.user.gbd.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.List;

/** Main menu, browsing, search and endemics. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /** The system's search service: the searchable activity's XML named in the manifest, as on a phone. */
    @Implements(SearchManager.class)
    public static class ManifestSearchManager {
        /**
         * Builds a SearchableInfo from the activity's android.app.searchable metadata through
         * SearchableInfo's hidden static getActivityMetaData, reached by reflection. This shadow
         * is installed only for the test whose Config names it.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            // GET_META_DATA is needed so that loadXmlMetaData can find the searchable XML.
            ActivityInfo info = app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, app),
                    ClassParameter.from(XmlPullParser.class, info.loadXmlMetaData(app.getPackageManager(), "android.app.searchable")),
                    ClassParameter.from(ComponentName.class, name));
        }
    }

    @Before
    public void start() {
        startApp();
    }

    @Test
    public void mainMenuListsOrdersThatExpandToFamilies() {
        MainActivity main = open(MainActivity.class, new Intent());
        RecyclerView rv = list(main);
        List<String> rows = rows(rv);
        // Seven orders show, all collapsed.
        assertEquals(Arrays.asList("APODIFORMES", "GALLIFORMES", "OPISTHOCOMIFORMES", "PASSERIFORMES",
                "PELECANIFORMES", "STEATORNITHIFORMES", "TINAMIFORMES"), rows);
        click(rv, "PASSERIFORMES");
        // PASSERIFORMES is the fourth row, at index 3, so once it expands its four families fill
        // indexes 4 to 7.
        assertEquals(Arrays.asList("Passeridae - Old World Sparrows", "Thraupidae - Tanagers and Allies",
                "Turdidae - Thrushes", "Tyrannidae - Tyrant Flycatchers"), rows(rv).subList(4, 8));
        click(rv, "PASSERIFORMES");
        // A second click collapses it again, leaving the seven order rows.
        assertEquals(7, rows(rv).size());

        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // On this screen the downloads item is shown and the hotlist item is hidden.
        assertTrue(menu.findItem(R.id.action_downloads).isVisible());
        assertFalse(menu.findItem(R.id.action_hotlist).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_endemics);
        assertEquals("endemics", follow(main, MiscActivity.class).getIntent().getStringExtra("args"));
        shadowOf(main).clickMenuItem(R.id.action_hotspots);
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("HOTS"));
    }

    @Test
    public void englishOrderNamesWithMenuPref() {
        setPref("menuPref", true);
        RecyclerView rv = list(open(MainActivity.class, new Intent()));
        // With menuPref on, the first order, shown as APODIFORMES without the pref, appears under
        // its English name.
        assertEquals("Swifts and Hummingbirds", rows(rv).get(0));
    }

    @Test
    public void familyToGenusToSpeciesPage() {
        MainActivity main = open(MainActivity.class, new Intent());
        RecyclerView rv = list(main);
        click(rv, "PASSERIFORMES");
        click(rv, "Turdidae - Thrushes");
        MiscActivity family = follow(main, MiscActivity.class);
        RecyclerView genera = list(family);
        // The family page lists a header, then each genus with its species count in brackets;
        // Turdus [4] matches the four species on the genus page.
        assertEquals(Arrays.asList("Turdidae (Thrushes)", "Turdus [4]"), rows(genera));
        click(genera, "Turdus [4]");
        MiscActivity genus = follow(family, MiscActivity.class);
        // The genus page's button text starts with Genus, which tells it apart from a family page.
        assertTrue(((TextView) genus.findViewById(R.id.family_button)).getText().toString().startsWith("Genus"));
        RecyclerView species = list(genus);
        // The species rows show under their genus header without a click, sorted by English name.
        assertEquals(Arrays.asList("Turdus", "Black-billed Thrush (Turdus ignobilis)", "Black-hooded Thrush (Turdus olivater)",
                "Cocoa Thrush (Turdus fumigatus)", "Pale-breasted Thrush (Turdus leucomelas)"), rows(species));
        click(species, "Cocoa Thrush (Turdus fumigatus)");
        BirdActivity bird = follow(genus, BirdActivity.class);
        assertTrue(page(bird.findViewById(R.id.webView1)).contains("Cocoa Thrush"));
    }

    @Test
    public void familyPageListsSpeciesByGenusWithMenuPref() {
        setPref("menuPref", true);
        // With menuPref on, the family page groups its species under genus headers.
        RecyclerView rv = list(open(MiscActivity.class, new Intent().putExtra("args", "Ardeidae -x")));
        assertEquals(Arrays.asList("Ardea", "Great Egret (Ardea alba)", "Grey Heron (Ardea cinerea)"), rows(rv));
    }

    @Test
    public void searchGroupsMatchesByFamily() {
        // The query matches English names: each of the three families has one species whose name
        // contains great, in any case.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "great");
        RecyclerView rv = list(open(SearchActivity.class, search));
        for (String family : new String[] {"Tyrannidae (Tyrant Flycatchers)", "Tinamidae (Tinamous)", "Ardeidae (Herons, Egrets and Bitterns)"}) {
            // The families are clicked in the reverse of their shown order, and the rows still
            // come out sorted alphabetically by family.
            click(rv, family);
        }
        assertEquals(Arrays.asList("Ardeidae (Herons, Egrets and Bitterns)", "Great Egret (Ardea alba)",
                "Tinamidae (Tinamous)", "Great Tinamou (Tinamus major)",
                "Tyrannidae (Tyrant Flycatchers)", "Great Kiskadee (Pitangus sulphuratus)"), rows(rv));
    }

    @Test
    public void searchByScientificNameAndNothingFound() {
        // searchPref makes the query match scientific names.
        setPref("searchPref", true);
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "turdus");
        RecyclerView rv = list(open(SearchActivity.class, search));
        click(rv, "Turdidae (Thrushes)");
        // Five rows: the Turdidae header and its four Turdus species.
        assertEquals(5, rows(rv).size());
        // With searchPref still on, an English name finds nothing, and the screen says so on its
        // search button.
        search.putExtra(SearchManager.QUERY, "Thrush");
        SearchActivity none = open(SearchActivity.class, search);
        assertEquals("No results.", ((TextView) none.findViewById(R.id.search_button)).getText().toString());
    }

    @Test
    @Config(shadows = ManifestSearchManager.class)
    public void searchAgainFromTheResultsScreen() throws Exception {
        Intent first = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "kiskadee");
        ActivityController<SearchActivity> results = Robolectric.buildActivity(SearchActivity.class, first).setup();
        MenuItem box = ((Toolbar) results.get().findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.action_search);
        box.expandActionView();
        ((SearchView) box.getActionView()).setQuery("sparrow", true);
        Intent again = shadowOf(results.get()).getNextStartedActivity();
        // The system hands the intent to the open screen when it is singleTop, else opens a new one.
        int launchMode = results.get().getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode;
        // Either path gives a screen that shows the second query's results.
        SearchActivity shown = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP ? results.newIntent(again).get() : open(SearchActivity.class, again);
        RecyclerView rv = list(shown);
        click(rv, "Passeridae (Old World Sparrows)");
        assertEquals(Arrays.asList("Passeridae (Old World Sparrows)", "House Sparrow (Passer domesticus)"), rows(rv));
    }

    @Test
    public void endemicsThenSpeciesSharedWithColombia() {
        RecyclerView rv = list(open(MiscActivity.class, new Intent().putExtra("args", "endemics")));
        click(rv, "Venezuela + Colombia");
        // The groups are opened in reverse order, yet the rows show Venezuela first, each group
        // with two species.
        click(rv, "Venezuela");
        assertEquals(Arrays.asList("Venezuela", "Scissor-tailed Hummingbird (Hylonympha macrocerca)",
                "Violet-chested Hummingbird (Sternoclyta cyanopectus)", "Venezuela + Colombia",
                "Helmeted Curassow (Pauxi pauxi)", "Orinocan Saltator (Saltator orenocensis)"), rows(rv));
    }
}
