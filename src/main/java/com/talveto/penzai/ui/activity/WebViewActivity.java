/*
 * Shows a web page in a WebView: init takes the address from the intent's "url" extra, turns
 * JavaScript on and loads the page, and the back button closes the screen after BaseActivity's own
 * click handling has run.
 */
package com.talveto.penzai.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;

/**
 * Shows the web page given in the "url" extra (shopping guide articles).
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
        WebView webView = (WebView) findViewById(R.id.about_webview);
        WebSettings settings = webView.getSettings();
        //支持javascript
        settings.setJavaScriptEnabled(true);
        // JavaScript is switched on before this load so that the scripts of the first page already
        // run.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.navBack) {
            finish();
        }
    }
}
