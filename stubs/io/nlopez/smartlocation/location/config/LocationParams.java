// Stand-in for SmartLocation's LocationParams (io.nlopez.smartlocation, not served here): the presets.
package io.nlopez.smartlocation.location.config;

public class LocationParams {
    /**
     * All three presets are alike here, unlike SmartLocation's, which differ in accuracy and
     * interval.
     */
    public static final LocationParams NAVIGATION = new LocationParams();
    public static final LocationParams BEST_EFFORT = new LocationParams();
    public static final LocationParams LAZY = new LocationParams();

    private LocationParams() {
    }
}
