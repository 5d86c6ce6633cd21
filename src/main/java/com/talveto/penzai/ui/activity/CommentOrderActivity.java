/*
 * Sends a free-text comment on one order and closes on success. The confirm button routes through
 * onClick to requestData, which POSTs the session id, the orderId extra from the starting Intent,
 * the stored city number and the text to saveOrderComment. A success reply shows a toast and
 * finishes, while a failure leaves the screen open with the text kept.
 */
package com.talveto.penzai.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;

import java.util.Map;

/**
 *         订单评论
 */
public class CommentOrderActivity extends BaseActivity{
    private EditText commentEdt;
    private Button  confirmBtn;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_order;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((ImageView)findViewById(R.id.navBack)).setOnClickListener(this);
        commentEdt = (EditText)findViewById(R.id.comment_edt);
        confirmBtn = (Button)findViewById(R.id.comment_btn);
        // The back and confirm buttons share this activity's onClick.
        confirmBtn.setOnClickListener(this);
    }

    private void requestData() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int action) {
                return GlobalVariableBean.APIRoot+"/appcg/order/saveOrderComment/";
            }

            @Override
            public void processParams(Map<String, Object> params, int action) {
                params.put("sessionId",MemberUtils.getSessionId(CommentOrderActivity.this));
                // Null if the caller put no orderId extra in the Intent.
                params.put("orderId", getIntent().getStringExtra("orderId"));  // 订单id
                params.put("area", MemberUtils.getCityNum(CommentOrderActivity.this));
                // The text is read when the request is built, and an empty field is sent as it is.
                params.put("remark",commentEdt.getText().toString());           //内容
            }

            @Override
            public boolean processResponseSucceed(String jsonData, int action) {
                ToastUtil.show(CommentOrderActivity.this,"评论成功！");
                finish();
                return true;
            }

            @Override
            public boolean processResponseFailed(String jsonData, int action) {
                return false;
            }
        }, 0, "POST", true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewid = view.getId();
        // Each tap builds and sends a new request.
        if (viewid == R.id.comment_btn) {
            requestData();
        } else if (viewid == R.id.navBack) {
            finish();
        }
    }
}
