/*
 * Drives the home screen of the drawer activity and checks what it shows and where each tap leads:
 * the carousel of event, hadith and featured pages, the hadith popup menu, the expandable
 * recitations and favourites sections, ads, and the bottom-sheet grids of zikr, shrines and
 * channels. Tests pick the Hijri day by writing adjust_hijri_date, and the weekday and hour by
 * moving the zone and saving a matching longitude. Navigation is read back from the recorded
 * started intents, or from the fragment in the content frame after the main looper is idled. The
 * static afterMaghrib flag is reset before and after each test.
 */
package com.landania.shiacompanion;

import static com.landania.shiacompanion.TestSupport.count;
import static com.landania.shiacompanion.TestSupport.row;
import static com.landania.shiacompanion.TestSupport.rowTexts;
import static com.landania.shiacompanion.TestSupport.title;
import static com.landania.shiacompanion.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.landania.shiacompanion.activities.ItemActivity;
import com.landania.shiacompanion.activities.LiveStreamActivity;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.activities.SearchItemActivity;
import com.landania.shiacompanion.data.HomeData;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.fragments.HadithFragment;
import com.landania.shiacompanion.fragments.ItemListFragment;
import com.landania.shiacompanion.fragments.LibraryChapterListFragment;
import com.landania.shiacompanion.util.AppUtils;
import com.landania.shiacompanion.util.HijriDateUtils;
import com.synnapps.carouselview.CarouselView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The home screen's content: carousel, hadith menu, recitations, ads, bottom sheet, favourites, search. */
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest {

    @Rule
    public final TestSupport.TimeZoneRule zone = new TestSupport.TimeZoneRule();
    @Rule
    public final TestSupport.ContentServerRule server = new TestSupport.ContentServerRule();
    /**
     * These are the application's default preferences, the same store the activity reads its
     * settings and saved server replies from.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Reset before each test as well, since a test that ran earlier may have left it set.
        AppUtils.afterMaghrib = false;
    }

    @After
    public void tearDown() {
        // set by the home screen after Maghrib; static, so it would shift the next tests' Hijri day
        AppUtils.afterMaghrib = false;
    }

    /** Starts the app on the Hijri day "day-month" through the adjust_hijri_date preference. */
    private NavigationDrawerActivity startOn(String hijriDay) {
        // Tries offsets 0, 1, 2 and so on, never negative, until today shifted by d has the wanted
        // key; for example, if today is 10-7, asking for 13-7 writes 3.
        for (int d = 0; ; d++) {
            if (HijriDateUtils.getHijriDateKey(Calendar.getInstance(), d).equals(hijriDay)) {
                // commit() writes synchronously, so the offset is in place before the activity
                // reads it during setup.
                prefs.edit().putString("adjust_hijri_date", String.valueOf(d)).commit();
                return start();
            }
        }
    }

    private static NavigationDrawerActivity start() {
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Intents recorded during start-up are dropped, so the next getNextStartedActivity returns
        // the one caused by the test's own tap.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static ViewPager pager(NavigationDrawerActivity activity) {
        // The pager is the carousel's first child; its adapter count is the number of carousel
        // pages.
        return (ViewPager) ((CarouselView) activity.findViewById(R.id.carouselView)).getChildAt(0);
    }

    /** Swipes the carousel to page i and returns the page shown. */
    private static View page(NavigationDrawerActivity activity, int i) {
        ViewPager pager = pager(activity);
        // Passing false skips the smooth scroll, so the pager jumps straight to the page.
        pager.setCurrentItem(i, false);
        ShadowLooper.idleMainLooper();
        // The pager also keeps neighbouring pages as children, so the page shown is the child
        // whose left edge equals the current scroll offset.
        for (int j = 0; j < pager.getChildCount(); j++)
            if (pager.getChildAt(j).getLeft() == pager.getScrollX()) return pager.getChildAt(j);
        throw new AssertionError("page " + i + " not shown");
    }

    private static String pageText(NavigationDrawerActivity activity, int i) {
        return ((TextView) page(activity, i).findViewById(R.id.carousel_text)).getText().toString();
    }

    /** A finger tap (down, up) on a view inside a RecyclerView's row. */
    private static void tap(View target) {
        // Walks up to the row, the view whose direct parent is the RecyclerView; the loop assumes
        // the target lies inside one.
        View row = target;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        RecyclerView list = (RecyclerView) row.getParent();
        // Both events go to the RecyclerView rather than the target, so the list's own touch
        // handling decides which row and child were hit.
        int[] at = new int[2], origin = new int[2];
        target.getLocationOnScreen(at);
        list.getLocationOnScreen(origin);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // These are the screen coordinates of the target's centre; for example, a 100×40 view
            // at (20, 300) gives (70, 320).
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0);
            // Shifting by the list's screen origin makes the point relative to the list, as
            // dispatchTouchEvent expects; with the list at (0, 200) the point becomes (70, 120).
            event.offsetLocation(-origin[0], -origin[1]);
            list.dispatchTouchEvent(event);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the view, which shows its popup menu, and picks the entry with this title. */
    private static void choose(View anchor, String title) {
        anchor.performClick();
        ShadowLooper.idleMainLooper();
        // The application's latest popup window is taken to be the menu that the click just
        // opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's entries sit in a ListView somewhere inside its content view, found by a
        // depth-first search.
        ListView menu = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < menu.getCount(); i++)
            if (String.valueOf(((MenuItem) menu.getItemAtPosition(i)).getTitle()).equals(title)) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        // Reached when no entry has the title, so a renamed menu entry fails the test here.
        throw new AssertionError("no menu entry " + title);
    }

    /**
     * Depth-first search, the view itself included, for the first view of the given type; it
     * returns null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Expands (or collapses) an expandable section by tapping its header. */
    private static RecyclerView toggle(NavigationDrawerActivity activity, int sectionId) {
        ViewGroup section = activity.findViewById(sectionId);
        // The section's first child is its header, and clicking it toggles the expandable_recycler
        // below.
        section.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        return section.findViewById(R.id.expandable_recycler);
    }

    /**
     * Sets the clock to the coming weekday at hour:00 (a zone with that offset) and returns the
     * longitude whose solar time is that clock, so Fajr and Maghrib fall near 5:00 and 18:20 there.
     */
    private static double clockAt(int weekday, int hour) {
        long now = System.currentTimeMillis();
        Calendar target = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        target.setTimeInMillis(now);
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, 0);
        while (target.get(Calendar.DAY_OF_WEEK) != weekday) target.add(Calendar.DAY_OF_MONTH, 1);
        // Minutes from now to the target; for example, 300 when the target lies five hours ahead,
        // and negative when today is the weekday and the hour has already passed.
        int offset = (int) (target.getTimeInMillis() - now) / 60000;
        TestSupport.useZone(offset);
        // Wraps the offset into −720 to 719 minutes and divides by four minutes per degree: 300
        // gives 75.0, while 1000 wraps to −440 and gives −110.0.
        return (Math.floorMod(offset + 720, 1440) - 720) / 4.0;
    }

    private static Fragment shown(NavigationDrawerActivity activity) {
        // Idling first lets a pending fragment transaction commit before the content frame is
        // read.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /**
     * Asserts that the next recorded intent targets ItemActivity and returns the item passed under
     * string_key.
     */
    private static UniversalItemData openedItem(NavigationDrawerActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), intent.getComponent().getClassName());
        return (UniversalItemData) intent.getSerializableExtra("string_key");
    }

    /**
     * Asserts that the next recorded intent targets LiveStreamActivity and returns its url extra.
     */
    private static String playedStream(NavigationDrawerActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveStreamActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void carouselShowsTodaysEventHadithAndFeaturedItemsOpenedByType() throws Exception {
        // the server's reply replaces the featured pages saved from the last one
        prefs.edit().putString("featured", "[{\"type\":0,\"link\":\"E1\"}]").commit();
        NavigationDrawerActivity activity = startOn("13-7");
        assertTrue(pageText(activity, 0).startsWith("13th Rajab\n\nBirth of Imam Ali"));
        assertFalse(pageText(activity, 1).isEmpty());
        // A count of 5 means the server's featured list has replaced the single saved entry; the
        // event and hadith pages take 0 and 1, so the featured pages start at 2.
        waitFor(() -> pager(activity).getAdapter().getCount() == 5);

        // Each featured page opens by its type: an item goes to ItemActivity, a stream to
        // LiveStreamActivity, and a book to the chapter-list fragment.
        page(activity, 2).performClick();
        assertEquals("E1", openedItem(activity).link);
        page(activity, 4).performClick();
        assertEquals(server.baseUrl() + "/streams/karbala.html", playedStream(activity));
        page(activity, 3).performClick();
        Fragment book = shown(activity);
        assertTrue(book instanceof LibraryChapterListFragment);
        // The chapter list receives the book's slug under the argument key response.
        assertEquals("sahifa-sajjadiya", book.getArguments().getString("response"));
    }

    @Test
    public void eventsWithoutContentCompareByTheirMissingContent() throws Exception {
        // LoganSquare parses the JSON straight into HomeData objects; the second event has no
        // content field.
        List<HomeData> events = LoganSquare.parseList("[{\"date\":\"1-1\",\"content\":\"New year\"},{\"date\":\"2-1\"}]", HomeData.class);
        HomeData noContent = LoganSquare.parse("{\"date\":\"3-1\"}", HomeData.class);
        // noContent has a different date and is still found, so equality ignores the date and
        // treats two missing contents as equal.
        assertTrue(events.contains(noContent));
        assertFalse(noContent.equals(events.get(0)));
        // remove uses the same equality, so it drops the 2-1 event, after which nothing else in
        // the list matches.
        assertTrue(events.remove(noContent));
        assertFalse(events.contains(noContent));
    }

    @Test
    public void whatTheServerLastSentIsShownAgainWhenItIsSilent() throws Exception {
        NavigationDrawerActivity first = startOn("2-1");
        RecyclerView shrines = first.findViewById(R.id.hs_recycler), channels = first.findViewById(R.id.ic_recycler);
        // Waits until the carousel, shrine and channel replies have all arrived, which is the
        // state the next start has to reproduce.
        waitFor(() -> pager(first).getAdapter().getCount() == 4 && count(shrines) == 3 && count(channels) == 2);
        server.stop();

        // With the server stopped, the four pages, three shrines and two channels can only come
        // from what the first start kept.
        NavigationDrawerActivity next = start();
        assertEquals(4, pager(next).getAdapter().getCount());
        // Clicking page 1 still opens an item, so the kept pages keep their links and not only
        // their text.
        page(next, 1).performClick();
        assertEquals("E1", openedItem(next).link);
        RecyclerView cachedShrines = next.findViewById(R.id.hs_recycler), cachedChannels = next.findViewById(R.id.ic_recycler);
        assertEquals(3, count(cachedShrines));
        assertEquals("Imam Ali (a.s.), Najaf", title(row(cachedShrines, 0), R.id.grid_title));
        assertEquals(2, count(cachedChannels));
        assertEquals("Ahlulbayt TV", title(row(cachedChannels, 0), R.id.grid_title));
    }

    @Test
    public void hadithMenuBookmarksViewsBookmarksAndShares() throws Exception {
        NavigationDrawerActivity activity = startOn("2-1");
        // On 2-1 the first page's text is a hadith, and it is the anchor for the hadith menu.
        TextView hadith = page(activity, 0).findViewById(R.id.carousel_text);

        choose(hadith, "Bookmark Hadith");
        assertEquals("Hadith Bookmarked", ShadowToast.getTextOfLatestToast());
        // Bookmarking the same hadith again is refused, so there is still only one entry.
        choose(hadith, "Bookmark Hadith");
        assertEquals("Already in bookmarks", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppUtils.favoriteHadiths.size());
        // The bookmarks are saved as a JSON array holding a single digit, so a hadith is kept by a
        // number and not by its text.
        assertTrue(prefs.getString("hadiths", "").matches("\\[\\d]"));

        choose(hadith, "Share");
        // The chooser intent carries the actual share intent inside it as EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(hadith.getText() + "\n\nvia \"Shia Companion\"", share.getStringExtra(Intent.EXTRA_TEXT));

        choose(hadith, "View Bookmarks");
        Fragment bookmarks = shown(activity);
        assertTrue(bookmarks instanceof HadithFragment);
        List<String> texts = rowTexts(bookmarks.getView().findViewById(R.id.hadith_recycler), R.id.hadith);
        // The bookmarks screen lists exactly the one hadith bookmarked above.
        assertEquals(Arrays.asList(hadith.getText().toString()), texts);
    }

    @Test
    public void todaysRecitationsExpandCollapseAndOpenTheirRows() {
        // Arbaeen: its ziyarat heads the list
        NavigationDrawerActivity activity = startOn("20-2");
        RecyclerView list = toggle(activity, R.id.daily_expandable);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("Ziyarat Arbaeen", "Daily Tasbeehat and Duas", "Dua Ahad", "Ziyarat Ashura"),
                rowTexts(list, R.id.row_item).subList(0, 4));

        row(list, 0).performClick();
        assertEquals("G5", openedItem(activity).link);
        toggle(activity, R.id.daily_expandable);
        assertEquals(View.GONE, list.getVisibility());

        // The list is expanded again so that its second row can be clicked; that row stands for a
        // list of its own and opens ItemListFragment instead of an activity.
        toggle(activity, R.id.daily_expandable);
        row(list, 1).performClick();
        Fragment daily = shown(activity);
        assertTrue(daily instanceof ItemListFragment);
        assertEquals(Arrays.asList("Tasbeeh of Sayyida Fatima Zahra (s.a.)", "Salawat", "Istighfar"),
                rowTexts(daily.getView().findViewById(R.id.duas_recycler), R.id.row_item));
    }

    @Test
    public void weekdayRecitationsAndThursdayNightExtras() {
        String[] thursday = {"Ziyarat of Imam Hasan al-Askari (a.s.) on Thursday", "Dua for Thursday"};
        String[] friday = {"Ziyarat of Imam al-Mahdi (a.t.f.s.) on Friday", "Dua for Friday"};
        String[] extras = {"Dua Kumayl (Thursday night)", "Ziyarat Warith (Thursday night)"};
        // Each case holds a weekday, an hour and the rows expected after the first three: Thursday
        // noon has only Thursday's pair, Thursday 22:00 adds the Thursday-night extras, and Friday
        // 03:00 has Friday's pair and still counts as Thursday night.
        Object[][] cases = {
                {Calendar.THURSDAY, 12, Arrays.asList(thursday)},
                {Calendar.THURSDAY, 22, Arrays.asList(thursday[0], thursday[1], extras[0], extras[1])},
                {Calendar.FRIDAY, 3, Arrays.asList(friday[0], friday[1], extras[0], extras[1])},
        };
        // location allowed: the times are refreshed once more after the saved ones
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (Object[] c : cases) {
            // Latitude 0 with the longitude from clockAt makes the solar time match the clock, so
            // 22:00 and 03:00 lie after Maghrib and 12:00 before it.
            AppUtils.saveLocation(RuntimeEnvironment.getApplication(), 0, clockAt((int) c[0], (int) c[1]), "Equator");
            List<String> rows = rowTexts(toggle(startOn("2-1"), R.id.daily_expandable), R.id.row_item);
            List<?> expected = (List<?>) c[2];
            // Rows 0 to 2 are the fixed daily entries, so the comparison starts at index 3.
            assertEquals(expected, rows.subList(3, rows.size()));
        }
    }

    @Test
    public void adsComeFromTheServerAndATapOpensTheLink() throws Exception {
        NavigationDrawerActivity activity = start();
        RecyclerView ads = activity.findViewById(R.id.home_recycler);
        // The two rows appear only after the server's ad list has loaded, so the test polls for
        // them.
        waitFor(() -> ads.getChildCount() == 2);
        ImageView image = row(ads, 0).findViewById(R.id.ad_image);
        // The image counts as loaded once the first pixel of its bitmap has the colour served for
        // the first ad.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == 0xff00796b);
        tap(row(ads, 1));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // An ad tap opens its link as an ACTION_VIEW intent on the server's address.
        assertEquals(server.baseUrl() + "/ads/ad2.html", open.getDataString());
    }

    @Test
    public void bottomSheetOpensAZikrCategoryAndPlaysShrinesAndChannels() throws Exception {
        NavigationDrawerActivity activity = start();
        RecyclerView shrines = activity.findViewById(R.id.hs_recycler), channels = activity.findViewById(R.id.ic_recycler);
        waitFor(() -> count(shrines) == 3 && count(channels) == 2);

        tap(row(shrines, 1));
        // Shrines and channels open LiveStreamActivity with the stream page's address as url.
        assertEquals(server.baseUrl() + "/streams/karbala.html", playedStream(activity));
        tap(row(channels, 0));
        assertEquals(server.baseUrl() + "/streams/ahlulbayt-tv.html", playedStream(activity));

        RecyclerView zikr = activity.findViewById(R.id.zikr_recycler);
        assertEquals("Duas", title(row(zikr, 1), R.id.grid_title));
        // Row 1 of the zikr grid is the Duas category; tapping it replaces the home content with
        // an item list.
        tap(row(zikr, 1));
        Fragment duas = shown(activity);
        assertTrue(duas instanceof ItemListFragment);
        List<String> rows = rowTexts(duas.getView().findViewById(R.id.duas_recycler), R.id.row_item);
        // The size and membership are checked, but not the order.
        assertEquals(5, rows.size());
        assertTrue(rows.containsAll(Arrays.asList("Dua Kumayl", "Dua Tawassul", "Dua Nudba", "Dua Ahad", "Munajaats (list)")));
    }

    @Test
    public void favouritesSayNoneYetThenOpenByTypeAndTheStarRemovesOne() throws Exception {
        NavigationDrawerActivity activity = start();
        toggle(activity, R.id.favs_expandable);
        // With no favourites saved, expanding the section shows a toast instead of rows.
        assertEquals("No Favorites yet!", ShadowToast.getTextOfLatestToast());

        String stream = server.baseUrl() + "/streams/najaf.html";
        // One entry of each type: 0 is an item by link with no title, 1 is a book by slug, and 2
        // is a stream by URL; commit() makes them visible to the next start.
        prefs.edit().putString("new_favs", "[{\"type\":0,\"link\":\"E18\"},"
                + "{\"type\":1,\"title\":\"Sahifa Sajjadiya\",\"link\":\"sahifa-sajjadiya\"},"
                + "{\"type\":2,\"title\":\"Najaf\",\"link\":\"" + stream + "\"}]").commit();
        activity = start();
        RecyclerView favs = toggle(activity, R.id.favs_expandable);
        // The item saved without a title is shown as Dua Ahad, a title found from its link.
        assertEquals(Arrays.asList("Dua Ahad", "Sahifa Sajjadiya", "Najaf"), rowTexts(favs, R.id.row_item));

        tap(row(favs, 0).findViewById(R.id.row_item));
        assertEquals("E18", openedItem(activity).link);
        tap(row(favs, 2).findViewById(R.id.row_item));
        assertEquals(stream, playedStream(activity));

        // Tapping row 0's star removes E18 from the static list at once; the rows shown update
        // only after the looper runs.
        tap(row(favs, 0).findViewById(R.id.row_item_fav_image));
        assertEquals(2, AppUtils.favorites.size());
        assertFalse(AppUtils.favorites.contains(new UniversalItemData(0, null, "E18")));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Sahifa Sajjadiya", "Najaf"), rowTexts(favs, R.id.row_item));

        // After the removal the book is row 0, and tapping it shows the chapter list with its
        // slug.
        tap(row(favs, 0).findViewById(R.id.row_item));
        Fragment book = shown(activity);
        assertTrue(book instanceof LibraryChapterListFragment);
        assertEquals("sahifa-sajjadiya", book.getArguments().getString("response"));
        // leaving the home screen saves the list
        assertFalse(prefs.getString("new_favs", "").contains("E18"));
    }

    @Test
    public void searchActionOpensSearchItemActivity() {
        NavigationDrawerActivity activity = start();
        // Here the search action is clicked as a view found by its id, not through the options
        // menu.
        activity.findViewById(R.id.action_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchItemActivity.class.getName(), search.getComponent().getClassName());
    }
}
