/*
 * Checks favourites end to end through the drawer activity. A star in an item row toggles an entry
 * in the static AppUtils.favorites list. Pausing and stopping the activity writes that list to the
 * default shared preferences under new_favs, and the next start reads it back with titles filled
 * in. The tests also cover the one-time move of an older favs key into new_favs, and the search
 * screen opened from the options menu, whose query filters rows by title and whose rows can be
 * starred and opened. Because favourites live both in a static list and in preferences, the tests
 * depend on the order: change, pause and stop, then a new start.
 */
package com.landania.shiacompanion;

import static com.landania.shiacompanion.TestSupport.openFromDrawer;
import static com.landania.shiacompanion.TestSupport.row;
import static com.landania.shiacompanion.TestSupport.rowTexts;
import static com.landania.shiacompanion.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;

import com.landania.shiacompanion.activities.ItemActivity;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.activities.SearchItemActivity;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Favourites (stars in the item lists, search results and library list; saved on leaving, restored at start) and search. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesSearchTest {

    @Rule
    public final TestSupport.ContentServerRule server = new TestSupport.ContentServerRule();

    @Test
    public void starsToggleFavouritesThatLeavingSavesAndTheNextStartRestores() {
        // The controller is kept, and not just the activity, so the test can later drive pause and
        // stop, which is when the list is written.
        ActivityController<NavigationDrawerActivity> first = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        openDuas(first.get());
        ImageView star = star(first.get(), R.id.duas_recycler, "Dua Kumayl");
        // getCreatedFromResId tells which drawable resource the star shows: the border icon before
        // the tap, the filled icon after.
        assertEquals(R.drawable.ic_star_border_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        tap(star);
        assertEquals(R.drawable.ic_star_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        // The expected entry has type 0, no title and link E1, so the list must hold exactly that
        // one entry right after the tap.
        assertEquals(Collections.singletonList(new UniversalItemData(0, null, "E1")), AppUtils.favorites);
        first.pause().stop();
        // The link appears in new_favs as a quoted JSON string only after pause and stop.
        assertTrue(prefs().getString("new_favs", "").contains("\"E1\""));

        NavigationDrawerActivity second = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        // The restored entry carries the title of the row whose link is E1, already filled in when
        // setup returns and before any list is opened.
        assertEquals("Dua Kumayl", AppUtils.favorites.get(0).title);
        openDuas(second);
        star = star(second, R.id.duas_recycler, "Dua Kumayl");
        assertEquals(R.drawable.ic_star_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        tap(star);
        assertEquals(R.drawable.ic_star_border_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Tapping a filled star removes the entry again, which leaves the static list empty.
        assertTrue(AppUtils.favorites.isEmpty());

        // the library list's star keeps the book (type 1, its slug)
        openFromDrawer(second, R.id.nav_library);
        // The library row is found by its full title; its star saves type 1 with the book's slug
        // as the link, rather than an item link.
        star = star(second, R.id.library_recycler, "The Psalms of Islam (Al-Sahifa al-Sajjadiyya)");
        tap(star);
        assertEquals(R.drawable.ic_star_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(1, AppUtils.favorites.get(0).type);
        assertEquals("sahifa-sajjadiya", AppUtils.favorites.get(0).link);
    }

    @Test
    public void legacyFavouritesAreMigratedOnceAndSavedTitlesRefreshed() {
        // favs holds the older form, a bare array of links, while new_favs already holds one entry
        // with a stale title; apply() writes in the background, but the in-memory preferences see
        // the change at once.
        prefs().edit().putString("favs", "[\"E1\"]")
                .putString("new_favs", "[{\"type\":0,\"title\":\"Old name\",\"link\":\"G4\"}]").apply();
        ActivityController<NavigationDrawerActivity> first = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        // The migrated link E1 comes first and the existing G4 entry second, and the stale Old
        // name has been replaced by the current title.
        assertFavourites("Dua Kumayl", "Ziyarat Ashura");
        // The old key is removed after migration, so it cannot be merged a second time.
        assertTrue(!prefs().contains("favs"));
        first.pause().stop();

        // A second start with the same preferences yields the same two entries, which shows that
        // E1 was not added twice.
        Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        assertFavourites("Dua Kumayl", "Ziyarat Ashura");
    }

    @Test
    public void searchFiltersByTitleOpensAndStars() {
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        openFromDrawer(drawer, R.id.nav_offline_content);
        // performIdentifierAction runs the menu item as if it were chosen; the search screen is
        // started by intent, so it is built from the recorded intent.
        shadowOf(drawer).getOptionsMenu().performIdentifierAction(R.id.action_search, 0);
        Intent searchIntent = shadowOf(drawer).getNextStartedActivity();
        SearchItemActivity search = Robolectric.buildActivity(SearchItemActivity.class, searchIntent).setup().get();
        ShadowLooper.idleMainLooper();
        // the search field opens expanded in the action bar
        SearchView field = (SearchView) search.findViewById(R.id.search_bar).getParent();
        View noResults = search.findViewById(R.id.no_search_found);

        type(field, "kumayl");
        assertEquals(View.GONE, noResults.getVisibility());
        List<String> found = rowTexts(search.findViewById(R.id.search_recycler), R.id.row_item);
        // Sorting makes the check independent of the order of the rows.
        Collections.sort(found);
        // The lower-case query matches both capitalised Kumayl titles, so the filter ignores case.
        assertEquals(Arrays.asList("Dua Kumayl", "Dua Kumayl (Thursday night)"), found);
        type(field, "no such prayer");
        assertEquals(View.VISIBLE, noResults.getVisibility());
        // An empty query also shows the no-results view, so clearing the field does not list every
        // item.
        type(field, "");
        assertEquals(View.VISIBLE, noResults.getVisibility());

        type(field, "ashura");
        ImageView star = star(search, R.id.search_recycler, "Ziyarat Ashura");
        tap(star);
        assertEquals(R.drawable.ic_star_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        // A star in the search results adds the G4 link to the same static favourites list that
        // the item lists use.
        assertTrue(AppUtils.favorites.contains(new UniversalItemData(0, null, "G4")));
        tap(row(search, R.id.search_recycler, "Ziyarat Ashura").findViewById(R.id.row_item));
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), opened.getComponent().getClassName());
        // The opened item travels as a Serializable extra under string_key; its link decides which
        // item ItemActivity shows.
        assertEquals("G4", ((UniversalItemData) opened.getSerializableExtra("string_key")).link);
    }

    /**
     * Opens the offline-content screen and clicks its second row, which leads to the Duas list;
     * idling lets that list lay out before its rows are looked up.
     */
    private static void openDuas(NavigationDrawerActivity activity) {
        ((RecyclerView) openFromDrawer(activity, R.id.nav_offline_content).findViewById(R.id.offline_content_recycler))
                .getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ImageView star(android.app.Activity activity, int listId, String title) {
        return row(activity, listId, title).findViewById(R.id.row_item_fav_image);
    }

    /**
     * A query with submit false filters as if typed; idling lets the filter and the list update
     * finish before the rows are read.
     */
    private static void type(SearchView field, String text) {
        field.setQuery(text, false);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks both the size and each title in order, so an extra entry or a wrong order both fail.
     */
    private static void assertFavourites(String... titles) {
        assertEquals(titles.length, AppUtils.favorites.size());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], AppUtils.favorites.get(i).title);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
