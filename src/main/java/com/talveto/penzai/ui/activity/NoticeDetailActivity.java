/*
 * Shows one notice. init connects the back button and the three text views, then requests the
 * notice whose id arrives in the "noticeId" Intent extra, which NoticeListActivity sets when a row
 * is tapped. On success the title, the creation date and the content are filled from the
 * response's info object, and the content is rendered as HTML.
 */
package com.talveto.penzai.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.google.gson.JsonObject;

import java.util.Map;

public class NoticeDetailActivity extends BaseActivity {
    private TextView mTitle, mDate, mContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView navBack = (ImageView) findViewById(R.id.navBack);
        navBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.notice_title);
        mDate = (TextView) findViewById(R.id.notice_time);
        mContent = (TextView) findViewById(R.id.notice_content);
        requestNoticeDetail();
    }

    private void requestNoticeDetail() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int param) {
                return GlobalVariableBean.APIRoot + "/appcg/marketinfo/getInfo/";
            }

            @Override
            public boolean processResponseSucceed(String result, int param) {
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                // Here the data is read from a top-level "info" object, not from a "result"
                // wrapper; a missing field shows as an empty string.
                JsonObject noticeObj = jsonObject.get("info").getAsJsonObject();
                mTitle.setText(GsonJsonUtil.optString(noticeObj.get("title"), ""));
                mDate.setText(GsonJsonUtil.optString(noticeObj.get("createDate"), ""));
                // Html.fromHtml turns the content markup into styled text, so tags are not shown
                // as plain characters.
                mContent.setText(Html.fromHtml(GsonJsonUtil.optString(noticeObj.get("content"), "")));
                return true;
            }

            @Override
            public void processParams(Map<String, Object> map, int param) {
                map.put("sessionId", MemberUtils.getSessionId(NoticeDetailActivity.this));
                // The id is read from the Intent that started this screen.
                map.put("id", getIntent().getStringExtra("noticeId"));
            }

            @Override
            public boolean processResponseFailed(String result, int param) {
                // On failure the views keep whatever text the layout gives them.
                return false;
            }
        }, 0, "GET", false);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.navBack) {
            finish();
        }
    }
}
