/*
 * Starts a WeChat login to bind the account. On start it creates and registers a WeChat API
 * client; the login button sends an authorization request with the snsapi_userinfo scope and then
 * closes this screen without handling any response.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BindWxActivity extends BaseActivity {

    private IWXAPI api;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_wx;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView nav_back = (ImageView) findViewById(R.id.navBack);
        nav_back.setOnClickListener(this);

        Button wx_login_btn = (Button) findViewById(R.id.wx_login_btn);
        wx_login_btn.setOnClickListener(this);

        // The same app id string is used to create the client and to register it, and sendReq goes
        // through this client.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.wx_login_btn:
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_微信登录";
                api.sendReq(req);
                finish();
                break;
        }
    }
}
