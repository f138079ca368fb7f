/*
 * Drives the reading screens under Robolectric. The offline category grid leads to an item list,
 * then to a sub-list in the same recycler, and finally to an ItemActivity start whose intent
 * carries the chosen UniversalItemData under "string_key". The item tests reach each tab's
 * RecyclerView through the pager's fragment tags. They check how the translation is split into
 * rows and which rows get the Arabic look. They also store a bookmarked scroll position in default
 * SharedPreferences and read it back on a second launch. openItem is the common launch path and
 * idles the main looper so the screen is built before any assertion.
 */
package com.landania.shiacompanion;

import static com.landania.shiacompanion.TestSupport.openFromDrawer;
import static com.landania.shiacompanion.TestSupport.row;
import static com.landania.shiacompanion.TestSupport.rowTexts;
import static com.landania.shiacompanion.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.landania.shiacompanion.activities.ItemActivity;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.fragments.ItemListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Reading: the category grid, item lists and sub-lists, and the item screen with its tabs and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * JUnit runs this rule around every test method, so each test gets the server that
     * TestSupport.ContentServerRule sets up.
     */
    @Rule
    public final TestSupport.ContentServerRule server = new TestSupport.ContentServerRule();

    @Test
    public void categoryGridOpensItemListsSubListsAndItems() {
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        RecyclerView grid = openFromDrawer(activity, R.id.nav_offline_content).findViewById(R.id.offline_content_recycler);
        // The categories come in a fixed order, and the click below depends on index 1 being Duas.
        assertEquals(Arrays.asList("Namaz", "Duas", "Ziyarats", "Amaal", "Surahs", "Munajaats",
                "Baaqeyaat As Saalehaat", "Ziyarat of Hijaz, Iran & Iraq"), rowTexts(grid, R.id.grid_title));

        // Child 1 is the Duas tile; the click only schedules the fragment change, so the looper
        // must be idled before flContent holds the ItemListFragment.
        grid.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ItemListFragment);
        List<String> duas = rowTexts(activity.findViewById(R.id.duas_recycler), R.id.row_item);
        // "E~H1" opens a sub-list; the items come sorted by number (E18 after E3)
        assertTrue(duas.remove("Munajaats (list)"));
        assertEquals(Arrays.asList("Dua Kumayl", "Dua Tawassul", "Dua Nudba", "Dua Ahad"), duas);

        // Tapping a sub-list entry does not start an activity; it refills duas_recycler with the
        // sub-list's items, which is why the same recycler is read again below.
        tap(row(activity, R.id.duas_recycler, "Munajaats (list)").findViewById(R.id.row_item));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Munajaat of the Repenters", "Munajaat of the Complainers"), rowTexts(activity.findViewById(R.id.duas_recycler), R.id.row_item));

        tap(row(activity, R.id.duas_recycler, "Munajaat of the Repenters").findViewById(R.id.row_item));
        // A plain item starts ItemActivity instead; Robolectric records the intent rather than
        // launching it, so it can be inspected here.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), opened.getComponent().getClassName());
        // The item travels serialized under "string_key", and its link H1 is the key of the
        // sub-list entry that was tapped.
        UniversalItemData item = (UniversalItemData) opened.getSerializableExtra("string_key");
        assertEquals("H1", item.link);
        assertEquals("Munajaat of the Repenters", item.title);
    }

    @Test
    public void itemScreenShowsTitleAndThreeTabs() {
        // openItem has already idled the looper, so the action bar title and the pager tabs are in
        // place.
        ItemActivity activity = openItem("Dua Kumayl", "E1");
        assertEquals("Dua Kumayl", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.item_tabs);
        assertEquals("Translation", tabs.getTabAt(0).getText());
        assertEquals("Arabic", tabs.getTabAt(1).getText());
        assertEquals("Reference", tabs.getTabAt(2).getText());

        // Translation: split at "--", the Arabic parts in the Arabic font
        RecyclerView translation = tabRecycler(activity, 0);
        // E1's translation yields six rows; row 0 is an Arabic part and row 1 the English text
        // after it.
        assertEquals(6, translation.getChildCount());
        assertEquals("In the Name of Allah, the Beneficent, the Merciful", text(translation, 1));
        assertTrue(inArabicFont(translation.getChildAt(0)));
        assertTrue(!inArabicFont(translation.getChildAt(1)));

        // Selecting a tab only moves the pager; the idle lets that page's fragment attach before
        // tabRecycler looks it up by tag, or getView would be null.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        RecyclerView arabic = tabRecycler(activity, 1);
        assertTrue(text(arabic, 0).startsWith("بِسْمِ ٱللّٰهِ"));
        // the three verses keep their breaks
        assertEquals(3, text(arabic, 0).split("\n\n").length);

        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertTrue(text(tabRecycler(activity, 2), 0).startsWith("Bismillahir Rahmanir Raheem"));
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void bookmarkSavesScrollAndRestoresItOnNextVisit() {
        ItemActivity activity = openItem("Dua Kumayl", "E1");
        NestedScrollView scroll = activity.findViewById(R.id.item_fragment_scroll);
        scroll.scrollTo(0, 90);
        MenuItem bookmark = shadowOf(activity).getOptionsMenu().findItem(R.id.item_scroll);
        // The outlined icon means no bookmark is stored for this item yet.
        assertEquals(R.drawable.ic_bookmark_border_white_24dp, shadowOf(bookmark.getIcon()).getCreatedFromResId());
        // Running the menu action saves the current scrollY of 90 and switches to the filled icon.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.item_scroll, 0);
        assertEquals(R.drawable.ic_bookmark_white_24dp, shadowOf(bookmark.getIcon()).getCreatedFromResId());
        // Finishing the first screen leaves the stored preference behind for the next launch of
        // the same key.
        activity.finish();

        ItemActivity again = openItem("Dua Kumayl", "E1");
        NestedScrollView againScroll = again.findViewById(R.id.item_fragment_scroll);
        // The second launch restores the saved 90 without any tap.
        assertEquals(90, againScroll.getScrollY());
        // the user scrolls elsewhere and stays there through later layouts
        againScroll.scrollTo(0, 30);
        againScroll.requestLayout();
        // Idling 100 ms runs the requested layout and anything it posts; the value of 30 must
        // survive, so the saved 90 is not reapplied after the user moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(30, againScroll.getScrollY());
        bookmark = shadowOf(again).getOptionsMenu().findItem(R.id.item_scroll);
        assertEquals(R.drawable.ic_bookmark_white_24dp, shadowOf(bookmark.getIcon()).getCreatedFromResId());
        // a second tap removes the bookmark
        shadowOf(again).getOptionsMenu().performIdentifierAction(R.id.item_scroll, 0);
        assertEquals(R.drawable.ic_bookmark_border_white_24dp, shadowOf(bookmark.getIcon()).getCreatedFromResId());
        // After the second tap the preference entry is removed, not just zeroed.
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(again).contains("0scroll_E1"));
    }

    @Test
    public void itemWithoutSeparatorSplitsByScriptAndMissingItemCloses() {
        // I1's translation has no "--": Arabic and English runs alternate, the Arabic ones in the Arabic font
        RecyclerView translation = tabRecycler(openItem("Tasbeehat after Namaz", "I1"), 0);
        // Without a separator, I1 still gives six rows, which alternate between Arabic and
        // English.
        assertEquals(6, translation.getChildCount());
        assertEquals("اَللّٰهُ أَكْبَرُ", text(translation, 0));
        assertEquals("Allah is the Greatest (34 times)", text(translation, 1));
        assertTrue(inArabicFont(translation.getChildAt(2)));
        assertTrue(!inArabicFont(translation.getChildAt(3)));
        // scrolling, the list binds the holder of an Arabic row to a plain row: it takes the plain look
        RecyclerView.ViewHolder holder = translation.getChildViewHolder(translation.getChildAt(2));
        // Binding the holder of Arabic row 2 to position 3 simulates recycling while scrolling;
        // the holder must lose the centred Arabic look and take a plain row's padding.
        translation.getAdapter().bindViewHolder(holder, 3);
        assertTrue(!inArabicFont(holder.itemView));
        // Row 1 is a plain row that was bound fresh, so its padding is the reference.
        assertEquals(translation.getChildAt(1).getPaddingLeft(), holder.itemView.getPaddingLeft());
        assertEquals(translation.getChildAt(1).getPaddingTop(), holder.itemView.getPaddingTop());

        // an item without a translation shows an empty translation tab
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class)
                .putExtra("string_key", new UniversalItemData(0, "Dua Kumayl", "E1"));
        // Only create() runs here, so currentItem is loaded and its translation can be cleared
        // before the remaining lifecycle steps build the screen.
        ActivityController<ItemActivity> untranslated = Robolectric.buildActivity(ItemActivity.class, intent).create();
        ItemActivity.currentItem.setEnglish(null);
        RecyclerView empty = tabRecycler(untranslated.start().resume().visible().get(), 0);
        // The empty translation tab still has one row, and its text is empty.
        assertEquals("", text(empty, 0));

        // Z9 has no content, so the screen finishes itself and shows a toast instead of tabs.
        ItemActivity missing = openItem("Nothing", "Z9");
        assertTrue(missing.isFinishing());
        assertEquals("Some error occurred", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the item screen as AppUtils.openItem asks for it. */
    static ItemActivity openItem(String title, String key) {
        // Same extra and type 0 as the reading flow uses, so the screen cannot tell this launch
        // from a tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class)
                .putExtra("string_key", new UniversalItemData(0, title, key));
        // setup() runs create, start, resume and visible in order.
        ItemActivity activity = Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static RecyclerView tabRecycler(ItemActivity activity, int tab) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // page fragment is found without touching the adapter; the page must already exist.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.item_pager + ":" + tab)
                .getView().findViewById(R.id.item_recycler);
    }

    private static String text(RecyclerView recycler, int row) {
        // Each row view is itself a TextView, so the child at the given position is cast directly.
        return ((TextView) recycler.getChildAt(row)).getText().toString();
    }

    private static boolean inArabicFont(View row) {
        TextView view = (TextView) row;
        // The Arabic look needs both centred gravity and the Al Qalam family; a plain row fails on
        // either one.
        return view.getGravity() == Gravity.CENTER
                && "Al Qalam".equals(shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
    }

}
