/*
 * Edits the user's delivery address as the first step of a fixed chain: address, then logistics,
 * then the order list. On start it loads the saved address from the user-info endpoint into the
 * text box. Confirm trims the text, rejects an empty value, and saves it. A successful save opens
 * EditLogisticsActivity and closes this page.
 */
package com.talveto.penzai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 编辑具体地址
 */

public class EditAddressActivity extends BaseActivity {
    private EditText address_edt;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_address;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView back = (ImageView) findViewById(R.id.navBack);
        //这样就隐藏了
        back.setVisibility(View.INVISIBLE);
        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        address_edt = (EditText) findViewById(R.id.address_edit);

        // The box is filled when the reply arrives; text typed before that is replaced by the
        // saved address.
        requestData();


    }

    private void requestData() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int actionId) {
                return GlobalVariableBean.APIRoot + "/appcg/user/info/";
            }

            @Override
            public void processParams(Map<String, Object> params, int actionId) {
                params.put("sessionId", MemberUtils.getSessionId(EditAddressActivity.this));

            }

            @Override
            public boolean processResponseSucceed(String result, int actionId) {
                JsonObject responseJson = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                JsonObject responseObj = responseJson.get("result").getAsJsonObject();
                // Reads "address" directly under "result"; a missing value leaves the box empty.
                address_edt.setText(GsonJsonUtil.optString(responseObj.get("address"), ""));
                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int actionId) {
                return false;
            }
        });
    }

    private void saveData(final String address_str) {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int actionId) {
                return GlobalVariableBean.APIRoot + "/appcg/user/save/";
            }

            @Override
            public void processParams(Map<String, Object> params, int actionId) {
                MemberUtils.getMemberId(EditAddressActivity.this);
                params.put("sessionId",MemberUtils.getSessionId(EditAddressActivity.this));
                // The address is the trimmed text checked in onClick, never empty.
                params.put("address",address_str);
            }

            @Override
            public boolean processResponseSucceed(String result, int actionId) {
                ToastUtil.show(EditAddressActivity.this, "提交成功！");

                //保存成功，开启物流编辑界面
                Intent intent = new Intent(EditAddressActivity.this, EditLogisticsActivity.class);
                startActivity(intent);
                finish();
                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int actionId) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                String address_str = address_edt.getText().toString().trim();
                // Whitespace-only input is trimmed to empty and stopped here with a toast, so no
                // save request is made.
                if(TextUtils.isEmpty(address_str)) {
                    ToastUtil.show(EditAddressActivity.this, "请填写地址!");
                    return;
                }
                saveData(address_str);
                break;
        }
    }
}
