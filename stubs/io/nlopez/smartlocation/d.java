// Stand-in for SmartLocation's OnLocationUpdatedListener (io.nlopez.smartlocation, not served here).
package io.nlopez.smartlocation;

import android.location.Location;

public interface d {
    /** onLocationUpdated: location may be null. */
    void a(Location location);
}
