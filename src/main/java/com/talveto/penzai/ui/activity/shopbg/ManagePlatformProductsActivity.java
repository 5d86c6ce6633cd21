/*
 * Shows a shop's platform products in a two-column grid, twenty per page, and toggles a product
 * between listed and unlisted when it is tapped. The fields pageCount, searchKeyword, status and
 * categoryId hold the current query. Search, the status switch and the category popup each reset
 * pageCount to 1 and call requestData, whose success handler replaces the adapter data on page 1
 * and appends on later pages. requestCategory runs once from init, and only its success builds the
 * category popup. A successful requestStatus triggers autoRefresh, which goes through onRefresh
 * and reloads page 1.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.ui.adapter.ManagePlatformProductAdapter;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.talveto.penzai.ui.adapter.PopupAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.Map;

public class ManagePlatformProductsActivity extends BaseActivity {
  private LinearLayout selectLayout;// 商品类别选择
  private PopupWindow typeSelectPopup;// 类别选择弹窗
  private TextView selectTv;// 类别选择文本
  private TextView statusTv;// 状态文本
  private SmartRefreshLayout productSrl;
  private RecyclerView productGridRv;
  private TextView mCountTv;// 记录的笔数
  private ManagePlatformProductAdapter managePlatformProductAdapter;
  private EditText searchEdt;// 搜索框
  /**
   * One-based page number sent as "page". The reply handlers read it after the request returns to
   * choose between replacing and appending, so it must be set before requestData is called.
   */
  private int pageCount = 1;// 页码
  private String searchKeyword = "";// 搜索文本
  /**
   * "1" lists listed products and "0" unlisted ones. It also decides which state a tapped product
   * is switched to.
   */
  private String status = "1";// 状态
  /**
   * An empty id is the same value as the first, all-categories entry that requestCategory puts at
   * the top of the popup.
   */
  private String categoryId = "";// 分类id

  @Override
  protected void init(Bundle bd) {
    super.init(bd);
    ImageView mNavBack = findViewById(R.id.navBack);
    mNavBack.setOnClickListener(this);
    TextView headMoreTv = findViewById(R.id.head_more);
    headMoreTv.setText("说明");
    headMoreTv.setOnClickListener(this);
    headMoreTv.setVisibility(View.VISIBLE);
    Button searchBtn = findViewById(R.id.search_confirm);
    searchBtn.setOnClickListener(this);
    searchEdt = findViewById(R.id.search_edt);
    // The Enter key runs the same search as the confirm button. Returning false lets the key event
    // go on to the other handlers.
    searchEdt.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
          InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          searchKeyword = searchEdt.getText().toString().trim();
          // Going back to page 1 makes the success handler replace the grid instead of appending
          // to it.
          pageCount = 1;
          requestData("" + pageCount, searchKeyword, categoryId, status);
        }
        return false;
      }
    });
    // 分类选择
    selectLayout = findViewById(R.id.select_layout);
    selectLayout.setOnClickListener(this);
    selectTv = findViewById(R.id.select_tv);
    LinearLayout statusLayout = findViewById(R.id.product_status_layout);
    statusLayout.setOnClickListener(this);
    statusTv = findViewById(R.id.product_status);
    mCountTv = findViewById(R.id.head_count_tv);
    productSrl = findViewById(R.id.product_srl);
    productSrl.setRefreshHeader(new ClassicsHeader(this));
    productSrl.setRefreshFooter(new ClassicsFooter(this));
    // Load-more starts by itself when the list is scrolled to the end. The list content is
    // disabled while a refresh or load is running, so taps can't act on items that are about to be
    // replaced.
    productSrl.setEnableAutoLoadMore(true);
    productSrl.setDisableContentWhenRefresh(true);
    productSrl.setDisableContentWhenLoading(true);
    productSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout refreshLayout) {
        // pageCount goes up before the request and is rolled back if it fails, so the next try
        // asks for the same page.
        pageCount++;
        requestData("" + pageCount, searchKeyword, categoryId, status);
      }

      @Override
      public void onRefresh(RefreshLayout refreshLayout) {
        pageCount = 1;
        requestData("" + pageCount, searchKeyword, categoryId, status);
      }
    });
    productGridRv = findViewById(R.id.product_gridView);
    // Two columns per row.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
    productGridRv.setLayoutManager(gridLayoutManager);
    productGridRv.setFocusable(false);
    productGridRv.setNestedScrollingEnabled(false);
    productGridRv.setHasFixedSize(true);
    // The adapter starts with an empty array, so the grid already has one before the first reply.
    // In the normal flow, the null checks in requestData therefore never build a new adapter.
    managePlatformProductAdapter = new ManagePlatformProductAdapter(ManagePlatformProductsActivity.this, new JsonArray());
    managePlatformProductAdapter.setListClick(new OnListClickListener() {
      @Override
      public void onItemClick(Object item) {
        super.onItemClick(item);
        JsonObject tempObj = (JsonObject) item;
        String productId = GsonJsonUtil.optString(tempObj.get("id"), "");
        // The target state is the opposite of the current filter. On the listed view (status "1")
        // a tap sends "0", and on the unlisted view it sends "1".
        if (status.equals("1")) {// 下架
          requestStatus(productId, "0");
        } else {// 上架
          requestStatus(productId, "1");
        }
      }
    });
    productGridRv.setAdapter(managePlatformProductAdapter);
    // 请求产品数据
    requestData("" + pageCount, searchKeyword, categoryId, status);
    // 请求产品分类数据
    requestCategory();
  }

  /**
   * 初始化类别选择弹窗
   *
   * @param popupArr 类型数组
   */
  private void initOrderStatusPopup(final JsonArray popupArr) {
    // The popup content is a vertical list built in code, one row per category.
    RecyclerView recyclerView = new RecyclerView(ManagePlatformProductsActivity.this);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ManagePlatformProductsActivity.this);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setFocusable(false);
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setHasFixedSize(true);
    PopupAdapter orderSelectAdapter = new PopupAdapter(ManagePlatformProductsActivity.this, popupArr);
    recyclerView.setAdapter(orderSelectAdapter);
    orderSelectAdapter.setListClick(new OnListClickListener() {
      @Override
      public void onItemClick(int pos) {
        // pos indexes popupArr, whose row 0 is the all-categories entry. For example, tapping row
        // 0 sets categoryId to "" and reloads page 1.
        JsonObject tempObj = popupArr.get(pos).getAsJsonObject();
        String categoryName = GsonJsonUtil.optString(tempObj.get("name"), "");
        selectTv.setText(categoryName);
        pageCount = 1;
        categoryId = GsonJsonUtil.optString(tempObj.get("id"), "");
        requestData("" + pageCount, searchKeyword, categoryId, status);
        typeSelectPopup.dismiss();
      }
    });
    // The popup takes selectLayout's width at the moment the category reply arrives. The final
    // true makes the popup focusable.
    typeSelectPopup = new PopupWindow(recyclerView, selectLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
    Drawable background = ContextCompat.getDrawable(ManagePlatformProductsActivity.this, R.drawable.popup_window_bg_corner);
    typeSelectPopup.setBackgroundDrawable(background);
    typeSelectPopup.setFocusable(true);
    typeSelectPopup.setOutsideTouchable(true);
    typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {//设置PopupWindow的dismiss监听
      @Override
      public void onDismiss() {//系统回调
        // Sets the window alpha back to 1 after the 0.3 dim applied in onClick. This runs for
        // outside taps and for a category selection alike.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;//修改透明度
        getWindow().setAttributes(lp);
        typeSelectPopup.dismiss();//关闭PopupWindow
      }
    });
  }

  /**
   * 请求数据接口
   */
  public void requestData(String page, String keyword, String categoryId, String status) {
    // Inside processParams, the names categoryId and status refer to this method's parameters,
    // which hide the fields of the same names. The request therefore sends the values passed in at
    // call time.
    HttpRequestFacade.requestHttp(ManagePlatformProductsActivity.this, new IHttpProcess() {
      @Override
      public String processUrl(int requestCode) {
        return GlobalVariableBean.APIRoot + "/appcg/ShopProduct/getPlatformProductList";
      }

      @Override
      public boolean processResponseSucceed(String response, int requestCode) {
        // Both the refresh and the load-more indicator are ended, because the handler cannot tell
        // which gesture started the request.
        productSrl.finishRefresh();
        productSrl.finishLoadMore();
        JsonElement jsonElement = GsonJsonUtil.parse(response);
        // The reply must hold result.list as an array and result.count.
        JsonObject resultObj = GsonJsonUtil.optJsonObject(jsonElement).get("result").getAsJsonObject();
        final JsonArray dataArr = resultObj.get("list").getAsJsonArray();
        String tempCount = GsonJsonUtil.optString(resultObj.get("count"), "");
        // count is the total number of matches, not the size of this page.
        mCountTv.setText("共有" + tempCount + "条记录，点击可以改变上架或下架状态。");
        if (managePlatformProductAdapter == null) {
          managePlatformProductAdapter = new ManagePlatformProductAdapter(ManagePlatformProductsActivity.this, dataArr);
          productGridRv.setAdapter(managePlatformProductAdapter);
        } else {
          // A pageCount above 1 means load-more. For example, after the first 20 items, page 2
          // adds the next 20 after them.
          if (pageCount > 1) {
            managePlatformProductAdapter.appendData(dataArr);
          } else {
            managePlatformProductAdapter.setData(dataArr);
          }
          managePlatformProductAdapter.notifyDataSetChanged();
        }
        return true;
      }

      @Override
      public boolean processResponseFailed(String response, int requestCode) {
        productSrl.finishRefresh();
        productSrl.finishLoadMore();
        // Page 1 is never decremented, so after a failed refresh the value stays at 1. A failed
        // page 3 goes back to 2.
        if (pageCount > 1) {
          pageCount--;
        }
        JsonElement jsonElement = GsonJsonUtil.parse(response);
        JsonObject resultObj = GsonJsonUtil.optJsonObject(jsonElement).get("result").getAsJsonObject();
        final JsonArray dataArr = resultObj.get("list").getAsJsonArray();
        // The grid is emptied only when the reply reports a count of "0". On any other failure the
        // items already shown stay in place.
        if (GsonJsonUtil.optString(resultObj.get("count")).equals("0")) {
          mCountTv.setText("没有符合的记录！");
          if (managePlatformProductAdapter == null) {
            managePlatformProductAdapter = new ManagePlatformProductAdapter(ManagePlatformProductsActivity.this, dataArr);
            productGridRv.setAdapter(managePlatformProductAdapter);
          } else {
            managePlatformProductAdapter.setData(dataArr);
            managePlatformProductAdapter.notifyDataSetChanged();
          }
        }
        // false reports the failure back to HttpRequestFacade.
        return false;
      }

      @Override
      public void processParams(Map<String, Object> params, int requestCode) {
        params.put("sessionId", MemberUtils.getSessionId(ManagePlatformProductsActivity.this));
        params.put("categoryId", categoryId);
        params.put("status", status);
        params.put("keyword", keyword);
        params.put("page", page);
        // The page size is fixed at 20 rows.
        params.put("num", "20");
      }
    }, 0, "GET", true);
  }

  /**
   * 请求产品分类数据
   */
  public void requestCategory() {
    HttpRequestFacade.requestHttp(ManagePlatformProductsActivity.this, new IHttpProcess() {
      @Override
      public String processUrl(int requestCode) {
        return GlobalVariableBean.APIRoot + "/appcg/ShopProduct/getCategory";
      }

      @Override
      public boolean processResponseSucceed(String response, int requestCode) {
        // The reply's result must be an array of category objects with id and name.
        JsonElement jsonElement = GsonJsonUtil.parse(response);
        JsonObject resultObj = GsonJsonUtil.optJsonObject(jsonElement);
        JsonArray dataArr = new JsonArray();
        // An all-categories entry with an empty id is placed first, so choosing it resets
        // categoryId to "".
        JsonObject tempData = new JsonObject();
        tempData.addProperty("id", "");
        tempData.addProperty("name", "全部类别");
        dataArr.add(tempData);
        dataArr.addAll(resultObj.get("result").getAsJsonArray());
        // requestCategory is called only from init, so the popup is built once per activity.
        initOrderStatusPopup(dataArr);
        return true;
      }

      @Override
      public void processParams(Map<String, Object> params, int requestCode) {
        params.put("sessionId", MemberUtils.getSessionId(ManagePlatformProductsActivity.this));
      }

      @Override
      public boolean processResponseFailed(String response, int requestCode) {
        // On failure typeSelectPopup stays null, and tapping selectLayout then does nothing.
        return false;
      }
    }, 0, "GET", false);
  }

  /**
   * 执行上下架操作
   */
  public void requestStatus(final String productId, final String status) {
    // The status parameter hides the field. It carries the target state from the tap handler, not
    // the current filter.
    HttpRequestFacade.requestHttp(ManagePlatformProductsActivity.this, new IHttpProcess() {
      @Override
      public String processUrl(int requestCode) {
        return GlobalVariableBean.APIRoot + "/appcg/ShopProduct/setProductStatus";
      }

      @Override
      public boolean processResponseSucceed(String response, int requestCode) {
        // autoRefresh ends in onRefresh, which requests page 1 with the current filter. The
        // changed product is then shown as the server now reports it.
        pageCount = 1;
        productSrl.autoRefresh();
        // The toast shows when the status change succeeds, while the reload runs on its own.
        ToastUtil.show(ManagePlatformProductsActivity.this, "保存成功！");
        return true;
      }

      @Override
      public boolean processResponseFailed(String response, int requestCode) {
        // On failure the list is not reloaded and keeps what it showed before.
        ToastUtil.show(ManagePlatformProductsActivity.this, "保存失败！");
        return false;
      }

      @Override
      public void processParams(Map<String, Object> params, int requestCode) {
        params.put("sessionId", MemberUtils.getSessionId(ManagePlatformProductsActivity.this));
        params.put("id", productId);
        params.put("status", status);
      }
    }, 0, "GET", false);
  }

  /**
   * 点击事件
   */
  @Override
  public void onClick(View v) {
    // BaseActivity's handler runs before the switch on the clicked view's id.
    super.onClick(v);
    switch (v.getId()) {
      case R.id.navBack:
        finish();
        break;
      case R.id.head_more:
        // Opens the screen behind the "说明" header button.
        startActivity(new Intent(ManagePlatformProductsActivity.this, ManagerPlatformProductDescActivity.class));
        break;
      case R.id.search_confirm:// 立即搜索
        // Takes the trimmed text at the moment of the tap. That text stays in searchKeyword for
        // later paging and refreshes.
        searchKeyword = searchEdt.getText().toString().trim();
        pageCount = 1;
        requestData("" + pageCount, searchKeyword, categoryId, status);
        break;
      case R.id.product_status_layout:// 切换状态
        // Each tap flips the filter between "1" and "0", and the label is changed to match.
        if (status.equals("1")) {// 上架
          status = "0";
          statusTv.setText("已下架产品");
        } else {// 下架
          status = "1";
          statusTv.setText("已上架产品");
        }
        // Going back to page 1 makes the reply replace the grid, so items from the other status
        // are not mixed in.
        pageCount = 1;
        requestData("" + pageCount, searchKeyword, categoryId, status);
        break;
      case R.id.select_layout:// 选择
        // typeSelectPopup stays null until requestCategory succeeds, so taps before then open
        // nothing. The window is dimmed only when the popup shows; its dismiss restores it.
        if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
          WindowManager.LayoutParams lp = getWindow().getAttributes();
          lp.alpha = 0.3F;
          getWindow().setAttributes(lp);
          typeSelectPopup.showAsDropDown(selectLayout, 0, 0);
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected int getLayoutId() {
    // Supplies the layout that BaseActivity inflates. The findViewById calls in init depend on it.
    return R.layout.activity_manage_platform_products;
  }
}
