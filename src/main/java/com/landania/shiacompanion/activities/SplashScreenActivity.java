/*
 * Routes an incoming launch. With no extras, or with extras that carry neither a title nor a uid,
 * it opens NavigationDrawerActivity. Otherwise it packs type, title and uid into a
 * UniversalItemData and passes it to DeepLinkActivity under "extra_uid". It calls finish in every
 * branch, so it does not stay behind the screen it starts.
 */
package com.landania.shiacompanion.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.landania.shiacompanion.data.UniversalItemData;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {

            UniversalItemData data = new UniversalItemData(extras.getInt("type"), extras.getString("title"), extras.getString("uid"));

            if(extras.getString("title") == null && extras.getString("uid") == null) {
                Intent intent = new Intent(this, NavigationDrawerActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, DeepLinkActivity.class);
                intent.putExtra("extra_uid", data);
                startActivity(intent);
            }

        } else {
            Intent intent = new Intent(this, NavigationDrawerActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
