/*
 * Shows the page whose address arrives in the "web_view" extra inside a WebView with JavaScript
 * and pinch zoom turned on. A custom WebViewClient keeps ordinary links in the same view and sends
 * tel: and mailto: links to the dialer or a mail app. It also shows a progress dialog the user
 * cannot dismiss, from page start until page finish. The back key steps back through the WebView's
 * history before leaving, and onDestroy releases both the dialog and the WebView.
 */
package com.landania.shiacompanion.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.util.AppUtils;

public class WebViewActivity extends Activity {

    private boolean isLoaded = false;
    private String url;
    private WebView webView;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        url = getIntent().getExtras().getString("web_view");
        if (url == null) {
            AppUtils.showToast(this, "Some error occurred");
            finish();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getTitle());
        progressDialog.setMessage("Please wait...");
        // The dialog can't be dismissed by the user, so only onPageFinished or onDestroy closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Built-in zoom stays active for pinch gestures, while the on-screen zoom buttons are
        // hidden.
        webView.getSettings().setDisplayZoomControls(false);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else
                    view.loadUrl(url);

                // Returning true tells the WebView the URL was handled here, including the plain
                // case where it is loaded into this same view.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs on every page start, including redirects and followed links, and
                // onPageFinished closes the dialog again.
                if (progressDialog != null)
                    progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }

        });

        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the press is acted on, and a back press is consumed whether it goes back in history
        // or leaves the screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {

                    if (webView.canGoBack())
                        webView.goBack();
                    else
                        onBackPressed();

                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed during teardown so it is not left attached to a destroyed
        // window. The WebView is then destroyed and its reference dropped.
        progressDialog.dismiss();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
