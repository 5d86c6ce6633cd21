/*
 * Shows a seller's own products split into on-shelf and off-shelf tabs, filtered by a second-level
 * category list, with paged loading and batch shelve, unshelve or delete. init wires the views and
 * starts requestProductClass; that response prepends an all-products entry, selects it and then
 * calls requestProduct. Every product reload resets mPage or advances it, and relies on shared
 * fields: isMarket for the tab, productClass for the category and mIdDatas for the batch
 * selection. editStatus switches batch mode on or off and must run before a batch request so that
 * mIdDatas starts with its placeholder id.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveto.penzai.PenzaiApplication;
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
import com.talveto.penzai.tools.ToastUtil;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 管理产品
 */
@BindEventBus
public class ManageProductsActivity extends BaseActivity {
    /**
     * These three strings are both the mode keys passed to editStatus and the texts shown on the
     * batch action button, so changing one changes both.
     */
    private static final String EDIT_UP_PRODUCT = "上架所选产品";
    private static final String EDIT_DOWN_PRODUCT = "下架所选产品";
    private static final String EDIT_DEL_PRODUCT = "删除产品";

    private RecyclerView secondClassRv;
    /**
     * Backs the category list; after the first load, index 0 is always the synthetic all-products
     * entry with id "0".
     */
    private List<SecondClassBean.ResultBean> secondClassList;
    private AllSecondClassAdapter allSecondClassAdapter;
    private RecyclerView productRv;
    private SmartRefreshLayout productSrl;
    private List<UserProductBean.ResultBean.ProductBean> productList;
    private UserProductAdapter userProductAdapter;
    /**
     * Id of the selected category sent as productclass; it stays null until the category response
     * selects the first entry.
     */
    private String productClass;
    private PopupWindow managePopup;
    /**
     * Also decides the batch action: "1" means the batch button takes products off the shelf, "0"
     * means it puts them on.
     */
    private String isMarket = "1";/*是否上架,0 下架，1 上架*/
    /**
     * One-based page index sent to the server; pull-to-refresh and tab or category changes set it
     * to 1, and load-more adds 1.
     */
    private int mPage = 1;
    private RelativeLayout topBar;
    /**
     * Popup menu entries, handled by position: 0 opens shelve/unshelve mode, 1 opens delete mode.
     */
    private String[] payNameArr = {"上架/下架", "删除产品"};
    // 批量操作时选中的产品id
    private List<String> mIdDatas = new ArrayList<>();
    /**
     * Bottom bar holding the batch action buttons, shown only while editStatus is given a
     * non-empty mode.
     */
    private LinearLayout llEditOption;
    private TextView tvEditChange, tvEditDel, tvEditCancel;// 批量操作栏的按钮

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_more)).setOnClickListener(this);//管理的弹出菜单
        ((TextView) findViewById(R.id.put_on_tv)).setOnClickListener(this);// 上架
        ((TextView) findViewById(R.id.put_off_tv)).setOnClickListener(this);// 下架

        topBar = findViewById(R.id.top_bar);
        llEditOption = findViewById(R.id.ll_edit_option);
        tvEditChange = findViewById(R.id.tv_edit_change);
        tvEditDel = findViewById(R.id.tv_edit_del);
        tvEditCancel = findViewById(R.id.tv_edit_cancel);

        tvEditDel.setOnClickListener(this);
        tvEditChange.setOnClickListener(this);
        tvEditCancel.setOnClickListener(this);

        secondClassRv = findViewById(R.id.second_class_rv);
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
                // Marks exactly one category as selected and records its id, so the adapter
                // redraws one highlighted row.
                for (int i = 0; i < secondClassList.size(); i++) {
                    if (i == position) {
                        SecondClassBean.ResultBean secondClassBean = secondClassList.get(position);
                        secondClassBean.setSelect(true);
                        productClass = secondClassBean.getId();
                    } else {
                        secondClassList.get(i).setSelect(false);
                    }
                }
                // 刷新数据
                allSecondClassAdapter.notifyDataSetChanged();
                // 加载新数据
                mPage = 1;
                // Category changes always restart from page 1, which makes requestProduct replace
                // the list instead of appending to it.
                requestProduct();
            }
        });
        secondClassRv.setAdapter(allSecondClassAdapter);

        // 这里都是相关的产品
        productList = new ArrayList<>();
        productSrl = findViewById(R.id.product_srl);
        productSrl.setRefreshHeader(new ClassicsHeader(this));
        productSrl.setRefreshFooter(new ClassicsFooter(this));
        productSrl.setOnRefreshListener(mRefresh);
        productSrl.setOnLoadMoreListener(mLoadMore);
        // Load-more fires only on an explicit pull-up, so each page request is tied to a user
        // gesture and mPage moves by one at a time.
        productSrl.setEnableAutoLoadMore(false);// 设置关闭触摸惯性滑动到底部时候自动加载更多
        // Blocking touches during refresh and loading keeps taps from using list positions that
        // are about to change.
        productSrl.setDisableContentWhenRefresh(true);// 设置是否在刷新的时候禁止列表的操作
        productSrl.setDisableContentWhenLoading(true);


        productRv = findViewById(R.id.product_rv);
        productRv.setLayoutManager(new LinearLayoutManager(this));
        productRv.setFocusable(false);
        productRv.setNestedScrollingEnabled(false);
        productRv.setHasFixedSize(true);

        userProductAdapter = new UserProductAdapter(this, productList);
        userProductAdapter.setListClick(new OnListClickListener() {
            @Override
            public void onItemClick(int position) {
                super.onItemClick(position);
                UserProductBean.ResultBean.ProductBean productBean = productList.get(position);
                // In batch mode a tap copies the item's check flag into mIdDatas, with no
                // duplicates; outside batch mode it opens the editor.
                if (productBean.isShowCheck()) {
                    // 批量操作时候的执行逻辑
                    if (productBean.isCheck()) {
                        if (!mIdDatas.contains(productBean.getId())) {
                            mIdDatas.add(productBean.getId());
                        }
                    } else {
                        if (mIdDatas.contains(productBean.getId())) {
                            mIdDatas.remove(productBean.getId());
                        }
                    }
                } else {
                    // 正常的单个item的点击事件逻辑
                    PenzaiApplication.isCopy = false;
                    // Sends the product id in the extra "productId", after clearing the global
                    // copy flag so the editor opens for editing rather than copying.
                    Intent intent = new Intent(ManageProductsActivity.this, EditProductActivity.class);
                    intent.putExtra("productId", productList.get(position).getId());
                    startActivity(intent);
                }
            }
        });
        productRv.setAdapter(userProductAdapter);

        // Products are not requested here directly; the category response triggers the first
        // product load once productClass is known.
        requestProductClass();

    }

    /**
     * 请求全部商品分类(二级分类)
     */
    private void requestProductClass() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int what) {
                return GlobalVariableBean.APIRoot + "/appcg/Product/getLevelTwoProductClass/";
            }

            @Override
            public void processParams(Map<String, Object> params, int what) {
            }

            @Override
            public boolean processResponseSucceed(String response, int what) {
                // The response is parsed as a JSON object and mapped onto SecondClassBean, and the
                // category list is read from its result.
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                SecondClassBean secondClassBean = GsonJsonUtil.mGson.fromJson(jsonObject, SecondClassBean.class);
                // Prepends a synthetic "all products" category with id "0", so the server gets
                // productclass "0" when no specific category is chosen.
                SecondClassBean.ResultBean resultBean = new SecondClassBean.ResultBean();
                resultBean.setId("0");
                resultBean.setName("所有产品");
                resultBean.setParentClass("1");
                resultBean.setPrevCount("100");
                secondClassBean.getResult().add(0, resultBean);
                // Selects index 0 (the synthetic entry) and clears the flag on the rest, giving
                // exactly one highlighted row after load.
                for (int i = 0; i < secondClassBean.getResult().size(); i++) {
                    if (i == 0) {
                        SecondClassBean.ResultBean firstResultBean = secondClassBean.getResult().get(0);
                        firstResultBean.setSelect(true);
                        productClass = firstResultBean.getId();
                    } else {
                        secondClassBean.getResult().get(i).setSelect(false);
                    }
                }
                // Appends to the existing list; this method only runs from init, so the list
                // starts empty here.
                secondClassList.addAll(secondClassBean.getResult());
                allSecondClassAdapter.notifyDataSetChanged();

                // 加载默认的商品数据
                requestProduct();
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int what) {
                return false;
            }
        });
    }

    /**
     * 请求商品信息
     */
    private void requestProduct() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int what) {
                return GlobalVariableBean.APIRoot + "/appcg/Product/getUserProductList/";
            }

            @Override
            public void processParams(Map<String, Object> params, int what) {
                // Query built from shared state: member id, tab (isMarket), category
                // (productClass), a fixed page size of 10 and the current mPage.
                params.put("pid", MemberUtils.getMemberId(ManageProductsActivity.this));
                params.put("is_market", isMarket);
                params.put("productclass", productClass);
                params.put("limit", "10");
                params.put("page", mPage);
            }

            @Override
            public boolean processResponseSucceed(String response, int what) {
                // Both spinners are stopped whichever gesture started the request, since refresh
                // and load-more share this handler.
                productSrl.finishLoadMore();
                productSrl.finishRefresh();
                // Any successful page load leaves batch mode and clears the selection, including a
                // load-more, so checks never refer to stale items.
                editStatus(null);
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                UserProductBean userProductBean = GsonJsonUtil.mGson.fromJson(jsonObject, UserProductBean.class);
                // Page 1 replaces the list, later pages append; for example, refresh gives items
                // 1-10, then one load-more gives 11-20 added below.
                if (mPage == 1) {
                    productList.clear();
                }
                productList.addAll(userProductBean.getResult().getProduct());
                userProductAdapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int what) {
                productSrl.finishLoadMore();
                productSrl.finishRefresh();
                // Undoes the load-more increment so the next pull asks for the same page again;
                // for example, a failed page 3 puts mPage back to 2, and the next pull requests 3
                // again.
                if (mPage > 1) {
                    mPage--;
                }
                return false;
            }
        });
    }

    /**
     * 请求改变所选商品的上下架状态
     */
    private void requestChangeProducts() {
        // 列表首位是 editStatus 放入的占位 id "0"
        if (mIdDatas.size() <= 1) {
            ToastUtil.show(this, "请选择产品");
            return;
        }

        // status is true on the on-shelf tab, so the request sends is_market "0" to unshelve; on
        // the off-shelf tab it sends "1" to shelve.
        final boolean status = "1".equals(isMarket);
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int what) {
                return GlobalVariableBean.APIRoot + "/appcg/Product/marketProduct";
            }

            @Override
            public void processParams(Map<String, Object> params, int what) {
                params.put("pid", MemberUtils.getMemberId(ManageProductsActivity.this));
                params.put("is_market", status ? "0" : "1");
                // The whole mIdDatas list is sent as idarray, including the leading "0"
                // placeholder that editStatus adds.
                params.put("idarray", mIdDatas);
            }

            @Override
            public boolean processResponseSucceed(String response, int what) {
                if (status)
                    ToastUtil.show(ManageProductsActivity.this, "产品下架成功");
                else ToastUtil.show(ManageProductsActivity.this, "产品上架成功");
                // After success the selection is reset and the current tab reloads from page 1, so
                // changed products leave the list.
                editStatus(null);
                mPage = 1;
                requestProduct();
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int what) {
                ToastUtil.show(ManageProductsActivity.this, status ? "产品下架失败，请重试" : "产品上架失败，请重试");
                return false;
            }
        });
    }

    /**
     * 删除商品
     */
    private void requestDeleteProducts() {
        // Same placeholder rule as for shelving: one entry means only "0" is present and nothing
        // was picked.
        if (mIdDatas.size() <= 1) {
            ToastUtil.show(this, "请选择要删除的产品");
            return;
        }
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int what) {
                return GlobalVariableBean.APIRoot + "/appcg/Product/deleteProduct";
            }

            @Override
            public void processParams(Map<String, Object> params, int what) {
                params.put("pid", MemberUtils.getMemberId(ManageProductsActivity.this));
                // Unlike the shelve request, deletion also sends the session id alongside the
                // member id.
                params.put("sessionId", MemberUtils.getSessionId(ManageProductsActivity.this));
                params.put("idarray", mIdDatas);
            }

            @Override
            public boolean processResponseSucceed(String response, int what) {
                ToastUtil.show(ManageProductsActivity.this, "删除成功");
                // After a successful delete the activity leaves batch mode and reloads from page
                // 1, so the deleted items drop out of the list.
                editStatus(null);
                mPage = 1;
                requestProduct();
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int what) {
                ToastUtil.show(ManageProductsActivity.this, "请求失败，请重试");
                return false;
            }
        });
    }

    /**
     * 编辑管理的弹出窗口
     */
    private void initManagePopupPopup() {
        // Builds the popup once and reuses it; later calls only dim the window and show it again
        // if it is not already visible.
        if (managePopup == null) {
            ListView managePopupLv = new ListView(this);
            managePopupLv.setAdapter(new ArrayAdapter(this, R.layout.item_popupwindow, payNameArr));
            managePopupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 always enters the shelve/unshelve mode key; editStatus then picks
                    // the button text from isMarket, not from this key.
                    if (position == 0) {
                        // Batch mode is refused when no products are loaded, since there would be
                        // nothing to check.
                        if (productList.isEmpty()) {
                            ToastUtil.show(ManageProductsActivity.this, "暂无产品！");
                        } else {
                            editStatus(EDIT_DOWN_PRODUCT);
                        }
                    } else {
                        if (productList.isEmpty()) {
                            ToastUtil.show(ManageProductsActivity.this, "暂无产品！");
                        } else {
                            editStatus(EDIT_DEL_PRODUCT);
                        }
                    }
                    managePopup.dismiss();
                }
            });

            managePopup = new PopupWindow(managePopupLv, 400, ViewGroup.LayoutParams.WRAP_CONTENT, true);// 宽度固定为400，高度自适应
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.popup_window_bg_corner);
            managePopup.setBackgroundDrawable(drawable);
            // 设置popupwindow显示的时候窗口的背景
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the whole activity window behind the popup; the dismiss listener restores alpha
            // to 1 so the screen does not stay dark.
            lp.alpha = 0.3f;    // alpha值为0.0-1.0
            getWindow().setAttributes(lp);
            managePopup.setFocusable(true);
            // 点击外部时popupwindow消失
            managePopup.setOutsideTouchable(true);
            // 设置专属于popupWindow的dismiss的事件监听，也就是设置窗口又回到原始状态
            managePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    managePopup.dismiss();// 关闭窗口
                }
            });
            // 显示的位置
            managePopup.showAsDropDown(topBar, 0, 0, Gravity.RIGHT);
        } else if (!managePopup.isShowing()) {
            // 设置窗口背景变暗
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            // 显示的位置
            managePopup.showAsDropDown(topBar, 0, 0, Gravity.RIGHT);
        }
    }

    /**
     * @param title 编辑模式，为空时退出编辑
     */
    private void editStatus(String title) {
        // Every mode change restarts the selection with the placeholder "0" at index 0; the batch
        // requests treat a size of 1 as "nothing selected".
        mIdDatas.clear();
        mIdDatas.add("0");
        for (UserProductBean.ResultBean.ProductBean product : productList) {
            // Checkboxes are shown for any non-empty mode and hidden for null, and all checks are
            // cleared either way.
            product.setShowCheck(!TextUtils.isEmpty(title));
            product.setCheck(false);
        }
        userProductAdapter.notifyDataSetChanged();

        // Both shelve-related keys lead to the same bar layout; only the button text differs,
        // chosen from the current tab.
        if (EDIT_DOWN_PRODUCT.equals(title) || EDIT_UP_PRODUCT.equals(title)) {
            llEditOption.setVisibility(View.VISIBLE);
            tvEditChange.setVisibility(View.VISIBLE);
            tvEditDel.setVisibility(View.GONE);
            // On the on-shelf tab ("1") the button offers unshelving, otherwise shelving, matching
            // what requestChangeProducts sends.
            if ("1".equals(isMarket)) {
                tvEditChange.setText(EDIT_DOWN_PRODUCT);
            } else tvEditChange.setText(EDIT_UP_PRODUCT);

        } else if (EDIT_DEL_PRODUCT.equals(title)) {
            llEditOption.setVisibility(View.VISIBLE);
            tvEditChange.setVisibility(View.GONE);
            tvEditDel.setVisibility(View.VISIBLE);
        } else {
            llEditOption.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                initManagePopupPopup();
                break;
            // Tab switch: set the filter, move the orange highlight to the chosen tab and its
            // underline, then reload from page 1.
            case R.id.put_on_tv:
                mPage = 1;
                isMarket = "1";
                ((TextView) findViewById(R.id.put_on_tv)).setTextColor(getResources().getColor(R.color.orange));
                findViewById(R.id.put_on_line).setBackgroundColor(getResources().getColor(R.color.orange));
                ((TextView) findViewById(R.id.put_off_tv)).setTextColor(getResources().getColor(R.color.gray_color_font));
                findViewById(R.id.put_off_line).setBackgroundColor(getResources().getColor(R.color.light_gray));
                requestProduct();
                break;
            case R.id.put_off_tv:
                mPage = 1;
                isMarket = "0";
                ((TextView) findViewById(R.id.put_on_tv)).setTextColor(getResources().getColor(R.color.gray_color_font));
                findViewById(R.id.put_on_line).setBackgroundColor(getResources().getColor(R.color.light_gray));
                ((TextView) findViewById(R.id.put_off_tv)).setTextColor(getResources().getColor(R.color.orange));
                findViewById(R.id.put_off_line).setBackgroundColor(getResources().getColor(R.color.orange));
                requestProduct();
                break;
            case R.id.tv_edit_change:
                requestChangeProducts();
                break;
            case R.id.tv_edit_del:
                requestDeleteProducts();
                break;
            case R.id.tv_edit_cancel:
                editStatus(null);
                break;
            default:
                break;
        }
    }


    /**
     * Pull-to-refresh always reloads page 1 with the current tab and category filters.
     */
    private OnRefreshListener mRefresh = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            mPage = 1;
            requestProduct();
        }
    };
    private OnLoadMoreListener mLoadMore = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // Advances before requesting; requestProduct's failure path steps mPage back if this
            // page does not load.
            mPage++;
            requestProduct();
        }
    };

    /**
     * Delivered on the main thread, so it can reload the list directly when a posted message asks
     * for a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEventBusMessage event) {
        if (event.isRefresh()) {
            mPage = 1;
            requestProduct();

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manage_products;
    }


}
