/*
 * Exchanges points for deposit balance. At creation, two requests fetch the exchange ratio and the
 * current point and deposit balances into ratio, pointStr and balanceStr. The confirm button
 * checks the typed amount against these, works out the deposit gained and shows a summary popup.
 * If the user accepts, the exchange request is sent. A successful exchange shows the server
 * message and closes the screen.
 */
package com.talveto.penzai.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.InputMethodUtil;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class PointsToBalanceActivity extends BaseActivity{

    private EditText pointsEdit;
    private PopupWindow popupWindow;
    /**
     * Points needed per unit of deposit, taken from the ratio reply; it stays 0 until that reply
     * arrives, and confirm refuses to exchange while it is 0.
     */
    private int ratio;
    private Button confirm;
    /**
     * Set together by the balance reply and null until it arrives.
     */
    private String balanceStr;
    private String pointStr;

    /**
     * Request kinds for requestData; any value other than Request_Ratio and Request_Exchange is
     * handled as the balance lookup.
     */
    private static final int Request_Ratio = 1;
    private static final int Request_Exchange = 2;
    private static final int Requset_Point_Balance = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_points_to_balance;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView backIv = (ImageView) findViewById(R.id.navBack);
        backIv.setOnClickListener(this);
        pointsEdit = (EditText) findViewById(R.id.points_edit);
        confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        requestData(Request_Ratio);

        requestData(Requset_Point_Balance);
    }

    private void requestData(final int type) {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int index) {
                if (type == Request_Ratio) {
                    return GlobalVariableBean.APIRoot + "/appcg/Orderpoint/getPointratio/";
                } else if (type == Request_Exchange) {
                    return GlobalVariableBean.APIRoot + "/appcg/orderpoint/exchangePoint/";
                } else {
                    return GlobalVariableBean.APIRoot + "/appcg/orderpoint/getPointInfo/";
                }
            }

            @Override
            public void processParams(Map<String, Object> params, int index) {
                params.put("sessionId", MemberUtils.getSessionId(PointsToBalanceActivity.this));
                if (type == Request_Ratio) {
                    params.put("area", MemberUtils.getCityNum(PointsToBalanceActivity.this));
                } else {
                    // Every request except the ratio one sends the trimmed points text as exPoint,
                    // the balance lookup included; for the exchange, this is the amount the user
                    // confirmed.
                    params.put("exPoint", pointsEdit.getText().toString().trim());
                }
            }

            @Override
            public boolean processResponseSucceed(String response, int index) {
                JsonElement json = GsonJsonUtil.parse(response);
                JsonObject object = GsonJsonUtil.optJsonObject(json);

                if (type == Request_Ratio) {
                    JsonObject result = object.get("result").getAsJsonObject();
                    // A missing ratio reads as 0, which confirm then treats as unavailable.
                    ratio = GsonJsonUtil.optInt(result.get("ratio"),0);
                    TextView ratioTv = (TextView) findViewById(R.id.points_to_balance_ratio);
                    // For example, a ratio of 100 reads as 100 points buying 1 yuan of deposit.
                    ratioTv.setText("规则：每"+ratio+"积分可兑换1元存款");
                } else if (type == Request_Exchange){
                    String msg = GsonJsonUtil.optString(object.get("msg"),"");
                    ToastUtil.show(PointsToBalanceActivity.this,msg);
                    // Closes after a successful exchange; no figures on this screen are refreshed.
                    finish();
                } else {
                    JsonObject result = object.get("result").getAsJsonObject();
                    balanceStr = GsonJsonUtil.optString(result.get("balance"), "0");
                    pointStr = GsonJsonUtil.optString(result.get("point"), "0");
                    TextView points = (TextView) findViewById(R.id.points);
                    points.setText("当前积分余额"+pointStr);
                    TextView balance = (TextView) findViewById(R.id.balance);
                    balance.setText("当前存款余额"+balanceStr);

                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int index) {
                return false;
            }
        });
    }

    /**
     * Shows a full-screen confirm/cancel popup over the activity's root content. The strings fill
     * the title, message, confirm text and cancel text in that order. A single string becomes the
     * message under a fixed title, and any other count keeps the layout's own texts. Cancel
     * dismisses the popup, while confirm runs the given listener, which must dismiss popupWindow
     * itself.
     */
    public void showPopup(View.OnClickListener listener, String... strings){
        LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View bgView= inflater.inflate(R.layout.popup_confirm_cancel,null);
        TextView title = (TextView) bgView.findViewById(R.id.tv_title);
        TextView content = (TextView) bgView.findViewById(R.id.tv_message);
        TextView dd_delete= (TextView) bgView.findViewById(R.id.tv_confirm);
        TextView dd_no= (TextView) bgView.findViewById(R.id.tv_cancel);

        // Kept in a field so the caller's confirm listener can reach it and dismiss it.
        popupWindow=new PopupWindow(bgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        final ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        final View userLayout = root.getChildAt(0);
        popupWindow.showAtLocation(userLayout, Gravity.CENTER_VERTICAL, 0, 0);

        switch (strings.length){
            case 1:
                title.setText("提示");
                content.setText(strings[0]);
                break;
            case 2:
                title.setText(strings[0]);
                content.setText(strings[1]);
                break;
            case 3:
                title.setText(strings[0]);
                content.setText(strings[1]);
                dd_delete.setText(strings[2]);
                break;
            case 4:
                title.setText(strings[0]);
                content.setText(strings[1]);
                dd_delete.setText(strings[2]);
                dd_no.setText(strings[3]);
                break;
        }

        dd_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        dd_delete.setOnClickListener(listener);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.navBack:
                finish();
                break;
            case R.id.confirm:
                // The keyboard is hidden first, before any toast or popup appears.
                InputMethodUtil.hideSoftInput(PointsToBalanceActivity.this,v);
                String points = pointsEdit.getText().toString().trim();
                if (points.equals("") || points == null){
                    ToastUtil.show(this,"请输入积分数量");
                    return;
                }
                // The ratio and the balances come with the replies to init's requests; without
                // them (not yet answered, or refused) nothing can be worked out.
                if (ratio == 0 || pointStr == null) {
                    ToastUtil.show(this,"暂时无法兑换，请稍后再试。");
                    return;
                }
                // Both operands are whole numbers, so the quotient is whole before it becomes a
                // float. For example, 250 points at a ratio of 100 gives 2.0.
                float balance = Long.parseLong(points) / ratio;
                // Worked through: 250 points at ratio 100 with a deposit of 10 gives a gain of 2.0
                // and a new deposit of 12.0, which is the parsed balanceStr plus the gain.
                String bd = "兑"+points + "积分，获得存款"+balance+"元。兑换后存款"+(Float.parseFloat(balanceStr) + balance)+"元。";
                // Asking for more points than are held is refused first. Otherwise a gain below 1,
                // meaning fewer points than ratio, is refused with the same message; for example,
                // 80 points at ratio 100 gives 0.
                if(Long.parseLong(points) > Integer.parseInt(pointStr)){
                    ToastUtil.show(PointsToBalanceActivity.this,"积分余额不足。");
                    return;
                } else if (balance < 1){
                    ToastUtil.show(PointsToBalanceActivity.this,"积分余额不足。");
                    return;
                }else {
                    showPopup(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            // The popup is dismissed before the exchange request, which reads
                            // exPoint from the same edit field.
                            requestData(Request_Exchange);
                        }
                    }, "提示", bd, "确定","取消");
                }
                break;
        }
    }
}
