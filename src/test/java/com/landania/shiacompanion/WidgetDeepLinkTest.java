/*
 * Robolectric tests for the favourites home-screen widget and for the deep-link path that opens
 * content from notifications and widget rows. Favourites are placed in the static
 * AppUtils.favorites, and the widget's views are taken from the shadow AppWidgetManager and
 * inflated as a host would. A row tap is replayed by merging the row's fill-in intent into the
 * list's pending-intent template. DeepLinkActivity chooses the screen from the item's type: here
 * type 0 leads to ItemActivity, 1 to a library chapter list in flContent, and 2 to
 * LiveStreamActivity. SplashScreenActivity forwards notification extras to DeepLinkActivity only
 * when a title and uid are present.
 */
package com.landania.shiacompanion;

import static com.landania.shiacompanion.TestSupport.openFromDrawer;
import static com.landania.shiacompanion.TestSupport.row;
import static com.landania.shiacompanion.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.landania.shiacompanion.activities.DeepLinkActivity;
import com.landania.shiacompanion.activities.ItemActivity;
import com.landania.shiacompanion.activities.LiveStreamActivity;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.activities.SplashScreenActivity;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.fragments.LibraryChapterListFragment;
import com.landania.shiacompanion.util.AppUtils;
import com.landania.shiacompanion.widgets.FavsAppWidgetProvider;
import com.landania.shiacompanion.widgets.WidgetService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** The favourites widget and the deep links (notification extras, widget rows) that open an item by its type. */
@RunWith(RobolectricTestRunner.class)
public class WidgetDeepLinkTest {

    @Rule
    public final TestSupport.ContentServerRule server = new TestSupport.ContentServerRule();
    /**
     * The Robolectric application, fetched anew for each test because JUnit builds a new instance
     * per test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void widgetListsSavedFavouritesAndARowOpensIt() throws Exception {
        // Replaced outright, so the widget built next sees exactly these two items in this order.
        AppUtils.favorites = new ArrayList<>(Arrays.asList(new UniversalItemData(0, "Dua Kumayl", "E1"),
                new UniversalItemData(1, "Sahifa Sajjadiya", "sahifa-sajjadiya")));
        AppUtils.refreshFavsWidget(app);

        // Placing the widget runs onUpdate; the home screen shows its views in an AppWidgetHostView
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(FavsAppWidgetProvider.class, R.layout.layout_favs_widget);
        // Read by reflection to reach the RemoteViews that onUpdate last pushed for this widget
        // id.
        Map<Integer, Object> widgets = ReflectionHelpers.getField(shadowOf(manager), "widgetInfos");
        RemoteViews views = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
        ListView list = views.apply(app, new AppWidgetHostView(app)).findViewById(R.id.listViewWidget);
        // A ListView creates its child rows only once it is measured and laid out; 300x400 leaves
        // room here for both rows to be created.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 400);
        assertEquals(2, list.getChildCount());
        assertEquals("Dua Kumayl", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Sahifa Sajjadiya", ((TextView) list.getChildAt(1)).getText().toString());

        // A row tap sends the list's click template filled in by the row's fill-in intent
        RemoteViews row = Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent()).getViewAt(0);
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD); // as the system's RemoteViewsService does
        View rowView = row.apply(app, list);
        // The row keeps its fill-in intent as a tag; getLaunchOptions returns it as the first item
        // of a pair.
        Intent fillIn = ((RemoteViews.RemoteResponse) rowView.getTag(com.android.internal.R.id.fillInIntent)).getLaunchOptions(rowView).first;
        ((PendingIntent) list.getTag()).send(app, 0, fillIn);
        Intent deepLink = shadowOf(app).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), deepLink.getComponent().getClassName());

        // DeepLinkActivity forwards at once, so its next started activity is the item screen.
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, deepLink).setup().get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), opened.getComponent().getClassName());
        // The item travels serialized under string_key; its link matches the first favourite.
        assertEquals("E1", ((UniversalItemData) opened.getSerializableExtra("string_key")).link);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void widgetRowsFollowAStar() {
        // Taken before any star is tapped; the factory sees the change only after
        // onDataSetChanged.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent());
        ActivityController<NavigationDrawerActivity> drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        ((RecyclerView) openFromDrawer(drawer.get(), R.id.nav_offline_content).findViewById(R.id.offline_content_recycler)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Taps the star image on that row as a finger would.
        tap(row(drawer.get(), R.id.duas_recycler, "Dua Kumayl").findViewById(R.id.row_item_fav_image));
        drawer.pause(); // leaving the list tells the widget to reload
        rows.onDataSetChanged();
        // One row shows that the star reached the data the widget reloads.
        assertEquals(1, rows.getCount());
    }

    @Test
    public void notificationExtrasOpenTheItemThroughDeepLink() {
        // Extras as a notification carries them: type, title and uid.
        Intent notification = new Intent(app, SplashScreenActivity.class)
                .putExtra("type", 0).putExtra("title", "Ziyarat Ashura").putExtra("uid", "G4");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, notification).setup().get();
        Intent deepLink = shadowOf(splash).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), deepLink.getComponent().getClassName());

        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class, deepLink).setup().get();
        // The intent that DeepLinkActivity started is used to build the item screen, so the check
        // covers what it actually opens.
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class, shadowOf(link).getNextStartedActivity()).setup().get();
        assertEquals("Ziyarat Ashura", item.getSupportActionBar().getTitle());
        // currentItem is static on ItemActivity and is set as the screen opens.
        assertEquals("G4", ItemActivity.currentItem.getKey());
    }

    @Test
    public void deepLinkOpensStreamsAndBooksAndSplashWithoutAnItemGoesHome() {
        // A type 2 item's link is the stream URL, and it is passed to the player under url.
        DeepLinkActivity stream = deepLink(new UniversalItemData(2, "Live from Karbala", server.baseUrl() + "/streams/karbala.html"));
        Intent player = shadowOf(stream).getNextStartedActivity();
        assertEquals(LiveStreamActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/streams/karbala.html", player.getStringExtra("url"));
        assertTrue(stream.isFinishing());

        DeepLinkActivity book = deepLink(new UniversalItemData(1, "Sahifa Sajjadiya", "sahifa-sajjadiya"));
        // A book opens in place: the chapter list fragment goes into the deep-link screen's own
        // flContent, and no new activity is needed.
        assertTrue(book.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof LibraryChapterListFragment);

        // a notification without title and uid opens the app as usual
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(app, SplashScreenActivity.class).putExtra("type", 0)).setup().get();
        assertEquals(NavigationDrawerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Wraps the item in the extra_uid extra and builds DeepLinkActivity from it.
     */
    private DeepLinkActivity deepLink(UniversalItemData item) {
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(app, DeepLinkActivity.class).putExtra("extra_uid", item)).setup().get();
        // Runs work the activity posted during setup, such as a fragment commit or a start, before
        // callers inspect the result.
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
