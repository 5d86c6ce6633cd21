/*
 * Lets the user change the quantity of each item in an order list passed in as JSON, and keeps the
 * quantity and price totals at the bottom in step. init parses the result.children array from the
 * intent extra, builds the adapter and computes the starting totals. Each row has minus and plus
 * buttons and an editable number. Every change updates the row, the shared totals and the per-row
 * list, and sends the new quantity for that product to the server. The done button and back arrow
 * only close the screen.
 */
package com.talveto.penzai.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改数量
 */
public class ModifyQuantityActivity extends BaseActivity {

    /**
     * head_more is the header's right-hand button, shown here as the done button. mQuantity and
     * mPrice show the totals.
     */
    private TextView head_more,mQuantity,mPrice;
    private ListView mListView;
    private MyAdapter myAdapter;
    private String resultStr;
    /**
     * Running totals shared by init, the minus and plus handlers and the text watcher. Each of
     * them writes these fields and then refreshes mQuantity and mPrice.
     */
    private int sumQuantity = 0;
    private float sumPrice = 0;
    /**
     * One map per row, at the same position as its JSON item, holding the effective unit price,
     * the current number and the product id as strings. The adapter constructor fills it, and
     * every later quantity change is written here, not into the JSON.
     */
    private List<HashMap<String,String>> list = null;
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((ImageView) findViewById(R.id.navBack)).setOnClickListener(this);
        head_more = (TextView) findViewById(R.id.head_more);
        head_more.setVisibility(View.VISIBLE);
        head_more.setText("完成");
        head_more.setOnClickListener(this);
        mQuantity = (TextView) findViewById(R.id.order_detail_sum_qty);
        mPrice = (TextView) findViewById(R.id.order_detail_sum_price);
        mListView = (ListView) findViewById(R.id.order_detail_listview);
        // The extra must be JSON whose result object holds a children array. If either is missing,
        // get returns null and init throws.
        resultStr= getIntent().getStringExtra("resultStr");

        JsonObject json = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(resultStr));
        JsonObject jsonResult = json.get("result").getAsJsonObject();
        JsonArray childrenArr = jsonResult.get("children").getAsJsonArray();


        // The adapter is built once. Its constructor also fills list, which the totals loop below
        // does not use.
        if(myAdapter==null){
            myAdapter = new MyAdapter(childrenArr);
            mListView.setAdapter(myAdapter);

        }
        // Starting totals: a row with isBox "1" counts qty times boxPrice, and any other value
        // counts qty times price. For example, qty 3 at price 54.10 adds 162.30 and qty 2 boxed at
        // 1.54 adds 3.08, giving 165.38 and a quantity of 5.
        for(int i=0;i<childrenArr.size();i++){

            JsonObject object=childrenArr.get(i).getAsJsonObject();
            //2.数量, 例如：2
            int qty = GsonJsonUtil.optInt(object.get("qty"), 0);
            // A missing price or boxPrice counts as zero, but a value that is not a number makes
            // parseFloat throw.
            float price = Float.parseFloat(GsonJsonUtil.optString(object.get("price"), "0"));

            String isBox = GsonJsonUtil.optString(object.get("isBox"),"");
            float boxPrice=Float.parseFloat(GsonJsonUtil.optString(object.get("boxPrice"), "0.00"));

            if(isBox.equals("1")){//箱
                sumPrice+=qty*boxPrice;
            }else{
                sumPrice+=qty*price;
            }
            sumQuantity+=qty;
        }

        mQuantity.setText("数量："+sumQuantity);
        // Shown rounded to two decimals, so float rounding in the sum does not show.
        mPrice.setText("合计："+String.format("%.2f",sumPrice)+"元");

    }


    /**
     * Computes the same sum as the loop in init from the given array and returns it without
     * touching the running totals. An empty or missing isBox falls back to the unit price.
     */
    private float getSumPrice(JsonArray jsonArray){
        float sumPrice = 0;
        for(int i=0;i<jsonArray.size();i++){
            JsonObject object=jsonArray.get(i).getAsJsonObject();
            //2.数量, 例如：2
            int qty = GsonJsonUtil.optInt(object.get("qty"), 0);
            //3.价格, 例如：54.10
            float price = Float.parseFloat(GsonJsonUtil.optString(object.get("price"),"0"));
            //4.是否箱
            String isBox = GsonJsonUtil.optString(object.get("isBox"),"");
            //5.箱单价, 例如：1.54
            float boxPrice=Float.parseFloat(GsonJsonUtil.optString(object.get("boxPrice"), "0.00"));
            if((!TextUtils.isEmpty(isBox))&&isBox.equals("1")){//箱
                sumPrice+=qty*boxPrice;
            }else{
                sumPrice+=qty*price;
            }
        }
        return sumPrice;
    }

    /**
     * Sends one product's new quantity with the session id and the city number as area. The
     * response is not read, and success only returns true.
     */
    private void requestData(final String product_id, final String qty) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int methodIndex) {
                return GlobalVariableBean.APIRoot + "/appcg/order/alertCartProduct/";
            }

            @Override
            public void processParams(Map<String, Object> params, int methodIndex) {
                params.put("sessionId", MemberUtils.getSessionId(ModifyQuantityActivity.this));
                params.put("area", MemberUtils.getCityNum(ModifyQuantityActivity.this));
                params.put("product_id", product_id);
                params.put("qty", qty);
            }

            @Override
            public boolean processResponseFailed(String result, int methodIndex) {
                return false;
            }

            @Override
            public boolean processResponseSucceed(String result, int methodIndex) {
                return true;
            }
        }, 0, "GET", true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_quantity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.navBack:
                finish();
                break;
            // Each change has already been sent when it was made, so done only closes the screen.
            case R.id.head_more:
                finish();
                break;
        }
    }

    private class MyAdapter extends BaseAdapter{

        private JsonArray dataArr;
        private LayoutInflater inflater;
        /**
         * Builds list from the items. An empty or "0" isBox keeps price as the effective price,
         * any other value keeps boxPrice, and qty becomes the starting number.
         */
        public MyAdapter(JsonArray arr){
            list = new ArrayList<HashMap<String, String>>();
            dataArr = arr;
            for(int i=0;i<arr.size();i++){
                HashMap<String,String> map = new HashMap<String, String>();
                //箱单价还是彻底单价
                if(TextUtils.isEmpty(GsonJsonUtil.optString(arr.get(i).getAsJsonObject().get("isBox"),""))||GsonJsonUtil.optString(arr.get(i).getAsJsonObject().get("isBox"),"").equals("0")){
                    map.put("price",GsonJsonUtil.optString(arr.get(i).getAsJsonObject().get("price"),""));
                }else{
                    map.put("price",GsonJsonUtil.optString(arr.get(i).getAsJsonObject().get("boxPrice"),""));
                }

                map.put("number",GsonJsonUtil.optString(arr.get(i).getAsJsonObject().get("qty"),""));
                map.put("product_id",GsonJsonUtil.optString(arr.get(i).getAsJsonObject().get("product_id"),""));
                list.add(map);
            }
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Replaces the items that getCount and getItem read. list is left as built in the
         * constructor.
         */
        public void setData(JsonArray arr) {
            dataArr = arr;
        }

        /**
         * Adds to the same JSON array. list is not extended.
         */
        public void appendData(JsonArray arr) {
            dataArr.addAll(arr);
        }

        @Override
        public int getCount() {
            // One row per JSON item. getView reads list at the same index for each row's number.
            return dataArr.size();
        }

        @Override
        public Object getItem(int index) {
            return dataArr.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {

            View view = convertView;
            final Holder hold;
            // A new row inflates the layout and caches its views in a Holder kept as the tag. A
            // recycled row reuses that Holder.
            if (view == null) {
                view = inflater.inflate(R.layout.item_modify_quantity, null);
                hold = new Holder();

                hold.productName = (TextView)view.findViewById(R.id.item_product_name);
                hold.productQuantity = (TextView)view.findViewById(R.id.item_price_and_quantity);
                hold.productSum = (TextView)view.findViewById(R.id.item_sum);

                hold.mReduce = (TextView) view.findViewById(R.id.reduce_num);
                hold.mNumber = (EditText) view.findViewById(R.id.buy_number);
                hold.mIncrease = (TextView) view.findViewById(R.id.increase_num);
                hold.itemPriceCategory = (TextView)view.findViewById(R.id.item_price_category);
                hold.itemPrice = (TextView)view.findViewById(R.id.item_price);

                view.setTag(hold);
            } else {
                hold = (Holder) view.getTag();
            }

            // Items are JSON objects. Their fields give the name, prices and unit, while the
            // quantity comes from list.
            JsonObject object = (JsonObject) getItem(index);
            //1.传前台不处理
            String product_id = GsonJsonUtil.optString(object.get("product_id"),"");
            //箱单价
            final String boxPrice = GsonJsonUtil.optString(object.get("boxPrice"),"0.00");
            //单价
            final String price = GsonJsonUtil.optString(object.get("price"),"0.00");
            //2.是否箱,判定：等于1则为箱单价；等于0则为彻底单价
            final String isBox = GsonJsonUtil.optString(object.get("isBox"),"0");
            // The row's current quantity, as edited so far; it starts as the item's qty, which must
            // be an integer string (a missing one is stored as "", and parseInt throws).
            final int qty=   Integer.parseInt(list.get(index).get("number"));


            // A boxed item is counted in boxes. Otherwise the item's own unit is shown, or nothing
            // if it has none.
            final String unit = isBox.equals("1") ? "箱" : GsonJsonUtil.optString(object.get("unit"), "");
            if(TextUtils.isEmpty(isBox)||isBox.equals("0")){//彻底单价
                hold.itemPriceCategory.setText("到货价");
                hold.itemPriceCategory.setBackgroundResource(R.color.price_background_orange);
                hold.itemPrice.setText("￥"+price+"/"+unit);
                // The row subtotal is quantity times the chosen price, for example 3 × 54.10 shows
                // ￥162.30.
                hold.productSum.setText("￥"+String.format("%.2f",qty*Float.parseFloat(price)));
            }else{//箱
                hold.itemPriceCategory.setText("到货价");
                hold.itemPriceCategory.setBackgroundResource(R.color.price_background_orange);
                hold.itemPrice.setText("￥"+boxPrice+"/"+unit);
                hold.productSum.setText("￥"+String.format("%.2f", qty * Float.parseFloat(boxPrice)));
            }


            hold.productName.setText(GsonJsonUtil.optString(object.get("name"), ""));
            hold.productQuantity.setText(qty+unit);
            //复用的视图先移除旧的监听，避免写入其他行
            if (hold.numberWatcher != null) {
                hold.mNumber.removeTextChangedListener(hold.numberWatcher);
            }
            // With the old watcher removed, filling the field for this row triggers no recompute
            // and no request.
            hold.mNumber.setText(list.get(index).get("number"));
            hold.mReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The count never goes below 1. At 1 a tap changes nothing locally but still
                    // sends the current quantity.
                    int num = Integer.parseInt(list.get(index).get("number"));
                    if (num > 1) {
                        list.get(index).put("number", num - 1 + "");
                        hold.productQuantity.setText(list.get(index).get("number")+unit);
                        if(isBox.equals("1")){
                            hold.productSum.setText("￥"+String.format("%.2f", Float.parseFloat(boxPrice)*Float.parseFloat(list.get(index).get("number"))));
                            // The minus and plus buttons adjust the running totals by one unit's
                            // price. The field is set after that, and its watcher then recomputes
                            // both totals from the whole list, as for typed input.
                            sumPrice = sumPrice - Float.parseFloat(boxPrice);
                        }else {
                            hold.productSum.setText("￥"+String.format("%.2f", Float.parseFloat(price)*Float.parseFloat(list.get(index).get("number"))));
                            sumPrice = sumPrice - Float.parseFloat(price);
                        }
                        sumQuantity--;
                        mQuantity.setText("数量："+sumQuantity);
                        mPrice.setText("合计："+String.format("%.2f",sumPrice)+"元");
                        // Setting the field fires this row's attached watcher, which stores the
                        // number again and recomputes the totals from list.
                        hold.mNumber.setText(list.get(index).get("number"));
                    }
                    String product_id = list.get(index).get("product_id");
                    String qty = list.get(index).get("number");
                    requestData(product_id, qty);
                }
            });

            hold.mIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // There is no upper limit. Each tap adds one unit's price to the total, for
                    // example a boxed row at 1.54 raises it by 1.54.
                    int num = Integer.parseInt(list.get(index).get("number"));

                    list.get(index).put("number", num + 1 + "");
                    hold.productQuantity.setText(list.get(index).get("number")+unit);
                    if(isBox.equals("1")){
                        hold.productSum.setText("￥"+String.format("%.2f", Float.parseFloat(boxPrice)*Float.parseFloat(list.get(index).get("number"))));
                        sumPrice = sumPrice + Float.parseFloat(boxPrice);
                    }else {
                        hold.productSum.setText("￥"+String.format("%.2f", Float.parseFloat(price)*Float.parseFloat(list.get(index).get("number"))));
                        sumPrice = sumPrice + Float.parseFloat(price);
                    }
                    sumQuantity++;
                    mQuantity.setText("数量："+sumQuantity);
                    mPrice.setText("合计："+String.format("%.2f",sumPrice)+"元");
                    hold.mNumber.setText(list.get(index).get("number"));

                    String product_id = list.get(index).get("product_id");
                    String qty = list.get(index).get("number");
                    requestData(product_id, qty);
                }
            });

            // A new watcher is made on each bind, so it captures this row's index, prices and
            // holder. It is stored in the holder so the next bind of this view can remove it.
            hold.numberWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // An emptied field is ignored, so list keeps the last number and the totals
                    // stay as they were.
                    if(!TextUtils.isEmpty(editable.toString())){
                        // parseInt turns "007" into "7" before it is stored. Text that is not an
                        // integer throws here.
                        list.get(index).put("number",Integer.parseInt(editable.toString())+"");
                        hold.productQuantity.setText(list.get(index).get("number")+unit);
                        if(isBox.equals("1")){
                            hold.productSum.setText("￥"+String.format("%.2f", Float.parseFloat(boxPrice)*Float.parseFloat(list.get(index).get("number"))));
                        }else {
                            hold.productSum.setText("￥"+String.format("%.2f", Float.parseFloat(price)*Float.parseFloat(list.get(index).get("number"))));
                        }
                        // Both totals are rebuilt from every row of list rather than adjusted, so
                        // they match list after any typed edit.
                        sumQuantity = 0;
                        sumPrice = 0;
                        for(int i=0;i<list.size();i++){
                            Map map = list.get(i);
                            sumQuantity+=Integer.parseInt((String) map.get("number"));
                            // This uses the effective price stored in the list, so for a boxed row
                            // 2 at boxPrice 1.54 adds 3.08. The running totals are set here, so
                            // later minus or plus taps start from them.
                            sumPrice+=Integer.parseInt((String) map.get("number"))*Float.parseFloat((String) map.get("price"));
                        }
                        mQuantity.setText("数量："+sumQuantity);
                        mPrice.setText("合计："+String.format("%.2f",sumPrice)+"元");

                        // The typed quantity is sent the same way as a tap's, after the totals are
                        // updated.
                        String product_id = list.get(index).get("product_id");
                        String qty = list.get(index).get("number");
                        requestData(product_id, qty);
                    }
                }
            };
            // Added only after setText, so the binding itself does not fire it.
            hold.mNumber.addTextChangedListener(hold.numberWatcher);
            return view;
        }

        /**
         * Views of one row, plus the watcher currently attached to its number field.
         */
        private class Holder{

            TextView productName,productQuantity,productSum,itemPriceCategory,itemPrice;
            TextView mReduce,mIncrease;
            EditText mNumber;
            TextWatcher numberWatcher;
        }
    }
}
