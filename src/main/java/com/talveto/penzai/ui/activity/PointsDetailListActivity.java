/*
 * Shows the member's point and deposit balances above a log of point changes, with buttons that
 * lead to the exchange and rules screens. Both are reloaded through requestData each time the
 * screen resumes, so coming back from an exchange shows fresh figures. One callback class serves
 * both requests, and the captured request type picks the URL and how the reply is read. The log
 * reply replaces the list adapter's array, and the adapter is created on first use.
 */
package com.talveto.penzai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.view.NoScrollListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class PointsDetailListActivity extends BaseActivity{

    private NoScrollListView mListView;
    private TextView pointsTv;
    private TextView balanceTv;
    private MyAdapter myAdapter;

    /**
     * Request kinds captured by requestData's callback; any value other than Request_Point_Balance
     * is treated as the log request.
     */
    private static final int Request_Point_Balance = 1;
    private static final int Request_Point_Log = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_points_detail_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView backIv = (ImageView) findViewById(R.id.navBack);
        backIv.setOnClickListener(this);

        mListView = (NoScrollListView) findViewById(R.id.points_listView);

        pointsTv = (TextView) findViewById(R.id.points);
        balanceTv = (TextView) findViewById(R.id.balance);
        TextView toBalance = (TextView) findViewById(R.id.points_to_balance);
        toBalance.setOnClickListener(this);
        // No data is requested here; onResume does it, which also covers the first showing after
        // creation.
        findViewById(R.id.rule).setOnClickListener(this);
    }

    /**
     * Each call sends its own request carrying the stored session id, and each reply updates only
     * the views of its own kind.
     */
    private void requestData(final int requestType) {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int index) {
                if (requestType == Request_Point_Balance) {
                    return GlobalVariableBean.APIRoot + "/appcg/orderpoint/getPointInfo/";
                } else {
                    return GlobalVariableBean.APIRoot + "/appcg/orderpoint/getPointLog/";
                }
            }

            @Override
            public void processParams(Map<String, Object> params, int index) {
                params.put("sessionId", MemberUtils.getSessionId(PointsDetailListActivity.this));
            }

            @Override
            public boolean processResponseSucceed(String response, int index) {
                JsonElement json = GsonJsonUtil.parse(response);
                JsonObject object = GsonJsonUtil.optJsonObject(json);

                if (requestType == Request_Point_Balance) {
                    JsonObject result = object.get("result").getAsJsonObject();
                    // Missing point or balance fields are displayed as 0 rather than left empty.
                    pointsTv.setText("积分余额：" + GsonJsonUtil.optString(result.get("point"), "0"));
                    balanceTv.setText("存款余额：" + GsonJsonUtil.optString(result.get("balance"), "0") + "元");
                } else {
                    // For the log request, result is an array of entries, and the adapter reads
                    // createDate and descript from each one.
                    JsonArray array = object.get("result").getAsJsonArray();
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(array);
                        mListView.setAdapter(myAdapter);
                    }else {
                        myAdapter.setData(array);
                        myAdapter.notifyDataSetChanged();
                    }
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int index) {
                // The failure body is read as JSON, and its msg field is passed to the toast; when
                // msg is absent, the empty string is passed.
                JsonElement json = GsonJsonUtil.parse(response);
                JsonObject object = GsonJsonUtil.optJsonObject(json);
                String msg = GsonJsonUtil.optString(object.get("msg"), "");
                ToastUtil.show(PointsDetailListActivity.this, msg);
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
            case R.id.points_to_balance:
                startActivity(new Intent(this,PointsToBalanceActivity.class));
                break;
            case R.id.rule:
                startActivity(new Intent(this,PointsRuleActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, not just at creation, so balances changed on another
        // screen show when the user comes back.
        requestData(Request_Point_Log);
        requestData(Request_Point_Balance);
    }

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private JsonArray dataArr;

        public MyAdapter(JsonArray array) {
            dataArr = array;
            inflater= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Only swaps the reference; the caller follows with notifyDataSetChanged.
         */
        public void setData(JsonArray data){
            dataArr = data;
        }

        /**
         * Adds entries into the current array in place.
         */
        public void appendData(JsonArray array){
            dataArr.addAll(array);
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
            // Log entries are not given an id here, so the row position serves as the id; it is
            // not stable across reloads.
            return Long.parseLong(position + "");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            // A row is inflated and its TextView cached in the tag only when no reusable view is
            // given.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_points_detail,null);
                holder = new Holder();
                holder.detail = (TextView) convertView.findViewById(R.id.item_points_detail_tv);
                convertView.setTag(holder);
            }else {
                holder = (Holder) convertView.getTag();
            }

            JsonObject obj = (JsonObject) getItem(position);
            String time = GsonJsonUtil.optString(obj.get("createDate"),"");
            String descript = GsonJsonUtil.optString(obj.get("descript"),"");

            // show the date only up to the minutes
            String shortTime = time.length() >= 16 ? time.substring(0,16) : time;
            // Time and description share a single TextView, separated by four spaces.
            holder.detail.setText(shortTime+"    "+descript);

            return convertView;
        }

        private class Holder{
            TextView detail;
        }
    }

}
