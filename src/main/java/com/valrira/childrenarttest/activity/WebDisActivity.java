/*
 * Fills the screen with a WebView that loads the URL given in the "jump_url" extra.
 */
package com.valrira.childrenarttest.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page named by the "jump_url" extra.
 */
public class WebDisActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Because a WebViewClient is set, links followed inside the page load in this WebView
        // instead of being handed to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("jump_url"));
    }
}
