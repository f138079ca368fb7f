// Stand-in for SmartLocation's LocationParams (io.nlopez.smartlocation, not served here): the presets.
package io.nlopez.smartlocation.a.a;

public class b {
    /** NAVIGATION */
    public static final b a = new b();
    /** BEST_EFFORT */
    public static final b b = new b();
    /** LAZY */
    public static final b c = new b();

    private b() {
    }
}
