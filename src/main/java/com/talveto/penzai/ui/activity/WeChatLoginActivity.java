/*
 * Shows the enterprise account carried in the "resultStr" extra and, on confirmation, starts a
 * WeChat authorization request. init parses that JSON, fills three labels and stores the mobile
 * number on PenzaiApplication.mobile. It then creates and registers the WeChat API client that
 * onClick uses. The confirm button sends the request and closes the screen at once, so the reply
 * is not handled here.
 */
package com.talveto.penzai.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveto.penzai.PenzaiApplication;
import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatLoginActivity extends BaseActivity {

    private IWXAPI api;
    private String resultStr;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView navBack = (ImageView) findViewById(R.id.navBack);
        navBack.setOnClickListener(this);
        Button confirm_btn = findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(this);
        resultStr = getIntent().getStringExtra("resultStr");

        if (resultStr != null) {
            JsonObject root = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(resultStr));
            // Requires a "result" object in the root JSON; each field read from it defaults to ""
            // when missing.
            JsonObject result = root.get("result").getAsJsonObject();
            PenzaiApplication.mobile = GsonJsonUtil.optString(result.get("mobile"), "");
            TextView company_name = findViewById(R.id.company_name);
            company_name.setText("企业名称：" + GsonJsonUtil.optString(result.get("company"), ""));
            TextView company_admin = findViewById(R.id.company_admin);
            company_admin.setText("企业账户管理员：" + GsonJsonUtil.optString(result.get("realname"), ""));
            TextView company_phone = findViewById(R.id.company_phone);
            company_phone.setText("手机号码：" + PenzaiApplication.mobile);
        }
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
            case R.id.confirm_btn:
                SendAuth.Req req = new SendAuth.Req();
                // Asks for the user-info scope. state is returned unchanged with the WeChat reply
                // so that whatever receives the reply can match it to this request.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_微信登录";
                api.sendReq(req);
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_we_chat_login;
    }
}
