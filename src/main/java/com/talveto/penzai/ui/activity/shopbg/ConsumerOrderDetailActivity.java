/*
 * Shows one consumer order's details. init sets up the back button and two product lists, each
 * with an adapter over a field list, then sends one request for the order named by the "id" intent
 * extra. On success, the header text views are filled straight from the raw JSON "result" object.
 * The same response is also mapped to ConsumerOrderDetailBean to fill the two lists, and each list
 * and its title are shown only when its array is non-empty. Tapping a row in either list opens
 * EditProductActivity with that row's product_id.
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
import com.talveto.penzai.bean.ConsumerOrderDetailBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.ui.adapter.ConsumerCloudProductDetailAdapter;
import com.talveto.penzai.ui.adapter.ConsumerMyProductDetailAdapter;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConsumerOrderDetailActivity extends BaseActivity {

    private RecyclerView myProductRv, cloudProductRv;

    /**
     * These lists back the two adapters. The success callback appends rows to them, and the click
     * handlers index into them by adapter position, so each list and its adapter must stay the
     * same object pair.
     */
    private List<ConsumerOrderDetailBean.ResultBean.MyProductBean> myProductList;
    private List<ConsumerOrderDetailBean.ResultBean.CloudProductBean> cloudProductList;
    private ConsumerMyProductDetailAdapter myProductAdapter;
    private ConsumerCloudProductDetailAdapter cloudProductAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Sends back-button clicks to onClick below, which finishes the activity.
        findViewById(R.id.navBack).setOnClickListener(this);

        myProductList = new ArrayList<>();
        myProductRv = findViewById(R.id.my_product_list);
        myProductRv.setLayoutManager(new LinearLayoutManager(this));
        myProductRv.setFocusable(false);
        // Nested scrolling is off and the size is declared fixed, so the list neither dispatches
        // nested scroll events nor changes its own size when adapter content changes.
        myProductRv.setNestedScrollingEnabled(false);
        myProductRv.setHasFixedSize(true);
        myProductAdapter = new ConsumerMyProductDetailAdapter(this, myProductList);
        myProductAdapter.setListClick(new OnListClickListener() {
            @Override
            public void onItemClick(int position) {
                super.onItemClick(position);
                Intent intent = new Intent(ConsumerOrderDetailActivity.this, EditProductActivity.class);
                // position comes from the adapter built over myProductList, so it indexes the same
                // row that was tapped.
                intent.putExtra("productId", myProductList.get(position).getProduct_id());
                startActivity(intent);
            }
        });
        myProductRv.setAdapter(myProductAdapter);

        cloudProductList = new ArrayList<>();
        cloudProductRv = findViewById(R.id.cloud_product_list);
        cloudProductRv.setLayoutManager(new LinearLayoutManager(this));
        cloudProductRv.setFocusable(false);
        cloudProductRv.setNestedScrollingEnabled(false);
        cloudProductRv.setHasFixedSize(true);
        cloudProductAdapter = new ConsumerCloudProductDetailAdapter(this, cloudProductList);
        cloudProductAdapter.setListClick(new OnListClickListener() {
            @Override
            public void onItemClick(int position) {
                super.onItemClick(position);
                Intent intent = new Intent(ConsumerOrderDetailActivity.this, EditProductActivity.class);
                intent.putExtra("productId", cloudProductList.get(position).getProduct_id());
                startActivity(intent);
            }
        });
        cloudProductRv.setAdapter(cloudProductAdapter);

        // Called only after both adapters exist, because the success callback appends to their
        // lists and notifies them.
        requestData();
    }

    private void requestData() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int reqId) {
                return GlobalVariableBean.APIRoot + "/appcg/order/getUserOrderdetail";
            }

            @Override
            public void processParams(Map<String, Object> map, int reqId) {
                // The order id comes as a string extra from whoever started this screen; the
                // session id is read through MemberUtils.
                map.put("id", getIntent().getStringExtra("id"));
                map.put("sessionId", MemberUtils.getSessionId(ConsumerOrderDetailActivity.this));
            }

            @Override
            public boolean processResponseSucceed(String response, int reqId) {
                // Header fields are read with optString and an empty-string default, so a missing
                // field shows only its label.
                JsonObject responseJson = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                JsonObject resultJson = responseJson.get("result").getAsJsonObject();

                ((TextView) findViewById(R.id.order_no)).setText("订单号：" + GsonJsonUtil.optString(resultJson.get("order_no"), ""));
                ((TextView) findViewById(R.id.total_fee)).setText("金额：" + GsonJsonUtil.optString(resultJson.get("total_fee"), "") + "元");
                String orderTime = GsonJsonUtil.optString(resultJson.get("ordertime2"), "");
                ((TextView) findViewById(R.id.order_time)).setText(orderTime.substring(0, Math.min(16, orderTime.length())));

                // Only a placeSex of "1" is shown as male (男); any other value, including a
                // missing one, is shown as female (女).
                String personSex = GsonJsonUtil.optString(resultJson.get("placeSex"), "").equals("1") ? "男" : "女";
                ((TextView) findViewById(R.id.order_person)).setText("下单人：" + GsonJsonUtil.optString(resultJson.get("placeOrder"), "") + "  性别：" + personSex + "  " + GsonJsonUtil.optString(resultJson.get("placeTel"), ""));

                String personStr;
                // A takeProductWay of "0" picks the delivery label (收货人, recipient). Any other
                // value, including a missing one, picks the pickup label (提货人).
                if (GsonJsonUtil.optString(resultJson.get("takeProductWay"), "").equals("0")) {
                    personStr = "收货人：";
                } else {
                    personStr = "提货人：";
                }
                ((TextView) findViewById(R.id.take_product_person)).setText(personStr + GsonJsonUtil.optString(resultJson.get("consignee"), "") + "  " + GsonJsonUtil.optString(resultJson.get("consigneeTel"), ""));

                // The label chosen above also serves as the mode flag: delivery shows the
                // consignee address, and pickup shows the pickup flower shop.
                if (personStr.equals("收货人：")) {
                    ((TextView) findViewById(R.id.take_product_address)).setText("收货地址：" + GsonJsonUtil.optString(resultJson.get("consigneeAdds"), ""));
                } else {
                    ((TextView) findViewById(R.id.take_product_address)).setText("提货花店：" + GsonJsonUtil.optString(resultJson.get("takeFlowerShop"), ""));
                }

                // In delivery mode this line shows the freight fee in yuan; in pickup mode it
                // shows consigneeAdds under a pickup-address label.
                if (personStr.equals("收货人：")) {
                    ((TextView) findViewById(R.id.take_product_freight)).setText("物流费用：" + GsonJsonUtil.optString(resultJson.get("freight"), "") + "元");
                } else {
                    ((TextView) findViewById(R.id.take_product_freight)).setText("提货地址：" + GsonJsonUtil.optString(resultJson.get("consigneeAdds"), ""));
                }

                // The same response is mapped again with Gson into typed beans that feed the two
                // lists.
                ConsumerOrderDetailBean detailBean = GsonJsonUtil.mGson.fromJson(responseJson, ConsumerOrderDetailBean.class);
                if (detailBean.getResult().getMyProduct().size() > 0) {
                    ((TextView) findViewById(R.id.my_product_title)).setVisibility(View.VISIBLE);
                    myProductRv.setVisibility(View.VISIBLE);
                    // Rows are appended rather than replaced, then the adapter is told to redraw.
                    myProductList.addAll(detailBean.getResult().getMyProduct());
                    myProductAdapter.notifyDataSetChanged();
                } else {
                    ((TextView) findViewById(R.id.my_product_title)).setVisibility(View.GONE);
                    myProductRv.setVisibility(View.GONE);
                }

                // Cloud products follow the same rule: the title and list are shown only if the
                // array has entries, otherwise both are removed from layout with GONE.
                if (detailBean.getResult().getCloudProduct().size() > 0) {
                    ((TextView) findViewById(R.id.cloud_product_title)).setVisibility(View.VISIBLE);
                    cloudProductRv.setVisibility(View.VISIBLE);
                    cloudProductList.addAll(detailBean.getResult().getCloudProduct());
                    cloudProductAdapter.notifyDataSetChanged();
                } else {
                    ((TextView) findViewById(R.id.cloud_product_title)).setVisibility(View.GONE);
                    cloudProductRv.setVisibility(View.GONE);
                }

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
        // Only the back button is handled here; super.onClick runs first for every click.
        if (view.getId() == R.id.navBack) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout resource that this screen hands to the base class.
        return R.layout.activity_consumer_order_detail;
    }
}
