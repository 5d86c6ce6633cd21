/*
 * Shows an order summary built from a product JSON string and a quantity passed in the intent,
 * then places the order. init parses "result" → "result" → "data" once, for the first picture,
 * price, name, unit and attribute rows, and computes the total from the "qty" extra. The confirm
 * button sends the order request. On success the order list opens and this page closes.
 */
package com.talveto.penzai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.view.OnMultiClickListener;
import com.talveto.penzai.view.ProductPpAttrLinear;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * 确认订单页面
 */

public class ConfirmOrderActivity extends BaseActivity {
    /**
     * The JSON text from the "result" intent extra; it must contain result.data with a non-empty
     * "pics" array, or init throws.
     */
    private String resultStr;
    private TextView productName,productPrice,productQuantity,totalPrice,mConfirm;
    private ImageView productImg;
    /**
     * Parsed from the "qty" extra with Integer.parseInt, so a missing or non-numeric extra throws.
     */
    private int num;
    private float price;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_order;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ImageView back = (ImageView) findViewById(R.id.navBack);
        back.setOnClickListener(this);
        //获取intent传递过来的值
        resultStr = getIntent().getStringExtra("result");

        // The product data is read from the intent; no request is made to show the page.
        JsonObject responseJson = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(resultStr));
        JsonObject result = responseJson.get("result").getAsJsonObject();
        JsonObject data = result.get("data").getAsJsonObject();
        //将转化后的json转成一个数组
        JsonArray pics = data.get("pics").getAsJsonArray();
        //取数组第一张图片
        final String img = pics.get(0).getAsString();

        /**
         * 这里的num应该在获取一下具体什么样的，还需要处理
         */
        num = Integer.parseInt(getIntent().getStringExtra("qty"));

        // A missing price gives an empty string, and Float.parseFloat then throws, so the caller
        // must pass a price.
        price = Float.parseFloat(GsonJsonUtil.optString(data.get("price"), ""));
        productName = (TextView) findViewById(R.id.product_name);
        productPrice = (TextView) findViewById(R.id.product_price);
        productImg = (ImageView) findViewById(R.id.product_img);
        productQuantity = (TextView) findViewById(R.id.confirm_order_quantity);
        totalPrice = (TextView) findViewById(R.id.confirm_order_price);

        mConfirm = (TextView) findViewById(R.id.buy_confirm);
        /**
         * 请求数据，完成订单
         */
        mConfirm.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                requstData();
            }
        });

        productQuantity.setText("购买数量：" + num + GsonJsonUtil.optString(data.get("unit")));
        // Multiplication binds before string concatenation, so a qty of 2 at price 12.5 shows
        // "合计：25.0元".
        totalPrice.setText("合计：" + num * price + "元");

        productName.setText(GsonJsonUtil.optString(data.get("name"), ""));
        productPrice.setText("￥" + price + "/" + GsonJsonUtil.optString(data.get("unit")));
        LinearLayout mPettribute = (LinearLayout) findViewById(R.id.search_detail_product_layout_property);
        JsonArray ppAttr = data.get("ppAttr").getAsJsonArray();
        // Fills the layout with one row per ppAttr entry, using its "name" and "v" keys.
        ProductPpAttrLinear.setPpAttr(this, mPettribute, ppAttr, "name", "v", "", "");
        ImageLoader.getInstance().displayImage(img, productImg);

    }

    /**
     * Sends only the session and city number; the order request carries no product or quantity
     * fields.
     */
    private void requstData() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int actionId) {
                return GlobalVariableBean.APIRoot + "/appcg/order/addToOrder/";
            }

            @Override
            public void processParams(Map<String, Object> params, int actionId) {
                params.put("sessionId", MemberUtils.getSessionId(ConfirmOrderActivity.this));
                params.put("area", MemberUtils.getCityNum(ConfirmOrderActivity.this));
            }

            @Override
            public boolean processResponseSucceed(String result, int actionId) {
                // On success the order list replaces this page, so going back does not return to
                // the summary.
                Intent intent = new Intent(ConfirmOrderActivity.this,OrderListActivity.class);
                startActivity(intent);
                finish();
                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int actionId) {
                return false;
            }
        }, 0, "GET", true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Only the back arrow is handled here; the confirm button has its own listener.
            case R.id.navBack:
                finish();
                break;
        }
    }

}
