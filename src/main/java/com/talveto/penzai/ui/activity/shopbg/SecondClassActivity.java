/*
 * Shows the second-level product categories under the parent category passed in as the classPid
 * extra, reusing the first-level list layout and FirstClassAdapter. init wires up the back button
 * and the list, then requestData asks the server for level 2 classes. The success callback builds
 * the adapter from the returned array and attaches it. Tapping a row passes the carried-over
 * firstName plus the chosen name and id on to EditProductActivity and closes this screen.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.ui.adapter.FirstClassAdapter;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class SecondClassActivity extends BaseActivity {
    private RecyclerView ClassRv;
    private FirstClassAdapter firstClassAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_first_class;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ImageView navBack = (ImageView) findViewById(R.id.navBack);
        navBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.class_title)).setText("请选择产品的二级分类");

        ClassRv = (RecyclerView) findViewById(R.id.class_rv);
        ClassRv.setLayoutManager(new LinearLayoutManager(this));
        ClassRv.setFocusable(false);
        ClassRv.setNestedScrollingEnabled(false);
        ClassRv.setHasFixedSize(true);

        // This runs last because the success callback sets the adapter on ClassRv, which must
        // already have its layout manager.
        requestData();

    }

    private void requestData() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int tag) {
                return GlobalVariableBean.APIRoot + "/appcg/Product/getProductClass/";
            }

            @Override
            public void processParams(Map<String, Object> params, int tag) {
                // classPid comes from the launching intent, and level is fixed at 2, so the server
                // is asked only for the children of that parent.
                params.put("classPid", getIntent().getStringExtra("classPid"));
                params.put("level","2");
            }

            @Override
            public boolean processResponseSucceed(String bodyStr, int tag) {
                final JsonObject result = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(bodyStr));
                // The response body must be an object whose result member is an array; each
                // element is later read as an object with name and id members.
                final JsonArray classArr = result.get("result").getAsJsonArray();
                firstClassAdapter = new FirstClassAdapter(SecondClassActivity.this, classArr);
                firstClassAdapter.setListClick(new OnListClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        super.onItemClick(position);

                        // name and id are read from the element at the tapped position, with "0"
                        // given to optString as the fallback value for both.
                        final String secondName = GsonJsonUtil.optString(classArr.get(position).getAsJsonObject().get("name"), "0");
                        final String classId = GsonJsonUtil.optString(classArr.get(position).getAsJsonObject().get("id"), "0");

                        Intent intent = new Intent(SecondClassActivity.this, EditProductActivity.class);
                        // firstName is not looked up here; it is forwarded unchanged from the
                        // intent that opened this screen.
                        intent.putExtra("firstName", getIntent().getStringExtra("firstName"));
                        intent.putExtra("secondName", secondName);
                        intent.putExtra("classId",classId);
                        startActivity(intent);
                        // Finishing here removes this picker from the back stack, so leaving
                        // EditProductActivity does not return to it.
                        finish();
                    }
                });
                ClassRv.setAdapter(firstClassAdapter);
                return true;
            }

            @Override
            public boolean processResponseFailed(String bodyStr, int tag) {
                return false;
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
            default:
                break;
        }
    }

}
