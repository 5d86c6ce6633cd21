/*
 * Fetches the current member's WeChat QR code image from the server, shows it, and lets the user
 * save it. init wires the back and save buttons and then starts the request. The success callback
 * builds the full image URL, keeps it in qrCode and loads it into qrCodeIv with Glide. The save
 * button later hands that same stored URL to DonwloadSaveImg.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.DonwloadSaveImg;
import com.talveto.penzai.tools.MemberUtils;
import com.google.gson.JsonObject;

import java.util.Map;

public class WxQrCodeActivity extends BaseActivity {

    private ImageView qrCodeIv;
    /**
     * Absolute URL of the QR image. It stays null until the request succeeds, so a save tap before
     * then passes null to the downloader.
     */
    private String qrCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wx_qr_code;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ImageView navBack = (ImageView) findViewById(R.id.navBack);
        navBack.setOnClickListener(this);

        Button saveQrcodeBtn = (Button) findViewById(R.id.save_qrcode_btn);
        saveQrcodeBtn.setOnClickListener(this);

        qrCodeIv = (ImageView) findViewById(R.id.qr_code_iv);

        requestData();

    }

    private void requestData() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int tag) {
                return GlobalVariableBean.APIRoot + "/appcg/Wxqrcode/getMemberWechatQRCode";
            }

            @Override
            public void processParams(Map<String, Object> params, int tag) {
                // pid is the logged-in member's id from MemberUtils, so the server returns that
                // member's code.
                params.put("pid", MemberUtils.getMemberId(WxQrCodeActivity.this));
            }

            @Override
            public boolean processResponseSucceed(String s, int i) {
                final JsonObject result = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(s));
                // The body must nest the path as res.data.qrCode. The path is relative and is
                // prefixed with APIRoot, so a path of /a.png becomes APIRoot followed by /a.png.
                final JsonObject data = result.get("res").getAsJsonObject().get("data").getAsJsonObject();
                qrCode = GlobalVariableBean.APIRoot + GsonJsonUtil.optString(data.get("qrCode"), "");

                // If the image can't be loaded, the placeholder drawable is shown instead.
                Glide.with(WxQrCodeActivity.this).load(qrCode)
                        .error(getResources().getDrawable(R.drawable.placeholder)).into(qrCodeIv);
                return true;
            }

            @Override
            public boolean processResponseFailed(String s, int i) {
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.save_qrcode_btn:
                DonwloadSaveImg.donwloadImg(WxQrCodeActivity.this, qrCode);
                break;
            default:
                break;
        }
    }

}
