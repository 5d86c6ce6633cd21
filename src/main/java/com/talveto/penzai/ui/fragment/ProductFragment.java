/*
 * Lists products in a two-column paged grid, filtered by a class sidebar, a supplier choice, a
 * product index and an area, with pull-to-refresh and load-more. init binds the views and, only
 * when a session exists, requests the sidebar classes and the first page. A sidebar tap, a
 * supplier result or an index result each set a filter field, reset pageCount to 1 and call
 * requestData, so the next success replaces the grid instead of appending to it. requestData takes
 * page, class, area, logistics and feature as arguments, but reads supplierName, productIndex and
 * IsCloudWarehouse from fields when it builds its parameters. The success and failure callbacks
 * both end the refresh or load-more animation and keep pageCount in step with what actually
 * loaded.
 */
package com.talveto.penzai.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseFragment;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.ui.activity.MainActivity;
import com.talveto.penzai.ui.activity.ProductSummaryActivity;
import com.talveto.penzai.ui.activity.SearchProductListActivity;
import com.talveto.penzai.ui.activity.SelectSupplierActivity;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.talveto.penzai.ui.adapter.ProductAdapter;
import com.talveto.penzai.ui.adapter.ProductFragmentAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.Map;

public class ProductFragment extends BaseFragment implements View.OnClickListener {


    /**
     * The two request codes tell the index screen's result from the supplier screen's result in
     * onActivityResult.
     */
    public static final int Request_Code_Product = 1;
    public static final int Request_Code_Supplier = 2;
    private TextView mFeature, mCountTv, bottomTv, head_more;
    private RecyclerView productGridRv, secondClassRv;
    private TextView mSearchEdt;
    /**
     * The page number is 1-based. Load-more raises it before requesting, a failed load-more lowers
     * it again, and a success appends only when it is above 1.
     */
    private int pageCount = 1;
    private SmartRefreshLayout productSrl;
    private ProductAdapter productAdapter;
    /**
     * logistics and feature keep "0" throughout this class and are sent as lt and ft.
     */
    private String logistics = "0";
    private String feature = "0";
    /**
     * Set from the id of the tapped sidebar item. The default "0" matches the id of the entry
     * injected at the top of the sidebar.
     */
    private String filter = "0";             // 0-全部，对应产品分类ID
    /**
     * Sent as brand. An empty value applies no supplier filter.
     */
    private String supplierName = "";
    private String productIndex = "";   //产品索引
    /**
     * Sent only when non-empty. It becomes "1" when the local-warehouse choice is picked and null
     * for any other choice.
     */
    private String IsCloudWarehouse = null;      //是否是云仓
    /**
     * Re-read from MainActivity before each request, so a city change in the host takes effect on
     * the next load.
     */
    private String area;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        // The host must be a MainActivity. The cast fails otherwise, and ma is captured by the
        // refresh listener below.
        MainActivity ma = (MainActivity) getActivity();
        area = ma.getArea();
        head_more = view.findViewById(R.id.head_more);
        head_more.setOnClickListener(this);
        mFeature = view.findViewById(R.id.product_feature);
        mSearchEdt = view.findViewById(R.id.main_search_edt);
        mSearchEdt.setOnClickListener(this);
        mFeature.setOnClickListener(this);
        bottomTv = view.findViewById(R.id.bottom_tv);
        mCountTv = view.findViewById(R.id.head_count_tv);

        productSrl = view.findViewById(R.id.product_srl);
        ClassicsHeader cHeader = new ClassicsHeader(getActivity());
        productSrl.setRefreshHeader(cHeader);
        ClassicsFooter footer = new ClassicsFooter(getActivity());
        productSrl.setRefreshFooter(footer);
        // Load-more starts automatically at the end of the list. While refreshing or loading, the
        // content ignores touches, so no item is tapped mid-reload.
        productSrl.setEnableAutoLoadMore(true);
        productSrl.setDisableContentWhenRefresh(true);
        productSrl.setDisableContentWhenLoading(true);
        productSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The next page is claimed before it loads. If the request fails, the failure
                // callback hands it back.
                pageCount++;
                area = ma.getArea();
                requestData("" + pageCount, filter, area, logistics, feature);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 1, so the success callback replaces the grid data
                // instead of appending.
                pageCount = 1;
                area = ma.getArea();
                requestData("" + pageCount, filter, area, logistics, feature);
            }
        });

        productGridRv = view.findViewById(R.id.product_gridView);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        productGridRv.setLayoutManager(manager);
        // Both lists drop focus and nested scrolling, so the surrounding layout handles scrolling
        // and they never take focus.
        productGridRv.setFocusable(false);
        productGridRv.setNestedScrollingEnabled(false);
        productGridRv.setHasFixedSize(true);

        secondClassRv = view.findViewById(R.id.second_class_rv);
        secondClassRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        secondClassRv.setFocusable(false);
        secondClassRv.setNestedScrollingEnabled(false);
        secondClassRv.setHasFixedSize(true);

        // Without a session nothing is requested, and both lists stay without adapters until a
        // later request.
        if (null != MemberUtils.getSessionId(getActivity())) {
            requestSideBarHttp();
            requestData("" + pageCount, filter, area, logistics, feature);
        }

    }


    /**
     * Created on the first sidebar response and reused afterwards, with its data swapped in place.
     */
    private ProductFragmentAdapter productFragmentAdapter;

    public void requestSideBarHttp() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int what) {
                return GlobalVariableBean.APIRoot + "/appcg/product/getProductClassListHasProduct/";
            }

            @Override
            public boolean processResponseSucceed(String result, int what) throws Exception {
                JsonElement element = GsonJsonUtil.parse(result);
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(element);

                // The server's classes are placed after a synthetic first entry with id "0", so
                // every server class shifts down one position. For example, three classes from the
                // server give four rows, and tapping row 2 selects the server's second class.
                JsonArray classList = jsonObject.get("result").getAsJsonArray();
                JsonArray newClassList = new JsonArray();
                JsonObject addeddata = new JsonObject();
                addeddata.addProperty("id", "0");
                addeddata.addProperty("name", "\u5168\u90e8");
                newClassList.add(addeddata);
                newClassList.addAll(classList);
                if (null == productFragmentAdapter) {
                    productFragmentAdapter = new ProductFragmentAdapter(getActivity(), newClassList);
                    secondClassRv.setAdapter(productFragmentAdapter);
                } else {
                    productFragmentAdapter.setData(newClassList);
                    productFragmentAdapter.notifyDataSetChanged();
                }
                // The listener is set again on each response, so its closure reads the latest
                // newClassList.
                productFragmentAdapter.setListClick(new OnListClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        super.onItemClick(position);
                        JsonObject object = newClassList.get(position).getAsJsonObject();
                        // An item without an id gives "", which is sent as an empty pc value.
                        filter = GsonJsonUtil.optString(object.get("id"), "");

                        // 1、先设置page
                        pageCount = 1;
                        // 2、再刷新界面
                        productFragmentAdapter.notifyDataSetChanged();
                        // 3、再设置请求
                        area = ((MainActivity) getActivity()).getArea();
                        requestData("" + pageCount, filter, area, logistics, feature);
                    }
                });
                return true;
            }


            @Override
            public void processParams(Map<String, Object> params, int what) {
                // Asks the server for level-2 classes only.
                params.put("level", "2");
                params.put("sessionId", MemberUtils.getSessionId(getActivity()));
            }

            @Override
            public boolean processResponseFailed(String result, int what) throws Exception {
                return false;
            }
        }, 0, "GET", true);
    }

    public void requestData(String page, String fliter, String cityNum, String logistics, String feature) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int what) {
                return GlobalVariableBean.APIRoot + "/appcg/product/productList/";
            }


            @Override
            public boolean processResponseSucceed(String result, int what) {
                // Both finish calls are made because either a refresh or a load-more may be in
                // progress.
                productSrl.finishRefresh();
                productSrl.finishLoadMore();
                JsonElement element = GsonJsonUtil.parse(result);
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(element);


                JsonObject resultObject = jsonObject.get("result").getAsJsonObject();
                JsonArray array = resultObject.get("data").getAsJsonArray();
                String count = GsonJsonUtil.optString(resultObject.get("count"));

                // The header label is built around the server's total count, not the size of this
                // page.
                mCountTv.setText("\u5171\u6709" + count + "\u6761\u8bb0\u5f55");

                // Any earlier failure message under the grid is hidden again.
                bottomTv.setVisibility(View.GONE);
                // The first success creates the adapter whatever the page. After that, the
                // pageCount field, not the page argument, decides between append and replace. For
                // example, a refresh sets pageCount to 1 and replaces the data, while a third
                // load-more has pageCount at 3 and appends.
                if (productAdapter == null) {
                    productAdapter = new ProductAdapter(getActivity(), array);
                    productGridRv.setAdapter(productAdapter);
                } else {
                    if (pageCount > 1) {
                        productAdapter.appendData(array);
                    } else {
                        productAdapter.setData(array);
                    }
                    productAdapter.notifyDataSetChanged();
                }

                return true;
            }

            // The failure body is parsed with the same shape as a success. Only a count of "0"
            // clears the grid and shows the empty message. bottomTv is shown on every failure and
            // hidden again on the next success. A failed load-more gives its page back, so the
            // next load-more asks for it again.
            @Override
            public boolean processResponseFailed(String result, int what) {
                productSrl.finishRefresh();
                productSrl.finishLoadMore();
                // For example, if page "3" fails, pageCount drops from 3 to 2, so the next
                // load-more asks for "3" again. A failure on page "1" leaves pageCount at 1.
                if (!page.equals("1")) {
                    pageCount--;
                }
                JsonElement element = GsonJsonUtil.parse(result);
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(element);

                JsonObject resultObject = jsonObject.get("result").getAsJsonObject();
                JsonArray array = resultObject.get("data").getAsJsonArray();
                String count = GsonJsonUtil.optString(resultObject.get("count"));
                if (count.equals("0")) {
                    mCountTv.setText("\u6ca1\u6709\u7b26\u5408\u7684\u8bb0\u5f55\uff01");
                    if (productAdapter == null) {
                        productAdapter = new ProductAdapter(getActivity(), array);
                        productGridRv.setAdapter(productAdapter);
                    } else {
                        productAdapter.setData(array);
                        productAdapter.notifyDataSetChanged();
                    }
                }
                bottomTv.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int what) {
                params.put("sessionId", MemberUtils.getSessionId(getActivity()));
                String memberType = MemberUtils.getMemberType(getActivity());
                // Members of type "1" are filtered by their stored city number. Every other type
                // uses the area passed in.
                if (!memberType.equals("1")) {
                    params.put("area", cityNum);
                } else {
                    params.put("area", MemberUtils.getCityNum(getActivity()));
                }
                // The page, class, logistics and feature arguments go out as p, pc, lt and ft.
                // brand and indexName come from the current fields.
                params.put("p", page);
                params.put("pc", fliter);
                params.put("lt", logistics);
                params.put("ft", feature);
                params.put("brand", supplierName);
                params.put("indexName", productIndex);
                // Left out entirely when null or empty, so the server applies no warehouse filter.
                if (!TextUtils.isEmpty(IsCloudWarehouse)) {
                    params.put("IsCloudWarehouse", IsCloudWarehouse);
                }
            }
        }, 0, "GET", true);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 进入商品目录索引
            case R.id.head_more: {
                // The area is refreshed before opening the index screen and the search screen.
                area = ((MainActivity)getActivity()).getArea();
                intent = new Intent(getActivity(), ProductSummaryActivity.class);
                intent.putExtra("area", area);
                // The index screen returns its choice under Request_Code_Product. The search
                // screen below returns nothing.
                startActivityForResult(intent, Request_Code_Product);
                break;
            }
            // 进入产品搜索界面
            case R.id.main_search_edt: {
                area = ((MainActivity)getActivity()).getArea();
                intent = new Intent(getActivity(), SearchProductListActivity.class);
                intent.putExtra("area", area);
                startActivity(intent);
                break;
            }
            // 进入 供应商筛选界面
            case R.id.product_feature: {
                intent = new Intent(getActivity(), SelectSupplierActivity.class);
                // The supplier screen returns its choice under Request_Code_Supplier.
                startActivityForResult(intent, Request_Code_Supplier);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 供应商筛选界面请求
        if (requestCode == Request_Code_Supplier && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                // The extra is expected to be a Serializable Map with a "brand" entry. The cast is
                // unchecked, and a missing entry leaves supplierName null.
                Map supplier = (Map) data.getSerializableExtra("supplierName");
                supplierName = (String) supplier.get("brand");
                // Two fixed labels are handled specially. The first clears both the supplier and
                // warehouse filters. The second keeps the brand empty and turns on the warehouse
                // filter. Any other value is used as a brand name and also shown as the label.
                if (supplierName.equals("\u5168\u90e8")) {
                    supplierName = "";
                    IsCloudWarehouse = null;
                    mFeature.setText("\u5168\u90e8\u4f9b\u5e94\u5546");
                } else if (supplierName.equals("\u672c\u5730\u4ed3\u5e93")) {
                    supplierName = "";
                    IsCloudWarehouse = "1";
                    mFeature.setText("\u672c\u5730\u4ed3\u5e93");
                } else {
                    IsCloudWarehouse = null;
                    mFeature.setText(supplierName);
                }
                // The page is reset so the new supplier filter replaces the grid instead of
                // appending to it.
                pageCount = 1;
                area = ((MainActivity)getActivity()).getArea();
                requestData("" + pageCount, filter, area, logistics, feature);
            }
            //产品索引界面请求
        } else if (requestCode == Request_Code_Product && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                productIndex = data.getStringExtra("productIndex");
                // The fixed label clears the index filter and restores the default header text.
                // Any other value is sent as indexName and shown in the header.
                if (productIndex.equals("\u5168\u90e8")) {
                    productIndex = "";
                    head_more.setText("\u4ea7\u54c1\u7d22\u5f15");
                }else{
                    head_more.setText(productIndex);
                }
                pageCount = 1;
                area = ((MainActivity)getActivity()).getArea();
                requestData("" + pageCount, filter, area, logistics, feature);
            }
        }
    }
}
