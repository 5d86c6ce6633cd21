/*
 * Shows one order, picked by the "orderId" intent extra, and lets the user read and save the
 * logistics company chosen for it. init wires the views and starts two requests: requestData
 * fetches the order and fills the status, price, quantity, item list and comment list, while
 * requestLogistics fetches the saved logistics name. onResume calls requestData again, so the
 * order is reloaded whenever the screen comes back to the front. The logistics dialog saves
 * through requestLogistics, whose success path fetches the name again to refresh the label.
 */
package com.talveto.penzai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.EditDialog;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.ui.adapter.OrderCommentAdapter;
import com.talveto.penzai.ui.adapter.OrderDetailAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity {
    /**
     * Action codes for requestLogistics: the first reads the saved logistics name, the second
     * saves a new one and then reads it back.
     */
    private static final int Request_Logistics = 1;
    private static final int Request_Change_Logistics = 2;
    private RecyclerView mProductListView;
    private RecyclerView mCommentListView;
    private TextView mStatus;
    private TextView mQuantity;
    private TextView mPrice;
    private TextView mDeletePerson;
    private OrderDetailAdapter orderDetailAdapter;
    private OrderCommentAdapter orderCommentAdapter;
    /**
     * Date-only pattern used to parse the order time; DateFormat.parse(String) stops once the
     * pattern is matched, so any trailing time text is ignored.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private TextView head_more;
    private LinearLayout commentView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((ImageView) findViewById(R.id.navBack)).setOnClickListener(this);
        findViewById(R.id.change_logistics).setOnClickListener(this);

        // The header action button becomes the whole-order review entry; requestData later shows
        // or hides it from the order's age in days.
        head_more = (TextView) findViewById(R.id.head_more);
        head_more.setText("整单评价");
        head_more.setOnClickListener(this);
        mProductListView = (RecyclerView) findViewById(R.id.order_detail_listview);
        mProductListView.setLayoutManager(new LinearLayoutManager(this));
        mProductListView.setFocusable(false);
        // Nested scrolling and focus are turned off on both lists so they do not take scroll or
        // focus from the page around them.
        mProductListView.setNestedScrollingEnabled(false);
        mProductListView.setHasFixedSize(true);
        mStatus = (TextView) findViewById(R.id.order_detail_status);
        mQuantity = (TextView) findViewById(R.id.order_detail_sum_qty);
        mPrice = (TextView) findViewById(R.id.order_detail_sum_price);
        mDeletePerson = (TextView) findViewById(R.id.order_detail_delete_person);
        commentView = (LinearLayout) findViewById(R.id.comment_view);
        mCommentListView = (RecyclerView) findViewById(R.id.order_comment_listview);
        mCommentListView.setLayoutManager(new LinearLayoutManager(this));
        mCommentListView.setFocusable(false);
        mCommentListView.setNestedScrollingEnabled(false);
        mCommentListView.setHasFixedSize(true);
        // Each request updates its own views: requestData fills the order fields and lists,
        // requestLogistics only the logistics label.
        requestData();
        requestLogistics(Request_Logistics, "");
    }

    private void requestData() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestTag) {
                return GlobalVariableBean.APIRoot + "/appcg/order/getOneOrder/";
            }

            @Override
            public void processParams(Map<String, Object> map, int requestTag) {
                map.put("sessionId", MemberUtils.getSessionId(OrderDetailActivity.this));
                map.put("area", MemberUtils.getCityNum(OrderDetailActivity.this));
                // The order key here is "order_id", while the logistics calls send "orderId"; both
                // take their value from the same intent extra.
                map.put("order_id", getIntent().getStringExtra("orderId"));
            }

            @Override
            public boolean processResponseSucceed(String response, int requestTag) {
                // The response is read as result[0], which holds "ordertime" and a "data" array
                // whose first entry is the order, with its "children" items and its "comment"
                // list.
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                JsonArray resultArr = jsonObject.get("result").getAsJsonArray();
                JsonObject order = resultArr.get(0).getAsJsonObject().get("data").getAsJsonArray().get(0).getAsJsonObject();
                String orderTime = GsonJsonUtil.optString(resultArr.get(0).getAsJsonObject().get("ordertime"), "");
                JsonArray data_ = order.get("children").getAsJsonArray();
                JsonArray comment_ = order.get("comment").getAsJsonArray();
                // data starts with every item and then gets the deleted copies appended, so the
                // adapter shows all originals first and the copies after them.
                JsonArray data = new JsonArray();
                data.addAll(data_);
                // partly deleted items are listed a second time as a copy marked "isDel"
                for (int i = 0; i < data_.size(); i++) {
                    JsonObject child = data_.get(i).getAsJsonObject();
                    // An item is listed twice only when neither qty nor del_qty is "0"; a missing
                    // field reads as "" and so counts as non-zero. For example qty "3" and del_qty
                    // "1" give two rows, while qty "0" and del_qty "3" give one.
                    if (!GsonJsonUtil.optString(child.get("qty"), "").equals("0") && !GsonJsonUtil.optString(child.get("del_qty"), "").equals("0")) {
                        // The copy is made by serialising and reparsing, because data holds the
                        // same JsonObject references as data_, and adding "isDel" directly would
                        // also mark the original row.
                        JsonObject deletedCopy = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(data_.get(i).getAsJsonObject().toString()));
                        deletedCopy.addProperty("isDel", "true");
                        data.add(deletedCopy);
                    }

                }
                // Status "1" shows the price as unpaid with a red HTML note and hides the
                // logistics block; "2" shows it as paid and shows the block; any other value,
                // including a missing status, is treated as deleted.
                if (GsonJsonUtil.optString(order.get("status"), "").equals("1")) {
                    mStatus.setText("状态：已下单");
                    mPrice.setText(Html.fromHtml("价格：" + GsonJsonUtil.optString(order.get("total_fee"), "") + "元<font color='#FF0000'>（未付）</font>"));
                    mDeletePerson.setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.logistics_layout)).setVisibility(View.GONE);
                } else if (GsonJsonUtil.optString(order.get("status"), "").equals("2")) {
                    mStatus.setText("状态：已受理");
                    mPrice.setText("价格：" + GsonJsonUtil.optString(order.get("total_fee"), "") + "元（已付）");
                    mDeletePerson.setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.logistics_layout)).setVisibility(View.VISIBLE);
                } else {
                    mStatus.setText("状态：已删除");
                    mPrice.setText("价格：" + GsonJsonUtil.optString(order.get("total_fee"), "") + "元");
                    mDeletePerson.setVisibility(View.VISIBLE);
                    // The deleter's name and time come from the first row of data; the time string
                    // loses its last three characters, so a value in "yyyy-MM-dd HH:mm:ss" form is
                    // shown as "yyyy-MM-dd HH:mm".
                    mDeletePerson.setText("删除者：" + GsonJsonUtil.optString(data.get(0).getAsJsonObject().get("del_user"), "") + "，" + GsonJsonUtil.optString(data.get(0).getAsJsonObject().get("del_time"), "2018-01-01 00:00").substring(0, GsonJsonUtil.optString(data.get(0).getAsJsonObject().get("del_time"), "2018-01-01 00:00").length() - 3));
                    ((LinearLayout) findViewById(R.id.logistics_layout)).setVisibility(View.GONE);
                }
                mQuantity.setText("数量：" + GsonJsonUtil.optString(order.get("total_qty"), ""));
                // Stays 0 when the order time cannot be parsed, so such an order counts as placed
                // today.
                long timeDiff = 0;
                try {
                    long orderTimeStamp = simpleDateFormat.parse(orderTime).getTime();
                    // Whole days since the order, truncated by integer division: 20 days and 23
                    // hours gives 20.
                    timeDiff = (System.currentTimeMillis() - orderTimeStamp) / 1000 / 60 / 60 / 24;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Both adapters are built anew on every load, so each reload replaces what the
                // lists show.
                orderDetailAdapter = new OrderDetailAdapter(OrderDetailActivity.this, data, timeDiff);
                mProductListView.setAdapter(orderDetailAdapter);
                // The comment section and its list are shown only when the order has at least one
                // comment.
                if (comment_.size() > 0) {
                    commentView.setVisibility(View.VISIBLE);
                    mCommentListView.setVisibility(View.VISIBLE);
                    orderCommentAdapter = new OrderCommentAdapter(OrderDetailActivity.this, comment_);
                    mCommentListView.setAdapter(orderCommentAdapter);
                } else {
                    commentView.setVisibility(View.GONE);
                    mCommentListView.setVisibility(View.GONE);
                }
                // Whole-order review stays offered up to a timeDiff of 20; at 21 days or more the
                // button is hidden.
                if (timeDiff > 20) {
                    head_more.setVisibility(View.GONE);
                } else {
                    head_more.setVisibility(View.VISIBLE);
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestTag) {
                // On failure the server's "msg" text is shown, or an empty toast when the response
                // has none.
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                String msg = GsonJsonUtil.optString(jsonObject.get("msg"), "");
                ToastUtil.show(OrderDetailActivity.this, msg);
                return false;
            }
        }, 0, "GET", true);
    }

    /**
     * One request path serves both actions: action chooses the URL and whether the logistics text
     * is sent; the logistics argument is ignored when reading.
     */
    private void requestLogistics(final int action, final String logistics) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestTag) {
                if (action == Request_Logistics) {
                    return GlobalVariableBean.APIRoot + "/appcg/order/getOrderLogistics/";
                } else {
                    return GlobalVariableBean.APIRoot + "/appcg/order/savepOrderLogistics/";
                }
            }

            @Override
            public void processParams(Map<String, Object> map, int requestTag) {
                map.put("sessionId", MemberUtils.getSessionId(OrderDetailActivity.this));
                map.put("area", MemberUtils.getCityNum(OrderDetailActivity.this));
                map.put("orderId", getIntent().getStringExtra("orderId"));
                if (action == Request_Change_Logistics) {
                    map.put("logistics", logistics);
                }
            }

            @Override
            public boolean processResponseSucceed(String response, int requestTag) {
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                // Reading fills the label from result.logistics; saving shows a success toast and
                // starts a read, so the label shows what the server now holds.
                if (action == Request_Logistics) {
                    String logistics = GsonJsonUtil.optString(jsonObject.get("result").getAsJsonObject().get("logistics"), "");
                    ((TextView) findViewById(R.id.choose_logistics)).setText("选择的物流公司：" + logistics);
                } else if (action == Request_Change_Logistics) {
                    ToastUtil.show(OrderDetailActivity.this, "保存成功");
                    requestLogistics(Request_Logistics, "");
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestTag) {
                // Failures of either action end here with no message to the user.
                return false;
            }
        }, 0, "POST", false);
    }

    private void showDialog() {
        final EditDialog editDialog = new EditDialog(this);
        editDialog.setTitle("请输入本订单所选择的物流公司名称：");
        editDialog.setYesOnclickListener("确定", new EditDialog.onYesOnclickListener() {
            @Override
            public void onYesClick(String content) {
                // Empty input keeps the dialog open with a reminder toast; non-empty input is sent
                // as a save and the dialog closes without waiting for the reply.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(OrderDetailActivity.this, "请输入本订单所选择的物流公司名称");
                } else {
                    requestLogistics(Request_Change_Logistics, content);
                    editDialog.dismiss();
                }

            }
        });
        editDialog.setNoOnclickListener("取消", new EditDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the order on every resume, such as after returning from the review screen, so
        // status, lists and the review button reflect any change made there.
        requestData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.change_logistics:
                showDialog();
                break;
            case R.id.head_more:
                Intent intent = new Intent(this, CommentOrderActivity.class);
                // The review screen receives the same order id this screen was opened with.
                intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                startActivity(intent);
                break;
        }
    }
}
