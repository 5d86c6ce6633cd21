/*
 * Completes a WeChat binding for an openid passed in the intent. With no "mobile" extra, the
 * openid is bound to the member already signed in, using the stored session and member ids. With a
 * mobile number, that number and the openid go to the bindWechat endpoint instead. The request
 * starts from init with no user action, and on failure the server's "msg" is shown in a popup.
 * Both buttons only close the screen.
 */
package com.talveto.penzai.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.google.gson.JsonObject;

import java.util.Map;

public class WeChatLoginConfirmActivity extends BaseActivity {

    private String moblie;
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView navBack = findViewById(R.id.navBack);
        navBack.setOnClickListener(this);
        Button confirm_btn = findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(this);
        moblie = getIntent().getStringExtra("mobile");
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, so either case
        // takes the signed-in binding path.
        if (TextUtils.isEmpty(moblie)){

            requestBangWx();
        }else {
            requestData();
        }
    }

    private void requestData() {

        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int requestType) {

                return GlobalVariableBean.APIRoot + "/appcg/login/bindWechat/";
            }

            @Override
            public void processParams(Map<String, Object> params, int requestType) {
                // Reads the extras again rather than the moblie field; both hold the same value.
                params.put("mobile",getIntent().getStringExtra("mobile"));
                params.put("openid",getIntent().getStringExtra("openid"));
            }

            @Override
            public boolean processResponseSucceed(String response, int requestType) throws Exception {


                // A successful bindWechat response is not read and nothing is shown to the user,
                // unlike the bangWx request below.
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestType) throws Exception {

                JsonObject object = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                // msg falls back to "" when the response has none, and that empty text is still
                // passed to the popup.
                String msg = GsonJsonUtil.optString(object.get("msg"), "");

                ToastUtil.show(WeChatLoginConfirmActivity.this, ToastUtil.STYLE_POPUP, new String[]{"温馨提示", msg});
                return false;
            }
        });

    }

    private void requestBangWx() {

        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int requestType) {

                return GlobalVariableBean.APIRoot + "/appcg/user/bangWx";
            }

            @Override
            public void processParams(Map<String, Object> params, int requestType) {
                // This path identifies the user by the stored session and member ids rather than
                // by a phone number.
                params.put("sessionId", MemberUtils.getSessionId(WeChatLoginConfirmActivity.this));
                params.put("pid", MemberUtils.getMemberId(WeChatLoginConfirmActivity.this));
                params.put("openid",getIntent().getStringExtra("openid"));

            }

            @Override
            public boolean processResponseSucceed(String response, int requestType) throws Exception {
                ToastUtil.show(WeChatLoginConfirmActivity.this, new String[]{"成功绑定微信!"});

                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestType) throws Exception {

                JsonObject object = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                String msg = GsonJsonUtil.optString(object.get("msg"), "");

                ToastUtil.show(WeChatLoginConfirmActivity.this, ToastUtil.STYLE_POPUP, new String[]{"温馨提示", msg});
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.navBack:
                finish();
                break;
            // Confirm does the same as back: the request already ran from init, so there is
            // nothing left to send.
            case R.id.confirm_btn:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_we_chat_login_confirm;
    }
}
