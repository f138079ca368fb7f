/*
 * Drives the drawer's Library screen under Robolectric, against the content server held by the
 * rule, through the book list, search, favourite star, chapter list, book info, rendered chapters
 * and book download. setUp opens the Library, so every test begins on the book list. openBook taps
 * a book and returns its chapter list, and readChapter taps a chapter and returns the rendered
 * text. The download tests check the files written to external storage, then stop the server so
 * that reopening a book shows whether it is read from storage or fails with a toast.
 */
package com.landania.shiacompanion;

import static com.landania.shiacompanion.TestSupport.answerPermissionDialog;
import static com.landania.shiacompanion.TestSupport.settle;
import static com.landania.shiacompanion.TestSupport.startAndPick;
import static com.landania.shiacompanion.TestSupport.tap;
import static com.landania.shiacompanion.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.fragments.BookInfoFragment;
import com.landania.shiacompanion.fragments.LibraryChapterListFragment;
import com.landania.shiacompanion.util.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The Library of the drawer: book list, chapters, book info, reading and book download. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * server.baseUrl() is the address the app's links and downloads point at, and server.stop()
     * makes every later request fail, which is how the tests go offline.
     */
    @Rule
    public final TestSupport.ContentServerRule server = new TestSupport.ContentServerRule();
    /**
     * Set by setUp before each test; every helper looks its views up here.
     */
    NavigationDrawerActivity activity;

    @Before
    public void setUp() {
        // startAndPick launches the drawer activity and selects the Library entry, so the book
        // list is on screen when a test starts.
        activity = startAndPick(R.id.nav_library);
    }

    /**
     * Reads a row by child index, so it only sees rows that are laid out; the lists here are short
     * enough that every row is.
     */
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
        // Clears earlier toasts, such as "Download completed successfully", so the wait below is
        // not ended by a stale toast.
        ShadowToast.reset();
        tap(((RecyclerView) activity.findViewById(R.id.library_recycler)).getChildAt(row).findViewById(R.id.row_item));
        RecyclerView chapters = activity.findViewById(R.id.chapters_recycler);
        // Either outcome ends the wait: rows when the book can be read, or a toast when it cannot,
        // as in the offline case where the list stays empty.
        waitFor(() -> chapters.getChildCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
        return chapters;
    }

    String readChapter(RecyclerView chapters, int row) {
        chapters.getChildAt(row).performClick();
        // Lets the fragment swap run so the markdown view exists before it is looked up; the wait
        // then covers loading the chapter text.
        settle();
        TextView content = activity.findViewById(R.id.markdownView);
        waitFor(() -> content.length() > 0);
        return content.getText().toString();
    }

    @Test
    public void bookListSearchStarAndOpen() {
        RecyclerView books = activity.findViewById(R.id.library_recycler);
        // The server lists two books, with the Sahifa in the first row.
        assertEquals(2, books.getChildCount());
        assertEquals("The Psalms of Islam (Al-Sahifa al-Sajjadiyya)", title(books, 0));

        MenuItem search = toolbarMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("NAHJ", false);
        settle();
        assertEquals(1, books.getChildCount());
        assertEquals("Peak of Eloquence (Nahj al-Balagha)", title(books, 0));
        // Collapsing the search view brings back the full list of two.
        search.collapseActionView();
        settle();
        assertEquals(2, books.getChildCount());

        ImageView star = books.getChildAt(0).findViewById(R.id.row_item_fav_image);
        tap(star);
        // Tapping the star adds one entry of type 1 to the static AppUtils.favorites, keyed by the
        // book id; tapping again removes it, leaving the list empty.
        assertEquals(Arrays.asList(new UniversalItemData(1, null, "sahifa-sajjadiya")), AppUtils.favorites);
        assertEquals(1, AppUtils.favorites.get(0).type);
        // The star is checked by the resource id of its drawable: filled while the book is a
        // favourite, outlined otherwise.
        assertEquals(R.drawable.ic_star_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        tap(star);
        assertTrue(AppUtils.favorites.isEmpty());
        assertEquals(R.drawable.ic_star_border_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());

        tap(books.getChildAt(1).findViewById(R.id.row_item));
        // Tapping a row's title replaces the content frame with the chapter list.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof LibraryChapterListFragment);
    }

    @Test
    public void chapterTitlesComeFromTheBookMetadata() {
        RecyclerView chapters = openBook(1);
        // Book 1 has two chapters, and the first is titled "Sermon 1".
        assertEquals(2, chapters.getChildCount());
        assertEquals("Sermon 1", title(chapters, 0));
    }

    @Test
    public void bookInfoShowsMetadataAndOpensSource() {
        openBook(0);
        // The info action comes from the toolbar menu of the open book; settle lets the switch to
        // BookInfoFragment finish.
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

        // Tapping the source starts an activity whose data is the book's about page, built from
        // the server's base URL and the book id.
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
        // Numbered list items keep their numbers in the rendered text.
        assertTrue(text, text.contains("1. Praise") && text.contains("2. Blessing"));
    }

    @Test
    public void downloadSavesTheBookWhichIsThenReadFromStorage() {
        openBook(0);
        // Without the storage permission it is asked for; the user grants it
        toolbarMenu().performIdentifierAction(R.id.action_download, 0);
        // answerPermissionDialog answers the pending request and returns the permissions it asked
        // for: only the storage write permission here.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), answerPermissionDialog(activity, PackageManager.PERMISSION_GRANTED));
        // The download finishes asynchronously, so the test waits for its toast.
        waitFor(() -> "Download completed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Download completed successfully", ShadowToast.getTextOfLatestToast());
        // A book is stored under "Shia Companion/books/<book id>" as one metadata.yml plus one
        // markdown file per chapter.
        File book = new File(Environment.getExternalStorageDirectory(), "Shia Companion/books/sahifa-sajjadiya");
        assertTrue(new File(book, "metadata.yml").isFile());
        assertTrue(new File(book, "01-praise-of-god.md").isFile());
        assertTrue(new File(book, "02-blessing-upon-muhammad.md").isFile());

        // A second request finds the stored copy and only shows a toast, with no permission
        // dialog, so settle is enough.
        toolbarMenu().performIdentifierAction(R.id.action_download, 0);
        settle();
        assertEquals("Book already downloaded", ShadowToast.getTextOfLatestToast());

        // Offline now: the chapter list and the chapter come from the downloaded copy
        server.stop();
        // Going back to the book list makes the reopened book load again with the server down.
        activity.onBackPressed();
        settle();
        RecyclerView chapters = openBook(0);
        // The numbered chapter title now comes from the stored metadata.
        assertEquals("2. Blessing upon Muhammad and his Household", title(chapters, 1));
        assertTrue(readChapter(chapters, 0).contains("Praise belongs to God"));
    }

    @Test
    public void refusedPermissionAndNoInternetAreReported() {
        openBook(0);
        toolbarMenu().performIdentifierAction(R.id.action_download, 0);
        // After a refusal a toast is shown and nothing is written to storage.
        answerPermissionDialog(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Can't download book without storage permissions", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Shia Companion/books/sahifa-sajjadiya").exists());

        // Neither the server nor a downloaded copy
        server.stop();
        activity.onBackPressed();
        settle();
        // Book 1 was never downloaded and the server is down, so a toast is shown and the list
        // stays empty.
        RecyclerView chapters = openBook(1);
        assertEquals("Internet not Available", ShadowToast.getTextOfLatestToast());
        assertEquals(0, chapters.getChildCount());
    }
}
