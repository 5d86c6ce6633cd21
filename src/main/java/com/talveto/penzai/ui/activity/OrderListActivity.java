/*
 * Shows the user's orders grouped by order date and opens the detail screen for a tapped order.
 * requestData fetches a list whose entries each hold an "ordertime" and a "data" array of orders;
 * MyAdapter renders one row per entry with the date and a nested NoScrollListView driven by
 * MyAdapter2, which renders each order's quantity, total and status. Tapping an order passes its
 * "id" to OrderDetailActivity as "orderId". The back button returns to MainActivity after setting
 * PenzaiApplication.isChangeTab.
 */
package com.talveto.penzai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveto.penzai.PenzaiApplication;
import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.view.NoScrollListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class OrderListActivity extends BaseActivity {
    private ListView mListView;
    private MyAdapter myAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((ImageView) findViewById(R.id.navBack)).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.order_list_listview);
        requestData();
    }

    private void requestData() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestTag) {
                return GlobalVariableBean.APIRoot + "/appcg/order/getOrderList/";
            }

            @Override
            public void processParams(Map<String, Object> map, int requestTag) {
                // Session id and city area are the only parameters sent.
                map.put("sessionId", MemberUtils.getSessionId(OrderListActivity.this));
                map.put("area", MemberUtils.getCityNum(OrderListActivity.this));
            }

            @Override
            public boolean processResponseSucceed(String response, int requestTag) {
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                JsonArray resultArr = jsonObject.get("result").getAsJsonArray();
                // The adapter is created only while myAdapter is null, so a later successful
                // response would leave the list already shown unchanged.
                if (myAdapter == null) {
                    myAdapter = new MyAdapter(resultArr);
                    mListView.setAdapter(myAdapter);
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestTag) {
                // A failed load shows the server's "msg" in a toast and sets no adapter.
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                String msg = GsonJsonUtil.optString(jsonObject.get("msg"), "");
                ToastUtil.show(OrderListActivity.this, msg);
                return false;
            }
        }, 0, "GET", true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                // Back opens MainActivity rather than only finishing; isChangeTab is set before
                // the start so it is already true when MainActivity starts.
                Intent intent = new Intent(this, MainActivity.class);
                PenzaiApplication.isChangeTab = true;
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Outer adapter with one row per date group; each row binds its own inner adapter for that
     * group's orders.
     */
    private class MyAdapter extends BaseAdapter {
        private JsonArray dataArr;
        private LayoutInflater inflater;

        public MyAdapter(JsonArray dataArr_) {
            dataArr = dataArr_;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        /**
         * setData and appendData change the data without calling notifyDataSetChanged, so a caller
         * must do that for the list to redraw; appendData also grows the array handed to the
         * constructor, since it is held by reference.
         */
        public void setData(JsonArray data) {
            dataArr = data;
        }

        public void appendData(JsonArray data) {
            dataArr.addAll(data);
        }

        @Override
        public int getCount() {
            return dataArr.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Builds the id from the position through a string, so the id always equals the
            // position.
            return Long.parseLong(position + "");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_order_list_order_date, null);
                holder = new Holder();
                holder.orderDate = (TextView) convertView.findViewById(R.id.item_order_date);
                holder.itemListView = (NoScrollListView) convertView.findViewById(R.id.item_order_list);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final JsonObject jsonObject = (JsonObject) getItem(position);
            JsonArray dataArr = jsonObject.get("data").getAsJsonArray();
            holder.orderDate.setText(GsonJsonUtil.optString(jsonObject.get("ordertime"), ""));
            // A new inner adapter is made on each bind, because a recycled row may have shown
            // another date group before.
            MyAdapter2 adapter_ = new MyAdapter2(dataArr);
            holder.itemListView.setAdapter(adapter_);
            return convertView;
        }

        private class Holder {
            TextView orderDate;
            NoScrollListView itemListView;
        }
    }

    /**
     * Inner adapter listing the orders of one date group.
     */
    private class MyAdapter2 extends BaseAdapter {
        private JsonArray dataArr;
        private LayoutInflater inflater;

        public MyAdapter2(JsonArray dataArr_) {
            dataArr = dataArr_;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public void setData(JsonArray data) {
            dataArr = data;
        }

        public void appendData(JsonArray data) {
            dataArr.addAll(data);
        }

        @Override
        public int getCount() {
            return dataArr.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Needs each order's "id" to be a numeric string; a missing or non-numeric id makes
            // this call throw.
            return Long.parseLong(dataArr.get(position).getAsJsonObject().get("id").getAsString());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_order_list_detail, null);
                holder = new Holder();
                holder.orderQty = (TextView) convertView.findViewById(R.id.item_order_qty);
                holder.orderPrice = (TextView) convertView.findViewById(R.id.item_order_price);
                holder.orderDeleteLine = convertView.findViewById(R.id.item_order_delete_line);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final JsonObject jsonObject = (JsonObject) getItem(position);
            // Same status mapping as the detail screen: "1" shows unpaid in red, "2" shows paid,
            // and any other value shows a plain total with the delete line visible.
            String status = GsonJsonUtil.optString(jsonObject.get("status"), "");
            holder.orderQty.setText("数量：" + GsonJsonUtil.optString(jsonObject.get("total_qty"), ""));
            if (status.equals("1")) {
                holder.orderPrice.setText(Html.fromHtml("合计：" + GsonJsonUtil.optString(jsonObject.get("total_fee"), "") + "元<font color='#FF0000'>（未付）</font>"));
                holder.orderDeleteLine.setVisibility(View.GONE);
            } else if (status.equals("2")) {
                holder.orderPrice.setText("合计：" + GsonJsonUtil.optString(jsonObject.get("total_fee"), "") + "元（已付）");
                holder.orderDeleteLine.setVisibility(View.GONE);
            } else {
                holder.orderPrice.setText("合计：" + GsonJsonUtil.optString(jsonObject.get("total_fee"), "") + "元");
                holder.orderDeleteLine.setVisibility(View.VISIBLE);
            }
            // The listener is set again on every bind so a recycled row opens the order it now
            // shows; jsonObject is final so the listener captures this row's order.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                    // A missing id is passed on as an empty orderId.
                    intent.putExtra("orderId", GsonJsonUtil.optString(jsonObject.get("id"), ""));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private class Holder {
            TextView orderQty;
            TextView orderPrice;
            View orderDeleteLine;
        }
    }
}
