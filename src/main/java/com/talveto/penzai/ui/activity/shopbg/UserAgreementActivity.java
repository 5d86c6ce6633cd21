/*
 * Displays one of two server-hosted agreement pages in a WebView with JavaScript enabled, choosing
 * the page from the privacyUrl intent extra; the back button just closes the screen.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;

public class UserAgreementActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_agreement;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ImageView navBack = (ImageView) findViewById(R.id.navBack);
        navBack.setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.about_webview);
        WebSettings settings = mWebView.getSettings();
        // JavaScript is switched on before loadUrl, so scripts on either page run from the first
        // load.
        settings.setJavaScriptEnabled(true);

        String serviceURL = GlobalVariableBean.APIRoot + "/app/Yhxy/index/";
        String privacyURL = GlobalVariableBean.APIRoot + "/app/Privacyprotocol/index/";
        // The privacyUrl extra must always be supplied. When it equals the fixed service-agreement
        // label the service page loads, and any other value loads the privacy page.
        if (getIntent().getStringExtra("privacyUrl").equals("服务协议")) {
            mWebView.loadUrl(serviceURL);
        } else {
            mWebView.loadUrl(privacyURL);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            default:
                break;
        }
    }

}
