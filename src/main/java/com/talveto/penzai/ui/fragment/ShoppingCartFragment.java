/*
 * Shows the signed-in user's cart, splits its items into two groups (dazhong and qita) using the
 * server's pay-mode flags and each item's logistics type, and totals the quantity and price for
 * each group and for the whole cart. Confirm either places the order directly, when only the qita
 * group has items, or fetches an order points summary that leads through a points dialog to
 * balance payment or to a payment sheet offering WeChat or Alipay. Every cart and payment call
 * goes through requestData, where a type constant chooses the URL, the extra parameters and the
 * success branch. Payment responses set the orderId field, which requestCancelOrder sends after a
 * failed Alipay result. That result comes back on a worker thread and is passed to the UI through
 * a static Handler that holds the fragment weakly.
 */
package com.talveto.penzai.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseFragment;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.Common;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.PayResult;
import com.talveto.penzai.tools.PointsDialog;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.ui.activity.EditAddressActivity;
import com.talveto.penzai.ui.activity.ModifyQuantityActivity;
import com.talveto.penzai.ui.activity.OrderListActivity;
import com.talveto.penzai.view.NoScrollListView;
import com.talveto.penzai.view.OnMultiClickListener;
import com.talveto.penzai.view.ProductPpAttrLinear;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ShoppingCartFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request types are captured as the final `type` argument of requestData and compared inside
     * its callbacks. The request code passed to HttpRequestFacade is always 0, so these values
     * never travel as the request code. Value 5 is left to SDK_PAY_FLAG.
     */
    public static final int Request_Type_Get_Shopping_List = 0;
    private static final int Request_Type_Confirm_Order = 1;
    private static final int Request_Type_Delete_Order = 2;
    private static final int Request_Type_Pay_Order_By_Zhifubao = 3;
    private static final int Request_Type_Pay_Order_By_Weixin = 4;
    private static final int Request_Type_Pay_Order_By_Balance = 6;
    /**
     * Message `what` code for the Alipay result posted to handler. It only shares a number space
     * with the request types and is never compared against them.
     */
    private static final int SDK_PAY_FLAG = 5;
    private TextView mConfirm;
    private NoScrollListView mListViewDazhong;
    private NoScrollListView mListViewQita;
    private MyAdapterDazhong myAdapterDazhong;
    private MyAdapterQita myAdapterQita;
    /**
     * Set by the balance, Alipay and WeChat success branches of requestData, and read by
     * requestCancelOrder's parameters. It holds the order created by the most recent payment call.
     */
    public String orderId;
    private TextView sumQuantity_tv, sumPrice_tv;
    private View mView;
    /**
     * Created on the first toWXPay call and then reused for later WeChat payments.
     */
    private IWXAPI iwxapi;
    /**
     * Raw JSON of the last non-empty cart response, passed to ModifyQuantityActivity. It stays
     * null until such a response arrives, and an empty cart does not clear it.
     */
    private String data;
    private TextView sumDazhongHeader, sumQitaHeader;
    private LinearLayout mFull, mEmpty;
    private TextView head_more;
    /**
     * Strings "1" or "0" taken from result.admin_group. The grouping loop handles only the four
     * combinations of these two values.
     */
    private String dazhong_pay_mode, qita_pay_mode;
    /**
     * Overwritten for each item inside the grouping loop, so after the loop it holds the last
     * item's value.
     */
    private String logistics_type;
    private PointsDialog pointsDialog;
    /**
     * Rebuilt on every non-empty cart list and left unchanged by an empty one. They are null until
     * the first non-empty list arrives, and both the confirm click and payDialog call size() on
     * them.
     */
    private JsonArray dazhongArr, qitaArr;




    /**
     * Builds a WeChat PayReq from the six fields returned by payOrder and sends it from a new
     * thread. The API object is created and registered only once.
     */
    private void toWXPay(final String appid, final String partnerId, final String prepayId, final String nonceStr, final String timeStamp, final String sign) {
        if(iwxapi==null){  // 微信支付
            iwxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID",true);
            iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        }
        // Without the WeChat app, the method stops at this toast. The order created by payOrder
        // and the orderId already saved are left as they are.
        if(!iwxapi.isWXAppInstalled()){
            Toast.makeText(getActivity(),"没有安装微信,请先安装微信!",Toast.LENGTH_SHORT).show() ;
            return;
        }

        Runnable payRunnable = new Runnable() {                       //这里注意要放在子线程
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = appid;
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                // A fixed literal, not a field taken from the server's pay_data object.
                request.packageValue = "Sign=WXPay";
                request.nonceStr= nonceStr;
                request.timeStamp= timeStamp;
                request.sign= sign;
                iwxapi.sendReq(request);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added by the fragment framework.
        // mView is kept so later responses can look up the divider lines.
        mView = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        init(mView);
        return mView;
    }

    /**
     * Wires the header, both grouped lists and the totals, then starts the first cart load when a
     * session exists.
     */
    private void init(View view) {
        (view.findViewById(R.id.navBack)).setVisibility(View.GONE);
        head_more = (TextView) view.findViewById(R.id.head_more);
        head_more.setText("修改数量");
        head_more.setOnClickListener(this);
        sumDazhongHeader = (TextView) view.findViewById(R.id.head_count_yellow_tv);
        sumQitaHeader = (TextView) view.findViewById(R.id.head_count_green_tv);

        mFull = (LinearLayout) view.findViewById(R.id.shopping_cart_full);
        mEmpty = (LinearLayout) view.findViewById(R.id.shopping_cart_emptey);

        mListViewDazhong = (NoScrollListView) view.findViewById(R.id.shopping_cart_listview_dazhong);
        mListViewQita = (NoScrollListView) view.findViewById(R.id.shopping_cart_listview_qita);
        sumQuantity_tv = (TextView) view.findViewById(R.id.shopping_cart_sum_qty);
        sumPrice_tv = (TextView) view.findViewById(R.id.shopping_cart_sum_price);

        mConfirm = (TextView) view.findViewById(R.id.shopping_cart_confirm);

        // With no dazhong items and at least one qita item, the order is placed straight through
        // addToOrder without a points prompt. Otherwise the points summary is fetched first. Both
        // arrays are read without a null check, so this relies on a non-empty cart list having
        // loaded.
        mConfirm.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (dazhongArr.size() <= 0 && qitaArr.size() > 0) {
                    requestData(Request_Type_Confirm_Order, "");
                } else {
                    requestOrderPoints();
                }
            }
        });

        // Without a session, the layout keeps its initial state. onResume makes the same check and
        // request, so a first display asks for the list twice.
        if (MemberUtils.getSessionId(getActivity()) != null){
            requestData(Request_Type_Get_Shopping_List, "");
        }
    }

    /**
     * Single entry point for cart and payment calls. `type` selects the URL, the parameters and
     * the response handling, and product_id is used only by the delete type. Calls are sent as GET
     * with request code 0.
     */
    public void requestData(final int type, final String product_id) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int nRequestCode) {
                // The three payment types share payOrder and differ only in the channel parameter.
                // Any type not matched here, including Request_Type_Delete_Order, falls through to
                // delItem.
                if (type == Request_Type_Get_Shopping_List) {//获取购物车信息
                    return GlobalVariableBean.APIRoot + "/appcg/order/getCartList/";
                }
                if (type == Request_Type_Confirm_Order) {//确认订单
                    return GlobalVariableBean.APIRoot + "/appcg/order/addToOrder/";
                }
                if (type == Request_Type_Pay_Order_By_Zhifubao) {//支付宝支付
                    return GlobalVariableBean.APIRoot + "/appcg/order/payOrder/";
                }
                if (type == Request_Type_Pay_Order_By_Weixin) {//微信支付
                    return GlobalVariableBean.APIRoot + "/appcg/order/payOrder/";
                }
                if (type == Request_Type_Pay_Order_By_Balance) {//存款支付
                    return GlobalVariableBean.APIRoot + "/appcg/order/payOrder/";
                }
                return GlobalVariableBean.APIRoot + "/appcg/order/delItem/";//删除商品
            }

            @Override
            public boolean processResponseSucceed(String response,int nRequestCode) {
                // The list branch reads "result", Alipay and WeChat read "data", and balance
                // payment reads a top-level "order_id".
                JsonObject resultJson = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                if (type == Request_Type_Get_Shopping_List) {//获取购物车商品列表
                    // result.children is the item array, and result.admin_group carries the two
                    // pay-mode flags that decide grouping.
                    JsonObject dataObj = resultJson.get("result").getAsJsonObject();
                    JsonObject admin_group = GsonJsonUtil.optJsonObject(dataObj.get("admin_group"));
                    qita_pay_mode = GsonJsonUtil.optString(admin_group.get("qita_pay_mode"), "");
                    dazhong_pay_mode = GsonJsonUtil.optString(admin_group.get("dazhong_pay_mode"), "");
                    JsonArray infoArr = dataObj.get("children").getAsJsonArray();
                    if (null != infoArr && infoArr.size() > 0) {
                        head_more.setVisibility(View.VISIBLE);
                        mFull.setVisibility(View.VISIBLE);
                        mConfirm.setVisibility(View.VISIBLE);
                        mEmpty.setVisibility(View.GONE);

                        // data is refreshed only for a non-empty cart.
                        data = response;

                        // Fresh arrays are built on each load, so the adapters receive the new
                        // lists through setData.
                        dazhongArr = new JsonArray();
                        qitaArr = new JsonArray();

                        int qty;
                        float sumPrice = 0.0f;
                        float price;
                        float boxPrice;
                        String isBox;
                        int sumQty = 0;
                        // Example: an item with isBox "1", qty 2 and boxPrice "30.00" adds 60.00,
                        // and one with isBox "0", qty 3 and price "5.00" adds 15.00. That gives
                        // sumPrice 75.00 and sumQty 5, so boxes and single units are counted alike
                        // in the quantity.
                        for (int i = 0; i < infoArr.size(); i++) {
                            JsonObject obj = infoArr.get(i).getAsJsonObject();
                            isBox = GsonJsonUtil.optString(obj.get("isBox"), "");
                            qty = GsonJsonUtil.optInt(obj.get("qty"), 0);
                            // A missing price field defaults to "0.00". A non-numeric string makes
                            // parseFloat throw NumberFormatException out of this callback.
                            boxPrice = Float.parseFloat(GsonJsonUtil.optString(obj.get("boxPrice"), "0.00"));
                            price = Float.parseFloat(GsonJsonUtil.optString(obj.get("price"), "0.00"));
                            if (isBox.equals("1")) {
                                sumPrice += (qty * boxPrice);
                            } else {
                                sumPrice += (qty * price);
                            }
                            sumQty += qty;
                            logistics_type = GsonJsonUtil.optString(obj.get("logistics_type"), "0");
                            // 商品物流方式及支付方式配置
                            if (dazhong_pay_mode.equals("1") && qita_pay_mode.equals("1")) {
                                // Flags "1"/"1": every item goes to the dazhong group.
                                dazhongArr.add(obj);
                            } else if (dazhong_pay_mode.equals("0") && qita_pay_mode.equals("0")) {
                                // Flags "0"/"0": every item goes to the qita group.
                                qitaArr.add(obj);
                            } else if (dazhong_pay_mode.equals("1") && qita_pay_mode.equals("0")) {
                                // 按商品的物流方式分组
                                if (logistics_type.equals("1")) {
                                    // Flags "1"/"0": logistics_type "1" goes to dazhong, and any
                                    // other value, including the default "0", goes to qita.
                                    dazhongArr.add(obj);
                                } else {
                                    qitaArr.add(obj);
                                }
                            } else if (dazhong_pay_mode.equals("0") && qita_pay_mode.equals("1")) {
                                // 按商品的物流方式反向分组
                                if (!logistics_type.equals("1")) {
                                    // Flags "0"/"1": the split is reversed. Logistics_type "1"
                                    // goes to qita and everything else goes to dazhong. With any
                                    // other flag pair, such as empty strings, an item still counts
                                    // in the totals but appears in neither list.
                                    dazhongArr.add(obj);
                                } else {
                                    qitaArr.add(obj);
                                }

                            }
                        }
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        // Each group's header total is recomputed by getSumPrice over that group
                        // alone. The footer total covers every item, including any that fell into
                        // neither group.
                        if (dazhongArr.size() > 0) {
                            sumDazhongHeader.setVisibility(View.VISIBLE);
                            sumDazhongHeader.setText("在线支付：" + String.format("%.2f", getSumPrice(dazhongArr)) + "元");
                            mListViewDazhong.setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.yellow_line).setVisibility(View.VISIBLE);
                            // The adapter is created once and afterwards swapped with setData plus
                            // notifyDataSetChanged, so the list keeps the same adapter instance.
                            if (myAdapterDazhong == null) {
                                myAdapterDazhong = new MyAdapterDazhong(dazhongArr);
                                mListViewDazhong.setAdapter(myAdapterDazhong);
                            } else {
                                myAdapterDazhong.setData(dazhongArr);
                                myAdapterDazhong.notifyDataSetChanged();
                            }
                        }else {
                            // An empty group hides its header, list and divider line together.
                            sumDazhongHeader.setVisibility(View.GONE);
                            mListViewDazhong.setVisibility(View.GONE);
                            mView.findViewById(R.id.yellow_line).setVisibility(View.GONE);
                        }

                        if (qitaArr.size() > 0) {
                            sumQitaHeader.setVisibility(View.VISIBLE);
                            sumQitaHeader.setText("非在线支付：" + String.format("%.2f", getSumPrice(qitaArr)) + "元");
                            mListViewQita.setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.green_line).setVisibility(View.VISIBLE);
                            if (myAdapterQita == null) {
                                myAdapterQita = new MyAdapterQita(qitaArr);
                                mListViewQita.setAdapter(myAdapterQita);
                            } else {
                                myAdapterQita.setData(qitaArr);
                                myAdapterQita.notifyDataSetChanged();
                            }
                        }else {
                            sumQitaHeader.setVisibility(View.GONE);
                            mListViewQita.setVisibility(View.GONE);
                            mView.findViewById(R.id.green_line).setVisibility(View.GONE);
                        }
                        sumQuantity_tv.setText("数量：" + sumQty);
                        sumPrice_tv.setText("合计：" + String.format("%.2f", sumPrice) + "元");
                    } else {
                        // Empty cart: confirm and modify are hidden. dazhongArr, qitaArr and data
                        // keep the previous cart's contents.
                        mConfirm.setVisibility(View.GONE);
                        head_more.setVisibility(View.GONE);
                        mFull.setVisibility(View.GONE);
                        mEmpty.setVisibility(View.VISIBLE);
                    }
                } else if (type == Request_Type_Confirm_Order){ // 确认订单
                        // A confirmed order opens the order list and closes the activity that
                        // hosts this fragment.
                        Intent intent = new Intent(getActivity(), OrderListActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                } else if (type == Request_Type_Pay_Order_By_Balance){// 余额付款
                    // The balance response carries order_id at the top level. It is stored through
                    // Common.System_WriteType before EditAddressActivity opens and the host
                    // activity finishes.
                    orderId = GsonJsonUtil.optString(resultJson.get("order_id"), "");
                    Common.System_WriteType(getActivity()).putString("orderId", orderId).commit();
                    Toast.makeText(getActivity(), "存款支付成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), EditAddressActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }else if (type == Request_Type_Pay_Order_By_Zhifubao){ // 支付宝支付
                    // Reads poorder_id and the pay_data string. payV2 blocks until the user
                    // finishes in the Alipay flow, so it runs on its own thread, and its result
                    // map is handed to handler.
                    JsonObject data = resultJson.get("data").getAsJsonObject();
                    orderId = GsonJsonUtil.optString(data.get("poorder_id"), "");
                    Common.System_WriteType(getActivity()).putString("orderId", orderId).commit();
                    final String pay_data = GsonJsonUtil.optString(data.get("pay_data"), "");

                    Runnable payRunnable = new Runnable() { // 支付宝支付
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(getActivity());
                            Map<String, String> result = alipay.payV2(pay_data, true);
                            Log.i("msp", result.toString());

                            // The Message carries the raw result map under SDK_PAY_FLAG.
                            // handleMessage then runs on handler's Looper, which allows the UI to
                            // be changed there.
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }else if (type == Request_Type_Pay_Order_By_Weixin){ // 微信支付
                    // Unlike Alipay, pay_data here is a JSON object. Its six lowercase keys are
                    // copied into the arguments of toWXPay, and a missing key becomes an empty
                    // string.
                    JsonObject data = resultJson.get("data").getAsJsonObject();
                    orderId = GsonJsonUtil.optString(data.get("poorder_id"), "");
                    Common.System_WriteType(getActivity()).putString("orderId", orderId).commit();
                    JsonObject pay_data = data.get("pay_data").getAsJsonObject();
                    String appid,partnerId,prepayId,nonceStr,timeStamp,sign;
                    sign = GsonJsonUtil.optString(pay_data.get("sign"), "");
                    timeStamp = GsonJsonUtil.optString(pay_data.get("timestamp"), "");
                    partnerId = GsonJsonUtil.optString(pay_data.get("partnerid"), "");
                    nonceStr = GsonJsonUtil.optString(pay_data.get("noncestr"), "");
                    appid = GsonJsonUtil.optString(pay_data.get("appid"), "");
                    prepayId = GsonJsonUtil.optString(pay_data.get("prepayid"), "");
                    toWXPay(appid,partnerId,prepayId,nonceStr,timeStamp,sign);
                } else if (type == Request_Type_Delete_Order){ // 删除后刷新购物车
                    // This issues a new list request, and its response decides whether the cart
                    // now shows items or the empty view.
                    requestData(Request_Type_Get_Shopping_List, "");
                }
                // Every success branch reports the request as handled.
                return true;
            }

            @Override
            public boolean processResponseFailed(String response,int nRequestCode) {
                // A failed cart list switches the screen to the empty-cart view; any other failed
                // request, such as a payment or delete, leaves the cart as shown.
                if (type == Request_Type_Get_Shopping_List) {
                    // mConfirm's visibility is not touched here, unlike the empty-list success
                    // branch.
                    head_more.setVisibility(View.GONE);
                    mFull.setVisibility(View.GONE);
                    mEmpty.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int nRequestCode) {
                // Every type sends sessionId and area. Cart list and confirm send nothing more,
                // while delete adds product_id and the payment types add channel.
                String sessionId = MemberUtils.getSessionId(getActivity());
                params.put("sessionId", sessionId);
                params.put("area", MemberUtils.getCityNum(getActivity()));
                if (type == Request_Type_Delete_Order) { // 删除订单
                    params.put("product_id", product_id);
                } else if (type == Request_Type_Pay_Order_By_Zhifubao){ // 支付宝支付
                    params.put("channel","alipay");
                } else if (type == Request_Type_Pay_Order_By_Weixin){ // 微信支付
                    params.put("channel","wxpay");
                } else if (type == Request_Type_Pay_Order_By_Balance){ // 存款支付
                    params.put("channel","wxpay");
                }
            }
        }, 0, "GET", false);
    }

    /**
     * Asks getOrderPoints for points, deBlance, onlinePayFee and total_fee, then picks among
     * balance payment, the payment sheet, or a points prompt before either. It goes through
     * BaseFragment's requestHttp rather than HttpRequestFacade.
     */
    private void requestOrderPoints() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/order/getOrderPoints/";
            }

            @Override
            public boolean processResponseSucceed(String response, int requestValue) {
                JsonObject json = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                // The default is an empty string, so a missing field makes parseFloat throw
                // NumberFormatException. All four amounts must be present in the response.
                final float points = Float.parseFloat(GsonJsonUtil.optString(json.get("points"), "")); // 获得积分
                float deBlance = Float.parseFloat(GsonJsonUtil.optString(json.get("deBlance"), ""));// 可抵用的存款
                final float onlinePayFee = Float.parseFloat(GsonJsonUtil.optString(json.get("onlinePayFee"), "")); // 还需另行支付的金额
                float total_fee = Float.parseFloat(GsonJsonUtil.optString(json.get("total_fee"), ""));// 订单实际支付金额
                // Example with total_fee 100: deBlance 120 gives num 20 and balance payment.
                // deBlance 0 takes the second branch before num<0 is tested. deBlance 30 gives num
                // -70, and the rest is paid online. If both are 0, num is 0 and the balance path
                // is used.
                float num = deBlance - total_fee;
                if (num >= 0) {// 存款足够支付订单，提示积分信息
                    String message = "共需要支付" + total_fee + "元，已用存款抵扣" + deBlance + "元。" + "完成在线支付后，您将获得"+points+"积分。积分情况可在“我的”——“积分”栏目中查看。";
                    showPointsDialog(message, new PointsDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            // The payment starts before the dialog closes. pointsDialog refers to
                            // the dialog most recently built by showPointsDialog, which is this
                            // one.
                            requestData(Request_Type_Pay_Order_By_Balance,"");
                            if (pointsDialog.isShowing()) {
                                pointsDialog.dismiss();
                            }
                        }
                    });
                } else if (deBlance == 0) {
                    if (points > 0){
                        String message = "共需要支付" + total_fee + "元。完成在线支付后，您将获得"+points+"积分。积分情况可在“我的”——“积分”栏目中查看。";
                        showPointsDialog(message, new PointsDialog.onYesOnclickListener() {
                            @Override
                            public void onYesClick() {
                                payDialog(onlinePayFee);
                                if (pointsDialog.isShowing()) {
                                    pointsDialog.dismiss();
                                }
                            }
                        });
                    }else {
                        // With no balance and no points, the payment sheet opens straight away
                        // without a prompt.
                        payDialog(onlinePayFee);
                    }
                } else if (num < 0) { // 需付钱的订单需提示用户积分信息
                    String message = "共需要支付" + total_fee + "元，已用存款抵扣" + deBlance + "元，余下的"+onlinePayFee+"元需要另行支付。完成在线支付后，您将获得"+points+"积分。积分情况可在“我的”——“积分”栏目中查看。";
                    showPointsDialog(message, new PointsDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            payDialog(onlinePayFee);
                            if (pointsDialog.isShowing()) {
                                pointsDialog.dismiss();
                            }
                        }
                    });
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestValue) {
                // On failure the server's "msg" is shown, and no dialog opens.
                JsonObject json = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                ToastUtil.show(getActivity(), GsonJsonUtil.optString(json.get("msg"), ""));
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int requestValue) {
                String sessionId = MemberUtils.getSessionId(getActivity());
                params.put("sessionId", sessionId);
                params.put("area", MemberUtils.getCityNum(getActivity()));
            }
        });
    }

    /**
     * Cancels the order in orderId with a POST. The handler calls it after a failed Alipay result,
     * so orderId holds the order just written by the Alipay branch. A successful cancel changes
     * nothing on screen.
     */
    public void requestCancelOrder() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int nRequestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/order/cancelOrder/";
            }

            @Override
            public boolean processResponseSucceed(String response,int nRequestCode) {
                return true;
            }

            @Override
            public boolean processResponseFailed(String response,int nRequestCode) {
                JsonObject resultJson = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                ToastUtil.show(getActivity(), GsonJsonUtil.optString(resultJson.get("msg"), ""));
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int nRequestCode) {
                String sessionId = MemberUtils.getSessionId(getActivity());
                params.put("orderId", orderId);
                params.put("sessionId", sessionId);
                params.put("area", MemberUtils.getCityNum(getActivity()));
            }
        }, 0, "POST", true);
    }

    /**
     * Adapter for the qita group. It keeps a reference to the array given to it, so setData simply
     * replaces that reference. It differs from MyAdapterDazhong only in the row layout it
     * inflates.
     */
    private class MyAdapterQita extends BaseAdapter {

        private LayoutInflater inflater;
        private JsonArray dataArr;

        public MyAdapterQita(JsonArray dataArr) {
            conStruct(dataArr);
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        public void setData(JsonArray dataArr) {
            conStruct(dataArr);
        }

        private void conStruct(JsonArray dataArr) {
            this.dataArr = dataArr;
        }

        public void appendData(JsonArray dataArr) {
            this.dataArr.addAll(dataArr);
        }

        @Override
        public int getCount() {
            return dataArr.size();
        }

        @Override
        public Object getItem(int i) {
            return dataArr.get(i);
        }

        /**
         * Each item must carry an "id" whose string form parses as a long. A missing field throws
         * on getAsString, and a non-numeric one throws NumberFormatException.
         */
        @Override
        public long getItemId(int i) {
            JsonObject tempJson = (JsonObject) getItem(i);
            return Long.parseLong(tempJson.get("id").getAsString());
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup viewGroup) {
            // Holder is built only when a new row is inflated. A recycled row reuses the Holder
            // kept in its tag, and every field is rewritten below.
            if (contentView == null) {
                // 如果没有可复用的视图，则创建视图
                contentView = inflater.inflate(R.layout.item_shopping_pay_offline_cart, null);
                Holder holder = new Holder();
                holder.productName = (TextView) contentView.findViewById(R.id.item_product_name);
                holder.productQuantity = (TextView) contentView.findViewById(R.id.item_price_and_quantity);
                holder.productSum = (TextView) contentView.findViewById(R.id.item_sum);
                holder.productImg = (ImageView) contentView.findViewById(R.id.product_img);
                holder.ppAttrLayout = (LinearLayout) contentView.findViewById(R.id.item_product_layout_property);
                holder.itemPriceCategory = (TextView) contentView.findViewById(R.id.item_price_category);
                holder.itemPrice = (TextView) contentView.findViewById(R.id.item_price);
                contentView.setTag(holder);
            }
            // 复用缓存的视图对象
            Holder holder = (Holder) contentView.getTag();
            JsonObject obj = (JsonObject) getItem(position);

            String boxPrice = GsonJsonUtil.optString(obj
                    .get("boxPrice"), "0.00");
            String price = GsonJsonUtil.optString(obj.get("price"), "0.00");
            String isBox = GsonJsonUtil.optString(obj.get("isBox"), "0");
            // qty defaults to an empty string here, so a missing qty makes parseInt throw. The
            // fragment's totals use optInt with a default of 0 instead.
            int qty = Integer.parseInt(GsonJsonUtil.optString(obj
                    .get("qty"), ""));
            String unit;
            // The box unit is used only when isBox is exactly "1". The price branch below treats
            // any non-empty value other than "0" as a box, so isBox "2" shows boxPrice with the
            // item's own unit.
            if (isBox.equals("1")) {
                unit = "箱";
            } else {
                unit = GsonJsonUtil.optString(obj.get("unit"), "");
            }
            String pics = GsonJsonUtil.optString(obj.get("pics"), "");
            String productID = GsonJsonUtil.optString(obj.get("product_id"), "");

            holder.productName.setText(GsonJsonUtil.optString(obj
                    .get("name"), ""));

            if (!TextUtils.isEmpty(isBox) && !isBox.equals("0")) {
                holder.itemPriceCategory.setText("到货价");
                holder.itemPriceCategory.setBackgroundResource(R.color.price_background_orange);
                holder.itemPrice.setText("￥" + boxPrice + "/" + unit);
                // Row subtotal, e.g. qty 3 with boxPrice "12.50" shows "￥37.50". Both branches set
                // the same category label and background, and only the price field differs.
                holder.productSum.setText("￥"
                        + String.format("%.2f", qty * Float.parseFloat(boxPrice)));
            } else {
                holder.itemPriceCategory.setText("到货价");
                holder.itemPriceCategory.setBackgroundResource(R.color.price_background_orange);
                holder.itemPrice.setText("￥" + price + "/" + unit);
                holder.productSum.setText("￥"
                            + String.format("%.2f", qty * Float.parseFloat(price)));
                }
            holder.productQuantity.setText(qty + unit);

            ImageLoader.getInstance().displayImage(pics, holder.productImg);// 加载图片
            // Each item must carry a "ppAttr" array. The four key names tell ProductPpAttrLinear
            // which fields of each attribute to read.
            ProductPpAttrLinear.setPpAttr(getActivity(), holder.ppAttrLayout, obj.get("ppAttr").getAsJsonArray(), "name", "v1", "v2", "dw");
            final String productId = productID;
            // The listener is set again on every bind, so a recycled row deletes the product_id of
            // the item it now shows.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    chooseItem(productId);
                    return true;
                }
            });

            return contentView;
        }

        // 用来存储缓存的视图对象
        private class Holder {
            TextView productName;
            TextView productQuantity;
            TextView productSum;
            ImageView productImg;
            LinearLayout ppAttrLayout;
            TextView itemPriceCategory, itemPrice;
        }
    }

    /**
     * Adapter for the dazhong group, using the same bind logic as MyAdapterQita with the online
     * row layout.
     */
    private class MyAdapterDazhong extends BaseAdapter {

        private LayoutInflater inflater;
        private JsonArray dataArr;

        public MyAdapterDazhong(JsonArray dataArr) {
            conStruct(dataArr);
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        public void setData(JsonArray dataArr) {
            conStruct(dataArr);
        }

        private void conStruct(JsonArray dataArr) {
            this.dataArr = dataArr;
        }

        public void appendData(JsonArray dataArr) {
            this.dataArr.addAll(dataArr);
        }

        @Override
        public int getCount() {
            return dataArr.size();
        }

        @Override
        public Object getItem(int i) {
            return dataArr.get(i);
        }

        @Override
        public long getItemId(int i) {
            JsonObject tempJson = (JsonObject) getItem(i);
            return Long.parseLong(tempJson.get("id").getAsString());
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup viewGroup) {
            if (contentView == null) {
                // 如果没有可复用的视图，则创建视图
                contentView = inflater.inflate(R.layout.item_shopping_pay_online_cart, null);
                Holder holder = new Holder();
                holder.productName = (TextView) contentView.findViewById(R.id.item_product_name);
                holder.productQuantity = (TextView) contentView.findViewById(R.id.item_price_and_quantity);
                holder.productSum = (TextView) contentView.findViewById(R.id.item_sum);
                holder.productImg = (ImageView) contentView.findViewById(R.id.product_img);
                holder.ppAttrLayout = (LinearLayout) contentView.findViewById(R.id.item_product_layout_property);
                holder.itemPriceCategory = (TextView) contentView.findViewById(R.id.item_price_category);
                holder.itemPrice = (TextView) contentView.findViewById(R.id.item_price);
                contentView.setTag(holder);
            }
            // 复用缓存的视图对象
            Holder holder = (Holder) contentView.getTag();
            JsonObject obj = (JsonObject) getItem(position);
            String boxPrice = GsonJsonUtil.optString(obj
                    .get("boxPrice"), "0.00");
            String price = GsonJsonUtil.optString(obj.get("price"), "0.00");
            String isBox = GsonJsonUtil.optString(obj.get("isBox"), "0");
            int qty = Integer.parseInt(GsonJsonUtil.optString(obj
                    .get("qty"), ""));
            String unit;
            if (isBox.equals("1")) {
                unit = "箱";
            } else {
                unit = GsonJsonUtil.optString(obj.get("unit"), "");
            }
            String pics = GsonJsonUtil.optString(obj.get("pics"), "");
            String productID = GsonJsonUtil.optString(obj.get("product_id"), "");

            holder.productName.setText(GsonJsonUtil.optString(obj.get("name"), ""));

            if (!TextUtils.isEmpty(isBox) && !isBox.equals("0")) {
                holder.itemPriceCategory.setText("到货价");
                holder.itemPriceCategory.setBackgroundResource(R.color.price_background_orange);
                holder.itemPrice.setText("￥" + boxPrice + "/" + unit);
                holder.productSum.setText("￥"
                        + String.format("%.2f", qty * Float.parseFloat(boxPrice)));
            } else {
                holder.itemPriceCategory.setText("到货价");
                holder.itemPriceCategory.setBackgroundResource(R.color.price_background_orange);
                holder.itemPrice.setText("￥" + price + "/" + unit);
                holder.productSum.setText("￥"
                        + String.format("%.2f", qty * Float.parseFloat(price)));
            }
            holder.productQuantity.setText(qty + unit);

            ImageLoader.getInstance().displayImage(pics, holder.productImg);// 加载图片
            ProductPpAttrLinear.setPpAttr(getActivity(), holder.ppAttrLayout, obj.get("ppAttr").getAsJsonArray(), "name", "v1", "v2", "dw");
            final String productId = productID;
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    chooseItem(productId);
                    return true;
                }
            });
            return contentView;
        }

        // 用来存储缓存的视图对象
        private class Holder {
            TextView productName;
            TextView productQuantity;
            TextView productSum;
            ImageView productImg;
            LinearLayout ppAttrLayout;
            TextView itemPriceCategory, itemPrice;
        }
    }

    /**
     * Sums one group with the same rule as the totals loop: boxPrice × qty when isBox is "1",
     * otherwise price × qty. Example: {qty 2, isBox "1", boxPrice "30"} plus {qty 4, price "2.5"}
     * gives 70.0, and an empty array gives 0.
     */
    private float getSumPrice(JsonArray arr) {
        int qty;
        float price, boxPrice;
        String isBox;
        float sum = 0.00f;
        for (int i = 0; i < arr.size(); i++) {
            JsonObject obj = arr.get(i).getAsJsonObject();
            qty = GsonJsonUtil.optInt(obj.get("qty"), 0);
            price = Float.parseFloat(GsonJsonUtil.optString(obj.get("price"), "0"));
            isBox = GsonJsonUtil.optString(obj.get("isBox"), "");
            boxPrice = Float.parseFloat(GsonJsonUtil.optString(obj
                    .get("boxPrice"), "0.00"));
            if (!TextUtils.isEmpty(isBox) && isBox.equals("1")) {
                sum += (boxPrice * qty);
            } else {
                sum +=  (price * qty);
                }
            }
        return sum;
    }

    /**
     * Opens the delete/cancel dialog for one row's product_id. Cancel only dismisses.
     */
    private void chooseItem(final String productID) {
        View view = View.inflate(getActivity(), R.layout.delete_product_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        TextView item_delete = (TextView) view.findViewById(R.id.item_delete);
        TextView item_cancle = (TextView) view.findViewById(R.id.item_cancel);

        item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart is reloaded once the delete has succeeded.
                requestData(Request_Type_Delete_Order,productID);
                dialog.dismiss();
            }
        });
        item_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only head_more is handled. It opens ModifyQuantityActivity with the raw cart JSON, and
     * onResume reloads the cart on return.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_more:
                Intent intent = new Intent(getActivity(), ModifyQuantityActivity.class);
                // data is null if no non-empty cart has loaded yet.
                intent.putExtra("resultStr", data);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Bottom payment sheet for the amount still owed online. setContentView comes after show()
     * because AlertDialog installs its own layout when it is first shown, which would replace
     * content set earlier.
     */
    private void payDialog(float mOnlinePayFee) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);//设置弹出在底部
        window.setContentView(R.layout.payment_dialog);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);

        final TextView tv_tip = (TextView) window.findViewById(R.id.tv_tip);
        LinearLayout weixin_pay = (LinearLayout) window.findViewById(R.id.weixin_pay);
        LinearLayout zhifubao_pay = (LinearLayout) window.findViewById(R.id.zhifubao_pay);
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);

        tv_tip.setVisibility(View.VISIBLE);
        // Decided from the groups of the latest cart list; a hidden header keeps its old text.
        if (dazhongArr.size() > 0 && qitaArr.size() > 0) {
            // 在线支付+非在线支付
            tv_tip.setText("在线支付：" + mOnlinePayFee + "元。\n非在线支付另外收取。");
        } else {
            // 只有在线支付
            tv_tip.setText("在线支付：" + mOnlinePayFee + "元。");
        }
        // Each tap calls payOrder again with its channel. The sheet stays open after either
        // payment choice and is closed only by cancel.
        weixin_pay.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                requestData(Request_Type_Pay_Order_By_Weixin,"");
            }
        });

        zhifubao_pay.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                requestData(Request_Type_Pay_Order_By_Zhifubao,"");
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a new PointsDialog on every call and stores it in pointsDialog, so the cancel
     * listener and the callers' yes listeners dismiss the dialog currently shown.
     */
    private void showPointsDialog(String message, PointsDialog.onYesOnclickListener listener) {
        pointsDialog = new PointsDialog(getActivity());
        pointsDialog.setTitle("提示");
        pointsDialog.setMessage(message);
        pointsDialog.setYesOnclickListener("确定", listener);
        pointsDialog.setNoOnclickListener("取消", new PointsDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                pointsDialog.dismiss();
            }
        });
        pointsDialog.show();
    }

    /**
     * Static, with a WeakReference, so a queued Alipay result does not keep the fragment alive. A
     * result that arrives after the fragment has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ShoppingCartFragment> mFragment;

        public MyHandler(ShoppingCartFragment fragment) {
            mFragment = new WeakReference<ShoppingCartFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ShoppingCartFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success opens EditAddressActivity and finishes the host activity,
                        // matching the balance payment path.
                        Toast.makeText(fragment.getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(fragment.getActivity(), EditAddressActivity.class);
                        fragment.getActivity().startActivity(intent);
                        fragment.getActivity().finish();
                    } else {
                        Toast.makeText(fragment.getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                        // Any status other than success cancels the server order recorded in
                        // orderId.
                        fragment.requestCancelOrder();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handler's no-argument constructor binds to the Looper of the thread that constructs the
     * fragment.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, e.g. after returning from ModifyQuantityActivity, so edited
        // quantities and totals are shown.
        if (MemberUtils.getSessionId(getActivity()) != null) {
            requestData(Request_Type_Get_Shopping_List, "");
        }
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Drops any Alipay result still queued when the view is torn down, so handleMessage
            // does not start activities for a view that is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }
}
