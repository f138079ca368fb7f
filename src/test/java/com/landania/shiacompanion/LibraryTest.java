package com.landania.shiacompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.fragments.BookInfoFragment;
import com.landania.shiacompanion.fragments.LibraryChapterListFragment;
import com.landania.shiacompanion.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** The Library of the drawer: book list, chapters, book info, reading and book download. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    ContentServer server;
    NavigationDrawerActivity activity;

    @Before
    public void setUp() {
        server = ContentServer.start();
        server.pointAppUtilsAtThis();
        activity = startAndPick(R.id.nav_library);
    }

    /** Starts the app's drawer screen and picks the drawer entry as a user does. */
    static NavigationDrawerActivity startAndPick(int entry) {
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        settle();
        // The home screen asks for the location; the user refuses
        answerPermissionDialog(activity, PackageManager.PERMISSION_DENIED);
        pick(activity, entry);
        return activity;
    }

    /** The user opens the drawer, picks the entry and the drawer closes. */
    static void pick(NavigationDrawerActivity activity, int entry) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user answers the permission dialog on screen; returns the permissions it asked for. */
    static List<String> answerPermissionDialog(Activity activity, int answer) {
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        settle();
        return Arrays.asList(names);
    }

    static void settle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Network replies come on Volley's threads: wait (bounded) until the screen shows them. */
    static void waitFor(BooleanSupplier shown) {
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            LockSupport.parkNanos(50_000_000); // real time (Robolectric's SystemClock.sleep only moves its clock)
            ShadowLooper.idleMainLooper();
        }
        settle();
    }

    /** A finger tap on the middle of the view, through its window. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.row_item)).getText().toString();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Menu toolbarMenu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Taps the book in the given row and returns its chapter list. */
    RecyclerView openBook(int row) {
        ShadowToast.reset();
        tap(((RecyclerView) activity.findViewById(R.id.library_recycler)).getChildAt(row).findViewById(R.id.row_item));
        RecyclerView chapters = activity.findViewById(R.id.chapters_recycler);
        waitFor(() -> chapters.getChildCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
        return chapters;
    }

    String readChapter(RecyclerView chapters, int row) {
        chapters.getChildAt(row).performClick();
        settle();
        TextView content = activity.findViewById(R.id.markdownView);
        waitFor(() -> content.length() > 0);
        return content.getText().toString();
    }

    @Test
    public void bookListSearchStarAndOpen() {
        RecyclerView books = activity.findViewById(R.id.library_recycler);
        assertEquals(2, books.getChildCount());
        assertEquals("The Psalms of Islam (Al-Sahifa al-Sajjadiyya)", title(books, 0));

        MenuItem search = toolbarMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("NAHJ", false);
        settle();
        assertEquals(1, books.getChildCount());
        assertEquals("Peak of Eloquence (Nahj al-Balagha)", title(books, 0));
        search.collapseActionView();
        settle();
        assertEquals(2, books.getChildCount());

        ImageView star = books.getChildAt(0).findViewById(R.id.row_item_fav_image);
        tap(star);
        assertEquals(Arrays.asList(new UniversalItemData(1, null, "sahifa-sajjadiya")), AppUtils.favorites);
        assertEquals(1, AppUtils.favorites.get(0).type);
        assertEquals(R.drawable.ic_star_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        tap(star);
        assertTrue(AppUtils.favorites.isEmpty());
        assertEquals(R.drawable.ic_star_border_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());

        tap(books.getChildAt(1).findViewById(R.id.row_item));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof LibraryChapterListFragment);
    }

    @Test
    public void chapterTitlesComeFromTheBookMetadata() {
        RecyclerView chapters = openBook(1);
        assertEquals(2, chapters.getChildCount());
        assertEquals("Sermon 1", title(chapters, 0));
    }

    @Test
    public void bookInfoShowsMetadataAndOpensSource() {
        openBook(0);
        toolbarMenu().performIdentifierAction(R.id.action_info, 0);
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof BookInfoFragment);
        assertEquals("The Psalms of Islam (Al-Sahifa al-Sajjadiyya)", text(R.id.title));
        assertEquals("Content server stand-in", text(R.id.source));
        assertEquals("Imam Ali ibn al-Husain Zain al-Abidin (a.s.)", text(R.id.author));
        assertEquals("Compiled by his descendants", text(R.id.compiler));
        assertEquals("Muhammadi Trust", text(R.id.publisher));
        assertEquals("Supplications of the fourth Imam.", text(R.id.description));
        assertEquals("William C. Chittick", text(R.id.translator));

        tap(activity.findViewById(R.id.source));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/books/sahifa-sajjadiya/about.html", String.valueOf(tab.getData()));
    }

    @Test
    public void chapterTapShowsRenderedMarkdown() {
        String text = readChapter(openBook(0), 0);
        // "# In Praise of God" and "**First**" come out as a heading and bold text
        assertTrue(text, text.startsWith("In Praise of God\n"));
        assertTrue(text, text.contains("Praise belongs to God, the First, without a first before Him"));
    }

    @Test
    public void downloadSavesTheBookWhichIsThenReadFromStorage() {
        openBook(0);
        // Without the storage permission it is asked for; the user grants it
        toolbarMenu().performIdentifierAction(R.id.action_download, 0);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), answerPermissionDialog(activity, PackageManager.PERMISSION_GRANTED));
        waitFor(() -> "Download completed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Download completed successfully", ShadowToast.getTextOfLatestToast());
        File book = new File(Environment.getExternalStorageDirectory(), "Shia Companion/books/sahifa-sajjadiya");
        assertTrue(new File(book, "metadata.yml").isFile());
        assertTrue(new File(book, "01-praise-of-god.md").isFile());
        assertTrue(new File(book, "02-blessing-upon-muhammad.md").isFile());

        toolbarMenu().performIdentifierAction(R.id.action_download, 0);
        settle();
        assertEquals("Book already downloaded", ShadowToast.getTextOfLatestToast());

        // Offline now: the chapter list and the chapter come from the downloaded copy
        server.stop();
        activity.onBackPressed();
        settle();
        RecyclerView chapters = openBook(0);
        assertEquals("2. Blessing upon Muhammad and his Household", title(chapters, 1));
        assertTrue(readChapter(chapters, 0).contains("Praise belongs to God"));
    }

    @Test
    public void refusedPermissionAndNoInternetAreReported() {
        openBook(0);
        toolbarMenu().performIdentifierAction(R.id.action_download, 0);
        answerPermissionDialog(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Can't download book without storage permissions", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Shia Companion/books/sahifa-sajjadiya").exists());

        // Neither the server nor a downloaded copy
        server.stop();
        activity.onBackPressed();
        settle();
        RecyclerView chapters = openBook(1);
        assertEquals("Internet not Available", ShadowToast.getTextOfLatestToast());
        assertEquals(0, chapters.getChildCount());
    }
}
