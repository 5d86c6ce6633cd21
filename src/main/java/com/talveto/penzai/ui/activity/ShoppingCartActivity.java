/*
 * Shows the server-side shopping cart, splits its items into an online-pay list and a
 * non-online-pay list with subtotals and a grand total, and drives checkout from there.
 * requestData is one dispatcher: its int type picks the URL, the extra parameters and the reply
 * handling for loading the cart, confirming the order, deleting an item and the three payment
 * calls. Checkout either confirms directly or first asks for points and deposit figures in
 * requestOrderPoints, which leads through a points dialog and/or payDialog to a payment request.
 * Alipay runs on a worker thread and reports through MyHandler, which cancels the order on
 * failure. The cart reloads on every onResume, and dazhongArr, qitaArr, data and orderId are
 * shared state that later clicks read.
 */
package com.talveto.penzai.ui.activity;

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
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.Common;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.PayResult;
import com.talveto.penzai.tools.PointsDialog;
import com.talveto.penzai.tools.ToastUtil;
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

/**
 * Hosts both cart lists, their adapters, the checkout dialogs and the payment hand-offs; view
 * clicks for back and the header button arrive through onClick inherited from BaseActivity.
 */
public class ShoppingCartActivity extends BaseActivity {
    private TextView sumDazhongHeader, sumQitaHeader, head_more;
    private LinearLayout mFull, mEmpty;
    private NoScrollListView mListViewDazhong, mListViewQita;
    private TextView sumQuantity_tv, sumPrice_tv, mConfirm;
    /**
     * Request type codes are compared with == in every callback of requestData; processUrl sends
     * any code it does not match to the delete URL, so a new type needs its own branch there, in
     * processParams and in processResponseSucceed.
     */
    private static int Request_Type_Get_Shopping_List = 0;
    private static int Request_Type_Confirm_Order = 1;
    private static int Request_Type_Delete_Order = 2;
    private static int Request_Type_Pay_Order_By_Zhifubao = 3;
    private static int Request_Type_Pay_Order_By_Weixin = 4;
    private static final int Request_Type_Pay_Order_By_Balance = 6;
    /**
     * Message code for the Alipay result posted to MyHandler; it lives in a different space from
     * the request type codes, so sharing a number with them would not clash.
     */
    private static final int SDK_PAY_FLAG = 5;
    private MyAdapterQita myAdapterQita;
    private MyAdapterDazhong myAdapterDazhong;
    /**
     * Raw JSON text of the last non-empty cart reply, handed unchanged to ModifyQuantityActivity;
     * an empty cart leaves the previous value in place.
     */
    private String data;
    /**
     * Rebuilt as new arrays on every non-empty cart reply and shared by reference with the
     * adapters; they stay null until the first non-empty reply arrives.
     */
    private JsonArray qitaArr, dazhongArr;
    /**
     * Flags read from result.admin_group; together with each item's logistics_type they decide
     * which list the item goes into.
     */
    private String qita_pay_mode;
    private String dazhong_pay_mode;
    /**
     * Overwritten for every item in the cart loop, so after a load it holds the last item's value.
     */
    private String logistics_type;
    /**
     * Most recent dialog built by showPointsDialog; the yes listeners dismiss through this field,
     * so it must be set before they can run.
     */
    private PointsDialog pointsDialog;
    private IWXAPI iwxapi;
    /**
     * Order id from the latest payment reply, also written to preferences under "orderId";
     * requestCancelOrder sends it after a failed Alipay payment.
     */
    public String orderId;
    /**
     * Created with the activity and held only weakly by MyHandler, so a late Alipay result cannot
     * keep a destroyed activity alive.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopping_cart;
    }


    /**
     * Builds and registers the WeChat API object on the first call and reuses it afterwards. It
     * stops with a toast when WeChat is not installed; otherwise it copies the server-signed
     * fields into a PayReq and sends it from a new thread. Nothing here observes the payment's
     * outcome.
     */
    private void toWXPay(String appid, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {

        if (iwxapi == null) {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            // 将应用的appId注册到微信
            iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        }

        if (!iwxapi.isWXAppInstalled()) {
            Toast.makeText(this, "没有安装微信,请先安装微信!", Toast.LENGTH_SHORT).show();
            return;
        }

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq payRequest = new PayReq();
                payRequest.appId = appid;
                payRequest.partnerId = partnerId;
                payRequest.prepayId = prepayId;
                // Fixed package value that WeChat app payment expects; the other fields come
                // straight from the server's pay_data.
                payRequest.packageValue = "Sign=WXPay";
                payRequest.nonceStr = nonceStr;
                payRequest.timeStamp = timeStamp;
                payRequest.sign = sign;
                iwxapi.sendReq(payRequest);
            }
        };
        Thread thread = new Thread(payRunnable);
        thread.start();
    }

    /**
     * Wires the header, both lists and the totals bar, then loads the cart. The header button is
     * relabelled to open the quantity editor.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((ImageView) findViewById(R.id.navBack)).setOnClickListener(this);
        head_more = (TextView) findViewById(R.id.head_more);
        head_more.setText("修改数量");
        head_more.setOnClickListener(this);

        mFull = (LinearLayout) findViewById(R.id.shopping_cart_full);
        mEmpty = (LinearLayout) findViewById(R.id.shopping_cart_emptey);
        sumDazhongHeader = (TextView) findViewById(R.id.head_count_yellow_tv);
        sumQitaHeader = (TextView) findViewById(R.id.head_count_green_tv);
        mListViewDazhong = (NoScrollListView) findViewById(R.id.shopping_cart_listview_dazhong);
        mListViewQita = (NoScrollListView) findViewById(R.id.shopping_cart_listview_qita);
        sumQuantity_tv = (TextView) findViewById(R.id.shopping_cart_sum_qty);
        sumPrice_tv = (TextView) findViewById(R.id.shopping_cart_sum_price);
        mConfirm = (TextView) findViewById(R.id.shopping_cart_confirm);

        mConfirm.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Picks the checkout path from the current split: any online-pay item, or no
                // offline items at all, goes through the points and deposit query. Only an
                // all-offline cart confirms directly. For example, 0 online and 3 offline items
                // call addToOrder, while 2 online and 3 offline call getOrderPoints.
                if (dazhongArr.size() > 0 || qitaArr.size() <= 0) {
                    requestOrderPoints();
                } else {
                    requestData(Request_Type_Confirm_Order, "");
                }
            }
        });
        requestData(Request_Type_Get_Shopping_List, "");

    }

    /**
     * Sends one of the cart, confirm, delete or payment requests chosen by type; product_id is
     * read only for a delete, and other callers pass an empty string.
     */
    private void requestData(final int type, final String product_id) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int method) {
                if (type == Request_Type_Get_Shopping_List) {
                    // Cart list, confirm and all three payment kinds each have their own URL;
                    // everything else, which in this class is only the delete code, falls to
                    // delItem.
                    return GlobalVariableBean.APIRoot + "/appcg/order/getCartList/";
                } else if (type == Request_Type_Confirm_Order) {
                    return GlobalVariableBean.APIRoot + "/appcg/order/addToOrder/";
                } else if (type == Request_Type_Pay_Order_By_Zhifubao || type == Request_Type_Pay_Order_By_Weixin || type == Request_Type_Pay_Order_By_Balance) {
                    return GlobalVariableBean.APIRoot + "/appcg/order/payOrder/";
                } else {
                    return GlobalVariableBean.APIRoot + "/appcg/order/delItem/";
                }
            }

            @Override
            public boolean processResponseSucceed(String resultStr, int method) {
                // The reply is parsed once here, and each branch below reads its own keys from it.
                JsonObject result = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(resultStr));
                if (type == Request_Type_Get_Shopping_List) {
                    // The cart reply nests its items under result.children and the pay-mode flags
                    // under result.admin_group.
                    JsonObject retObj = result.get("result").getAsJsonObject();
                    JsonObject mAdmingroup = GsonJsonUtil.optJsonObject(retObj.get("admin_group"));
                    qita_pay_mode = GsonJsonUtil.optString(mAdmingroup.get("qita_pay_mode"), "");
                    dazhong_pay_mode = GsonJsonUtil.optString(mAdmingroup.get("dazhong_pay_mode"), "");
                    JsonArray dataArr = retObj.get("children").getAsJsonArray();
                    // A non-empty cart shows the list views and rebuilds both groups; an empty one
                    // switches to the empty view in the else branch.
                    if (dataArr.size() > 0) {
                        head_more.setVisibility(View.VISIBLE);
                        mFull.setVisibility(View.VISIBLE);
                        mConfirm.setVisibility(View.VISIBLE);
                        mEmpty.setVisibility(View.GONE);
                        int sumQuantity = 0;
                        float sumPrice = 0.f;
                        // Only non-empty replies are kept, so the quantity editor never receives
                        // an empty cart.
                        data = resultStr;
                        // Fresh arrays each load, so items from an earlier reply never carry over;
                        // the adapters receive these new instances below.
                        dazhongArr = new JsonArray();
                        qitaArr = new JsonArray();
                        for (int i = 0; i < dataArr.size(); i++) {
                            JsonObject object = dataArr.get(i).getAsJsonObject();
                            String isBox = GsonJsonUtil.optString(object.get("isBox"), "");
                            int quantity = GsonJsonUtil.optInt(object.get("qty"), 0);
                            float boxprice = Float.parseFloat(GsonJsonUtil.optString(object.get("boxPrice"), "0.00"));
                            float unitPrice = Float.parseFloat(GsonJsonUtil.optString(object.get("price"), "0.00"));
                            // Line total uses the box price when isBox is "1" and the unit price
                            // otherwise; for example qty 3 with boxPrice "12.50" gives 37.50. It
                            // goes into the grand total whichever list the item joins.
                            float cPrice = isBox.equals("1") ? quantity * boxprice : quantity * unitPrice;
                            sumPrice += cPrice;
                            sumQuantity += quantity;
                            logistics_type = GsonJsonUtil.optString(object.get("logistics_type"), "0");

                            // Both flags "1" send every item online, and both "0" send every item
                            // offline. Mixed flags route by logistics_type: with dazhong "1" and
                            // qita "0", logistics "1" goes online; with dazhong "0" and qita "1",
                            // logistics "1" goes offline. Any other flag pair, such as a missing
                            // flag read as "", puts the item in neither list, though it still
                            // counts in the totals.
                            if (dazhong_pay_mode.equals("1") && qita_pay_mode.equals("1")) {
                                dazhongArr.add(object);
                            } else if (dazhong_pay_mode.equals("0") && qita_pay_mode.equals("0")) {
                                qitaArr.add(object);
                            } else if (dazhong_pay_mode.equals("1") && qita_pay_mode.equals("0")) {
                                if (logistics_type.equals("1")) {
                                    dazhongArr.add(object);
                                } else {
                                    qitaArr.add(object);
                                }
                            } else if (dazhong_pay_mode.equals("0") && qita_pay_mode.equals("1")) {
                                if (logistics_type.equals("1")) {
                                    qitaArr.add(object);
                                } else {
                                    dazhongArr.add(object);
                                }
                            }
                        }
                        LayoutInflater inflater = LayoutInflater.from(ShoppingCartActivity.this);
                        // Group headers show subtotals recomputed by getSumPrice. Each adapter is
                        // created on the first load and afterwards only given the new array and
                        // told to refresh.
                        if (dazhongArr.size() > 0) {
                            sumDazhongHeader.setVisibility(View.VISIBLE);
                            sumDazhongHeader.setText("在线支付：" + String.format("%.2f", getSumPrice(dazhongArr)) + "元");
                            mListViewDazhong.setVisibility(View.VISIBLE);
                            findViewById(R.id.yellow_line).setVisibility(View.VISIBLE);
                            if (myAdapterDazhong == null) {
                                myAdapterDazhong = new MyAdapterDazhong(dazhongArr);
                                mListViewDazhong.setAdapter(myAdapterDazhong);
                            } else {
                                myAdapterDazhong.setData(dazhongArr);
                                myAdapterDazhong.notifyDataSetChanged();
                            }
                        } else {
                            sumDazhongHeader.setVisibility(View.GONE);
                            mListViewDazhong.setVisibility(View.GONE);
                            findViewById(R.id.yellow_line).setVisibility(View.GONE);
                        }
                        if (qitaArr.size() > 0) {
                            sumQitaHeader.setVisibility(View.VISIBLE);
                            sumQitaHeader.setText("非在线支付：" + String.format("%.2f", getSumPrice(qitaArr)) + "元");
                            mListViewQita.setVisibility(View.VISIBLE);
                            findViewById(R.id.green_line).setVisibility(View.VISIBLE);
                            if (myAdapterQita == null) {
                                myAdapterQita = new MyAdapterQita(qitaArr);
                                mListViewQita.setAdapter(myAdapterQita);
                            } else {
                                myAdapterQita.setData(qitaArr);
                                myAdapterQita.notifyDataSetChanged();
                            }
                        } else {
                            sumQitaHeader.setVisibility(View.GONE);
                            // The text is cleared as well as hidden, because payDialog decides
                            // from this text whether offline items exist.
                            sumQitaHeader.setText("");
                            mListViewQita.setVisibility(View.GONE);
                            findViewById(R.id.green_line).setVisibility(View.GONE);
                        }
                        // Totals cover every item in the reply, including any that fell into
                        // neither list.
                        sumQuantity_tv.setText("数量：" + sumQuantity);
                        sumPrice_tv.setText("合计：" + String.format("%.2f", sumPrice) + "元");
                    } else {
                        // An empty cart hides both the confirm and modify buttons, so neither can
                        // act on stale arrays from the screen.
                        mConfirm.setVisibility(View.GONE);
                        head_more.setVisibility(View.GONE);
                        mFull.setVisibility(View.GONE);
                        mEmpty.setVisibility(View.VISIBLE);
                    }
                } else if (type == Request_Type_Confirm_Order) {
                    // A confirmed all-offline order continues in the order list, and the cart
                    // screen closes.
                    Intent intent = new Intent(ShoppingCartActivity.this, OrderListActivity.class);
                    startActivity(intent);
                    ShoppingCartActivity.this.finish();
                } else if (type == Request_Type_Pay_Order_By_Balance) {
                    // Balance payment reads order_id at the top level of the reply, while the
                    // Alipay and WeChat replies nest poorder_id under data.
                    orderId = GsonJsonUtil.optString(result.get("order_id"), "");
                    Common.System_WriteType(ShoppingCartActivity.this).putString("orderId", orderId).commit();
                    Toast.makeText(ShoppingCartActivity.this, "存款支付成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ShoppingCartActivity.this, EditAddressActivity.class);
                    startActivity(intent);
                    ShoppingCartActivity.this.finish();

                } else if (type == Request_Type_Pay_Order_By_Zhifubao) {
                    // pay_data is the signed order string passed unchanged to the Alipay SDK.
                    final JsonObject object = result.get("data").getAsJsonObject();
                    orderId = GsonJsonUtil.optString(object.get("poorder_id"), "");
                    Common.System_WriteType(ShoppingCartActivity.this).putString("orderId", orderId).commit();
                    final String pay_data = GsonJsonUtil.optString(object.get("pay_data"), "");

                    // payV2 blocks until the user finishes in Alipay, so it runs off the main
                    // thread and posts its result map to MyHandler as an SDK_PAY_FLAG message.
                    // That message is handled on the handler's thread.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(ShoppingCartActivity.this);
                            // This local map shadows the outer JSON result inside the runnable.
                            Map<String, String> result = alipay.payV2(pay_data, true);
                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };
                    Thread thread = new Thread(payRunnable);
                    thread.start();
                } else if (type == Request_Type_Pay_Order_By_Weixin) {
                    JsonObject object = result.get("data").getAsJsonObject();
                    orderId = GsonJsonUtil.optString(object.get("poorder_id"), "");
                    Common.System_WriteType(ShoppingCartActivity.this).putString("orderId", orderId).commit();
                    // For WeChat, pay_data is an object whose lowercase keys map one to one onto
                    // toWXPay's arguments.
                    JsonObject payData = object.get("pay_data").getAsJsonObject();

                    String sign = GsonJsonUtil.optString(payData.get("sign"), "");
                    String timestamp = GsonJsonUtil.optString(payData.get("timestamp"), "");
                    String partnerId = GsonJsonUtil.optString(payData.get("partnerid"), "");
                    String noncestr = GsonJsonUtil.optString(payData.get("noncestr"), "");
                    String appid = GsonJsonUtil.optString(payData.get("appid"), "");
                    String prepayid = GsonJsonUtil.optString(payData.get("prepayid"), "");
                    toWXPay(appid, partnerId, prepayid, noncestr, timestamp, sign);
                } else if (type == Request_Type_Delete_Order) {
                    // A successful delete reloads the cart, so the lists, subtotals and totals
                    // match the server again.
                    requestData(Request_Type_Get_Shopping_List, "");
                }
                // Every type reports success once its branch has run.
                return true;
            }

            @Override
            public boolean processResponseFailed(String resultStr, int method) {
                // A failed cart list switches the screen to the empty-cart view; any other failed
                // request, such as a delete or payment, leaves the cart as shown.
                if (type == Request_Type_Get_Shopping_List) {
                    head_more.setVisibility(View.GONE);
                    mFull.setVisibility(View.GONE);
                    mEmpty.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int method) {
                // Every request carries the session id and area; a delete adds the product id, and
                // the three payment types add a channel value.
                params.put("sessionId", MemberUtils.getSessionId(ShoppingCartActivity.this));
                params.put("area", MemberUtils.getCityNum(ShoppingCartActivity.this));
                if (type == Request_Type_Delete_Order) {
                    params.put("product_id", product_id);
                } else if (type == Request_Type_Pay_Order_By_Zhifubao) {
                    params.put("channel", "alipay");
                } else if (type == Request_Type_Pay_Order_By_Weixin) {
                    params.put("channel", "wxpay");
                } else if (type == Request_Type_Pay_Order_By_Balance) {
                    params.put("channel", "wxpay");
                }
            }
        }, 0, "GET", false);
    }

    /**
     * Asks the server for the points earned, the deposit applied (deBlance), the amount left to
     * pay online and the order total, then chooses the next step from them.
     */
    private void requestOrderPoints() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int method) {
                return GlobalVariableBean.APIRoot + "/appcg/order/getOrderPoints/";
            }

            @Override
            public boolean processResponseSucceed(String resultStr, int method) {
                JsonObject result = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(resultStr));
                // All four figures arrive as strings and are parsed to floats before they are
                // compared.
                final float points = Float.parseFloat(GsonJsonUtil.optString(result.get("points"), ""));
                final float deblance = Float.parseFloat(GsonJsonUtil.optString(result.get("deBlance"), ""));
                final float onlinePayFee = Float.parseFloat(GsonJsonUtil.optString(result.get("onlinePayFee"), ""));
                final float total_fee = Float.parseFloat(GsonJsonUtil.optString(result.get("total_fee"), ""));
                // charFee is the deposit minus the total. For example, deposit 50 and total 40
                // give 10, so the balance path is taken; deposit 30 and total 40 give -10, the
                // partial-deposit case. A deposit of 0 with a total of 0 also lands in the first
                // branch.
                float charFee = deblance - total_fee;
                // The deposit covers the whole order, so confirming pays by balance with no
                // channel choice.
                if (charFee >= 0) {
                    String message = "共需要支付" + total_fee + "元，已用存款抵扣" + deblance + "元。完成在线支付后，您将获得" + points + "积分。积分情况可在“我的”——“积分”栏目中查看。";
                    showPointsDialog(message, new PointsDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            requestData(Request_Type_Pay_Order_By_Balance, "");
                            if (pointsDialog.isShowing()) {
                                pointsDialog.dismiss();
                            }
                        }
                    });
                } else if (deblance == 0) {
                    if (points > 0) {
                        String message = "共需要支付" + total_fee + "元。完成在线支付后，您将获得" + points + "积分。积分情况可在“我的”——“积分”栏目中查看。";
                        showPointsDialog(message, new PointsDialog.onYesOnclickListener() {
                            @Override
                            public void onYesClick() {
                                payDialog(onlinePayFee);
                                if (pointsDialog.isShowing()) {
                                    pointsDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        payDialog(onlinePayFee);
                    }
                } else if (charFee < 0) {
                    String message = "共需要支付" + total_fee + "元，已用存款抵扣" + deblance + "元，余下的" + onlinePayFee + "元需要另行支付。完成在线支付后，您将获得" + points + "积分。积分情况可在“我的”——“积分”栏目中查看。";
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
            public boolean processResponseFailed(String resultStr, int method) {
                // Failures show the server's msg text as a toast.
                JsonObject result = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(resultStr));
                String message = GsonJsonUtil.optString(result.get("msg"), "");
                ToastUtil.show(ShoppingCartActivity.this, message);
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int method) {
                params.put("sessionId", MemberUtils.getSessionId(ShoppingCartActivity.this));
                params.put("area", MemberUtils.getCityNum(ShoppingCartActivity.this));
            }
        });
    }

    /**
     * Posts the stored orderId to cancelOrder; it is called after Alipay reports anything but
     * success. A successful reply needs no action, and a failure toasts the server message.
     */
    private void requestCancelOrder() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int method) {
                return GlobalVariableBean.APIRoot + "/appcg/order/cancelOrder/";
            }

            @Override
            public boolean processResponseFailed(String resultStr, int method) {
                JsonObject result = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(resultStr));
                String message = GsonJsonUtil.optString(result.get("msg"), "");
                ToastUtil.show(ShoppingCartActivity.this, message);
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int method) {
                String sessionId = MemberUtils.getSessionId(ShoppingCartActivity.this);
                params.put("orderId", orderId);
                params.put("sessionId", sessionId);
                params.put("area", MemberUtils.getCityNum(ShoppingCartActivity.this));
            }

            @Override
            public boolean processResponseSucceed(String resultStr, int method) {
                return true;
            }
        }, 0, "POST", true);
    }


    /**
     * Sums quantity times box price for box items and quantity times unit price for the rest; for
     * example items (2 × 5.00) and (1 box × 12.50) give 22.50. It uses the same rule as the cart
     * loop and feeds the group headers.
     */
    private float getSumPrice(JsonArray dataArr) {
        float sumPrice = 0;
        for (int i = 0; i < dataArr.size(); i++) {
            JsonObject object = dataArr.get(i).getAsJsonObject();
            int quantity = GsonJsonUtil.optInt(object.get("qty"), 0);
            float itemPrice = Float.parseFloat(GsonJsonUtil.optString(object.get("price"), "0"));
            String isBox = GsonJsonUtil.optString(object.get("isBox"), "");
            float boxprice = Float.parseFloat(GsonJsonUtil.optString(object.get("boxPrice"), "0.00"));
            if (!TextUtils.isEmpty(isBox) && isBox.equals("1")) {
                sumPrice += quantity * boxprice;
            } else {
                sumPrice += quantity * itemPrice;
            }
        }
        return sumPrice;
    }

    /**
     * Row adapter for the online-pay list. It holds the very array passed in, so setData only
     * swaps the reference and the caller must call notifyDataSetChanged, while appendData grows
     * that shared array.
     */
    private class MyAdapterDazhong extends BaseAdapter {
        private JsonArray dataArr;
        private LayoutInflater inflater;

        public MyAdapterDazhong(JsonArray array) {
            dataArr = array;
            inflater = (LayoutInflater) ShoppingCartActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(JsonArray array) {
            dataArr = array;
        }

        public void appendData(JsonArray array) {
            dataArr.addAll(array);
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
            // Row id is the item's "id" field, stored as a string and parsed to a long.
            return Long.parseLong(dataArr.get(i).getAsJsonObject().get("id").getAsString());
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_shopping_pay_online_cart, null);
                holder = new Holder();
                holder.productName = (TextView) convertView.findViewById(R.id.item_product_name);
                holder.productQuantity = (TextView) convertView.findViewById(R.id.item_price_and_quantity);
                holder.productSum = (TextView) convertView.findViewById(R.id.item_sum);
                holder.productImg = (ImageView) convertView.findViewById(R.id.product_img);
                holder.ppAttrLayout = (LinearLayout) convertView.findViewById(R.id.item_product_layout_property);
                holder.itemPriceCategory = (TextView) convertView.findViewById(R.id.item_price_category);
                holder.itemPrice = (TextView) convertView.findViewById(R.id.item_price);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            JsonObject object = (JsonObject) getItem(i);
            String boxprice = GsonJsonUtil.optString(object.get("boxPrice"), "0.00");
            String itemPrice = GsonJsonUtil.optString(object.get("price"), "0.00");
            String isBox = GsonJsonUtil.optString(object.get("isBox"), "0");
            // Quantity is parsed from the qty string, then used for both the label and the line
            // sum.
            int quantity = Integer.parseInt(GsonJsonUtil.optString(object.get("qty"), ""));
            // Box items show the unit as "箱"; others show the item's own unit field.
            String unit = isBox.equals("1") ? "箱" : GsonJsonUtil.optString(object.get("unit"), "");
            final String productImg = GsonJsonUtil.optString(object.get("pics"), "");
            final String productID = GsonJsonUtil.optString(object.get("product_id"), "");
            holder.productName.setText(GsonJsonUtil.optString(object.get("name"), ""));
            // Any isBox other than empty or "0" prices by the box price; for example isBox "1",
            // boxPrice "12.50", qty 2 shows "￥12.50/箱" and "￥25.00". Both branches set the same
            // category label and colour.
            if (!TextUtils.isEmpty(isBox) && !isBox.equals("0")) {
                holder.itemPriceCategory.setText("到货价");
                holder.itemPriceCategory.setBackgroundResource(R.color.price_background_orange);
                holder.itemPrice.setText("￥" + boxprice + "/" + unit);
                holder.productSum.setText("￥" + String.format("%.2f", Float.parseFloat(boxprice) * quantity));
            } else {
                holder.itemPriceCategory.setText("到货价");
                holder.itemPriceCategory.setBackgroundResource(R.color.price_background_orange);
                holder.itemPrice.setText("￥" + itemPrice + "/" + unit);
                holder.productSum.setText("￥" + String.format("%.2f", Float.parseFloat(itemPrice) * quantity));
            }
            holder.productQuantity.setText(quantity + unit);
            ImageLoader.getInstance().displayImage(productImg, holder.productImg);
            // Fills the property area from the item's ppAttr array using these key names; the item
            // must carry ppAttr as an array.
            ProductPpAttrLinear.setPpAttr(
                    ShoppingCartActivity.this,
                    holder.ppAttrLayout,
                    object.get("ppAttr").getAsJsonArray(),
                    "name",
                    "v1",
                    "v2",
                    "dw");

            // The listener is set again on every bind, so a recycled row always deletes the item
            // it currently shows.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    chooseItem(productID);
                    return true;
                }
            });
            return convertView;
        }

        private class Holder {
            TextView productName, productQuantity, productSum, itemPriceCategory, itemPrice;
            ImageView productImg;
            LinearLayout ppAttrLayout;
        }
    }

    /**
     * Row adapter for the non-online-pay list; it matches the online adapter in data handling and
     * binding but inflates the offline row layout.
     */
    private class MyAdapterQita extends BaseAdapter {
        private JsonArray dataArr;
        private LayoutInflater inflater;

        public MyAdapterQita(JsonArray array) {
            dataArr = array;
            inflater = (LayoutInflater) ShoppingCartActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(JsonArray array) {
            dataArr = array;
        }

        public void appendData(JsonArray array) {
            dataArr.addAll(array);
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
            return Long.parseLong(dataArr.get(i).getAsJsonObject().get("id").getAsString());
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Holder holder;
            if (convertView == null) {
                // Only this layout differs from the online adapter; the view ids and the price
                // rules are the same.
                convertView = inflater.inflate(R.layout.item_shopping_pay_offline_cart, null);
                holder = new Holder();
                holder.productName = (TextView) convertView.findViewById(R.id.item_product_name);
                holder.productQuantity = (TextView) convertView.findViewById(R.id.item_price_and_quantity);
                holder.productSum = (TextView) convertView.findViewById(R.id.item_sum);
                holder.productImg = (ImageView) convertView.findViewById(R.id.product_img);
                holder.ppAttrLayout = (LinearLayout) convertView.findViewById(R.id.item_product_layout_property);
                holder.itemPriceCategory = (TextView) convertView.findViewById(R.id.item_price_category);
                holder.itemPrice = (TextView) convertView.findViewById(R.id.item_price);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            JsonObject object = (JsonObject) getItem(i);
            String boxprice = GsonJsonUtil.optString(object.get("boxPrice"), "0.00");
            String itemPrice = GsonJsonUtil.optString(object.get("price"), "0.00");
            String isBox = GsonJsonUtil.optString(object.get("isBox"), "0");
            int quantity = Integer.parseInt(GsonJsonUtil.optString(object.get("qty"), ""));
            String unit = isBox.equals("1") ? "箱" : GsonJsonUtil.optString(object.get("unit"), "");
            final String productImg = GsonJsonUtil.optString(object.get("pics"), "");
            final String productID = GsonJsonUtil.optString(object.get("product_id"), "");
            holder.productName.setText(GsonJsonUtil.optString(object.get("name"), ""));
            if (!TextUtils.isEmpty(isBox) && !isBox.equals("0")) {
                holder.itemPriceCategory.setText("到货价");
                holder.itemPriceCategory.setBackgroundResource(R.color.price_background_orange);
                holder.itemPrice.setText("￥" + boxprice + "/" + unit);
                holder.productSum.setText("￥" + String.format("%.2f", Float.parseFloat(boxprice) * quantity));
            } else {
                holder.itemPriceCategory.setText("到货价");
                holder.itemPriceCategory.setBackgroundResource(R.color.price_background_orange);
                holder.itemPrice.setText("￥" + itemPrice + "/" + unit);
                holder.productSum.setText("￥" + String.format("%.2f", Float.parseFloat(itemPrice) * quantity));
            }
            holder.productQuantity.setText(quantity + unit);
            ImageLoader.getInstance().displayImage(productImg, holder.productImg);
            ProductPpAttrLinear.setPpAttr(
                    ShoppingCartActivity.this,
                    holder.ppAttrLayout,
                    object.get("ppAttr").getAsJsonArray(),
                    "name",
                    "v1",
                    "v2",
                    "dw");

            // A long press opens the delete prompt for this row's product_id.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    chooseItem(productID);
                    return true;
                }
            });
            return convertView;
        }

        private class Holder {
            TextView productName, productQuantity, productSum, itemPriceCategory, itemPrice;
            ImageView productImg;
            LinearLayout ppAttrLayout;
        }
    }

    /**
     * Custom delete prompt. Delete sends the delItem request, whose success branch reloads the
     * cart; cancel only closes the prompt.
     */
    private void chooseItem(final String productID) {
        View dView = View.inflate(ShoppingCartActivity.this, R.layout.delete_product_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(ShoppingCartActivity.this)
                .setView(dView)
                .create();
        TextView delete = (TextView) dView.findViewById(R.id.item_delete);
        TextView cancel = (TextView) dView.findViewById(R.id.item_cancel);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(Request_Type_Delete_Order, productID);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void payDialog(final float onlinePayFee) {
        final AlertDialog dialog = new AlertDialog.Builder(ShoppingCartActivity.this).create();
        // The window content is replaced after show(), so the view lookups below search
        // payment_dialog rather than the default alert layout.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.payment_dialog);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        TextView payInfo_tv = (TextView) window.findViewById(R.id.tv_tip);
        LinearLayout Pay_weixin = (LinearLayout) window.findViewById(R.id.weixin_pay);
        LinearLayout Pay_zhifubao = (LinearLayout) window.findViewById(R.id.zhifubao_pay);
        TextView Pay_calcel = (TextView) window.findViewById(R.id.tv_cancel);

        // Shows the online amount from the points query and adds a note when offline items remain
        // in the cart.
        payInfo_tv.setVisibility(View.VISIBLE);

        // The offline header holds text only while the last cart answer had offline items, so the
        // note appears only then.
        if (!TextUtils.isEmpty(sumQitaHeader.getText().toString())) {
            payInfo_tv.setText("在线支付：" + onlinePayFee + "元。\n非在线支付另外收取。");
        } else {
            payInfo_tv.setText("在线支付：" + onlinePayFee + "元。");
        }

        // Choosing a channel sends the payment request and leaves this dialog open; only cancel
        // dismisses it. OnMultiClickListener wraps both channel buttons.
        Pay_weixin.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                requestData(Request_Type_Pay_Order_By_Weixin, "");
            }
        });
        Pay_zhifubao.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                requestData(Request_Type_Pay_Order_By_Zhifubao, "");
            }
        });
        Pay_calcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Creates a new PointsDialog for each call and stores it in pointsDialog before showing it, so
     * the caller's yes listener and the cancel listener dismiss the dialog now on screen.
     */
    private void showPointsDialog(String message, PointsDialog.onYesOnclickListener yesOnclickListener) {
        pointsDialog = new PointsDialog(this);
        pointsDialog.setTitle("提示");
        pointsDialog.setMessage(message);
        pointsDialog.setYesOnclickListener("确定", yesOnclickListener);
        pointsDialog.setNoOnclickListener("取消", new PointsDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                pointsDialog.dismiss();
            }
        });
        pointsDialog.show();
    }

    /**
     * Back closes the screen; the header button opens the quantity editor with the raw cart reply
     * from data.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                Intent intent = new Intent(this, ModifyQuantityActivity.class);
                intent.putExtra("resultStr", data);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume, so changes made in the quantity editor or elsewhere appear when
        // the user comes back.
        requestData(Request_Type_Get_Shopping_List, "");
    }

    /**
     * Static so it holds no implicit reference to the activity; it returns at once if the activity
     * has already been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ShoppingCartActivity> mActivity;

        public MyHandler(ShoppingCartActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShoppingCartActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // Only Alipay status "9000" counts as success and continues to
                // EditAddressActivity; any other status shows a failure toast and cancels the
                // stored order.
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    activity.startActivity(new Intent(activity, EditAddressActivity.class));
                    activity.finish();
                } else {
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    activity.requestCancelOrder();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages and callbacks before the activity goes away, so a queued Alipay
        // result is not acted on afterwards.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
