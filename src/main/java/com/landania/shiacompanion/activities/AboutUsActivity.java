/*
 * Fills the About screen's version line from the package's versionName, falling back to "1.0".
 */
package com.landania.shiacompanion.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.landania.shiacompanion.R;

/**
 * The About screen: the app's name, its version and a line about it.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Used when the lookup throws or versionName is null, so the label reads "Version 1.0"
        // rather than "Version null".
        String version = "1.0";
        try {
            // Flags 0 ask for the basic package info, which includes versionName.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (versionName != null)
                version = versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText("Version " + version);
    }
}
