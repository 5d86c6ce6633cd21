package com.talveto.penzai.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.talveto.penzai.PenzaiApplication;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.ui.activity.WeChatLoginConfirmActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands this screen its reply to the app's sign-in requests (WeChatLoginActivity,
 * BindWxActivity). An approved sign-in goes on to WeChatLoginConfirmActivity; anything else just
 * closes.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Anything that is not a WeChat reply is not handled; the screen closes.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored as the current intent, so that later getIntent() calls see this reply.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an approved sign-in reply goes on. A cancel, a denial or any other reply type only
        // closes the screen.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The reply's code is what the app sends on as the openid. The mobile number comes from
            // WeChatLoginActivity; while it is null (the bind route) the confirm screen binds the
            // openid to the signed-in member.
            Intent intent = new Intent(this, WeChatLoginConfirmActivity.class);
            intent.putExtra("openid", ((SendAuth.Resp) resp).code);
            intent.putExtra("mobile", PenzaiApplication.mobile);
            startActivity(intent);
        }
        // Called after every reply, so this screen closes whatever the outcome.
        finish();
    }
}
