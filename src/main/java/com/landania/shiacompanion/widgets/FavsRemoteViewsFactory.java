package com.landania.shiacompanion.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bluelinelabs.logansquare.LoganSquare;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.data.UniversalItemData;

import java.io.IOException;
import java.util.List;

/**
 * Serves one row per saved favourite, from a list read when the factory is built and again on each data change.
 */
public class FavsRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context = null;
    private int appWidgetId;
    private List<UniversalItemData> items;

    FavsRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // If the extra is missing, the id is INVALID_APPWIDGET_ID.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        onDataSetChanged();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // Favourites are a JSON list stored under "new_favs". With nothing saved, the "[]"
            // default gives an empty list.
            items = LoganSquare.parseList(prefs.getString("new_favs", "[]"), UniversalItemData.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // This is the size of the list last read.
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.row_simple);
        // row_simple must contain android.R.id.text1.
        rv.setTextViewText(android.R.id.text1, items.get(position).title);
        Intent fillInIntent = new Intent();
        Bundle extras = new Bundle();
        // This is how we set the extras for the click item so when the user clicks this, it can be passed along
        fillInIntent.putExtra("extra_uid", items.get(position));
        fillInIntent.putExtras(extras);
        // Fill in the template intent when the row is clicked
        rv.setOnClickFillInIntent(android.R.id.text1, fillInIntent);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the third row has id 2.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
