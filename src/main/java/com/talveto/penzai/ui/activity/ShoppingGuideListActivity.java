/*
 * Loads the shopping guide list for the user's city with a GET request and shows it in a
 * RecyclerView. Tapping an entry opens its "url" in WebViewActivity. init sets the title, prepares
 * the list, then starts the request. The success callback builds the adapter and click listener
 * from the same JSON array, so list positions and array indexes match.
 */
package com.talveto.penzai.ui.activity;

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
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.talveto.penzai.ui.adapter.ShoppingGuideAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class ShoppingGuideListActivity extends BaseActivity {

    private RecyclerView shoppingGuideRv;
    private ShoppingGuideAdapter shoppingGuideAdapter;

    @Override

    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ((ImageView) findViewById(R.id.navBack)).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText("购物指南");
            // The list is prepared before requestData because the success callback sets its
            // adapter.
            shoppingGuideRv=findViewById(R.id.shopping_guide_lv);
        shoppingGuideRv.setLayoutManager(new LinearLayoutManager(this));
        shoppingGuideRv.setFocusable(false);
        shoppingGuideRv.setNestedScrollingEnabled(false);
        shoppingGuideRv.setHasFixedSize(true);
        requestData();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopping_guide;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.navBack:
                finish();
                break;
                default:break;
        }
    }

    /**
     * Sends request code 0 with GET through HttpRequestFacade, which calls back into the
     * IHttpProcess methods below.
     */
    private void requestData() {

        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/product/shoppingGuideList/";
            }

            @Override
            public boolean processResponseSucceed(String response, int requestCode) {

                JsonObject responseObject = GsonJsonUtil.parse(response);
                JsonObject root = GsonJsonUtil.optJsonObject(responseObject);
                // Reads "result" and then its "data" array. If either is missing, get returns null
                // and the call throws.
                JsonObject result = root.get("result").getAsJsonObject();
                JsonArray data = result.get("data").getAsJsonArray();

                shoppingGuideAdapter = new ShoppingGuideAdapter(ShoppingGuideListActivity.this,data);
                shoppingGuideAdapter.setListClick(new OnListClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The base listener's handler runs before the entry is opened.
                        super.onItemClick(position);

                        Intent intent = new Intent(ShoppingGuideListActivity.this, WebViewActivity.class);
                        // The tapped position indexes the captured data array directly, so
                        // position 2 opens the third entry's "url".
                        JsonObject jsonObject = data.get(position).getAsJsonObject();
                        intent.putExtra("url",GsonJsonUtil.optString(jsonObject.get("url")));
                        startActivity(intent);

                    }
                });
                shoppingGuideRv.setAdapter(shoppingGuideAdapter);
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestCode) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int requestCode) {

                // The only parameter is the user's city number; no session is sent.
                params.put("area", MemberUtils.getCityNum(ShoppingGuideListActivity.this));
            }


        }, 0, "GET", true);
    }

}
