/*
 * Verifies a phone number by SMS code in three flows chosen by the "title" extra: new-member
 * registration, third-party binding (empty title), and password recovery (any other title). The
 * get-code button checks the number with the server, shows a captcha, and after a passed captcha
 * asks for the code to be sent; a 60-second countdown hides the button meanwhile. Confirm then
 * checks or forwards the code, leading to FillInformation, WeChatLoginActivity or
 * SetPasswordActivity. txt_phone is shared between the click handler and the captcha callback.
 */
package com.talveto.penzai.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.InputMethodUtil;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.ui.activity.shopbg.UserAgreementActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyingCodeActivity extends BaseActivity {

    private EditText mPhone;
    private EditText mIdentifyingCode;
    private Button getIdentifyingCode;
    private TextView count_text;
    /**
     * Seconds left in the resend countdown; reset to 60 on each get-code tap and decremented by
     * runnable.
     */
    private int total_time = 60;
    private String mTitle;
    private Button confirm_btn;
    /**
     * Number last read from the field. The captcha callback sends the code to this number, so it
     * is set before the check request that opens the dialog.
     */
    private String txt_phone;
    //微信获取验证码
    private static final int  Request_WeChat_Identify_Code = 1;
    /**
     * Selects the check endpoint and the extra mverify parameter in requestWeChatCode, as opposed
     * to the send-only call with Request_WeChat_Identify_Code.
     */
    private static final int  Request_Check_WeChat_Identify_Code = 2;
    private LinearLayout agreementLayout;//显示或隐藏用户协议的布局
    private CheckBox cbAgreement;//用户协议复选框
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView back = findViewById(R.id.navBack);
        back.setOnClickListener(this);
        TextView userAgreementTv = findViewById(R.id.user_agreement);
        userAgreementTv.setOnClickListener(this);
        TextView privacyPolicyTv = findViewById(R.id.privacy_policy);
        privacyPolicyTv.setOnClickListener(this);
        confirm_btn = findViewById(R.id.identifying_code_confirm_btn);
        cbAgreement = findViewById(R.id.cb_agreement);
        agreementLayout = findViewById(R.id.agreement_layout);
        mTitle = getIntent().getStringExtra("title");
        // mTitle is expected to be non-null here. Registration is the only flow that shows the
        // agreement checkbox.
        if (mTitle.equals("新会员注册")){
            agreementLayout.setVisibility(View.VISIBLE);
        }else {
            agreementLayout.setVisibility(View.GONE);
        }
        TextView mTv = findViewById(R.id.head_title);
        mTv.setText(mTitle);
        TextView mTvTips = findViewById(R.id.tv_tips);
        // An empty title marks the binding flow and gets its own tip text.
        if (mTitle.equals("")){
            mTvTips.setText("此处仅限花商宝合作供应商登录。");
        }else {
            mTvTips.setText("请输入您的手机号码（仅限中国大陆手机号码）：");
        }
        mPhone = findViewById(R.id.identifying_code_phone);
        mIdentifyingCode = findViewById(R.id.identifying_code_et);
        getIdentifyingCode = findViewById(R.id.identifying_code_btn);
        count_text = findViewById(R.id.identifying_code_count);
        getIdentifyingCode.setOnClickListener(this);
        //监听
        mIdentifyingCode.addTextChangedListener(new EditTextWatchListener());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden on every click, before the view id is checked.
        InputMethodUtil.hideSoftInput(this,v);
        switch (v.getId()){
            case R.id.navBack:
                this.finish();
                break;
            case R.id.identifying_code_btn:
                txt_phone = mPhone.getText().toString().trim();
                if (InputMethodUtil.isMobileNum(txt_phone)){
                    requestData(txt_phone);
                    // Removing any queued tick before restarting keeps a single countdown chain;
                    // two chains would each decrement total_time and count down twice as fast.
                    handler.removeCallbacks(runnable);
                    total_time = 60;
                    count_text.setVisibility(View.VISIBLE);
                    getIdentifyingCode.setVisibility(View.GONE);
                    // The countdown starts once the number passes the format check, whatever the
                    // server later replies.
                    handler.postDelayed(runnable, 1000);
                } else{
                    ToastUtil.show(this, ToastUtil.STYLE_POPUP, "温馨提示", "手机号码不正确！");
                }
                break;
            case R.id.identifying_code_confirm_btn://验证码确认
                txt_phone = mPhone.getText().toString().trim();
                String code = mIdentifyingCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)){
                    ToastUtil.show(this, ToastUtil.STYLE_POPUP, "温馨提示", "请输入验证码！");
                }else{
                    //如果是新会员注册的情况
                    if(getIntent().getStringExtra("title").equals("新会员注册")){
                        if(!cbAgreement.isChecked()){
                            ToastUtil.show(this, ToastUtil.STYLE_POPUP, "温馨提示", "请阅读并同意“用户协议”和“隐私政策”！");
                            // This break leaves the whole switch, so an unchecked agreement sends
                            // nothing.
                            break;
                        }
                        // Registration checks the code with the server first, and FillInformation
                        // opens only on success.
                        requestData(txt_phone, code);
                    }else if(getIntent().getStringExtra("title").equals("")){//微信绑定
                        // Binding checks the code on the server; on success WeChatLoginActivity
                        // opens with the raw response.
                        requestWeChatCode(txt_phone, code, Request_Check_WeChat_Identify_Code);
                    }
                    else{
                        // For password recovery the phone number and the code go on to
                        // SetPasswordActivity, which sends both with the new password.
                        Intent createPs = new Intent(this, SetPasswordActivity.class);
                        createPs.putExtra("phoneNum", txt_phone);
                        createPs.putExtra("code", code);
                        createPs.putExtra("title", "找回密码");
                        startActivity(createPs);
                        this.finish();
                    }
                }
                break;
                case R.id.user_agreement:
                    Intent userAgreement = new Intent(this, UserAgreementActivity.class);
                    userAgreement.putExtra("privacyUrl", "服务协议");
                    startActivity(userAgreement);
                    break;
                case R.id.privacy_policy:
                    Intent privacyPolicy = new Intent(this, UserAgreementActivity.class);
                    privacyPolicy.putExtra("privacyUrl", "隐私政策");
                    startActivity(privacyPolicy);
                    break;
                default:
                    break;
        }
    }



    private void requestData(String user_phone, String code) {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int RequestType) {
                // Third registration step: the server checks the number and code, sent as mobile
                // and mverify.
                return GlobalVariableBean.APIRoot + "/appcg/regist/step3/";
            }

            @Override
            public boolean processResponseSucceed(String resultStr, int RequestType) {
                //请求成功
                Intent newIntent = new Intent();
                // This method is only called from the registration branch, where mTitle matches,
                // so the target class is set.
                if(mTitle.equals("新会员注册")){
                    newIntent.putExtra("phoneNum", user_phone);
                    newIntent.putExtra("code", code);
                    newIntent.setClass(IdentifyingCodeActivity.this, FillInformation.class);
                }
                startActivity(newIntent);
                // Finishing keeps this screen off the back stack once the code is accepted.
                finish();
                return true;
            }

            @Override
            public boolean processResponseFailed(String resultStr, int RequestType) {
                //请求成功，结果错误
                ToastUtil.show(IdentifyingCodeActivity.this, "你的验证码不正确,请重新输入！");
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int RequestType) {
                params.put("mobile", user_phone);
                params.put("mverify", code);
            }

        });
    }

    private TCaptchaDialog dialog;
    /**
     * Passed as the app ID to each captcha dialog created in requestData.
     */
    private String APPID = "YOUR_CAPTCHA_APP_ID";
    /**
     * Cancelling the captcha does nothing here; the countdown keeps running and no code is
     * requested.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialogInterface) {
        }
    };
    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener () {
        //验证结果回调接口，必须实现
        @Override
        public void onVerifyCallback (JSONObject jsonObject) {//返回码0表示成功，-1001表示验证码加载错误
            try {
                // A missing ret key throws, and the catch below only logs it, so no code is sent.
                int retCode = jsonObject.getInt("ret");
                if (retCode == 0){
                    // An empty title asks the bind endpoint to send the code. Every other flow
                    // passes the captcha result on to requestGetCode.
                    if(getIntent().getStringExtra("title").equals("")){
                        //发送微信绑定验证码
                        requestWeChatCode(txt_phone, "", Request_WeChat_Identify_Code);
                    }else{
                        requestGetCode(txt_phone, jsonObject);
                    }
                } else if (retCode == -1001){
                    ToastUtil.show(IdentifyingCodeActivity.this, "验证码加载错误");
                } else {
                    // Any other ret value only shows a toast. The user can request again once the
                    // countdown ends.
                    ToastUtil.show(IdentifyingCodeActivity.this, "用戶(可能)关闭验证码未验证成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            // Starting from 60, the ticks at 1s to 60s show 59 down to 0. The tick at 61s finds
            // zero, hides the countdown and brings the button back.
            if (total_time == 0){
                handler.removeCallbacks(runnable);
                count_text.setVisibility(View.GONE);
                getIdentifyingCode.setVisibility(View.VISIBLE);
            }else{
                total_time--;
                String str_count = total_time + "s后重新获取";
                count_text.setText(str_count);
                // Reposting itself keeps the chain going; onDestroy removes any pending tick.
                handler.postDelayed(this, 1000);
            }
        }
    };
    private void requestData(String user_phone) {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int RequestType) {
                String path;
                // Registration checks that the number is still free. Every other title, the empty
                // one included, uses the password-recovery check.
                if(getIntent().getStringExtra("title").equals("新会员注册")){
                    path = "/appcg/regist/step1/";
                }else{
                    path = "/appcg/login/findpwd1/";
                }
                return GlobalVariableBean.APIRoot + path ;
            }

            @Override
            public boolean processResponseSucceed(String resultStr, int RequestType) {
                //判断手机号码是否注册
                try {
                    // Dismissing the previous dialog first keeps only one captcha open when the
                    // number is checked again.
                    if (dialog != null){
                        dialog.dismiss();
                    }
                    //创建验证码弹窗
                    dialog = new TCaptchaDialog(IdentifyingCodeActivity.this,
                            true,
                            cancelListener,
                            APPID,
                            captchaVerifyListener,
                            null);
                    //显示验证码弹窗
                    dialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String resultStr, int RequestType) {
                //请求成功，结果错误
                if(getIntent().getStringExtra("title").equals("新会员注册")){
                    ToastUtil.show(IdentifyingCodeActivity.this, "手机已经注册过！");
                        Intent phoneExist = new Intent(IdentifyingCodeActivity.this, RegisterLoginActivity.class);
                        phoneExist.putExtra("phoneNum", user_phone);
                        startActivity(phoneExist);
                        finish();
                }else{
                    ToastUtil.show(IdentifyingCodeActivity.this, "此号码还没有注册！");
                }
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int RequestType) {
                params.put("mobile", user_phone);
            }

        });
    }

    private void requestGetCode(final String user_phone, JSONObject jsonObject) {
        try {
            // Both captcha values are read before the request. If either is missing, JSONException
            // skips the request and is only logged.
            final String ticket = jsonObject.getString ("ticket");
            final String randstr = jsonObject.getString ("randstr");
            requestHttp(new IHttpProcess() {
                @Override
                public String processUrl(int RequestType) {
                    // Registration and login use separate send endpoints, and both get mobile,
                    // ticket and randstr.
                    if(getIntent().getStringExtra("title").equals("新会员注册")){
                        return GlobalVariableBean.APIRoot + "/appcg/regist/sendVerifyCode";
                    }
                    return GlobalVariableBean.APIRoot + "/appcg/login/sendVerifyCode/";
                }

                @Override
                public boolean processResponseSucceed(String resultStr, int RequestType) throws Exception {
                    ToastUtil.show(IdentifyingCodeActivity.this, "验证码发送成功!");
                    return true;
                }

                @Override
                public boolean processResponseFailed(String resultStr, int RequestType) throws Exception {
                    ToastUtil.show(IdentifyingCodeActivity.this, "验证码发送失败!");
                    return false;
                }

                @Override
                public void processParams(Map<String, Object> params, int RequestType) {
                    params.put("mobile", user_phone);
                    params.put("ticket", ticket);
                    params.put("randstr", randstr);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_identifying_code;
    }

    @Override
    protected void onDestroy() {
        // Stops a countdown still running, so it does not outlive the screen.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Wires the confirm button. Until the code field is first edited, the button has no listener
     * and keeps its layout style.
     */
    private class EditTextWatchListener implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim() != null){
                confirm_btn.setBackgroundResource(R.drawable.login_button_shape);
                confirm_btn.setTextColor(getResources().getColor(R.color.white));
                // Reattaching on every keystroke only replaces the same listener.
                confirm_btn.setOnClickListener(IdentifyingCodeActivity.this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * 获取或校验微信登录的验证码
     * @param user_phone
     * @param code
     * @param RequestType
     */
    private void requestWeChatCode(final String user_phone, final String code, final int RequestType) {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int reqType) {

                // Branches on the captured RequestType argument, not the callback's reqType, so
                // the caller's choice of send or check picks the endpoint.
                if (RequestType == Request_WeChat_Identify_Code){
                    return GlobalVariableBean.APIRoot + "/appcg/login/sendThirdBindVerify/";//发送验证码
                }else{
                    return GlobalVariableBean.APIRoot + "/appcg/login/checkThirdBindVerify/";//检验验证码是否正确
                }
            }

            @Override
            public boolean processResponseSucceed(String resultStr, int reqType) {
                if(RequestType == Request_WeChat_Identify_Code){
                    ToastUtil.show(IdentifyingCodeActivity.this, "验证码发送成功!");
                }else{
                    //检验成功后
                    Intent checkCode = new Intent(IdentifyingCodeActivity.this, WeChatLoginActivity.class);
                    // The raw server response is passed on unparsed.
                    checkCode.putExtra("resultStr", resultStr);
                    startActivity(checkCode);
                    finish();
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String resultStr, int reqType) {
                // Shows the msg field of the JSON response, with "" as the fallback passed to
                // optString.
                JsonElement result = GsonJsonUtil.parse(resultStr);
                JsonObject resultObj = GsonJsonUtil.optJsonObject(result);
                String errorMsg = GsonJsonUtil.optString(resultObj.get("msg"), "");
                ToastUtil.show(IdentifyingCodeActivity.this, ToastUtil.STYLE_POPUP, "温馨提示", errorMsg);
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int reqType) {
                params.put("mobile", user_phone);
                // Only the check call sends the code; the send call passes "" and the parameter is
                // left out.
                if(RequestType == Request_Check_WeChat_Identify_Code){
                    params.put("mverify", code);
                }
            }

        });
    }
}
