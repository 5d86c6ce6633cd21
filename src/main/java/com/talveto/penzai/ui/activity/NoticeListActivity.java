/*
 * Shows a vertical list of notices and opens a notice's detail screen when its row is tapped. init
 * connects the back button, sets up the RecyclerView and requests the list once. Each successful
 * answer builds a new NoticeListAdapter over the response's "info" array and attaches a click
 * listener that reads the tapped entry's id from that same array. The id is passed to
 * NoticeDetailActivity in the "noticeId" extra, which that screen reads to load the notice's
 * details.
 */
package com.talveto.penzai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.ui.adapter.NoticeListAdapter;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class NoticeListActivity extends BaseActivity {
    private RecyclerView noticeRv;
    /**
     * Replaced by a new instance on every successful response rather than updated in place.
     */
    private NoticeListAdapter noticeListAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView navBack = (ImageView) findViewById(R.id.navBack);
        navBack.setOnClickListener(this);
        noticeRv = (RecyclerView) findViewById(R.id.notice_rv);
        noticeRv.setLayoutManager(new LinearLayoutManager(this));
        noticeRv.setFocusable(false);
        noticeRv.setNestedScrollingEnabled(false);
        noticeRv.setHasFixedSize(true);
        requestNoticeList();
    }

    private void requestNoticeList() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int param) {
                return GlobalVariableBean.APIRoot + "/appcg/marketinfo/getInfoList/";
            }

            @Override
            public boolean processResponseSucceed(String result, int param) {
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                // The list is the top-level "info" array; it is final so that the click listener
                // below can capture it.
                final JsonArray infoArr = jsonObject.get("info").getAsJsonArray();
                noticeListAdapter = new NoticeListAdapter(NoticeListActivity.this,infoArr);
                // The listener reads from the same array the adapter displays, so a row's position
                // and the entry it maps to stay in step.
                noticeListAdapter.setListClick(new OnListClickListener() {
                    @Override
                    public void onItemClick(int cardPosition) {
                        super.onItemClick(cardPosition);
                        // cardPosition is used directly as an index into infoArr, e.g.
                        // cardPosition 2 reads the id of infoArr's entry at index 2.
                        JsonObject infoObj = infoArr.get(cardPosition).getAsJsonObject();
                        // An entry without an id still opens the detail screen, with an empty
                        // noticeId.
                        String noticeId = GsonJsonUtil.optString(infoObj.get("id"),"");
                        Intent intent = new Intent(NoticeListActivity.this,NoticeDetailActivity.class);
                        intent.putExtra("noticeId",noticeId);
                        startActivity(intent);
                    }
                }
                );
                noticeRv.setAdapter(noticeListAdapter);
                return true;
            }

            @Override
            public void processParams(Map<String, Object> map, int param) {
                map.put("sessionId", MemberUtils.getSessionId(NoticeListActivity.this));
                // Every request sends num as the fixed value "3".
                map.put("num", "3");
            }

            @Override
            public boolean processResponseFailed(String result, int param) {
                // On failure no adapter is set, so the list stays empty.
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
