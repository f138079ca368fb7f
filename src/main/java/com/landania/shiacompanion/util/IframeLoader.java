package com.landania.shiacompanion.util;

import android.graphics.Color;
import android.webkit.WebView;

/**
 * Shows a URL inside a full-screen borderless iframe in a transparent WebView.
 */
public class IframeLoader {
    private String currentUrl;
    private WebView webView;

    public IframeLoader(WebView webView){
        this.webView = webView;
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void loadUrl(String url){
        currentUrl = url;
        AppUtils.log("load: " + url);
        // & is escaped before the quote so the &quot; entity is not escaped again; "a?b=1&c=2"
        // becomes "a?b=1&amp;c=2".
        String template = "<!DOCTYPE html><html lang=\"en\"><head>    <meta charset=\"utf-8\"> <style> iframe   { border: 0; position:fixed; width:100%; height:100%; bgcolor=\"#000000\"; } body { margin: 0; bgcolor=\"#000000\"; }</style></head><body><iframe src=\"%1\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
        // escape the url so it cannot break out of the src attribute
        String html = template.replace("%1", url.replace("&", "&amp;").replace("\"", "&quot;"));

        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
