/*
 * Lets a shop owner view and edit one free-text delivery description. On init it wires the back
 * and confirm buttons and fetches the stored text into the editor. Confirm sends the editor's text
 * back and closes the screen when the save succeeds. Both requests go through
 * BaseActivity.requestHttp with an IHttpProcess callback that supplies the URL, the parameters and
 * the success and failure handling, and both identify the user by session id and user id.
 */
package com.talveto.penzai.ui.activity.shopbg;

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
import com.talveto.penzai.view.EditTextWithScrollView;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 网店配送说明
 */

public class OnlineDeliveryDescriptionActivity extends BaseActivity {

    /**
     * Multi-line editor shared by both requests: the fetch fills it and the save reads from it.
     */
    private EditTextWithScrollView descEdt;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView navBack = (ImageView) findViewById(R.id.navBack);
        navBack.setOnClickListener(this);
        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);

        // Found before the fetch starts, so the success callback always has a view to fill.
        descEdt = (EditTextWithScrollView) findViewById(R.id.delivery_depiction);

        //请求订单配送信息
        requestGetShipDesc();
    }

    /**
     * Reads result.desc from the reply and puts it in the editor. A missing desc becomes "", so
     * the editor ends up empty. A failed fetch shows no message and leaves the editor as it was.
     */
    private void requestGetShipDesc() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int flag) {
                return GlobalVariableBean.APIRoot + "/appcg/User/getShipDesc";
            }

            @Override
            public boolean processResponseSucceed(String result, int flag) {
                JsonObject mJson = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                JsonObject resultJsonObj = mJson.get("result").getAsJsonObject();
                String desc = GsonJsonUtil.optString(resultJsonObj.get("desc"), "");
                descEdt.setText(desc);

                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int flag) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int flag) {
                params.put("sessionId", MemberUtils.getSessionId(OnlineDeliveryDescriptionActivity.this));
                params.put("id", MemberUtils.getUserId(OnlineDeliveryDescriptionActivity.this));
            }
        });
    }

    /**
     * Sends descStr as "desc" with the same two ids the fetch uses. Success shows a toast and
     * closes the screen. Failure shows a toast and keeps the screen open, so the text can be sent
     * again.
     */
    private void requestSaveShipDesc(final String descStr) {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int flag) {
                return GlobalVariableBean.APIRoot + "/appcg/User/saveShipDesc";
            }

            @Override
            public boolean processResponseSucceed(String result, int flag) {
                ToastUtil.show(OnlineDeliveryDescriptionActivity.this, "保存成功！");

                finish();
                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int flag) {
                ToastUtil.show(OnlineDeliveryDescriptionActivity.this, "保存失败！");
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int flag) {
                params.put("sessionId", MemberUtils.getSessionId(OnlineDeliveryDescriptionActivity.this));
                params.put("id", MemberUtils.getUserId(OnlineDeliveryDescriptionActivity.this));
                params.put("desc", descStr);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.confirm:
                // TextUtils.isEmpty is true only for null or a zero-length string. Text made only
                // of spaces passes this check and is sent as typed, without trimming.
                if (TextUtils.isEmpty(descEdt.getText().toString())) {
                    ToastUtil.show(this, "请填写具体的内容！");
                    return;
                }

                requestSaveShipDesc(descEdt.getText().toString());
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_delivery_description;
    }
}
