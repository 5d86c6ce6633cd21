/*
 * Shows the shop's platform products in a two-column grid, 20 per page, and lets the user set an
 * added price per product. Search text, the markup filter and the current page number are kept in
 * fields. Every list request reads them: the Enter key, the search button, the filter popup,
 * pull-to-refresh and load-more. Each response then either replaces or appends the grid data,
 * depending on that page number. Tapping a product opens a price dialog. Confirming it saves
 * through requestSaveData, whose success triggers a refresh from page 1.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.bean.ManagePriceBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.ui.adapter.ManagePriceAdapter;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.talveto.penzai.ui.dialog.ManagePriceDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.Map;

/**
 * class note：价格管理
 */
public class ManagePriceActivity extends BaseActivity {
    /**
     * Its trimmed text is copied into searchKeyword only when Enter or the search button is
     * pressed.
     */
    private EditText searchEdt; // 搜索内容

    /**
     * Filled from the response's count field, or set to a no-records message when a failed
     * response reports a count of "0".
     */
    private TextView mCountTv;  //数量
    /**
     * Both its refresh and load-more states are finished at the start of every list response,
     * success or failure, whichever one started the request.
     */
    private SmartRefreshLayout productSrl;
    private RecyclerView productGridRv;
    private ManagePriceAdapter managePriceAdapter; //价格管理适配器


    /**
     * Read by both response handlers: a value above 1 makes a successful response append to the
     * grid, and 1 makes it replace the grid. Search, filter, refresh and save all reset it to 1
     * before requesting.
     */
    private int pageCount = 1;  //当前页数
    /**
     * The popup shows these labels, and the tapped position (0, 1 or 2) picks the matching
     * isMarkupStr value.
     */
    private String[] payNameArr = {"所有产品", "已自定价产品", "未自定价产品"};
    private PopupWindow typeSelectPopup;    // 类型弹出控件
    private LinearLayout selectLayout;   // 类型选择布局
    private TextView selectTv;   // 类型内容

    private ManagePriceDialog managePriceDialog;
    /**
     * Sent unchanged as the isMarkup request parameter.
     */
    private String isMarkupStr = "0"; //0 所有产品，1 已自定价过的产品，默认为： 0; ，2为未自定价的产品
    /**
     * Paging and refresh reuse this last submitted keyword rather than whatever is currently typed
     * in searchEdt.
     */
    private String searchKeyword = "";//搜索内容

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manage_price;
    }

    /**
     * Wires all views and listeners, then issues the first request for page 1 with an empty
     * keyword and filter "0".
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.navBack).setOnClickListener(this);
        TextView mHeadMoreBtn = (TextView) findViewById(R.id.head_more);
        mHeadMoreBtn.setText("说明");
        mHeadMoreBtn.setOnClickListener(this);
        mHeadMoreBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.search_confirm).setOnClickListener(this);


        searchEdt = findViewById(R.id.search_edt);
        // Only ACTION_DOWN of Enter triggers a search, so one key press sends one request.
        // Returning false leaves the key event to default handling.
        searchEdt.setOnKeyListener(new View.OnKeyListener() {     //监听回车键
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchKeyword = searchEdt.getText().toString().trim();
                    pageCount = 1;
                    requestData(pageCount + "", searchKeyword, isMarkupStr);
                }
                return false;
            }
        });

        selectLayout = findViewById(R.id.select_layout);
        selectLayout.setOnClickListener(this);
        selectTv = findViewById(R.id.select_tv);

        // Created once and reused for every product. The confirm button's tag carries a
        // ManagePriceBean whose product id and added price are passed to requestSaveData.
        managePriceDialog = new ManagePriceDialog(this);
        managePriceDialog.setDialogClick(new OnListClickListener() {
            @Override
            public void onDialogClick(View view) {
                switch (view.getId()) {
                    case R.id.confirm_btn:
                        ManagePriceBean managePriceBean = (ManagePriceBean) view.getTag();
                        requestSaveData(managePriceBean.getProductId(), managePriceBean.getAddPrice());
                        break;
                }
            }
        });

        mCountTv = findViewById(R.id.head_count_tv);

        //刷新初始化
        productSrl = findViewById(R.id.product_srl);
        productSrl.setRefreshHeader(new ClassicsHeader(this));
        productSrl.setRefreshFooter(new ClassicsFooter(this));
        // Load-more starts automatically when the grid is scrolled to the end.
        productSrl.setEnableAutoLoadMore(true);
        // Content taps are blocked while a refresh or load-more request is pending.
        productSrl.setDisableContentWhenRefresh(true);
        productSrl.setDisableContentWhenLoading(true);
        productSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // pageCount is raised before the request and lowered again if it fails, so the
                // next load-more asks for that page again.
                pageCount++;
                requestData(pageCount + "", searchKeyword, isMarkupStr);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageCount = 1;
                requestData(pageCount + "", searchKeyword, isMarkupStr);
            }
        });

        productGridRv = findViewById(R.id.product_gridView);
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(ManagePriceActivity.this, 2);
        productGridRv.setLayoutManager(layoutManager);
        productGridRv.setFocusable(false);
        productGridRv.setNestedScrollingEnabled(false);
        productGridRv.setHasFixedSize(true);

        // Starts empty, so the first response fills it through setData, since pageCount is 1 at
        // that point.
        managePriceAdapter = new ManagePriceAdapter(ManagePriceActivity.this, new JsonArray());
        managePriceAdapter.setListClick(new OnListClickListener() {
            @Override
            public void onItemClick(Object obj) {
                super.onItemClick(obj);
                // Guards against a second tap re-binding data into a dialog that is already open.
                if (!managePriceDialog.isShowing()) {
                    managePriceDialog.setData((JsonObject) obj);
                    managePriceDialog.show();
                }
            }
        });
        productGridRv.setAdapter(managePriceAdapter);
        requestData(pageCount + "", searchKeyword, isMarkupStr);
    }

    /*
     * 初始化状态弹窗
     * */
    private void initOrderStatusPopup() {
        ListView popView = new ListView(this);
        popView.setAdapter(new ArrayAdapter<>(this, R.layout.item_popupwindow, payNameArr));
        popView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The label shown in selectTv is taken from the same array the list displays.
                String selectString = payNameArr[position];
                selectTv.setText(selectString);
                pageCount = 1;
                // Example: tapping the third entry (position 2) sets isMarkupStr to "2", resets to
                // page 1 and requests the unpriced products with the current keyword.
                if (position == 0) {
                    isMarkupStr = "0";
                } else if (position == 1) {
                    isMarkupStr = "1";
                } else if (position == 2) {
                    isMarkupStr = "2";
                }
                requestData(pageCount + "", searchKeyword, isMarkupStr);
                typeSelectPopup.dismiss();
            }
        });
        // The final true makes the popup focusable, which together with outside-touchable lets a
        // touch outside close it.
        typeSelectPopup = new PopupWindow(popView, selectLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Drawable popBg = ContextCompat.getDrawable(this, R.drawable.popup_window_bg_corner);
        typeSelectPopup.setBackgroundDrawable(popBg);
        WindowManager.LayoutParams autoLightLp = getWindow().getAttributes();
        autoLightLp.alpha = 0.3f;
        getWindow().setAttributes(autoLightLp);
        typeSelectPopup.setFocusable(true);
        typeSelectPopup.setOutsideTouchable(true);
        typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams autoLightLp = getWindow().getAttributes();
                autoLightLp.alpha = 1f;
                getWindow().setAttributes(autoLightLp);
                typeSelectPopup.dismiss();
            }
        });
    }

    /*
     * 列表
     * */
    public void requestData(final String page, final String keywork, final String isMarkupStr) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {

            @Override
            public String processUrl(int tag) {
                return GlobalVariableBean.APIRoot + "/appcg/ShopProduct/getPlatformProductMarkList";
            }

            @Override
            public boolean processResponseSucceed(String resp, int tag) {
                productSrl.finishRefresh();
                productSrl.finishLoadMore();
                // Expects a result object holding a list array and a count, and fills the grid
                // from them.
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(resp)).get("result").getAsJsonObject();
                JsonArray jsArray = jsonObject.get("list").getAsJsonArray();
                String allCount = GsonJsonUtil.optString(jsonObject.get("count"), "");
                mCountTv.setText("共有" + allCount + "条记录");
                if (managePriceAdapter == null) {
                    managePriceAdapter = new ManagePriceAdapter(ManagePriceActivity.this, jsArray);
                    productGridRv.setAdapter(managePriceAdapter);
                } else {
                    // Example: after a second load-more, pageCount is 3 and the returned items are
                    // appended. After a search, pageCount is 1 and the grid is replaced.
                    if (pageCount > 1) {
                        managePriceAdapter.appendData(jsArray);
                    } else {
                        managePriceAdapter.setData(jsArray);
                    }
                    managePriceAdapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String resp, int tag) {
                productSrl.finishRefresh();
                productSrl.finishLoadMore();
                // Undoes the increment done in onLoadMore. Page 1 is never lowered.
                if (pageCount > 1) {
                    pageCount--;
                }
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(resp)).get("result").getAsJsonObject();
                JsonArray jsArray = jsonObject.get("list").getAsJsonArray();
                // Only a failure whose count is "0" changes the grid, replacing it with the
                // returned list. Other failures leave the grid and count text as they were.
                if (GsonJsonUtil.optString(jsonObject.get("count")).equals("0")) {
                    mCountTv.setText("没有符合的记录！");
                    if (managePriceAdapter == null) {
                        managePriceAdapter = new ManagePriceAdapter(ManagePriceActivity.this, jsArray);
                        productGridRv.setAdapter(managePriceAdapter);
                    } else {
                        managePriceAdapter.setData(jsArray);
                        managePriceAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int tag) {
                params.put("sessionId", MemberUtils.getSessionId(ManagePriceActivity.this));
                params.put("isMarkup", isMarkupStr);
                params.put("keyword", keywork);
                params.put("page", page);
                // Fixed page size of 20 items.
                params.put("num", "20");
            }
        }, 0, "GET", true);
    }

    /*
     * 保存信息
     * */
    public void requestSaveData(final String id, final String price) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {

            @Override
            public String processUrl(int tag) {
                return GlobalVariableBean.APIRoot + "/appcg/ShopProduct/setMarkupPrice";
            }

            @Override
            public boolean processResponseSucceed(String resp, int tag) {
                // On success the dialog closes and autoRefresh runs the refresh listener, which
                // reloads page 1 with the current keyword and filter so the new price appears.
                managePriceDialog.dismiss();
                pageCount = 1;
                productSrl.autoRefresh();
                return true;
            }

            @Override
            public boolean processResponseFailed(String resp, int tag) {
                // On failure the dialog stays open with its entered price, so the user can confirm
                // again.
                ToastUtil.show(ManagePriceActivity.this, "保存失败！");
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int tag) {
                params.put("sessionId", MemberUtils.getSessionId(ManagePriceActivity.this));
                params.put("id", id);
                params.put("price", price);
            }
        }, 0, "GET", true);
    }

    /**
     * Routes the back, help, search and filter clicks registered in init.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                // The help button opens the price-management description screen.
                startActivity(new Intent(this, ManagerPriceDescActivity.class));
                break;
            case R.id.search_confirm:
                // Same steps as the Enter key handler: take the trimmed text, reset to page 1,
                // request.
                searchKeyword = searchEdt.getText().toString().trim();
                pageCount = 1;
                requestData(pageCount + "", searchKeyword, isMarkupStr);
                break;
            case R.id.select_layout: {
                // The popup is rebuilt before each show, so its width matches selectLayout at the
                // time of the click.
                initOrderStatusPopup();
                if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
                    typeSelectPopup.showAsDropDown(selectLayout, 0, 0);
                }
                break;
            }
        }
    }

}
