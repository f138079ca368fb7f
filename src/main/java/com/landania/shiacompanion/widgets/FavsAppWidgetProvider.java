package com.landania.shiacompanion.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.activities.DeepLinkActivity;

/**
 * Builds each favourites widget as a list fed by WidgetService, with row clicks opening
 * DeepLinkActivity.
 */
public class FavsAppWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Set up the intent that starts the WidgetService, which will
            // provide the views for this collection.
            Intent intent = new Intent(context, WidgetService.class);
            // Add the app widget ID to the intent extras.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intents that differ only in extras compare equal. Putting the extras into the data
            // URI keeps each widget's intent distinct, so each widget gets its own factory.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            // Instantiate the RemoteViews object for the widget layout.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_favs_widget);

            Intent startActivityIntent = new Intent(context, DeepLinkActivity.class);
            // Every widget uses request code 0 and the same target, so they share one
            // PendingIntent. Each row completes it with its fill-in intent.
            PendingIntent startActivityPendingIntent = PendingIntent.getActivity(context, 0,
                    startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Bind the remote adapter to the ListView in the widget.
            rv.setRemoteAdapter(appWidgetId, R.id.listViewWidget, intent);

            // Set the click template for the items of the list in the
            // widget.
            rv.setPendingIntentTemplate(R.id.listViewWidget, startActivityPendingIntent);

            // Tell the AppWidgetManager to perform an update on the current app widget.
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
