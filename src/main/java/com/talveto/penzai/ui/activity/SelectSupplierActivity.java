/*
 * Fetches a brand list with a GET request, shows it grouped in a RecyclerView with a letter index
 * beside it, and hands the user's choice back to the calling screen. init sets up the list and
 * starts the request. The success callback turns the "result" object into one single-entry map per
 * group key, builds the adapter, and links the AssortView index to list scrolling. Selections
 * arrive as Integer view ids through EventBus; two of those ids put a brand map into the result
 * Intent and close the screen. cloudWarehouseBrand is written by the response handler and read by
 * the event handler.
 */
package com.talveto.penzai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.base.event.BindEventBus;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.ui.adapter.SelectSupplierListAdapter;
import com.talveto.penzai.ui.fragment.ProductFragment;
import com.talveto.penzai.view.AssortView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onEventMainThread below only receives events while this activity is registered with EventBus.
 */
@BindEventBus
public class SelectSupplierActivity extends BaseActivity {

    private RecyclerView selectSupplierRv;
    private SelectSupplierListAdapter selectSupplierListAdapter;
    /**
     * Filled from the response's "cloudWarehouseBrand" and sent back when the cloud-warehouse row
     * is chosen; it stays null until a response succeeds.
     */
    private String cloudWarehouseBrand;

    @Override

    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ((ImageView) findViewById(R.id.navBack)).setOnClickListener(this);

            // Vertical linear list; setHasFixedSize tells RecyclerView that adapter changes do not
            // change the view's own size.
            selectSupplierRv=findViewById(R.id.select_supplier_rv);
        selectSupplierRv.setLayoutManager(new LinearLayoutManager(this));
        selectSupplierRv.setFocusable(false);
        selectSupplierRv.setNestedScrollingEnabled(false);
        selectSupplierRv.setHasFixedSize(true);
        // Runs after selectSupplierRv is bound, because the success callback sets the adapter on
        // it.
        requestHttp();



    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_supplier;
    }



    /**
     * Sends the request through HttpRequestFacade with request code 0 and method GET; the
     * callbacks supply the URL and parameters and handle the reply.
     */
    public void requestHttp() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/product/getbrandlist/";
            }

            @Override
            public boolean processResponseSucceed(String response, int requestCode) {

                JsonObject responseObject = GsonJsonUtil.parse(response);
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(responseObject);
                // JsonObject.get returns null for an absent key, so a reply without a "result"
                // object throws here before any UI is built.
                JsonObject result = jsonObject.get("result").getAsJsonObject();
                // optString falls back to "" when a field is missing, so the counts and brand are
                // never null after a successful parse.
                String originSupplierNum = GsonJsonUtil.optString(jsonObject.get("originSupplierNum"), "");
                String cloudWarehouseNum = GsonJsonUtil.optString(jsonObject.get("cloudWarehouseNum"), "");
                cloudWarehouseBrand = GsonJsonUtil.optString(jsonObject.get("cloudWarehouseBrand"),"");

                // Gson's default Map adapter keeps JSON key order, so the groups appear in the
                // order the server sent them.
                Map map = GsonJsonUtil.mGson.fromJson(result,Map.class);
                List<Map<String,List<Map<String,String>>>> mapList = new ArrayList<>();
                // Each key becomes its own one-entry map, so mapList has one element per group.
                // For example, {"A":[…],"B":[…]} becomes [{A:[…]}, {B:[…]}].
                for(Object key:map.keySet()){
                    Map<String,List<Map<String,String>>> hashMap = new HashMap<>();
                    hashMap.put((String) key,(List<Map<String, String>>) map.get(key));
                    mapList.add(hashMap);
                }

                selectSupplierListAdapter = new SelectSupplierListAdapter(SelectSupplierActivity.this,mapList, originSupplierNum,cloudWarehouseNum);
                selectSupplierRv.setAdapter(selectSupplierListAdapter);

                AssortView assort = (AssortView) findViewById(R.id.assort);

                // The index letters come from the adapter, so the side bar and the list always use
                // the same set of groups.
                assort.setAssort(selectSupplierListAdapter.getAssort());

                assort.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
                    @Override
                    public void onTouchAssortListener(String str) {
                        // indexOf returns -1 for a letter that has no group, and the check skips
                        // that case. Otherwise index i scrolls to adapter position i+1, so "B" at
                        // index 1 goes to position 2.
                        int touchNum = selectSupplierListAdapter.getAssort().indexOf(str);
                        if (-1 != touchNum) {
                            selectSupplierRv.scrollToPosition(touchNum+1);
                        }
                    }

                    @Override
                    public void onTouchAssortUP() {

                    }
                });

                return true;
            }

            @Override
            public void processParams(Map<String, Object> params, int requestCode) {

                // Sends the session, the user's city number and a fixed secondClassId of "0".
                params.put("sessionId", MemberUtils.getSessionId(SelectSupplierActivity.this));
                params.put("area", MemberUtils.getCityNum(SelectSupplierActivity.this));
                params.put("secondClassId","0");
            }

            @Override
            public boolean processResponseFailed(String response, int requestCode) throws Exception {
                return false;
            }
        }, 0, "GET", true);
    }

    /**
     * MAIN delivers the event on the UI thread, so setResult and finish run there. This method
     * receives every posted Integer, and any id other than the two checked below is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer id) {
        // "All" choice: the literal brand with IsCloudWarehouse "0".
        if (id==R.id.select_supplier_all){
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("brand","全部");
            hashMap.put("IsCloudWarehouse","0");

            Intent intent = new Intent();
            intent.setClass(this, ProductFragment.class);
            // HashMap is Serializable, so putExtra stores the map as a Serializable extra under
            // "supplierName".
            intent.putExtra("supplierName",hashMap);
            setResult(RESULT_OK,intent);
            finish();

        }else if (id==R.id.select_supplier_cloud_ware){
            HashMap<String, Object> hashMap = new HashMap<>();
            // Uses the brand from the last successful response, with IsCloudWarehouse "1" to mark
            // the cloud-warehouse choice.
            hashMap.put("brand",this.cloudWarehouseBrand);
            hashMap.put("IsCloudWarehouse","1");

            Intent intent = new Intent();
            intent.setClass(this, ProductFragment.class);
            intent.putExtra("supplierName",hashMap);
            setResult(RESULT_OK,intent);
            finish();

        }
    }
    /**
     * Going back calls finish without setResult, so the caller receives RESULT_CANCELED.
     */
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
}
