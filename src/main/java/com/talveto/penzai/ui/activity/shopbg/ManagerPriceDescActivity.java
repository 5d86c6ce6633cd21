/*
 * Shows a markup price description: init wires the back button and fetches the text, which is
 * written into description_tv.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.google.gson.JsonObject;

import java.util.Map;

public class ManagerPriceDescActivity extends BaseActivity {
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.navBack).setOnClickListener(this);

        requestData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.navBack) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manager_price_desc;
    }

/*-------------------------------------------请求相关-------------------------------------------------------*/

    /**
     * 加载数据
     */
    public void requestData() {
        // Sends a GET to the markup-content endpoint with no parameters and a request code of 0,
        // which is passed back as "what".
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int what) {
                return GlobalVariableBean.APIRoot + "/appcg/ShopProduct/getMarkupContent";
            }

            @Override
            public void processParams(Map<String, Object> params, int what) {
            }

            @Override
            public boolean processResponseSucceed(String response, int what) {
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                // Reads the "result" member as a plain string and shows it as-is; there is no
                // fallback if the server sends another shape.
                String content = jsonObject.get("result").getAsString();

                ((TextView)findViewById(R.id.description_tv)).setText(content);

                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int what) {
                // On failure the text view keeps its layout default, since nothing is set here.
                return false;
            }
        }, 0, "GET", true);
    }
}
