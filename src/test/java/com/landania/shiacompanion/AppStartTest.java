/*
 * Follows the launcher intent through the app's start: the splash activity is built with that
 * intent, the intent it starts next is replayed into the drawer activity, and after the main
 * looper runs, the content frame and toolbar are checked. The content-server rule is in force for
 * the whole test, so the home screen's remote requests go to it.
 */
package com.landania.shiacompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.activities.SplashScreenActivity;
import com.landania.shiacompanion.fragments.HomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The start: the launcher intent, followed into the drawer screen, which shows the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    // The app's remote URLs go to the content server stand-in on loopback
    @Rule
    public final TestSupport.ContentServerRule server = new TestSupport.ContentServerRule();

    @Test
    public void launcherOpensHomeScreen() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent the launcher icon sends, so the splash
        // starts as it would on a device.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // The splash's startActivity is only recorded by the shadow and not carried out, so the
        // next screen has to be built from this recorded intent by hand.
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), next.getComponent().getClassName());
        // the splash leaves the back stack, so back from the next screen leaves the app
        assertTrue(splash.isFinishing());

        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class, next).setup().get();
        // Fragment transactions and posted work on the main looper run only when it is idled;
        // without this the content frame may still be empty.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Shia Companion", String.valueOf(toolbar.getTitle()));

        // These printouts only put the rendered values in the test log; nothing is asserted on the
        // date or prayer heading here.
        System.out.println("Toolbar    : " + toolbar.getTitle());
        System.out.println("Date       : " + ((TextView) activity.findViewById(R.id.hijri_date)).getText());
        System.out.println("Prayer card: " + ((TextView) activity.findViewById(R.id.prayer_times_heading)).getText());
    }
}
