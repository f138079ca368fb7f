/*
 * Exercises the "old library" screen under Robolectric with the LegacyStorageRequest shadow. The
 * screen lists the PDF books of library.json from the content server; tapping a book downloads it
 * or opens it. The storage permission gates the screen: when refused, a layout with a button to
 * the app settings is shown; once granted, the book list is shown. A book counts as downloaded
 * when "<name>.pdf" is in the "Shia Companion" folder. Such books are listed first and open in a
 * PDF viewer through a FileProvider URI, while tapping any other book queues a DownloadManager
 * request. Offline, the list comes from the JSON cached in the "MySP" preferences, and a snackbar
 * says so.
 */
package com.landania.shiacompanion;

import static com.landania.shiacompanion.TestSupport.answerPermissionDialog;
import static com.landania.shiacompanion.TestSupport.openFromDrawer;
import static com.landania.shiacompanion.TestSupport.startAndPick;
import static com.landania.shiacompanion.TestSupport.tap;
import static com.landania.shiacompanion.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.fragments.PdfBooksFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

/** "Old library": the PDF books of library.json, their download and opening. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.LegacyStorageRequest.class)
public class PdfBooksTest {
    /**
     * Its base URL prefixes the PDF download links; stopping it forces the cached list.
     */
    @Rule
    public final TestSupport.ContentServerRule server = new TestSupport.ContentServerRule();
    /**
     * Where the app looks for downloaded PDFs, each named by the book name plus ".pdf".
     */
    File folder = new File(Environment.getExternalStorageDirectory(), "Shia Companion");

    @Before
    public void setUp() {
        // FileProvider keeps the external storage folder of the first test that used it; each test has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** The user has granted the storage permission and has "Sahifa Sajjadiya.pdf" in the folder. */
    void grantedWithSahifaDownloaded() throws Exception {
        // With the permission already granted, the screen shows the list at once, with no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder.mkdirs();
        // An empty file is enough, because the file's presence under the expected name is what
        // marks a book as downloaded.
        new File(folder, "Sahifa Sajjadiya.pdf").createNewFile();
    }

    String title(RecyclerView books, int row) {
        return ((TextView) books.getChildAt(row).findViewById(R.id.row_book_text)).getText().toString();
    }

    int icon(RecyclerView books, int row) {
        // Identifies the row icon by the resource id its drawable was made from.
        return shadowOf(((ImageView) books.getChildAt(row).findViewById(R.id.row_book_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutPermissionTheDeniedLayoutLeadsToSettings() {
        NavigationDrawerActivity activity = startAndPick(R.id.nav_old_library);
        // The screen asks for the storage permission; the user refuses
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), answerPermissionDialog(activity, PackageManager.PERMISSION_DENIED));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof PdfBooksFragment);
        // With the permission refused, the list is absent from the view tree, not just hidden.
        assertNull(activity.findViewById(R.id.books_recycler));
        tap(activity.findViewById(R.id.denied_button_library));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent opens this app's details page through its package URI.
        assertEquals(Uri.parse("package:com.landania.shiacompanion"), settings.getData());

        // Next time the user grants it: the books come up in its place
        openFromDrawer(activity, R.id.nav_old_library);
        answerPermissionDialog(activity, PackageManager.PERMISSION_GRANTED);
        RecyclerView books = activity.findViewById(R.id.books_recycler);
        // The list is looked up once, after granting, and the wait also covers it not being there.
        waitFor(() -> books != null && books.getChildCount() == 2);
        assertEquals("Mafatih al-Jinan", title(books, 0));
    }

    @Test
    public void downloadedBooksFirstOthersDownloadOnTapDownloadedOpenInViewer() throws Exception {
        grantedWithSahifaDownloaded();
        NavigationDrawerActivity activity = startAndPick(R.id.nav_old_library);
        RecyclerView books = activity.findViewById(R.id.books_recycler);
        waitFor(() -> books.getChildCount() == 2);
        // library.json lists Mafatih first; the downloaded Sahifa comes first, marked done
        assertEquals("Al-Sahifa al-Sajjadiyya", title(books, 0));
        // The done icon marks the downloaded book, and the get-app icon marks one still to
        // download.
        assertEquals(R.drawable.ic_done_green_12dp, icon(books, 0));
        assertEquals("Mafatih al-Jinan", title(books, 1));
        assertEquals(R.drawable.ic_get_app_black_12dp, icon(books, 1));

        View mafatih = books.getChildAt(1);
        tap(mafatih);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request was queued, and the latest one is inspected.
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1));
        assertEquals(Uri.parse(server.baseUrl() + "/pdfs/mafatih-al-jinan.pdf"), request.getUri());
        // The download goes straight into the folder, under the book name plus ".pdf".
        assertEquals(new File(folder, "Mafatih al-Jinan.pdf").getPath(), request.getDestination().getPath());
        // While downloading, the row shows a progress view in place of its icon.
        assertEquals(View.VISIBLE, mafatih.findViewById(R.id.row_book_progress).getVisibility());
        assertEquals(View.GONE, mafatih.findViewById(R.id.row_book_icon).getVisibility());

        // A PDF viewer is installed
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.ViewerActivity");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity with an ACTION_VIEW filter for application/pdf, so the view intent
        // resolves to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        tap(books.getChildAt(0));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is shared through the "com.landania.shiacompanion.provider" authority under its
        // external_files path, with spaces percent-encoded, and the read-grant flag lets the
        // viewer open it.
        assertEquals(Uri.parse("content://com.landania.shiacompanion.provider/external_files/Shia%20Companion/Sahifa%20Sajjadiya.pdf"), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void offlineTheCachedListShowsAndNoViewerIsReported() throws Exception {
        grantedWithSahifaDownloaded();
        // a name with a dot in it
        new File(folder, "Sahifa Vol. 1.pdf").createNewFile();
        // The cached list under "library_json" has one entry, whose name matches the file just
        // made. Tapping it tries to open the file rather than download it, so the dot in the name
        // does not stop the match.
        RuntimeEnvironment.getApplication().getSharedPreferences("MySP", Context.MODE_PRIVATE).edit()
                .putString("library_json", "[{\"name\":\"Sahifa Vol. 1\",\"title\":\"Cached Sahifa\",\"url\":\"x\",\"cover\":\"x\"}]").apply();
        // The server is stopped before the screen opens, so fetching fails and the cached list is
        // used.
        server.stop();
        NavigationDrawerActivity activity = startAndPick(R.id.nav_old_library);
        RecyclerView books = activity.findViewById(R.id.books_recycler);
        Supplier<String> snackbar = () -> String.valueOf(((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText());
        // The offline notice is a design-library snackbar, so its text view is found by that
        // library's id.
        waitFor(() -> "Internet not Available".equals(snackbar.get()));
        assertEquals("Internet not Available", snackbar.get());
        assertEquals(1, books.getChildCount());
        assertEquals("Cached Sahifa", title(books, 0));

        // No app on the device views PDFs
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(books.getChildAt(0));
        assertEquals("No PDF viewer found", ShadowToast.getTextOfLatestToast());
    }
}
