/*
 * Launch screen that lets the user into MainActivity only after a one-time privacy agreement. init
 * reads the saved FIRST flag into user_first. When the window gains focus, a first run shows a
 * full-screen popup whose text holds two tappable links to UserAgreementActivity, and a later run
 * goes straight to MainActivity. Agreeing saves FIRST=false and starts a PermissionsHelper
 * request, while declining closes the screen. Once every permission is granted, a usage report is
 * posted and MainActivity replaces this screen; the helper's permission and activity results are
 * routed back to it through the two overrides at the end.
 */
package com.talveto.penzai.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.DeviceUtils;
import com.talveto.penzai.tools.PermissionsHelper;
import com.talveto.penzai.ui.activity.shopbg.UserAgreementActivity;

import java.util.Map;

public class StartPageActivity extends BaseActivity{

    private static final int SWITCH_MAINACTIVITY = 1000;

    /**
     * Snapshot of FIRST taken in init. It is not refreshed when the agreement writes false, so
     * later code can still tell whether this launch began as a first run.
     */
    private Boolean user_first;
    private SharedPreferences setting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_startpage;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // 测试环境接口时显示测试标识
        if (GlobalVariableBean.APIRoot.contains("test")) {
            findViewById(R.id.id_test_tv).setVisibility(View.VISIBLE);
        }
        // Private prefs file "isFirst". A missing FIRST key reads as true, so a fresh install or
        // cleared app data counts as a first run.
        setting = getSharedPreferences("isFirst", Context.MODE_PRIVATE);
        user_first = setting.getBoolean("FIRST", true);
    }

    /**
     * This runs on every focus change, not once: a lost focus (the popup itself, the next screen)
     * does nothing, and once the user has agreed the permission flow goes on, so the popup is not
     * shown again. It also waits for focus because showAtLocation needs the window's views
     * attached.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // && binds before ||, so this returns when focus is lost, or when this launch began as a
        // first run but FIRST is now false, meaning the agreement was accepted during this launch.
        if (!hasFocus || user_first && !setting.getBoolean("FIRST", true)) {
            return;
        }
        if (user_first) {
            showPrivacyPopup(this);
        } else {
            // Returning user: no popup and no permission request, and the zero transition makes
            // the switch appear instant.
            Intent intent = new Intent();
            intent.setClass(StartPageActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0,0);
        }
    }

    private void showPrivacyPopup(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the PopupWindow supplies the container; the
        // MATCH_PARENT size below makes it cover the whole window.
        @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.popup_privacy_policy, null);
        TextView textView = customView.findViewById(R.id.tv_message);
        SpannableString spannedText = getClickableSpan();
        textView.setText(spannedText);
        // Without LinkMovementMethod the ClickableSpans are drawn but never receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        final Button whole_agreement_btn = customView.findViewById(R.id.whole_agreement_btn);
        final Button disagree_btn = customView.findViewById(R.id.disagree_btn);
        // 创建PopupWindow
        PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow可获取焦点和点击外部可消失
        popupWindow.setFocusable(true);
        // The popup is anchored on the first child of the content view; because the window is full
        // size, the zero offsets keep it covering the screen.
        popupWindow.setOutsideTouchable(true);
        // 显示PopupWindow
        popupWindow.showAtLocation(((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER_VERTICAL, 0, 0);
        // 设置按钮点击事件
        whole_agreement_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 处理同意按钮点击事件
                popupWindow.dismiss();
                // commit() writes synchronously, so FIRST is false before the permission dialog
                // takes focus. When focus comes back, onWindowFocusChanged sees the agreed state
                // and returns instead of showing the popup again.
                setting.edit().putBoolean("FIRST", false).commit();
                checkPermission();
            }
        });
        disagree_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 处理不同意按钮点击事件
                popupWindow.dismiss();
                // FIRST stays true, so the next launch shows the popup again.
                finish();
            }
        });
    }

    private SpannableString getClickableSpan() {
        // The span offsets below are fixed character positions in this text. Changing the wording
        // without recomputing them moves the underline, colour and click target onto other
        // characters.
        String text = "请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供产品推荐、内容分享等服务，我们需要手机你的设备信息等个人信息。你可以再“我的”中查看、更变、删除个人信息并管理你的授权。\n" +
                "你可以阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务";
        SpannableString spannableString = new SpannableString(text);

        //设置服务协议的点击事件
        spannableString.setSpan(new UnderlineSpan(), 109, 115, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each link gets three spans over the same range: an underline, a click handler and a blue
        // colour. SPAN_EXCLUSIVE_EXCLUSIVE keeps them from spreading to text inserted at the range
        // edges.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(StartPageActivity.this, UserAgreementActivity.class);
                intent.putExtra("privacyUrl", "服务协议");
                startActivity(intent);

            }
        };

        spannableString.setSpan(clickableSpan1, 109, 115, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 109, 115, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置隐私政策的点击事件
        spannableString.setSpan(new UnderlineSpan(), 116, 122, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // This link puts a URL built from APIRoot under "privacyUrl", while the first link
                // puts a fixed text under the same key.
                String url = GlobalVariableBean.APIRoot + "/app/Privacyprotocol/index/";
                Intent intent = new Intent(StartPageActivity.this, UserAgreementActivity.class);
                intent.putExtra("privacyUrl", url);
                startActivity(intent);
            }
        };

        spannableString.setSpan(clickableSpan2, 116, 122, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 116, 122, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }


    /**
     * Callbacks from the permission helper. A full grant reports the launch and moves on to
     * MainActivity; when the helper reports cancelToSettings, the screen closes without entering
     * the app.
     */
    private PermissionsHelper.OnPermissionsResult mPermissionsResult = new PermissionsHelper.OnPermissionsResult() {
        @Override
        public void allPermissionGranted() {
            clientStatistics();
            Intent intent = new Intent();
            intent.setClass(StartPageActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0,0);
        }

        @Override
        public void cancelToSettings() {
            finish();
        }
    };

    private void checkPermission() {
        // Requests phone, camera, fine location and external-storage read permissions together.
        // This is the only place mPermissionsHelper is assigned, so the two result overrides below
        // rely on this method having run first.
        mPermissionsHelper = new PermissionsHelper.Builder()
                .callPhone()
                .camera()
                .accessFineLocation()
                .readExternalStorage()
                .build();
        mPermissionsHelper.setPermissionsResult(mPermissionsResult);
        mPermissionsHelper.requestPermissions(this);
    }

    private void clientStatistics() {
        // Fire-and-forget report: the response body is never read, and the success and failure
        // handlers only return fixed values.
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestType) {
                return GlobalVariableBean.APIRoot + "/appcg/Index/clientStatistics/";
            }

            @Override
            public void processParams(Map<String, Object> params, int requestType) {
                params.put("appVersion", DeviceUtils.getAppVersionName(StartPageActivity.this));
                params.put("system", DeviceUtils.getDeviceSDK());
                params.put("model", DeviceUtils.getDeviceName());
                params.put("phoneSystem", "Android");
                // user_first still holds the value read in init, so a launch that came through the
                // agreement popup reports install and one that started with FIRST false reports
                // open.
                if (user_first) {
                    params.put("remark", "install");
                } else {
                    params.put("remark", "open");
                }
                params.put("imei", DeviceUtils.getSerialNumber());
            }

            @Override
            public boolean processResponseSucceed(String response, int requestType) throws Exception {
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestType) throws Exception {
                return false;
            }
        }, 0, "POST", false);
    }

    private PermissionsHelper mPermissionsHelper;

    /**
     * Hands only the grant results to the helper; requestCode and the permission names are not
     * passed on.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        mPermissionsHelper.requestPermissionsResult(this, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the request code of every activity result to the helper, after the base class
        // has handled it.
        mPermissionsHelper.activityResult(this, requestCode);
    }

}
