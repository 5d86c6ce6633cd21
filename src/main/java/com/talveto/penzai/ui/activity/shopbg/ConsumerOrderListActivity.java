/*
 * Lists the current user's orders, grouped by order time. init prepares the recycler view and
 * sends one request that carries only the session id. On success, the response is mapped to
 * UserOrderList, and each entry of result.list is copied into the data list of every subTotal
 * entry whose orderTime equals its ordertime. The regrouped object is then serialized back to
 * JSON, and its result.subTotal array feeds ConsumerOrderListAdapter. A failed response shows its
 * "msg" text as a toast.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.bean.UserOrderList;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.ui.adapter.ConsumerOrderListAdapter;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConsumerOrderListActivity extends BaseActivity {

    private RecyclerView orderListRv;
    /**
     * A new adapter is created on each successful response, because it takes the finished JSON
     * array in its constructor.
     */
    private ConsumerOrderListAdapter consumerOrderListAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);

        orderListRv = findViewById(R.id.order_list);
        orderListRv.setLayoutManager(new LinearLayoutManager(this));
        orderListRv.setFocusable(false);
        orderListRv.setNestedScrollingEnabled(false);
        orderListRv.setHasFixedSize(true);

        // The recycler view has no adapter until this request succeeds.
        requestData();
    }

    private void requestData() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int reqId) {
                return GlobalVariableBean.APIRoot + "/appcg/order/getUserOrderList";
            }

            @Override
            public void processParams(Map<String, Object> map, int reqId) {
                // Only the session id is sent; no order id or filter is passed.
                map.put("sessionId", MemberUtils.getSessionId(ConsumerOrderListActivity.this));
            }

            @Override
            public boolean processResponseSucceed(String response, int reqId) {
                UserOrderList userOrderList = GsonJsonUtil.mGson.fromJson(response, UserOrderList.class);

                // 重新组合数据
                List<UserOrderList.ResultBean.SubTotalBean.DataBean> tempData;
                // Groups by exact string match on order time, comparing every subtotal with every
                // order. With subtotals for times A and B and three orders timed A, A and B, A
                // gets two rows and B gets one. An order whose time matches no subtotal is not
                // shown.
                for (UserOrderList.ResultBean.SubTotalBean subTotalBean : userOrderList.getResult().getSubTotal()) {
                    tempData = new ArrayList<>();
                    for (UserOrderList.ResultBean.ListBean listBean : userOrderList.getResult().getList()) {

                        if (subTotalBean.getOrderTime().equals(listBean.getOrdertime())) {

                            // Each match is copied field by field into a fresh DataBean, so any
                            // DataBean field not set below keeps its default.
                            UserOrderList.ResultBean.SubTotalBean.DataBean dataBean = new UserOrderList.ResultBean.SubTotalBean.DataBean();
                            dataBean.setCloudTotal_fee(listBean.getCloudTotal_fee());
                            dataBean.setConsignee(listBean.getConsignee());
                            dataBean.setConsigneeAdds(listBean.getConsigneeAdds());
                            dataBean.setConsigneeTel(listBean.getConsigneeTel());
                            dataBean.setDeductTotal_fee(listBean.getDeductTotal_fee());
                            dataBean.setId(listBean.getId());
                            dataBean.setMyTotal_fee(listBean.getMyTotal_fee());
                            dataBean.setOrdertime(listBean.getOrdertime());
                            dataBean.setPlaceOrder(listBean.getPlaceOrder());
                            dataBean.setPlaceSex(listBean.getPlaceSex());
                            dataBean.setTakeProductWay(listBean.getTakeProductWay());
                            dataBean.setTotal_fee(listBean.getTotal_fee());
                            dataBean.setPlaceTel(listBean.getPlaceTel());

                            tempData.add(dataBean);
                        }
                    }
                    // Replaces whatever data the subtotal held, so it ends with exactly the orders
                    // matched in this pass, possibly none.
                    subTotalBean.setData(tempData);
                }

                // The round trip through JSON turns the regrouped beans into the JsonArray form
                // the adapter takes, with field names taken from Gson's mapping of the bean
                // classes.
                String json = GsonJsonUtil.mGson.toJson(userOrderList);
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(json));
                JsonArray orderList = jsonObject.get("result").getAsJsonObject().get("subTotal").getAsJsonArray();

                consumerOrderListAdapter = new ConsumerOrderListAdapter(ConsumerOrderListActivity.this, orderList);
                consumerOrderListAdapter.setListClick(new OnListClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        super.onItemClick(position);

                    }
                });
                orderListRv.setAdapter(consumerOrderListAdapter);
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int reqId) {
                // The failure body is parsed for a "msg" field; if it is absent, the toast text is
                // empty.
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                String msg = GsonJsonUtil.optString(jsonObject.get("msg"), "");
                ToastUtil.show(ConsumerOrderListActivity.this, msg);
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the back button is handled; it closes the list.
        if (view.getId() == R.id.navBack) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consumer_order_list;
    }
}
