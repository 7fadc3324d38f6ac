package com.mellalor.satellitecompass;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.geo.AppLog;

/**
 * Shows the satellite website the user clicked in the function dialog (globals.websiteUrl), or
 * the help page when there is none. Back returns to MainActivity.
 */
public class WebviewActivity extends AppCompatActivity {
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalFunctions globals = (GlobalFunctions) getApplicationContext();
        String url = globals.websiteUrl != null ? globals.websiteUrl : getString(R.string.help_url);
        AppLog.info("WebviewActivity", "load " + url);
        webView = new WebView(this);
        // Links open here, not in another browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public final void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        AppLog.info("WebviewActivity", "back to MainActivity");
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
