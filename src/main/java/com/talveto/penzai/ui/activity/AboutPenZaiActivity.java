/*
 * Shows a fixed web page in a WebView, on a screen whose back button closes it.
 */
package com.talveto.penzai.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;

public class AboutPenZaiActivity extends BaseActivity {

    //关于我们链接
    private final String url = "http://www.bonsai-shop.example/about.html";

    private WebView mWebView;

    @Override
    public void onClick(View v) {
        // The base handler runs first. Only the back button then finishes this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((ImageView)findViewById(R.id.navBack)).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.about_webview);
        WebSettings settings = mWebView.getSettings();
        //支持javascript
        settings.setJavaScriptEnabled(true);
        // JavaScript is enabled before loadUrl so that page scripts run from the first load.
        mWebView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_pen_zai;
    }
}
