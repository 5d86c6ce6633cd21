/*
 * One password screen serves three flows, and the "title" intent extra picks which one:
 * registration, changing the password, or recovering it. A watcher on the password field rates
 * strength with CheckPassword and updates an icon and a label. A watcher on the confirm field
 * styles the confirm button and attaches its click listener. onClick checks that both fields are
 * filled, that they match and that the length is 4 to 10, then calls one of three requests.
 * Registration and recovery post a LoginEventBusMessage with the phone number and the new password
 * before closing. Changing the password only shows a toast and closes.
 */
package com.talveto.penzai.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.event.LoginEventBusMessage;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.CheckPassword;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SetPasswordActivity extends BaseActivity {

    /**
     * mPassword and mPasswordConfirm are set in onClick before any request. pwdLevel is set on
     * every change to the password field and stays null until the first change.
     */
    private String mPassword, mPasswordConfirm,pwdLevel;
    private EditText password_edt, passwordConfirm_edt;
    private Button confirm_btn;
    private TextView password_tv;
    private ImageView password_img;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ((ImageView) findViewById(R.id.navBack)).setOnClickListener(this);
        // This code attaches the button's click listener only in the confirm field's watcher, so
        // taps before the confirm field changes are not handled here.
        confirm_btn = findViewById(R.id.set_password_confirm_btn);

        password_edt = (EditText) findViewById(R.id.set_password_edt);
        password_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The strength is rated on the trimmed text. Levels "1" to "4" map to low, two
                // medium images, and high. Any other value leaves the icon and label unchanged.
                pwdLevel = CheckPassword.checkPassword(charSequence.toString().trim());
                if(pwdLevel.equals("2"))
                {
                    password_img.setImageResource(R.mipmap.security_mid_1);
                    password_tv.setText("中");
                }else if(pwdLevel.equals("3"))
                {

                    password_img.setImageResource(R.mipmap.security_mid_2);
                    password_tv.setText("中");
                }else if(pwdLevel.equals("4"))
                {
                    password_img.setImageResource(R.mipmap.security_high);
                    password_tv.setText("高");
                }else if(pwdLevel.equals("1"))
                {
                    password_img.setImageResource(R.mipmap.security_low);
                    password_tv.setText("低");
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        passwordConfirm_edt = (EditText) findViewById(R.id.set_password_confirm_edt);
        passwordConfirm_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // trim() never returns null, so any change, even one that empties the field,
                // styles the button and sets the listener. onClick checks for empty values again.
                if (charSequence.toString().trim() != null) {
                    confirm_btn.setBackgroundResource(R.drawable.login_button_shape);
                    confirm_btn.setTextColor(getResources().getColor(R.color.white));
                    confirm_btn.setOnClickListener(SetPasswordActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Bound after the watchers are registered. That works because onTextChanged only fires on
        // later edits.
        password_img=(ImageView)findViewById(R.id.password_security_img);
        password_tv=(TextView)findViewById(R.id.password_security_tv);
    }

    /**
     * Registration step: sends the verification code, phone, name, sex, city id and company name
     * from the intent extras, plus the entered password, through the inherited requestHttp.
     */
    private void requestData() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/regist/step4/";
            }

            @Override
            public boolean processResponseSucceed(String response, int requestCode) {
                // On success, the phone number and the new password go out as a
                // LoginEventBusMessage to any EventBus subscriber, then the screen closes.
                LoginEventBusMessage loginEventBusMessage = new LoginEventBusMessage();
                loginEventBusMessage.setMobile(getIntent().getStringExtra("phoneNum"));
                loginEventBusMessage.setPassword(mPassword);
                EventBus.getDefault().post(loginEventBusMessage);
                ToastUtil.show(SetPasswordActivity.this,"注册成功");

                finish();

                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestCode) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int requestCode) {
                params.put("mverify", getIntent().getStringExtra("code"));
                params.put("mobile", getIntent().getStringExtra("phoneNum"));
                params.put("password", mPassword);
                params.put("username", getIntent().getStringExtra("familyName"));
                params.put("sex", getIntent().getStringExtra("sex"));
                params.put("city", getIntent().getStringExtra("cityID"));
                params.put("entname", getIntent().getStringExtra("entname"));
            }
        });


    }

    /**
     * Password change: identifies the user by the stored member id and session instead of intent
     * extras.
     */
    private void requestModifyPassword() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/user/savepwd/";
            }

            @Override
            public boolean processResponseSucceed(String response, int requestCode) {
                ToastUtil.show(SetPasswordActivity.this,"修改成功");
                finish();

                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestCode) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int requestCode) {
                String id = MemberUtils.getMemberId(SetPasswordActivity.this);
                params.put("sessionId", MemberUtils.getSessionId(SetPasswordActivity.this));
                params.put("id",id);
                params.put("password", mPassword);
                // pwdLevel and mPassword both come from the same trimmed text, so the level sent
                // matches the password sent.
                params.put("pwdLevel", pwdLevel);
            }
        });


    }

    /**
     * 找回密码
     */
    private void findPassword() {
        // Recovery sends only the code, phone and new password with no session. On success it
        // posts the same login message as registration.
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/login/findpwd3/";
            }

            @Override
            public boolean processResponseSucceed(String response, int requestCode) {
                LoginEventBusMessage loginEventBusMessage = new LoginEventBusMessage();
                loginEventBusMessage.setMobile(getIntent().getStringExtra("phoneNum"));
                loginEventBusMessage.setPassword(mPassword);
                EventBus.getDefault().post(loginEventBusMessage);
                ToastUtil.show(SetPasswordActivity.this,"修改成功");

                finish();

                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestCode) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int requestCode) {
                params.put("mverify", getIntent().getStringExtra("code"));
                params.put("mobile", getIntent().getStringExtra("phoneNum"));
                params.put("password", mPassword);

            }
        });


    }


    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the cases below run.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.set_password_confirm_btn:
                // Both values are trimmed before they are checked, so spaces around the text are
                // not counted.
                mPassword = password_edt.getText().toString().trim();
                mPasswordConfirm = passwordConfirm_edt.getText().toString().trim();
                // The checks run in order: both fields filled, then matching, then length. A short
                // password that does not match therefore gets the mismatch message first.
                if ((mPassword != null && !mPassword.equals(""))
                        && (mPasswordConfirm != null && !mPasswordConfirm.equals(""))) {
                    if (!mPassword.equals(mPasswordConfirm)) {
                        ToastUtil.show(SetPasswordActivity.this, ToastUtil.STYLE_POPUP, "温馨提示", "两次密码不相同！");
                    } else {

                        // The trimmed length must be 4 to 10. For example, "abc" (3) is rejected,
                        // "abcd" passes, and 11 characters are rejected.
                        if (mPassword.length() < 4 || mPassword.length() > 10) {
                            ToastUtil.show(SetPasswordActivity.this, ToastUtil.STYLE_POPUP, "温馨提示", "密码不符合要求！");
                        } else {
                            // A missing "title" extra gives null, and switching on a null String
                            // throws NullPointerException. Any other title matches no case, so
                            // nothing is sent.
                            switch (getIntent().getStringExtra("title"))

                            {
                                case "设置密码":
                                    requestData();
                                    break;
                                case "修改密码":
                                    requestModifyPassword();
                                    break;
                                case "找回密码":
                                    findPassword();
                                    break;

                                    default:break;

                            }

                        }

                    }
                } else {
                    ToastUtil.show(SetPasswordActivity.this, ToastUtil.STYLE_POPUP, "温馨提示", "请输入密码！");
                }

                break;
            default:
        }
    }


}
