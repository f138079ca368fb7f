// Stand-in for SmartLocation (io.nlopez.smartlocation, not served here): one fix from the platform LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import io.nlopez.smartlocation.location.config.LocationParams;

public class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public static class LocationControl {
        private final Context context;

        LocationControl(Context context) {
            this.context = context;
        }

        /** The only mode here. */
        public LocationControl oneFix() {
            return this;
        }

        /** A last-known fix takes no parameters. */
        public LocationControl config(LocationParams params) {
            return this;
        }

        /** Hands the newest last-known location of the enabled providers (null if none) to the listener. */
        public void start(OnLocationUpdatedListener listener) {
            // Only last-known fixes are read and the listener is called at once, unlike
            // SmartLocation, which requests a new fix and calls back when it arrives.
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            listener.onLocationUpdated(best);
        }
    }
}
