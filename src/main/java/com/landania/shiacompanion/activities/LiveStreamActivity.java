/*
 * Hosts a WebView that IframeLoader fills with the URL from the "url" extra, and releases that
 * WebView when the activity is destroyed.
 */
package com.landania.shiacompanion.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.util.IframeLoader;

/**
 * Plays the stream in the "url" extra in a full-screen iframe.
 */
public class LiveStreamActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream);

        webView = (WebView) findViewById(R.id.live_stream_web_view);
        new IframeLoader(webView).loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroying the WebView stops the stream when the screen is left.
        if (webView != null) {
            webView.destroy();
            // Clearing the field keeps the destroyed WebView from being used again, and the null
            // check above then skips it.
            webView = null;
        }
    }
}
