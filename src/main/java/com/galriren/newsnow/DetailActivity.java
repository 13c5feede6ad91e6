package com.galriren.newsnow;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a feed article: the "URL" extra in a WebView, with the "TITLE" extra as the title.
 */
public class DetailActivity extends AppCompatActivity {

    /**
     * The WebView is the whole content view, built in code with no layout file.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links and redirects stay inside this WebView instead of opening a browser
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle(getIntent().getStringExtra("TITLE"));
        // The client is set before loading, so even the first redirect stays in this view.
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
