/*
 * Gives each widget's list a factory that serves one row per favourite stored in preferences.
 */
package com.landania.shiacompanion.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The intent carries the widget ID extra that the provider set and the factory reads.
        return new FavsRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
