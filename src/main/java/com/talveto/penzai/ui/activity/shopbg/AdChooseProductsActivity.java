/*
 * Lets the user pick one of their own products, filtered by second-level category, for an
 * advertisement slot. On start it loads the categories and puts an extra "所有产品" entry with id "0"
 * first. That entry is selected, and page 1 of its products is loaded. A category tap,
 * pull-to-refresh or a RefreshEventBusMessage with isRefresh true resets mPage to 1 and reloads,
 * while load-more fetches the next page and appends it. Tapping a product posts that ProductBean
 * on the default EventBus and closes the screen; AdvertisementActivity subscribes to that type and
 * stores it in its current slot.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.base.event.BindEventBus;
import com.talveto.penzai.bean.SecondClassBean;
import com.talveto.penzai.bean.UserProductBean;
import com.talveto.penzai.event.RefreshEventBusMessage;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.ui.adapter.AllSecondClassAdapter;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.talveto.penzai.ui.adapter.UserProductAdapter;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * 选择产品页面
 */
@BindEventBus
public class AdChooseProductsActivity extends BaseActivity {

    private RecyclerView secondClassRv;
    private List<SecondClassBean.ResultBean> secondClassList;
    private AllSecondClassAdapter allSecondClassAdapter;

    private SmartRefreshLayout productSrl;
    private RecyclerView productRv;
    private List<UserProductBean.ResultBean.ProductBean> productList;
    private UserProductAdapter userProductAdapter;

    /**
     * Id of the selected category, sent as "productclass"; it stays null until the categories
     * response selects entry 0.
     */
    private String productClass;
    private String isMarket="1";
    /**
     * Page sent with each product request: page 1 replaces the list, higher pages are appended.
     */
    private int mPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_choose_products;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView nav_back = (ImageView) findViewById(R.id.navBack);
        nav_back.setOnClickListener(this);
        secondClassRv = (RecyclerView) findViewById(R.id.second_class_rv);
        secondClassRv.setLayoutManager(new LinearLayoutManager(this));
        secondClassRv.setFocusable(false);
        secondClassRv.setNestedScrollingEnabled(false);
        secondClassRv.setHasFixedSize(true);
        secondClassList = new ArrayList<>();
        allSecondClassAdapter = new AllSecondClassAdapter(this, secondClassList);
        allSecondClassAdapter.setListClick(new OnListClickListener() {
            @Override
            public void onItemClick(int position) {
                super.onItemClick(position);
                // Exactly one category ends up selected: the tapped one is flagged and supplies
                // the filter id, and every other entry is unflagged.
                for (int i = 0; i < secondClassList.size(); i++) {
                    if (i == position) {
                        SecondClassBean.ResultBean resultBean = secondClassList.get(position);
                        resultBean.setSelect(true);
                        productClass = resultBean.getId();
                    } else {
                        SecondClassBean.ResultBean resultBean = secondClassList.get(i);
                        resultBean.setSelect(false);
                    }
                }
                allSecondClassAdapter.notifyDataSetChanged();

                // A new category starts over at the first page, so the success handler clears the
                // old products instead of appending to them.
                mPage = 1;
                requestProduct();
            }
        });
        secondClassRv.setAdapter(allSecondClassAdapter);

        //产品列表
        productList = new ArrayList<>();
        productSrl = (SmartRefreshLayout) findViewById(R.id.product_srl);
        productSrl.setRefreshHeader(new ClassicsHeader(this));
        productSrl.setRefreshFooter(new ClassicsFooter(this));
        productSrl.setOnRefreshListener(mRefresh);
        productSrl.setOnLoadMoreListener(mLoadMore);
        // Load-more fires only on an explicit pull-up, not when the list is scrolled to its end.
        productSrl.setEnableAutoLoadMore(false);
        // These two settings block touches on the list content while a refresh or a load-more is
        // running.
        productSrl.setDisableContentWhenRefresh(true);
        productSrl.setDisableContentWhenLoading(true);
        productRv = (RecyclerView) findViewById(R.id.product_rv);
        productRv.setLayoutManager(new LinearLayoutManager(this));
        productRv.setFocusable(false);
        productRv.setNestedScrollingEnabled(false);
        productRv.setHasFixedSize(true);
        userProductAdapter = new UserProductAdapter(this, productList);
        userProductAdapter.setListClick(new OnListClickListener() {
            @Override
            public void onItemClick(int position) {
                super.onItemClick(position);
                // The position indexes productList directly, so this relies on the adapter showing
                // that same list in the same order.
                UserProductBean.ResultBean.ProductBean productBean = productList.get(position);
                // The product object itself is posted; AdvertisementActivity's subscriber for this
                // type copies its id and pics into the slot it last had tapped.
                EventBus.getDefault().post(productBean);
                finish();
            }
        });
        productRv.setAdapter(userProductAdapter);

        requestProductClass();
    }

    private void requestProductClass() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int actionId) {
                return GlobalVariableBean.APIRoot+"/appcg/Product/getLevelTwoProductClass/";
            }

            @Override
            public boolean processResponseSucceed(@NonNull String result, int actionId) {
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                SecondClassBean secondClassBean = GsonJsonUtil.mGson.fromJson(jsonObject, SecondClassBean.class);

                // This entry is not from the server: it is inserted at index 0 with id "0", so the
                // first product request uses productclass "0".
                SecondClassBean.ResultBean allChecktBean = new SecondClassBean.ResultBean();
                allChecktBean.setId("0");
                allChecktBean.setName("所有产品");
                allChecktBean.setParentClass("1");
                allChecktBean.setPrevCount("100");
                secondClassBean.getResult().add(0, allChecktBean);

                // Index 0, the inserted entry, becomes selected and gives the filter id; every
                // server entry starts unselected.
                for (int i = 0; i < secondClassBean.getResult().size(); i++) {
                    if (i == 0) {
                        SecondClassBean.ResultBean resultBean = secondClassBean.getResult().get(0);
                        resultBean.setSelect(true);
                        productClass = resultBean.getId();
                    } else {
                        SecondClassBean.ResultBean resultBean = secondClassBean.getResult().get(i);
                        resultBean.setSelect(false);
                    }
                }
                secondClassList.addAll(secondClassBean.getResult());
                allSecondClassAdapter.notifyDataSetChanged();
                // The product request is chained after the categories arrive, so that productClass
                // is already set when its parameters are built.
                requestProduct();
                return true;
            }

            @Override
            public void processParams(Map<String, Object> map, int actionId) {

            }

            @Override
            public boolean processResponseFailed(@NonNull String result, int actionId) {
                return false;
            }
        });
    }

    private OnRefreshListener mRefresh = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            mPage = 1;
            requestProduct();
        }
    };

    private OnLoadMoreListener mLoadMore = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            // The page advances before the request is made. If the request fails, the number goes
            // back, so the next load-more asks for the same page.
            mPage++;
            requestProduct();
        }
    };

    private void requestProduct() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int actionId) {
                return GlobalVariableBean.APIRoot+"/appcg/Product/getUserProductList/";
            }

            @Override
            public boolean processResponseSucceed(@NonNull String result, int actionId) {
                // Both finish calls run on every response, because the same request serves
                // pull-to-refresh, load-more and the category and event reloads.
                productSrl.finishLoadMore();
                productSrl.finishRefresh();
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                UserProductBean userProductBean = GsonJsonUtil.mGson.fromJson(jsonObject, UserProductBean.class);
                // Example: page 1 brings 10 items, then a load-more sets mPage to 2 and appends 10
                // more, giving 20; any reset to 1 replaces them all with a fresh first page.
                if (mPage == 1) {
                    productList.clear();
                }
                productList.addAll(userProductBean.getResult().getProduct());
                userProductAdapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean processResponseFailed(@NonNull String result, int actionId) {
                productSrl.finishLoadMore();
                productSrl.finishRefresh();
                // The guard keeps mPage at 1 when a first-page request fails, since refreshes and
                // category changes never advanced it.
                if (mPage > 1) {
                    mPage--;
                }
                return false;
            }

            @Override
            public void processParams(Map<String, Object> map, int actionId) {
                // pid is the member whose products are listed; the page size is fixed at 10 and
                // mPage selects which page.
                map.put("pid", MemberUtils.getMemberId(AdChooseProductsActivity.this));
                map.put("is_market", isMarket);
                map.put("productclass", productClass);
                map.put("limit", "10");
                map.put("page", mPage);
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
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEventBusMessage eventBusMessage) {
        // Only messages with isRefresh true reload the list, and they always restart from page 1.
        if (eventBusMessage.isRefresh()) {
            mPage = 1;
            requestProduct();
        }
    }
}
