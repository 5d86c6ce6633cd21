/*
 * Lets the user pick a product's first-level category. init titles the screen and sets up the
 * list, then one request asks for classes with classPid "0" and level "1". The result array goes
 * to FirstClassAdapter and is also kept for the click handler. On a tap, that handler sends the
 * chosen row's id and name to SecondClassActivity as classPid and firstName, then closes this
 * screen.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

public class FirstClassActivity extends BaseActivity {

    private RecyclerView ClassRv;
    private FirstClassAdapter firstClassAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.class_title)).setText("请选择产品的一级分类");

        ClassRv = findViewById(R.id.class_rv);
        ClassRv.setLayoutManager(new LinearLayoutManager(this));
        ClassRv.setFocusable(false);
        ClassRv.setNestedScrollingEnabled(false);
        ClassRv.setHasFixedSize(true);

        requestData();
    }

    private void requestData() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int reqId) {
                return GlobalVariableBean.APIRoot + "/appcg/Product/getProductClass/";
            }

            @Override
            public void processParams(Map<String, Object> map, int reqId) {
                // Parent id "0" with level "1" requests the first-level classes; the id the user
                // picks becomes the classPid passed to the next screen.
                map.put("classPid", "0");
                map.put("level", "1");
            }

            @Override
            public boolean processResponseSucceed(String response, int reqId) {
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                // Declared final so the click listener reads the same array the adapter shows,
                // keeping positions aligned with rows.
                final JsonArray result = jsonObject.get("result").getAsJsonArray();

                firstClassAdapter = new FirstClassAdapter(FirstClassActivity.this, result);
                firstClassAdapter.setListClick(new OnListClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        super.onItemClick(position);

                        // A missing id or name falls back to the string "0".
                        String classPid = GsonJsonUtil.optString(result.get(position).getAsJsonObject().get("id"), "0");
                        String firstName = GsonJsonUtil.optString(result.get(position).getAsJsonObject().get("name"), "0");
                        Intent intent = new Intent(FirstClassActivity.this, SecondClassActivity.class);
                        intent.putExtra("classPid", classPid);
                        intent.putExtra("firstName", firstName);
                        startActivity(intent);
                        // Because this screen finishes itself here, leaving the second-level
                        // screen does not return to this list.
                        finish();
                    }
                });
                ClassRv.setAdapter(firstClassAdapter);
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int reqId) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.navBack) {
            // Only the back button is handled; it closes the screen without a selection.
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_first_class;
    }
}
