/*
 * Saves a logistics entry for the current order and then shows the order list. The order id is not
 * passed in the intent; it is read from the value stored under "orderId", and "0" is used when
 * none is stored. Confirm sends the trimmed text with no emptiness check. Cancel skips saving and
 * goes straight to the order list. On a successful save a toast is shown before the order list
 * opens.
 */
package com.talveto.penzai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.Common;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;

import java.util.Map;

/**
 * 编辑物流信息
 */

public class EditLogisticsActivity extends BaseActivity {
    private EditText logisticsName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_logistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView back = (ImageView) findViewById(R.id.navBack);
        // The back arrow is hidden, so the page is left through confirm or cancel.
        back.setVisibility(View.INVISIBLE);
        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);

        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        logisticsName = (EditText) findViewById(R.id.logistics_edit);


    }

    private void requestLogistics(final String s) {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int actionId) {
                return GlobalVariableBean.APIRoot + "/appcg/order/savepOrderLogistics/";
            }

            @Override
            public void processParams(Map<String, Object> params, int actionId) {
                final String sessionId = MemberUtils.getSessionId(EditLogisticsActivity.this);
                // Read when the request is built, so the stored order id must be set before the
                // user presses confirm.
                final String orderId = Common.System_ReadType(EditLogisticsActivity.this).getString("orderId", "0");
                params.put("sessionId", sessionId);
                params.put("area", MemberUtils.getCityNum(EditLogisticsActivity.this));
                params.put("orderId", orderId);
                params.put("logistics",s);
            }

            @Override
            public boolean processResponseSucceed(String result, int actionId) {
                ToastUtil.show(EditLogisticsActivity.this,"保存成功");
                Intent intent = new Intent(EditLogisticsActivity.this,OrderListActivity.class);
                startActivity(intent);
                // Closing this page after opening the list keeps the edit pages off the back
                // stack.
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
        switch (v.getId()){
            case R.id.confirm:
                String s = logisticsName.getText().toString().trim();
                // An empty field is still sent, as an empty logistics value.
                requestLogistics(s);
                break;
            case R.id.cancel:
                // Cancel leaves without any request, so no logistics value is saved for the order.
                Intent intent = new Intent(this,OrderListActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
