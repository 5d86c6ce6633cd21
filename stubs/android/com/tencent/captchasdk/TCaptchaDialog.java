// Stand-in for the Tencent captcha SDK's TCaptchaDialog. The real one runs Tencent's captcha
// service, which is not rebuilt here: this dialog only asks for a tap and reports success with
// random ticket and randstr values. appId and the extra JSON are not used.
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Shows "点击完成验证" and a button. The button closes the dialog and reports ret 0; back or a tap
 * outside (when cancelable) calls the cancel listener instead.
 */
public class TCaptchaDialog extends Dialog {

    public TCaptchaDialog(Context context, boolean cancelable, OnCancelListener cancelListener,
                          String appId, final TCaptchaVerifyListener listener, String extJson) {
        super(context, cancelable, cancelListener);
        setCanceledOnTouchOutside(cancelable);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView hint = new TextView(context);
        hint.setText("点击完成验证");
        layout.addView(hint);
        Button button = new Button(context);
        button.setText("验证");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject result = new JSONObject();
                try {
                    result.put("ret", 0);
                    result.put("ticket", UUID.randomUUID().toString().replace("-", ""));
                    result.put("randstr", UUID.randomUUID().toString().substring(0, 8));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismiss();
                listener.onVerifyCallback(result);
            }
        });
        layout.addView(button);
        setContentView(layout);
    }
}
