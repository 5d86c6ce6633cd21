/*
 * Shows the signed-in member's collected products in a two-column grid, with pull-to-refresh,
 * paged load-more and a cart quantity badge. Each time the screen resumes, paging goes back to
 * page 1 and both the collection request and the cart request run. The refresh and load-more
 * listeners change the shared pageCount field and call requestData, and its callbacks read the
 * same field to decide whether to replace or append the adapter's data. The cart request records
 * how many cart entries exist, and the cart button uses that number to choose between the
 * filled-cart and empty-cart screens. The grid adapter is created by the first response that
 * arrives.
 */
package com.talveto.penzai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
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
import com.talveto.penzai.ui.adapter.MyCollectionAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.Map;

public class MyCollectionActivity extends BaseActivity {
    /**
     * Page number of the most recent collection request; refresh and onResume set it back to 1,
     * and load-more raises it.
     */
    private int pageCount = 1;
    private RecyclerView productGridRv;
    /**
     * Stays null until the first response builds it; later responses reuse it.
     */
    private MyCollectionAdapter myCollectionAdapter;
    private SmartRefreshLayout productSrl;
    /**
     * Shows the collection total, while countText shows the summed cart quantity badge.
     */
    private TextView mCountTv;
    private ImageView collectionGuide;
    private TextView head_more;
    /**
     * Number of entries in the last cart response; it stays 0 until one arrives, so an early tap
     * on the cart button opens the empty-cart screen.
     */
    private int count;
    private TextView countText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_collection;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView navBack = (ImageView) findViewById(R.id.navBack);
        navBack.setOnClickListener(this);
        head_more = findViewById(R.id.head_more);
        countText = findViewById(R.id.top_count);
        head_more.setOnClickListener(this);
        collectionGuide = findViewById(R.id.collectionGuide);
        collectionGuide.setOnClickListener(this);
        mCountTv = findViewById(R.id.head_count_tv);
        productSrl = findViewById(R.id.collection_srl);
        productSrl.setRefreshHeader(new ClassicsHeader(this));
        productSrl.setRefreshFooter(new ClassicsFooter(this));
        productSrl.setEnableAutoLoadMore(true);//开启自动加载功能（非必须）
        // Content is blocked while a refresh or load-more runs, so the grid is not touched while
        // its data is being replaced.
        productSrl.setDisableContentWhenRefresh(true);
        productSrl.setDisableContentWhenLoading(true);
        productSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // pageCount is raised before the request and rolled back if it fails, so the next
                // load-more asks for that page again.
                pageCount++;
                requestData(pageCount+"", "0", "");
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to page 1 makes the success handler replace the list instead of
                // appending to it.
                pageCount = 1;
                requestData(pageCount+"", "0", "");
            }
        });
        productGridRv = (RecyclerView) findViewById(R.id.collection_gridView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        productGridRv.setLayoutManager(gridLayoutManager);
        productGridRv.setFocusable(false);
        productGridRv.setNestedScrollingEnabled(false);
        productGridRv.setHasFixedSize(true);

    }

    /**
     * Sends page as "p" and filterId as "pc"; the answers are handled by the callbacks below,
     * which all share pageCount with the listeners.
     */
    private void requestData(final String page, final String filterId, final String type) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int param) {
                return GlobalVariableBean.APIRoot + "/appcg/product/collectionList/";
            }

            @Override
            public boolean processResponseSucceed(String result, int param) {
                // A successful answer always shows the list and hides the guide, even if an
                // earlier empty answer had swapped them.
                productSrl.setVisibility(View.VISIBLE);
                collectionGuide.setVisibility(View.GONE);
                // Both indicators are finished because this handler does not know whether a
                // refresh or a load-more started the request.
                productSrl.finishRefresh();//结束刷新
                productSrl.finishLoadMore();//结束加载更多

                // Expects result.data as the product array and result.count as the total; for
                // example, a count of "12" makes the header read 共有12个产品.
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                JsonObject resultJo = jsonObject.get("result").getAsJsonObject();
                JsonArray productArr = resultJo.get("data").getAsJsonArray();
                JsonArray specArr = resultJo.get("groupList").getAsJsonArray();
                String total = GsonJsonUtil.optString(resultJo.get("count"));
                mCountTv.setText("共有" + total + "个产品");
                mCountTv.setGravity(Gravity.LEFT);
                if (myCollectionAdapter == null) {
                    myCollectionAdapter = new MyCollectionAdapter(MyCollectionActivity.this, productArr);
                    productGridRv.setAdapter(myCollectionAdapter);
                } else {
                    // The choice uses the pageCount field, not the page argument: after load-more
                    // raises it to 3, page 3's items are appended after pages 1 and 2.
                    if (pageCount > 1) {
                        myCollectionAdapter.appendData(productArr);
                    }
                    else {
                        myCollectionAdapter.setData(productArr);
                    }
                    myCollectionAdapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int param) {
                // The guide is shown for every failure, but the list is hidden only in the
                // empty-collection branch below.
                collectionGuide.setVisibility(View.VISIBLE);
                productSrl.finishRefresh();//结束刷新
                productSrl.finishLoadMore();//结束加载更多
                // Undo the load-more increment so the next load-more asks for the same page again,
                // e.g. a failed page 3 leaves pageCount at 2. A failed refresh is left at 1.
                if (pageCount > 1) {
                    pageCount--;
                }
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                JsonObject resultJo = jsonObject.get("result").getAsJsonObject();
                JsonArray productArr = resultJo.get("data").getAsJsonArray();
                String total = GsonJsonUtil.optString(resultJo.get("count"));
                // A total of "0" means the collection is empty: the empty array still goes to the
                // adapter so old items are cleared, then the list is hidden behind the guide.
                if (total.equals("0")) {
                    if (myCollectionAdapter == null) {
                        myCollectionAdapter = new MyCollectionAdapter(MyCollectionActivity.this, productArr);
                        productGridRv.setAdapter(myCollectionAdapter);
                    } else {
                        if (pageCount > 1) {
                            myCollectionAdapter.appendData(productArr);
                        }
                        else {
                            myCollectionAdapter.setData(productArr);
                        }
                        myCollectionAdapter.notifyDataSetChanged();
                    }
                    productSrl.setVisibility(View.GONE);
                    collectionGuide.setVisibility(View.VISIBLE);
                }
                return false;
            }
            @Override
            public void processParams(Map<String, Object> map, int param) {
                map.put("sessionId", MemberUtils.getSessionId(MyCollectionActivity.this));
                // The area comes from the launching Intent's "area" extra, unlike the cart
                // request, which takes it from MemberUtils.
                map.put("area", getIntent().getStringExtra("area"));
                map.put("p", page);
                map.put("pc", filterId);
            }
        }, 0, "GET", true);
    }

    /**
     * Fetches the cart in order to fill the quantity badge and to set count for the cart button.
     */
    private void requestDataGetShoppingCart() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int param) {
                return GlobalVariableBean.APIRoot + "/appcg/order/getCartList/";
            }

            @Override
            public boolean processResponseSucceed(String result, int param) {
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                JsonObject resultJo = jsonObject.get("result").getAsJsonObject();
                JsonArray productArr = resultJo.get("children").getAsJsonArray();
                // count is the number of cart entries, while the badge shows the summed
                // quantities: two entries with qty 2 and 3 give count 2 and a badge of "5"; a
                // missing qty counts as 0.
                count = productArr.size();
                if (productArr.size() > 0) {
                    int mCount = 0;
                    for (int i = 0; i < productArr.size(); i++) {
                        JsonObject productObj = productArr.get(i).getAsJsonObject();
                        mCount += GsonJsonUtil.optInt(productObj.get("qty"), 0);
                    }
                    countText.setVisibility(View.VISIBLE);
                    countText.setText(mCount + "");
                } else {
                    countText.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int param) {
                // On failure the badge is hidden but count keeps its previous value.
                countText.setVisibility(View.GONE);
                return false;
            }

            @Override
            public void processParams(Map<String, Object> map, int param) {
                map.put("sessionId", MemberUtils.getSessionId(MyCollectionActivity.this));
                map.put("area", MemberUtils.getCityNum(MyCollectionActivity.this));
            }
        }, 0, "GET", false);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.head_more:
                // With at least one cart entry the full cart screen opens; otherwise the
                // empty-cart screen opens.
                if (count > 0)
                    startActivity(new Intent(MyCollectionActivity.this, ShoppingCartActivity.class));
                else
                    startActivity(new Intent(MyCollectionActivity.this,ShoppingCartEmpteyActivity.class));
                break;
            case R.id.collectionGuide:
                // Tapping the guide closes this screen.
                finish();
                break;
            // navBack is the last case, so it needs no break.
            case R.id.navBack:
                finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on first display and again after returning from another screen, such as
        // the cart. Resetting pageCount before the request makes the answer replace the list
        // instead of being appended after the pages already loaded.
        pageCount = 1;
        requestData("1", "0", "");
        requestDataGetShoppingCart();
    }
}
