/*
 * Shows the points-exchange rules as HTML, fetched once when the screen is created using the
 * member's session id and city number; the back button closes the screen.
 */
package com.talveto.penzai.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 积分规则
 */
public class PointsRuleActivity extends BaseActivity{

    private TextView ruleDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_points_rule;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView backIv = (ImageView) findViewById(R.id.navBack);
        backIv.setOnClickListener(this);
        ruleDetail = (TextView) findViewById(R.id.rule_detail);
        // Fetched after ruleDetail is bound, because the reply writes into it.
        requestData();
    }

    private void requestData() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int index) {
                return GlobalVariableBean.APIRoot + "/appcg/Orderpoint/getPointratioDescript/";
            }

            @Override
            public void processParams(Map<String, Object> params, int index) {
                params.put("sessionId", MemberUtils.getSessionId(PointsRuleActivity.this));
                // The stored city number is sent under the area key.
                params.put("area", MemberUtils.getCityNum(PointsRuleActivity.this));
            }

            @Override
            public boolean processResponseSucceed(String response, int index) {
                JsonElement json = GsonJsonUtil.parse(response);
                JsonObject object = GsonJsonUtil.optJsonObject(json);
                JsonObject result = object.get("result").getAsJsonObject();
                // The reply's result object holds the rule in descript as HTML, which is rendered
                // as styled text; a missing field shows an empty view.
                ruleDetail.setText(Html.fromHtml(GsonJsonUtil.optString(result.get("descript"),"")));
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int index) {
                // On failure nothing is shown, and the rule view keeps its layout default.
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
        }
    }
}
