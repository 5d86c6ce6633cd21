/*
 * Shows a horizontal strip of categories and a vertical list of grouped entries loaded from the
 * server, with a side index view that scrolls the list to a chosen group. init sets up both
 * RecyclerViews and calls requestHttp, and every category tap calls it again. The selected
 * category lives in classId, which each request reads when it builds its parameters. Each
 * successful response builds the category list with a leading 全部 entry and rebuilds the grouped
 * list from the "result" object. It also hands the new list adapter's getAssort() values to the
 * AssortView.
 */
package com.talveto.penzai.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.talveto.penzai.ui.adapter.ProductIndexAdapter;
import com.talveto.penzai.ui.adapter.ProductSummaryAdapter;
import com.talveto.penzai.view.AssortView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProductSummaryActivity extends BaseActivity {

    private RecyclerView productSummaryIndexRv;
    private RecyclerView productSummaryRv;
    private ProductIndexAdapter productIndexAdapter;
    private ProductSummaryAdapter productSummaryAdapter;
    /**
     * Starts at "0" and is sent as secondClassId; a category tap overwrites it with that item's id
     * before the next request.
     */
    private String classId = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_summary;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((ImageView) findViewById(R.id.navBack)).setOnClickListener(this);

        productSummaryIndexRv = findViewById(R.id.product_summary_index_rv);
        //当知道Adapter内Item的改变不会影响RecyclerView宽高的时候，可以设置为true让RecyclerView避免重新计算大小。
        productSummaryIndexRv.setHasFixedSize(true);
        final  LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //RecyclerView设置水平滑动方向
        productSummaryIndexRv.setLayoutManager(linearLayoutManager);
        productSummaryIndexRv.setFocusable(false);
        productSummaryIndexRv.setNestedScrollingEnabled(false);

        productSummaryRv = findViewById(R.id.product_summary_rv);
        productSummaryRv.setHasFixedSize(true);
        final  LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        //RecyclerView设置垂直滑动方向
        productSummaryRv.setLayoutManager(linearLayoutManager2);
        productSummaryRv.setFocusable(false);
        productSummaryRv.setNestedScrollingEnabled(false);


        // The first load uses the initial classId of "0".
        requestHttp();
    }

    /**
     * Each call builds a fresh GET request with request id 0, so classId must already hold the
     * wanted category when this is called.
     */
    public void requestHttp() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestId) {
                return GlobalVariableBean.APIRoot + "/appcg/product/getIndexNamelist/";
            }

            @Override
            public void processParams(Map<String, Object> requestParam, int requestId) {
                // If the intent has no "area" extra, getStringExtra returns null and null is what
                // gets put.
                requestParam.put("area", getIntent().getStringExtra("area"));
                // The classId parameter stays fixed at "0"; the chosen category only travels in
                // secondClassId.
                requestParam.put("classId", "0");
                requestParam.put("secondClassId", classId);
            }

            @Override
            public boolean processResponseSucceed(String response, int requestId) throws Exception {
                JsonObject resultObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                // A response without "classList" makes get return null and the call on it throw,
                // ending the handler before any view is touched.
                JsonArray classList = resultObject.get("classList").getAsJsonArray();
                JsonArray newClassList = new JsonArray();
                // Synthetic first entry with id "0", so tapping position 0 sends secondClassId "0"
                // again; with a classList of 3 items newClassList has 4, and position 2 maps to
                // classList[1].
                JsonObject firstObj = new JsonObject();
                firstObj.addProperty("id", "0");
                firstObj.addProperty("name", "全部");
                newClassList.add(firstObj);
                newClassList.addAll(classList);
                // The index adapter is created on the first response only; later responses just
                // call notifyDataSetChanged on that same adapter.
                if (productIndexAdapter == null) {
                    productIndexAdapter = new ProductIndexAdapter(ProductSummaryActivity.this,newClassList);
                    productSummaryIndexRv.setAdapter(productIndexAdapter);
                } else {
                    productIndexAdapter.notifyDataSetChanged();
                }

                // Set again on every response; the listener reads the id by position from this
                // response's newClassList.
                productIndexAdapter.setListClick(new OnListClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        super.onItemClick(position);
                        JsonObject jsonObject = newClassList.get(position).getAsJsonObject();
                        classId = GsonJsonUtil.optString(jsonObject.get("id"), "");
                        requestHttp();
                    }
                });

                JsonElement jsonElementResult = resultObject.get("result");
                // If "result" is not a JSON object (an array or JSON null, say), an empty object
                // stands in, so the list ends up holding only the 全部 entry.
                JsonObject resultResult = jsonElementResult.isJsonObject() ? jsonElementResult.getAsJsonObject() : new JsonObject();
                // Gson turns a JSON object read as Map.class into a LinkedTreeMap, so keys come
                // back in the order the JSON lists them.
                Map<String, List<String>> mapPS = GsonJsonUtil.mGson.fromJson(resultResult, Map.class);
                List<Map<String, List<String>>> listSum = new ArrayList<Map<String, List<String>>>();
                // Each key becomes its own one-entry map so the adapter gets one item per group;
                // {"A":[..],"B":[..]} gives [{A},{B}], and the insert below makes it
                // [{全部:[全部]},{A},{B}].
                Iterator<String> iter = mapPS.keySet().iterator();
                while (iter.hasNext()) {
                    Map<String, List<String>> mapSum = new HashMap<>();
                    String key = iter.next();
                    mapSum.put(key, mapPS.get(key));
                    listSum.add(mapSum);
                }
                List<String> listFirst = new ArrayList<>();
                listFirst.add("全部");
                Map<String, List<String>> firstMapSum = new HashMap<>();
                firstMapSum.put("全部", listFirst);
                listSum.add(0, firstMapSum);


                // Unlike the index adapter, a new list adapter replaces the old one on every
                // response.
                productSummaryAdapter = new ProductSummaryAdapter(ProductSummaryActivity.this,listSum);
                productSummaryRv.setAdapter(productSummaryAdapter);


                // The touch listener is registered again on every response and refers to the
                // adapter just built.
                AssortView assortView = findViewById(R.id.assort);
                assortView.setAssort(productSummaryAdapter.getAssort());
                assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

                    @Override
                    public void onTouchAssortListener(String str) {

                        // The getAssort() position is used directly as the list position, so the
                        // two must line up; a letter not in it gives -1 and is ignored.
                        int position = productSummaryAdapter.getAssort().indexOf(str);
                        if (position != -1) {
                            //scrollToPosition 一步到位
                            productSummaryRv.scrollToPosition(position);
                        }
                    }

                    @Override
                    public void onTouchAssortUP() {

                    }
                });

                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestId) throws Exception {
                return false;
            }
        }, 0, "GET", true);
    }

    @Override
    public void onClick(View v) {
        // Runs the base handling first; this screen only adds the back button, which closes it.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.navBack) {
            finish();
        }
    }
}
