/*
 * Shows the signed-in user's profile for editing and saves it back. On start it requests the user
 * info with the session id, then fills the name, enterprise, address, phone and city views and
 * builds the male/female choices from the stored sex. The phone number and city id are kept in
 * fields so the save request can send them back as they came. Confirm checks the family name and
 * sex, then posts the edited values with the session and member ids. A successful save shows a
 * toast and closes the screen.
 */
package com.talveto.penzai.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.view.SingleSelectButton;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 修改信息
 */
public class ModifyProfileActivity extends BaseActivity {

    /**
     * Input views looked up in init. The load response writes into them and onClick reads them.
     */
    private EditText familyName_et;
    private EditText entName_et;
    private EditText address_et;
    private SingleSelectButton chooseSex_btn;

    private EditText firstName_et;

    /**
     * Trimmed copies of the inputs, taken on confirm and read later by saveData's parameter
     * callback.
     */
    private String familyName_str;
    private String firstName_str;//暂未用到
    private String entName_str;
    private String address_str;
    private String sex_str;

    /**
     * Taken from the load response and sent back unchanged by saveData, since this screen has no
     * input for them.
     */
    private String phoneNum_str;
    private String cityID;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            // Reads every input first, then checks the required ones. Nothing is sent unless both
            // checks pass.
            case R.id.modify_profile_confirm_btn:
                familyName_str = familyName_et.getText().toString().trim();
                firstName_str = firstName_et.getText().toString().trim();
                entName_str = entName_et.getText().toString().trim();
                // The selected value comes from whichever button the server response marked or
                // the user picked; with neither, it is "" and refused below.
                sex_str = chooseSex_btn.getSelectedValue().toString();
                address_str = address_et.getText().toString().trim();

                // Only the family name and sex are required, so enterprise name and address may be
                // sent empty.
                if (familyName_str == null || familyName_str.equals("")) {
                    ToastUtil.show(this, ToastUtil.STYLE_POPUP, new String[]{"温馨提示", "请输入正确的姓名！"});
                    return;
                }

                if (sex_str == null || sex_str.equals("")) {
                    ToastUtil.show(this, ToastUtil.STYLE_POPUP, new String[]{"温馨提示", "请选择性别！"});
                    return;
                }
                saveData();

                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_profile;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ((ImageView) findViewById(R.id.navBack)).setOnClickListener(this);
        ((Button) findViewById(R.id.modify_profile_confirm_btn)).setOnClickListener(this);

        // The success handler of this request writes into the views looked up below and adds the
        // sex buttons.
        requestData();
        familyName_et = (EditText) findViewById(R.id.modify_profile_family_name);
        firstName_et = (EditText) findViewById(R.id.modify_profile_first_name);
        entName_et = (EditText) findViewById(R.id.modify_profile_enterprise_name);
        address_et = (EditText) findViewById(R.id.modify_profile_address);
        chooseSex_btn = (SingleSelectButton) findViewById(R.id.modify_profile_choose_sex_btn);
        chooseSex_btn.setButtonDrawable(R.drawable.single_select_button_selector);
    }

    /**
     * Loads the current profile into the screen. The response is expected to hold a result object
     * whose fields are read with optString, so a missing name, enterprise, address, mobile or city
     * name shows as an empty string.
     */
    private void requestData() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int methodIndex) {
                return GlobalVariableBean.APIRoot + "/appcg/user/info/";
            }

            @Override
            public void processParams(Map<String, Object> params, int methodIndex) {
                params.put("sessionId", MemberUtils.getSessionId(ModifyProfileActivity.this));
            }

            @Override
            public boolean processResponseFailed(String result, int methodIndex) {
                return false;
            }

            @Override
            public boolean processResponseSucceed(String result, int methodIndex) {
                JsonObject json = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                // If the response has no result object, get returns null and this line throws, so
                // no field is filled.
                JsonObject jsonResult = json.get("result").getAsJsonObject();

                phoneNum_str = GsonJsonUtil.optString(jsonResult.get("mobile"), "");


                TextView modify_profile_phone_num = (TextView) findViewById(R.id.modify_profile_phone_num);
                modify_profile_phone_num.setText(phoneNum_str);
                TextView modify_profile_city_tv = (TextView) findViewById(R.id.modify_profile_city_tv);
                modify_profile_city_tv.setText(GsonJsonUtil.optString(jsonResult.get("cityName"), ""));
                familyName_et.setText(GsonJsonUtil.optString(jsonResult.get("username"), ""));
                entName_et.setText(GsonJsonUtil.optString(jsonResult.get("entname"), ""));
                cityID = GsonJsonUtil.optString(jsonResult.get("city"));

                String sexStr = GsonJsonUtil.optString(jsonResult.get("sex"), "");
                // Buttons are added in the same order, male then female, in every branch, and
                // only the branch matching the stored value marks one as selected; an unset sex
                // leaves both for the user to pick.
                if (sexStr.equals("1")) {
                    chooseSex_btn.addSelectedButton("男", "1", "on");
                    chooseSex_btn.addSelectButton("女", "0");
                } else if (sexStr.equals("0")) {
                    chooseSex_btn.addSelectButton("男", "1");
                    chooseSex_btn.addSelectedButton("女", "0", "on");
                } else {
                    chooseSex_btn.addSelectButton("男", "1");
                    chooseSex_btn.addSelectButton("女", "0");
                }
                address_et.setText(GsonJsonUtil.optString(jsonResult.get("address"), ""));
                return true;
            }
        });
    }

    /**
     * Sends the full profile in one request. It must run after onClick has copied the inputs,
     * because the parameter callback reads those fields rather than the views.
     */
    private void saveData() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int methodIndex) {
                return GlobalVariableBean.APIRoot + "/appcg/user/save/";
            }

            @Override
            public void processParams(Map<String, Object> params, int methodIndex) {
                String userId = MemberUtils.getMemberId(ModifyProfileActivity.this);

                params.put("sessionId", MemberUtils.getSessionId(ModifyProfileActivity.this));
                params.put("id", userId);

                params.put("username", familyName_str);
                params.put("mobile", phoneNum_str);
                // Read from the button again rather than from sex_str. Both come from the same
                // selection.
                params.put("sex", chooseSex_btn.getSelectedValue().toString());
                params.put("city", cityID);
                params.put("entname", entName_str);
                params.put("address", address_str);

            }

            @Override
            public boolean processResponseFailed(String result, int methodIndex) {
                return false;
            }

            @Override
            public boolean processResponseSucceed(String result, int methodIndex) {
                // Only a successful save closes the screen. The failure callback does nothing
                // here.
                ToastUtil.show(ModifyProfileActivity.this, new String[]{"提交成功！"});
                finish();
                return true;
            }
        });
    }


}
