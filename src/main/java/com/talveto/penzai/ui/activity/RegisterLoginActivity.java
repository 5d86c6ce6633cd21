/*
 * Login screen for a phone number that is already registered. The number arrives in the "phoneNum"
 * extra and is prefilled, with a notice that mentions it. On confirm the number is checked with
 * InputMethodUtil.isMobileNum, then sent with the password in a LoginEventBusMessage on the
 * default EventBus, and the screen closes. The login itself is left to subscribers of that event.
 * The find-password link opens IdentifyingCodeActivity titled 找回密码.
 */
package com.talveto.penzai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.event.LoginEventBusMessage;
import com.talveto.penzai.tools.InputMethodUtil;
import com.talveto.penzai.tools.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class RegisterLoginActivity extends BaseActivity {

    private TextView loginTips;
    private TextView findPassword;
    private EditText userName_et;
    private EditText passWord_et;
    private String userName_str;
    private String password_str;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_login;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((ImageView) findViewById(R.id.navBack)).setOnClickListener(this);
        loginTips = findViewById(R.id.login_tips);
        findPassword = findViewById(R.id.login_findpassword);
        findPassword.setOnClickListener(this);

        userName_et = findViewById(R.id.login_edit_username);
        passWord_et = findViewById(R.id.login_edit_password);
        // With no extra the field gets null and shows empty, while the concatenation below prints
        // the word "null" in the notice.
        userName_str = getIntent().getStringExtra("phoneNum");
        userName_et.setText(userName_str);

        loginTips.setText("您的手机号码"+userName_str+"已经注册过了。你可以输入密码登录，如果忘记了密码可以点找回密码");

        Button btn_confirm = findViewById(R.id.login_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.login_confirm) {
            // Re-read from the field, so a number the user edited replaces the one from the
            // intent.
            userName_str = userName_et.getText().toString().trim();
            // The password is only trimmed, not checked here; an empty password is posted as is.
            password_str = passWord_et.getText().toString().trim();

            if (InputMethodUtil.isMobileNum(userName_str)) {
                // Posted on EventBus.getDefault() and the screen finishes right away, without
                // waiting for any login result.
                LoginEventBusMessage loginEventBusMessage = new LoginEventBusMessage();
                loginEventBusMessage.setMobile(userName_str);
                loginEventBusMessage.setPassword(password_str);
                EventBus.getDefault().post(loginEventBusMessage);
                finish();
            } else {
                // An invalid number keeps the screen open, so the user can correct it.
                ToastUtil.show(this, ToastUtil.STYLE_POPUP, new String[]{"温馨提示", "请输入正确的手机号码。"});
            }
            // The keyboard is hidden in both branches, using the confirm button's window token.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else if (i == R.id.login_findpassword) {
            Intent intent = new Intent(this,IdentifyingCodeActivity.class);
            intent.putExtra("title","找回密码");
            startActivity(intent);
        } else if (i == R.id.navBack) {
            finish();
        }
    }
}
