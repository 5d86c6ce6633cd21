/*
 * Runs a buy-now purchase for one product whose JSON arrives in the launching intent. The user
 * picks a quantity, and confirming asks the server whether online payment is needed. If it is not,
 * the order is placed directly and the order list opens. Otherwise the server's points and fee
 * figures choose one of three prompts, which lead to balance payment or to a bottom sheet offering
 * WeChat or Alipay. Payment responses record the order id, and an Alipay result comes back through
 * a main-thread handler: success opens the address editor, and failure cancels that order.
 */
package com.talveto.penzai.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.talveto.penzai.view.OnMultiClickListener;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 立即购买页面
 */

public class BuyActivity extends BaseActivity {
    /**
     * The minus and plus buttons change the quantity, and the confirm button starts the whole
     * server flow through requestPayMode.
     */
    private TextView mReduce,mIncrease,mConfirm;
    private EditText mNumber;
    /**
     * Quantity shown in mNumber; the minus button never takes it below 1, and the plus button has
     * no upper limit.
     */
    private int num=1;
    /**
     * Raw JSON from the "result" intent extra; init reads the product fields from its result.data
     * object.
     */
    private String resultStr;
    private String productID;
    private String productPriceStr;
    /**
     * Read from the product data in init and kept for later use; none of the payment steps below
     * reads it.
     */
    private int pointsMultiple;

    //确认购买标志
    private static final int Request_Type_Confirm_Order = 1;
    //支付标志
    private static final int Request_Type_Pay_Order_By_Balance = 2;
    /**
     * The last three type codes each choose a payment channel in requestPayOrder, while
     * Request_Type_Confirm_Order places the order with no payment at all.
     */
    private static final int Request_Type_Pay_Order_By_Zhifubao = 3;
    private static final int Request_Type_Pay_Order_By_Weixin = 4;

    /**
     * Set from each payment response before the pay SDK is called, and read by requestCancelOrder
     * when an Alipay payment fails.
     */
    public String orderId;
    /**
     * Server flag from buy_now: "0" means no online payment is needed, and any other value,
     * including the "" default, goes on to the points request.
     */
    private String has_online_pay;

    /**
     * Created on the first WeChat payment and reused for later ones.
     */
    private IWXAPI iwxapi;
    //支付宝回调标识
    private static final int SDK_PAY_FLAG = 5;
    /**
     * Built on the main thread together with the activity, so its messages run on the main looper,
     * where the Alipay worker thread may touch the UI.
     */
    private final MyHandler handler = new MyHandler(this);
    private static class MyHandler extends Handler {
        /**
         * A weak reference lets a finished activity be collected while an Alipay message is still
         * queued; handleMessage then drops the message.
         */
        private final WeakReference<BuyActivity> mActivity;
        public MyHandler(BuyActivity activity) {
            mActivity = new WeakReference<BuyActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final BuyActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map that payV2 returned on the worker thread in
                    // requestPayOrder.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(activity, EditAddressActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // 支付失败时取消该订单
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        // Relies on orderId, which the Alipay branch of requestPayOrder sets
                        // before it starts the payment thread.
                        activity.requestCancelOrder();
                    }
                    break;
                }
                default:
            }
        }
    }

    //调起微信支付
    private void toWXPay(final String appid, final String partnerId, final String prepayId,
                         final String nonceStr, final String timeStamp, final String sign) {

        // The API is registered once, and later calls reuse the same instance.
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);
            iwxapi.registerApp("YOUR_WX_APP_ID");
        }
        // Without the WeChat app there is nothing to hand the request to, so the user gets a toast
        // and no request is sent.
        if (!iwxapi.isWXAppInstalled()){
            Toast.makeText(this,"没有安装微信,请先安装微信!",Toast.LENGTH_SHORT).show();
            return;
        }

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request=new PayReq();
                request.appId=appid;
                request.partnerId=partnerId;
                request.prepayId=prepayId;
                // This fixed package value is the one WeChat app payment expects; every other
                // field is copied unchanged from the server's pay_data.
                request.packageValue="Sign=WXPay";
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.sign=sign;
                iwxapi.sendReq(request);
            }
        };
        // sendReq runs off the UI thread, so the payment result is not handled anywhere in this
        // class.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buy;
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.buy_cancel).setOnClickListener(this);

        Window window = getWindow();
        // Zero padding together with MATCH_PARENT width and height makes the window fill the
        // screen, and the immersive flags hide the navigation bar.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        mReduce=(TextView)findViewById(R.id.reduce_num);
        mReduce.setOnClickListener(this);
        mNumber=(EditText)findViewById(R.id.buy_number);
        mIncrease=(TextView)findViewById(R.id.increase_num);
        mIncrease.setOnClickListener(this);
        mConfirm=(TextView)findViewById(R.id.buy_confirm);
        mConfirm.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                requestPayMode();
            }
        });
        resultStr = getIntent().getStringExtra("result");
        JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(resultStr));
        // Requires the extra to hold result.data as an object; if either member is missing, get
        // returns null and getAsJsonObject throws.
        JsonObject jsonDate = jsonObject.get("result").getAsJsonObject().get("data").getAsJsonObject();
        productID = GsonJsonUtil.optString(jsonDate.get("id"),"");
        productPriceStr = GsonJsonUtil.optString(jsonDate.get("price"),"0");
        pointsMultiple = GsonJsonUtil.optInt(jsonDate.get("pointMultiple"),0);
    }

    //确认购买之前先请求buy_now，根据has_online_pay判定是否需要在线支付
    private void requestPayMode() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestType) {
                return GlobalVariableBean.APIRoot + "/appcg/order/buy_now/";
            }

            @Override
            public void processParams(Map<String, Object> params, int requestType) {
                String sessionId = MemberUtils.getSessionId(BuyActivity.this);
                params.put("product_id", productID);
                params.put("qty", mNumber.getText().toString());
                params.put("sessionId", sessionId);
                params.put("area", MemberUtils.getCityNum(BuyActivity.this));
            }

            @Override
            public boolean processResponseSucceed(String response, int requestType) {
               JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
               JsonObject jsonData = jsonObject.get("result").getAsJsonObject();
               has_online_pay = GsonJsonUtil.optString(jsonData.get("has_online_pay"),"");
               // The flag decides the path: "0" places the order at once through addToOrder, and
               // anything else leads to requestOrderPoints and its dialogs.
               if(has_online_pay.equals("0")){
                    requestPayOrder(Request_Type_Confirm_Order);
               }else {
                   requestOrderPoints();
               }
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestType) {
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                String message = GsonJsonUtil.optString(jsonObject.get("msg"),"");
                ToastUtil.show(BuyActivity.this,new String[]{message});
                return false;
            }
        }, 0, "GET", false);
    }

    /**
     * type is captured by the callbacks and replaces the requestType argument:
     * Request_Type_Confirm_Order goes to addToOrder, and each payment type goes to payOrder.
     */
    private void requestPayOrder(final int type){
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestType) {
                if(type == Request_Type_Confirm_Order){
                    return  GlobalVariableBean.APIRoot+ "/appcg/order/addToOrder/";
                }else {
                    return GlobalVariableBean.APIRoot+"/appcg/order/payOrder/";
                }
            }

            @Override
            public void processParams(Map<String, Object> params, int requestType) {
                String sessionId = MemberUtils.getSessionId(BuyActivity.this);
                params.put("sessionId", sessionId);
                params.put("area", MemberUtils.getCityNum(BuyActivity.this));
                // After buy_now, these requests send only the session, the area and this flag,
                // with no product id or quantity.
                params.put("buy_now","1");
                //      2: 存款支付    3: 支付宝支付    4: 微信支付
                if (type == Request_Type_Pay_Order_By_Zhifubao) {
                    params.put("channel", "alipay");
                } else if (type == Request_Type_Pay_Order_By_Weixin) {
                    params.put("channel", "wxpay");
                }else if(type == Request_Type_Pay_Order_By_Balance){
                    params.put("channel", "wxpay");
                }
            }

            @Override
            public boolean processResponseSucceed(String response, int requestType) {
                final JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                // The response layout depends on type: balance payment reads order_id at the top
                // level, while Alipay and WeChat read data.poorder_id and data.pay_data.
                if(type == Request_Type_Confirm_Order){
                    Intent intent = new Intent(BuyActivity.this,OrderListActivity.class);
                    startActivity(intent);
                    finish();
                } else if(type == Request_Type_Pay_Order_By_Balance){
                    orderId = GsonJsonUtil.optString(jsonObject.get("order_id"),"");
                    // The order id is stored under "orderId" before leaving this screen for the
                    // address editor.
                    Common.System_WriteType(BuyActivity.this).putString("orderId",orderId).commit();
                    Toast.makeText(BuyActivity.this, "存款支付成功", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(BuyActivity.this,EditAddressActivity.class);
                    startActivity(intent);
                    finish();
                }else if(type == Request_Type_Pay_Order_By_Zhifubao){
                    // For Alipay, pay_data is a single order string passed straight to payV2.
                    JsonObject jsonData = jsonObject.get("data").getAsJsonObject();
                   orderId = GsonJsonUtil.optString(jsonData.get("poorder_id"),"");
                    Common.System_WriteType(BuyActivity.this).putString("orderId",orderId).commit();
                    final String orderInfo = GsonJsonUtil.optString(jsonData.get("pay_data"),"");
                    // payV2 blocks until the Alipay flow ends, so it runs on its own thread, and
                    // the result goes back to the main thread as an SDK_PAY_FLAG message.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(BuyActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.i("msp", result.toString());
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }else if(type == Request_Type_Pay_Order_By_Weixin){
                    JsonObject jsonData = jsonObject.get("data").getAsJsonObject();
                    orderId = GsonJsonUtil.optString(jsonData.get("poorder_id"),"");
                    Common.System_WriteType(BuyActivity.this).putString("orderId",orderId).commit();
                    // For WeChat, pay_data is an object whose six signed fields are handed
                    // unchanged to toWXPay.
                    JsonObject jsonPayData = jsonData.get("pay_data").getAsJsonObject();
                    String sign = GsonJsonUtil.optString(jsonPayData.get("sign"),"");
                    String timestamp = GsonJsonUtil.optString(jsonPayData.get("timestamp"),"");
                    String partnerId = GsonJsonUtil.optString(jsonPayData.get("partnerid"),"");
                    String noncestr = GsonJsonUtil.optString(jsonPayData.get("noncestr"),"");
                    String appid = GsonJsonUtil.optString(jsonPayData.get("appid"),"");
                    String prepayid = GsonJsonUtil.optString(jsonPayData.get("prepayid"),"");
                    toWXPay(appid,partnerId,prepayid,noncestr,timestamp,sign);
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestType) {
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                String message = GsonJsonUtil.optString(jsonObject.get("msg"),"");
                ToastUtil.show(BuyActivity.this,new String[]{message});
                return false;
            }
        },0,"GET",false);

    }

    /**
     * Holds the most recently shown prompt; the yes and no listeners dismiss it through this
     * field, so each call to showPointsDialog replaces it.
     */
    private PointsDialog pointsDialog;

    //需要在线支付时，请求积分及支付金额的计算结果
    private void requestOrderPoints(){
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestType) {
                return  GlobalVariableBean.APIRoot+ "/appcg/order/getOrderPoints/";
            }

            @Override
            public void processParams(Map<String, Object> params, int requestType) {
                String sessionId = MemberUtils.getSessionId(BuyActivity.this);
                params.put("sessionId", sessionId);
                params.put("area", MemberUtils.getCityNum(BuyActivity.this));
                params.put("buy_now","1");
            }

            @Override
            public boolean processResponseSucceed(String response, int requestType) {
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                final float userPoints = Float.parseFloat(GsonJsonUtil.optString(jsonObject.get("points"),""));
                float userMoney = Float.parseFloat(GsonJsonUtil.optString(jsonObject.get("deBlance"),""));
                final float userZhiFuBaoPoints = Float.parseFloat(GsonJsonUtil.optString(jsonObject.get("onlinePayFee"),""));
                float userAllPayMoney = Float.parseFloat(GsonJsonUtil.optString(jsonObject.get("total_fee"),"")); //需要支付的总金额

                // Balance minus total decides the prompt. With deBlance 50 and total_fee 30, the
                // result is 20, which is not negative, so the balance-payment prompt appears. With
                // deBlance 0 and total_fee 30, the result is -30 and the zero-balance branch runs.
                // With deBlance 10, the result is -20 and the partial-balance prompt runs.
                float userAllMoney = userMoney - userAllPayMoney;
                if(userAllMoney >= 0.0f){
                   String message = "共需要支付"+userAllPayMoney+"元，已用存款抵扣"+userMoney+"元。您将获得"+userPoints+"积分。";
                   showPointsDialog(message, new PointsDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            // The points dialog is dismissed only after the payment request has
                            // been started; the request's result then decides where the screen
                            // goes.
                            requestPayOrder(Request_Type_Pay_Order_By_Balance);
                            if(pointsDialog.isShowing()){
                                pointsDialog.dismiss();
                            }
                        }
                    });
                }else {
                        // With no balance at all, the points notice appears only when points are
                        // positive; otherwise the online-payment sheet opens at once.
                        if(userMoney == 0){
                            if(userPoints>0.0f){
                                String message = "完成在线支付后，您将获得"+userPoints+"积分。积分情况可在“我的”——“积分”栏目中查看。";
                                showPointsDialog(message, new PointsDialog.onYesOnclickListener() {
                                    @Override
                                    public void onYesClick() {
                                        payDialog(userZhiFuBaoPoints);
                                        if(pointsDialog.isShowing()){
                                            pointsDialog.dismiss();
                                        }

                                    }
                                });
                            }else {
                                payDialog(userZhiFuBaoPoints);
                            }
                        }else if(userAllMoney < 0.0){
                            String message = "共需要支付"+userAllPayMoney+"元，已用存款抵扣"+userMoney+"元，余下的"+userZhiFuBaoPoints+"元需要另行支付。"+
                                    "完成在线支付后，您将获得"+userPoints+"积分。积分情况可在“我的”——“积分”栏目中查看。";
                            showPointsDialog(message, new PointsDialog.onYesOnclickListener() {
                                @Override
                                public void onYesClick() {
                                    payDialog(userZhiFuBaoPoints);
                                    if(pointsDialog.isShowing()){
                                        pointsDialog.dismiss();
                                    }
                                }
                            });

                        }
                    }

                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestType) {
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                String message = GsonJsonUtil.optString(jsonObject.get("msg"),"");
                ToastUtil.show(BuyActivity.this,new String[]{message});
                return false;
            }
        },0,"POST",false);
    }

    /**
     * Only a failure is reported to the user; a successful cancel leaves the screen open with no
     * message.
     */
    private void requestCancelOrder(){
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestType) {
                return GlobalVariableBean.APIRoot+ "/appcg/order/cancelOrder/";
            }

            @Override
            public void processParams(Map<String, Object> params, int requestType) {
                String sessionId = MemberUtils.getSessionId(BuyActivity.this);
                params.put("orderId",orderId);
                params.put("sessionId", sessionId);
                params.put("area", MemberUtils.getCityNum(BuyActivity.this));
            }

            @Override
            public boolean processResponseSucceed(String response, int requestType) {
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestType) {
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                String message = GsonJsonUtil.optString(jsonObject.get("msg"),"");
                ToastUtil
                        .show(BuyActivity.this,new String[]{message});
                return false;
            }
        },0,"POST",false);
    }

    /**
     * Opens a bottom sheet whose tip shows the online amount; tapping WeChat or Alipay starts
     * requestPayOrder with the matching payment type.
     */
    private void payDialog(float userZhiFuBaoPoints){
        final AlertDialog dialog = new AlertDialog.Builder(BuyActivity.this).create();
        // show comes before setContentView because showing the AlertDialog installs its own
        // layout, which the custom payment layout then replaces.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.payment_dialog);
        // The sheet spans the width and fits its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);

        TextView tip = (TextView)window.findViewById(R.id.tv_tip);
        LinearLayout weixin = (LinearLayout)window.findViewById(R.id.weixin_pay);
        LinearLayout zhifubao = (LinearLayout) window.findViewById(R.id.zhifubao_pay);
        TextView cancel = (TextView)window.findViewById(R.id.tv_cancel);

        tip.setVisibility(View.VISIBLE);
        tip.setText("在线支付："+userZhiFuBaoPoints+"元。");

        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayOrder(Request_Type_Pay_Order_By_Weixin);
            }
        });
        zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayOrder(Request_Type_Pay_Order_By_Zhifubao);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
            }
        });
    }

    /**
     * Each call builds a new PointsDialog and stores it in pointsDialog; the caller's listener
     * runs on 确定, and 取消 only dismisses.
     */
    private void showPointsDialog(String message, final PointsDialog.onYesOnclickListener listening){
        pointsDialog = new PointsDialog(BuyActivity.this);
        pointsDialog.setTitle("提示");
        pointsDialog.setMessage(message);
        pointsDialog.setYesOnclickListener("确定", listening);
        pointsDialog.setNoOnclickListener("取消", new PointsDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                pointsDialog.dismiss();
            }
        });
        pointsDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.buy_cancel:
               finish();
                break;
            // Both buttons write num into mNumber, so a quantity typed by hand is replaced by num
            // on the next tap.
            case R.id.reduce_num:
                if(num>1){
                    num--;
                    mNumber.setText(num+"");
                }
                break;
            case R.id.increase_num:
                num++;
               mNumber.setText(num+"");
                break;
            default:
                break;
        }
    }
}
