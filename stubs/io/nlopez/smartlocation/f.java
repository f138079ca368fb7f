// Stand-in for SmartLocation (io.nlopez.smartlocation, not served here): one fix from the platform LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class f {
    private final Context context;

    private f(Context context) {
        this.context = context;
    }

    /** with */
    public static f a(Context context) {
        return new f(context);
    }

    /** location */
    public b a() {
        return new b(context);
    }

    /** LocationControl */
    public static class b {
        private final Context context;

        b(Context context) {
            this.context = context;
        }

        /** oneFix: the only mode here. */
        public b a() {
            return this;
        }

        /** config: a last-known fix takes no parameters. */
        public b a(io.nlopez.smartlocation.a.a.b params) {
            return this;
        }

        /** start: hands the newest last-known location of the enabled providers (null if none) to the listener. */
        public void a(d listener) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            listener.a(best);
        }
    }
}
