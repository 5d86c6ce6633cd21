/*
 * Collects a new member's name, sex, enterprise name and city after the phone-code step, then
 * hands them, with the phone number and code it received, to SetPasswordActivity. The phone number
 * and code arrive as intent extras in init and are passed on unchanged. The city comes back from
 * ChooseCityActivity through onActivityResult. That is also the only place the confirm button gets
 * its click listener, so confirming does nothing until a city has been picked.
 */
package com.talveto.penzai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.view.SingleSelectButton;

public class FillInformation extends BaseActivity {
    /**
     * Phone number and verification code from the launching intent; this class shows the number
     * and forwards both, and never edits them.
     */
    private String phoneNum, code;
    private Button comfirm_btn, chooseCity_btn;
    private EditText familyName_et, firstName_et, entName_et;
    private SingleSelectButton chooseSex_btn;
    /**
     * Request code for the city picker; onActivityResult accepts a city only when the returned
     * request code matches this one.
     */
    public static final int CHOOSE_CITY_REQ = 2001;
    /**
     * Set only by a successful city pick and null until then, which the confirm check rejects.
     */
    private String cityID;
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        phoneNum = getIntent().getStringExtra("phoneNum");
        code = getIntent().getStringExtra("code");
        ImageView back = findViewById(R.id.navBack);
        back.setOnClickListener(this);
        // The confirm button is only looked up here; it gets no listener until a city is chosen.
        comfirm_btn = findViewById(R.id.fill_information_confirm_btn);
        TextView phoneNum_tv = findViewById(R.id.fill_information_phone_num);
        phoneNum_tv.setText(phoneNum);
        chooseCity_btn = findViewById(R.id.choose_city_btn);
        chooseCity_btn.setOnClickListener(this);
        familyName_et = findViewById(R.id.fill_information_family_name);
        firstName_et = findViewById(R.id.fill_information_first_name);
        entName_et = findViewById(R.id.fill_information_enterprise_name);
        chooseSex_btn = findViewById(R.id.fill_information_choose_sex_btn);
        chooseSex_btn.setButtonDrawable(R.drawable.single_select_button_selector);
        // Two options with the values "1" and "0". On confirm, the value of the selected option is
        // read and forwarded as the sex extra.
        chooseSex_btn.addSelectedButton("男", "1", "on");
        chooseSex_btn.addSelectButton("女", "0");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.navBack:
                this.finish();
                break;
            case R.id.fill_information_confirm_btn:
                String familyName = familyName_et.getText().toString().trim();
                String firstName = firstName_et.getText().toString().trim();
                String entName = entName_et.getText().toString().trim();
                // The checks run in the order family name, sex, city. The first one that fails
                // shows a popup and returns, so nothing is sent. First name and enterprise name
                // are not checked and may be forwarded empty.
                String sex = chooseSex_btn.getSelectedValue().toString();
                if (familyName == null || familyName.equals("")){
                    ToastUtil.show(FillInformation.this, ToastUtil.STYLE_POPUP, "温馨提示", "请输入正确的姓名！");
                    return;
                }
                if (sex == null || sex.equals("")){
                    ToastUtil.show(FillInformation.this, ToastUtil.STYLE_POPUP, "温馨提示", "请选择性别！");
                    return;
                }
                if (cityID == null || cityID.equals("")){
                    ToastUtil.show(FillInformation.this, ToastUtil.STYLE_POPUP, "温馨提示", "请选择所属城市！");
                    return;
                }
                Intent showSetPassword = new Intent(this, SetPasswordActivity.class);
                showSetPassword.putExtra("title", "设置密码");
                showSetPassword.putExtra("phoneNum", phoneNum);
                showSetPassword.putExtra("code", code);
                showSetPassword.putExtra("familyName", familyName);
                showSetPassword.putExtra("firstName", firstName);
                showSetPassword.putExtra("sex", sex);
                showSetPassword.putExtra("cityID", cityID);
                showSetPassword.putExtra("entname", entName);
                startActivity(showSetPassword);
                // Finishing here means going back from the password screen does not return to this
                // form.
                this.finish();
                break;
            case R.id.choose_city_btn:
                Intent chooseCityIntent = new Intent(this, ChooseCityActivity.class);
                // The picked city comes back in onActivityResult under CHOOSE_CITY_REQ.
                startActivityForResult(chooseCityIntent, CHOOSE_CITY_REQ);
                break;
                default:
                    break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the city result code with data counts as a chosen city; a cancelled pick keeps any
        // earlier city.
        if (requestCode == CHOOSE_CITY_REQ && resultCode == ChooseCityActivity.CHOOSE_CITY_RESULT_CODE && data != null){
            cityID = data.getStringExtra("id");
            String cityName = data.getStringExtra("cityName");
            chooseCity_btn.setText(cityName);
            // Styling and wiring the confirm button only here makes a picked city the condition
            // for confirming at all.
            comfirm_btn.setBackgroundResource(R.drawable.login_button_shape);
            comfirm_btn.setTextColor(getResources().getColor(R.color.white));
            comfirm_btn.setOnClickListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fill_information;
    }
}
