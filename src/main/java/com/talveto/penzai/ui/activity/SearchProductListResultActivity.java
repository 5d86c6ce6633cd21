/*
 * Shows paged product search results for search_key in a two-column grid, with pull-to-refresh and
 * load-more from SmartRefreshLayout. Each request is a GET to productList with p set to pageCount.
 * A success updates the record count and replaces the grid data on page 1 or appends it on later
 * pages. A failure ends the spinners, steps pageCount back and shows the server's msg. Tapping the
 * search field returns to SearchProductListActivity with the key and area, closing this screen.
 */
package com.talveto.penzai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.ui.adapter.SearchProductListResultAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.Map;

public class SearchProductListResultActivity extends BaseActivity {

    private RecyclerView searchProductGridRv;
    private SearchProductListResultAdapter searchProductListResultAdapter;
    private TextView noneTv;
    private TextView mCountTv;
    private String search_key;
    private TextView mSearchEdt;
    private SmartRefreshLayout searchProductSrl;
    /**
     * Pages are 1-based; refresh resets to 1 and each load-more adds 1 before requesting, and
     * takes it back when the request fails.
     */
    private int pageCount = 1;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_product_list_result;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView)findViewById(R.id.navBack)).setOnClickListener(this);
        noneTv = findViewById(R.id.none_tv);
        // The initial key comes from the intent; refresh and load-more re-read it from mSearchEdt,
        // whose text is set to this value.
        search_key = getIntent().getStringExtra("search_key");
        mSearchEdt = findViewById(R.id.search_edt);
        mSearchEdt.setText(search_key);
        mSearchEdt.setOnClickListener(this);
        mCountTv = findViewById(R.id.head_count_tv);
        searchProductSrl = findViewById(R.id.search_product_srl);
        searchProductSrl.setRefreshHeader(new ClassicsHeader(this));
        searchProductSrl.setRefreshFooter(new ClassicsFooter(this));
        // Load-more starts on its own when the list is scrolled to the end.
        searchProductSrl.setEnableAutoLoadMore(true);
        // Content is disabled while a refresh or load is running, so the list can't be used
        // mid-request.
        searchProductSrl.setDisableContentWhenRefresh(true);
        searchProductSrl.setDisableContentWhenLoading(true);
        searchProductSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                search_key = mSearchEdt.getText().toString();
                pageCount++;
                // The page number is bumped before the request, so this asks for the next page,
                // e.g. 2 after the first load.
                requestData(pageCount + "", search_key);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                search_key = mSearchEdt.getText().toString();
                pageCount = 1;
                // Refresh restarts at page 1, which makes the success handler replace the data
                // instead of appending.
                requestData(pageCount + "", search_key);
            }
        });
        searchProductGridRv = findViewById(R.id.search_gridview);
        searchProductGridRv.setHasFixedSize(true);
        // Two columns per row.
        final  GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        searchProductGridRv.setLayoutManager(gridLayoutManager);
        searchProductGridRv.setFocusable(false);
        searchProductGridRv.setNestedScrollingEnabled(false);

        // First load asks for page 1.
        requestData(pageCount+"",search_key);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.navBack) {
            finish();
        } else if (i == R.id.search_edt) {
            Intent intent = new Intent(this,SearchProductListActivity.class);
            // Hands the current key and area back to the search screen, and this one finishes so
            // back does not return here.
            intent.putExtra("key",search_key);
            intent.putExtra("area",getIntent().getStringExtra("area"));
            startActivity(intent);
            finish();
        }
    }

    private void requestData(String pageStr, String keyWord) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int requestId) {
                return GlobalVariableBean.APIRoot + "/appcg/product/productList/";
            }

            @Override
            public void processParams(Map<String, Object> requestParam, int requestId) {
                // The session id from MemberUtils goes with every page request.
                requestParam.put("sessionId", MemberUtils.getSessionId(SearchProductListResultActivity.this));
                requestParam.put("area",getIntent().getStringExtra("area"));
                requestParam.put("p",pageStr);
                requestParam.put("pc","0");
                requestParam.put("lt","0");
                requestParam.put("keyword",keyWord);
            }

            @Override
            public boolean processResponseSucceed(String response, int requestId) {
                // Both finish calls run whichever action started the request; the one not running
                // has nothing to stop.
                searchProductSrl.finishRefresh();
                searchProductSrl.finishLoadMore();
                noneTv.setVisibility(View.GONE);
                JsonObject resultObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                // A response without result.data as an array throws here, before the count or the
                // adapter is touched.
                JsonArray datas = resultObject.get("result").getAsJsonObject().get("data").getAsJsonArray();

                // A missing count counts as 0; a count of 25 shows 共有25条记录 left-aligned, while 0
                // shows the centered no-records text.
                int count = GsonJsonUtil.optInt(resultObject.get("result").getAsJsonObject().get("count"),0);
                if (count > 0) {
                    mCountTv.setText("共有"+count+"条记录");
                    mCountTv.setGravity(Gravity.LEFT);
                } else {
                    mCountTv.setText("没有符合的记录！");
                    mCountTv.setGravity(Gravity.CENTER);
                }


                // The first success builds the adapter from whatever page it got; later, pageCount
                // tells which page this was: 1 (initial or refresh) replaces, 3 appends.
                if (searchProductListResultAdapter == null) {
                    searchProductListResultAdapter = new SearchProductListResultAdapter(SearchProductListResultActivity.this, datas);
                    searchProductGridRv.setAdapter(searchProductListResultAdapter);
                } else {
                    if (pageCount > 1) {
                        searchProductListResultAdapter.appendData(datas);
                    } else {
                        searchProductListResultAdapter.setData(datas);
                    }
                    searchProductListResultAdapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int requestId) {
                searchProductSrl.finishRefresh();
                searchProductSrl.finishLoadMore();
                // A failed load-more leaves its page to be asked for again by the next one.
                if (pageCount > 1) {
                    pageCount--;
                }
                JsonObject resultObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                // Falls back to an empty string when the response has no "msg".
                String msg = GsonJsonUtil.optString(resultObject.get("msg"),"");
                ToastUtil.show(SearchProductListResultActivity.this, new String[]{msg});

                return false;
            }
        }, 0, "GET", true);
    }
}
