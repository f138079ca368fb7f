/*
 * Routes one UniversalItemData, passed as a Serializable extra, by its type. Types 0 and 2 hand
 * off to AppUtils and finish at once, so this screen does not stay in the back stack. Type 1 keeps
 * the screen and hosts LibraryChapterListFragment in flContent.
 */
package com.landania.shiacompanion.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.fragments.LibraryChapterListFragment;
import com.landania.shiacompanion.util.AppUtils;

/**
 * Opens the item in the "extra_uid" extra (from a notification or a widget row). Type 0 opens the
 * item and type 2 plays the stream, both leaving this screen; type 1 shows the book's chapters
 * here.
 */
public class DeepLinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The extra key must match the one the sender used; this code reads no other extra.
        UniversalItemData item = (UniversalItemData) getIntent().getSerializableExtra("extra_uid");
        switch (item.type) {
            case 0:
                AppUtils.openItem(item, this);
                finish();
                break;
            case 1:
                // activity_deep_link must contain flContent, the container the fragment replaces.
                setContentView(R.layout.activity_deep_link);
                // After a restart the fragment manager brings the shown fragments back itself.
                if (savedInstanceState == null)
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.flContent, LibraryChapterListFragment.newInstance(item.title, item.link))
                            .commit();
                break;
            case 2:
                AppUtils.playStream(this, item.title, item.link);
                finish();
                break;
            default:
                // Any other type closes the screen without showing anything.
                finish();
                break;
        }
    }
}
