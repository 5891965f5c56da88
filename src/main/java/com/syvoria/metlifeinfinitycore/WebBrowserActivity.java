package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (terms, privacy, FAQ) inside the app; links open in the same view.
 */
public class WebBrowserActivity extends ActionBarActivityBase {

    private WebView mWebView;

    /**
     * Extra keys must match the ones read in onCreate. NEW_TASK is added because the menu starts
     * it from the application context.
     */
    public static Intent createOpeningIntent(Context context, String url, boolean enableJavaScript) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("EnableJavaScript", enableJavaScript);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected int getActivityMenu() {
        return -1;
    }

    @Override
    protected boolean showBackButtonInActionBar() {
        return true;
    }

    @Override
    protected boolean showRightButtonInActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_browser);

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("EnableJavaScript", false));
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("Url"));
    }
}
