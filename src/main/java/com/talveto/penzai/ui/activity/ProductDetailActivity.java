/*
 * Shows one product's detail page and the actions a buyer can take from it. On open, init reads
 * the product id from the intent's "id" extra and sends four requests: log a view, load the
 * product detail, load the cart, and load the shopping guide. The detail reply fills the banner
 * images, name, price, attribute rows and bottom tabs, and it also stores the raw reply in mResult
 * and the favourite flag in isCollection, which later clicks read. The cart count is fetched again
 * on every resume and after each add to cart, and the cart button uses it to choose which cart
 * screen to open. The previous and next buttons replace this screen with a new instance opened on
 * the neighbouring product's id.
 */
package com.talveto.penzai.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MImageGetter;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.ui.adapter.OtherProductAdapter;
import com.talveto.penzai.ui.adapter.ProductDetailGuideAdapter;
import com.talveto.penzai.view.NetworkImageHolderView;
import com.talveto.penzai.view.ProductPpAttrLinear;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductDetailActivity extends BaseActivity {

    private ConvenientBanner convenientBanner;//顶部广告栏控件

    private TextView countText,//购物车数量
            productName,//名称
            mardDetailTv,//备注详细
            productPrice,//价格
            boxPrice,//整箱价格
            priceCategory,//产品所在地
            collection,//收藏
            productBrand,//品牌
            pointsMultiple;//积分倍数

    private TextView productRemarkWeb;

    private Button productGuide,//购物指南
            nextProduct,//下一产品
            prevProduct;//上一产品

    private LinearLayout shoppingCart;//购物车

    private TextView goToBuy,//购买
            addToShoppingCart;//加入购物车

    private TabLayout tabLayout;//顶部TabLayout

    private RecyclerView productCompareRv,
            productGridRv,//同店产品界面
            guideRv;//购物指南

    /**
     * Banner pages in display order: an optional video entry first, then picture URLs. Each detail
     * reply clears and refills this list. The same list object is handed to the banner and, when a
     * page is tapped, to ImageActivity.
     */
    private List<String> networkImages = new ArrayList<>();//顶部广告栏内容

    private OtherProductAdapter otherProductAdapter;//同店产品适配器

    private OtherProductAdapter compareAdapter;

    private ProductDetailGuideAdapter productDetailGuideAdapter;//购物指南适配器

    /**
     * Set from the intent in init, and sent as the product key by the detail, view count, cart
     * add, favourite, same-store and prev/next requests.
     */
    private String productID;

    /**
     * Mirrors the favourite label. The detail reply sets it, a tap flips it before the favourite
     * request returns, and a failed favourite request flips it back.
     */
    private boolean isCollection;//是否收藏

    /**
     * Number of entries in the cart list, not the sum of their quantities. The cart button reads
     * only whether it is above zero.
     */
    private int count;//购物车物品数量

    /**
     * The whole raw detail reply, passed unchanged to BuyActivity. It stays null until the detail
     * request succeeds.
     */
    private String mResult;

    /**
     * price and boxPriceStr come from the detail reply; an empty boxPriceStr hides the per-box
     * price line.
     */
    private String boxPriceStr,price,IsCloudWarehouse;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);

        findViewById(R.id.product_detail_kefu).setOnClickListener(this);

        // Only the id is cached here; the "area" extra is read from the intent again each time the
        // detail and favourite requests build their parameters.
        productID = getIntent().getStringExtra("id");

        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);

        countText = (TextView) findViewById(R.id.product_detail_count);

        productName = (TextView) findViewById(R.id.product_detail_name);

        productPrice = (TextView) findViewById(R.id.product_detail_price);

        boxPrice = (TextView) findViewById(R.id.product_detail_box_price);

        priceCategory = (TextView) findViewById(R.id.product_detail_price_category);

        productBrand = (TextView) findViewById(R.id.product_detail_brand);

        pointsMultiple = (TextView) findViewById(R.id.product_detail_points_multiple);

        productRemarkWeb = (TextView) findViewById(R.id.product_detail_remark);

        mardDetailTv = (TextView)findViewById(R.id.mark_detail_tv);

        tabLayout = (TabLayout) findViewById(R.id.product_detail_tablayout);

        guideRv = (RecyclerView) findViewById(R.id.product_detail_shopping_guide_list);
        guideRv.setLayoutManager(new LinearLayoutManager(this));
        guideRv.setFocusable(false);
        // Nested scrolling is turned off on each list here, so the list does not run its own
        // nested scroll inside the page.
        guideRv.setNestedScrollingEnabled(false);
        guideRv.setHasFixedSize(true);

        prevProduct = (Button) findViewById(R.id.prev_product);
        nextProduct = (Button) findViewById(R.id.next_product);
        prevProduct.setOnClickListener(this);
        nextProduct.setOnClickListener(this);

        productGuide = (Button) findViewById(R.id.product_detail_guide_btn);
        productGuide.setOnClickListener(this);

        goToBuy = (TextView) findViewById(R.id.product_detail_buy_btn);

        addToShoppingCart = (TextView) findViewById(R.id.product_detail_add_to_cart);

        collection = (TextView) findViewById(R.id.product_detail_collection);

        shoppingCart = (LinearLayout) findViewById(R.id.product_detail_shopping_cart);

        goToBuy.setOnClickListener(this);
        addToShoppingCart.setOnClickListener(this);
        shoppingCart.setOnClickListener(this);
        collection.setOnClickListener(this);

        productCompareRv = (RecyclerView) findViewById(R.id.product_compare_rv);
        // The compare list and the same-store list below both use a two-column grid.
        productCompareRv.setLayoutManager(new GridLayoutManager(this, 2));
        productCompareRv.setFocusable(false);
        productCompareRv.setNestedScrollingEnabled(false);
        productCompareRv.setHasFixedSize(true);

        productGridRv = (RecyclerView) findViewById(R.id.product_gridView);
        productGridRv.setLayoutManager(new GridLayoutManager(this, 2));
        productGridRv.setFocusable(false);
        productGridRv.setNestedScrollingEnabled(false);
        productGridRv.setHasFixedSize(true);

        // The view count, detail, cart and guide requests are sent one after another from here;
        // the detail request later adds the same-store request when the product's pzMall value is
        // "1".
        getTotalBrowse();

        requestData();

        requestDataGetShoppingCart();

        requestGuideData();

    }

    private void initTabLayout(String enterpriseDescript, String pz) {
        // Tabs are cleared first so that every call rebuilds the row from scratch instead of
        // adding to the tabs already there.
        tabLayout.removeAllTabs();

        // The same-store tab exists only when pzMall is "1", the same condition under which
        // requestData fetches the same-store list.
        if (!TextUtils.isEmpty(pz) && pz.equals("1")) {
            tabLayout.addTab(tabLayout.newTab().setText("同店产品"));
        }

        if (!TextUtils.isEmpty(enterpriseDescript)) {
            tabLayout.addTab(tabLayout.newTab().setText("供应商"));
        } else {
            // With no supplier description there is no supplier tab, so the remark text is hidden
            // and the same-store grid is shown instead.
            productRemarkWeb.setVisibility(View.GONE);
            productGridRv.setVisibility(View.VISIBLE);
        }

        // The guide tab is always added, and always last. For example, pzMall "1" with an empty
        // description gives two tabs: same-store, then guide.
        tabLayout.addTab(tabLayout.newTab().setText("购物指南"));

        // The listener is attached after the tabs are added, so it reacts only to later
        // selections; what shows first comes from the layout and the else branch above.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Tabs are matched by their label text, so these strings must match the ones used
                // in addTab above. The compare list is hidden under every tab.
                if (tab.getText().equals("同店产品")) {
                    productCompareRv.setVisibility(View.GONE);
                    productRemarkWeb.setVisibility(View.GONE);
                    productGridRv.setVisibility(View.VISIBLE);
                    guideRv.setVisibility(View.GONE);

                } else if (tab.getText().equals("供应商")) {
                    productCompareRv.setVisibility(View.GONE);
                    productRemarkWeb.setVisibility(View.VISIBLE);
                    productGridRv.setVisibility(View.GONE);
                    guideRv.setVisibility(View.GONE);

                } else if (tab.getText().equals("购物指南")) {
                    productCompareRv.setVisibility(View.GONE);
                    productRemarkWeb.setVisibility(View.GONE);
                    productGridRv.setVisibility(View.GONE);
                    guideRv.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    // 开始自动翻页
    @Override
    protected void onResume() {
        super.onResume();
        // Pages turn every 5000 ms while the screen is in the foreground; onPause stops this.
        convenientBanner.startTurning(5000);
        // Refreshes the badge when returning from another screen, such as the cart. On first open
        // this runs right after init, so the cart is requested twice.
        requestDataGetShoppingCart();
    }

    // 停止自动翻页
    @Override
    protected void onPause() {
        super.onPause();
        convenientBanner.stopTurning();
    }

    private void setConvenientBanner() {

        // The pages are built from networkImages, so the list must already be filled, as
        // requestData does before calling this.
        convenientBanner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, networkImages)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The tapped position is not passed; ImageActivity gets the whole list,
                        // including a video entry or the empty placeholder if present.
                        Intent intent = new Intent(ProductDetailActivity.this, ImageActivity.class);
                        intent.putStringArrayListExtra("list",(ArrayList<String>)networkImages);
                        startActivity(intent);
                    }
                })
                .setPointViewVisible(true)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack://返回
                finish();
                break;
            case R.id.product_detail_shopping_cart://购物车
                // count is the number of cart entries from the last cart reply; before that reply
                // arrives it is 0, so the empty-cart screen opens.
                if (count > 0) {
                    startActivity(new Intent(ProductDetailActivity.this, ShoppingCartActivity.class));
                } else {
                    startActivity(new Intent(ProductDetailActivity.this, ShoppingCartEmpteyActivity.class));
                }
                break;
            // Adding to the cart and buying are both allowed only when the stored member type is
            // the string "1"; otherwise a popup is shown and no request is sent.
            case R.id.product_detail_add_to_cart://加入购物车
                //加入购物车,并获取购物车数量
                if (!"1".equals(MemberUtils.getMemberType(this))) {
                    ToastUtil.showPopup(this, "不能购买！");
                } else {
                    requestDataAddToCart();
                }
                break;
            case R.id.product_detail_buy_btn://购买

                if (!"1".equals(MemberUtils.getMemberType(this))) {
                    ToastUtil.showPopup(this, "不能购买！");
                } else {
                    Intent intent = new Intent(this, BuyActivity.class);
                    // Passes the raw detail reply along; if tapped before the detail request
                    // succeeds, the extra is null.
                    intent.putExtra("result", mResult);
                    startActivity(intent);
                }
                break;
            // The favourite request sends only pid, area and uid, with no add or remove flag, so
            // the same call is made whether the label reads favourite or favourited.
            case R.id.product_detail_collection://收藏
                // The label flips right away, before the request returns; a failed request flips it
                // back.
                requestDataCollection();
                //点击收藏按钮是否被选中，选中则删除收藏
                if (isCollection) {
                    isCollection = false;
                    collection.setText("收藏");
                } else if (!isCollection) {
                    isCollection = true;
                    collection.setText("已收藏");
                }
                break;
            case R.id.product_detail_guide_btn://购物指南
                startActivity(new Intent(this, ShoppingGuideListActivity.class));
                break;
            case R.id.next_product://下一个商品

                // The direction string is sent as isScrollType, and the server picks the
                // neighbouring product id.
                requestPrevNextProduct("next");
                break;
            case R.id.prev_product://上一个商品

                requestPrevNextProduct("prev");
                break;
            case R.id.product_detail_kefu://客服
                getHotLine();
                break;
            default:
                break;
        }
    }

    // 获取上一个/下一个商品
    private void requestPrevNextProduct(final String isScrollType) {

        HttpRequestFacade.requestHttp(ProductDetailActivity.this, new IHttpProcess() {
            @Override
            public String processUrl(final int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/product/getSimilarProductID";
            }

            @Override
            public void processParams(final Map<String, Object> params, final int requestCode) {
                // Uses the current productID and the direction captured from the click.
                params.put("id", productID);
                params.put("isScrollType", isScrollType);
            }

            @Override
            public boolean processResponseSucceed(final String response, final int requestCode) {

                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));

                // The reply is read as result.id; a reply without a result object makes this call
                // throw.
                jsonObject = jsonObject.get("result").getAsJsonObject();

                //获取商品ID
                productID = GsonJsonUtil.optString(jsonObject.get("id"), "");
                //转到商品详情页面
                Intent intent = new Intent(ProductDetailActivity.this, ProductDetailActivity.class);
                // The new instance gets the city number from MemberUtils as its area rather than
                // this screen's "area" extra, then this screen finishes, so back does not return
                // to the old product.
                intent.putExtra("id", productID);
                intent.putExtra("area", MemberUtils.getCityNum(ProductDetailActivity.this));
                startActivity(intent);
                finish();

                return true;
            }

            @Override
            public boolean processResponseFailed(final String response, final int requestCode) {

                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                //拿service返回的提示语
                String result = GsonJsonUtil.optString(jsonObject.get("msg"), "请求失败！");
                // Shows the server's msg, or a default failure text when msg is absent.
                ToastUtil.show(ProductDetailActivity.this, result);

                return false;
            }
        }, 0, "GET", false);
    }

    private void requestData() {

        HttpRequestFacade.requestHttp(ProductDetailActivity.this, new IHttpProcess() {
            @Override
            public String processUrl(final int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/product/productDetail/";
            }

            @Override
            public void processParams(final Map<String, Object> params, final int requestCode) {
                // The detail request carries the session, the product id and the area from the
                // launching intent.
                params.put("sessionId", MemberUtils.getSessionId(ProductDetailActivity.this));
                params.put("id", productID);
                params.put("area", getIntent().getStringExtra("area"));
            }

            @Override
            public boolean processResponseSucceed(final String response, final int requestCode) {

                // Saved before any parsing so BuyActivity receives the reply exactly as it was
                // received.
                mResult = response;

                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));

                // All product fields below are read from result.data.
                jsonObject = jsonObject.get("result").getAsJsonObject().get("data").getAsJsonObject();

                IsCloudWarehouse = GsonJsonUtil.optString(jsonObject.get("IsCloudWarehouse"), "");

                String name, brand;

                // 标题
                name = GsonJsonUtil.optString(jsonObject.get("name"));

                //品牌
                brand = GsonJsonUtil.optString(jsonObject.get("brand"), "");

                //价格
                price = GsonJsonUtil.optString(jsonObject.get("price"), "");

                //整箱价格
                boxPriceStr = GsonJsonUtil.optString(jsonObject.get("boxPrice"),"");

                //供应商地址
                String supplierLocation = GsonJsonUtil.optString(jsonObject.get("supplier_location"), "");

                //检查 商品标题
                productName.setText(name);
                // 检查品牌
                productBrand.setText("品牌：" + brand);

                // 检查积分
                int point = GsonJsonUtil.optInt(jsonObject.get("pointMultiple"), 0);
                // A multiple above zero is shown with the suffix meaning "times points", using the
                // same field read as a string; zero or missing hides the line.
                if (point > 0) {
                    pointsMultiple.setVisibility(View.VISIBLE);
                    pointsMultiple.setText(GsonJsonUtil.optString(jsonObject.get("pointMultiple"), "") + "倍积分");
                } else {
                    pointsMultiple.setVisibility(View.GONE);
                }

                //检查商品是否收藏
                if (GsonJsonUtil.optString(jsonObject.get("isCollection")).equals("0")) {
                    // Any isCollection value other than "0" counts as already favourited.
                    isCollection = false;
                    collection.setText("收藏");
                } else {
                    isCollection = true;
                    collection.setText("已收藏");
                }

                //检查商品价格,产地
                productPrice.setText("￥" + price + "/" + GsonJsonUtil.optString(jsonObject.get("unit")));
                // The price line is built as ￥ + price + "/" + unit, for example price 12.5 and a
                // unit string u give "￥12.5/u".
                priceCategory.setText("产品所在地：" + supplierLocation);

                //整箱价格为空则不显示
                if(boxPriceStr.equals("")){
                    boxPrice.setVisibility(View.GONE);
                }else {
                    // When a per-box price exists, the unit price is greyed and the box price
                    // shows as ￥ + boxPrice + "/箱".
                    productPrice.setTextColor(getResources().getColor(R.color.gray_color_font));
                    boxPrice.setText("￥" + GsonJsonUtil.optString(jsonObject.get("boxPrice"), "") + "/箱");
                }

                // mark must be a JSON object; its name goes into the detail text below.
                JsonObject markObj = jsonObject.get("mark").getAsJsonObject();
                String  markDetail = GsonJsonUtil.optString(markObj.get("name"),"");

                //检查备注详细
                mardDetailTv.setText("详细说明："+markDetail);

                String remark = GsonJsonUtil.optString(jsonObject.get("enterpriseDescript"), "");
                // The supplier description is HTML, rendered into the TextView with MImageGetter
                // loading its images; the same field later decides whether the supplier tab
                // exists.
                productRemarkWeb.setText(Html.fromHtml(remark, new MImageGetter(productRemarkWeb, ProductDetailActivity.this), null));

                //检查规格
                if(jsonObject.get("ppAttr").isJsonArray()){

                    // Only attribute rows with a non-empty v1 or v2 are kept; for example three
                    // rows where one has both empty pass two rows on.
                    JsonArray ppAttrArray = jsonObject.get("ppAttr").getAsJsonArray();
                    JsonArray isShowAttrArray = new JsonArray();

                    for (int y = 0; y < ppAttrArray.size(); y++) {
                        JsonObject ppAttrObj = ppAttrArray.get(y).getAsJsonObject();
                        String v1 = GsonJsonUtil.optString(ppAttrObj.get("v1"), "");
                        String v2 = GsonJsonUtil.optString(ppAttrObj.get("v2"), "");
                        if (!TextUtils.isEmpty(v1) || !TextUtils.isEmpty(v2)) {
                            isShowAttrArray.add(ppAttrObj);
                        }
                    }

                    LinearLayout ppAttrLinear = (LinearLayout) findViewById(R.id.search_detail_product_layout_property);

                    // The kept rows are drawn into the property layout using the keys name, v1, v2
                    // and dw from each row.
                    ProductPpAttrLinear.setPpAttr(ProductDetailActivity.this, ppAttrLinear, isShowAttrArray, "name", "v1", "v2", "dw");
                }

                // 检查是否有视频
                String videoUrl = GsonJsonUtil.optString(jsonObject.get("videoUrl"), "");
                String videoImg = GsonJsonUtil.optString(jsonObject.get("videoImg"), "");

                // 检查pics
                JsonArray picsList = jsonObject.get("pics").getAsJsonArray();

                //清空netImages
                networkImages.clear();

                if(!TextUtils.isEmpty(videoUrl)){

                    // The video becomes a single page whose string joins the video URL and its
                    // image with "&", and it goes first.
                    networkImages.add(videoUrl+"&"+videoImg);
                }

                // Looping is turned off for 0 or 1 picture, but the video page is not counted
                // here. So one video plus one picture gives two pages with no looping, and one
                // video plus no pictures gives the video page alone.
                if (picsList.size() == 1) {
                    // 如果只有一张图片, 顶部广告栏不滚动
                    convenientBanner.setCanLoop(false);
                } else if (picsList.size() == 0) {//如果没有图片
                    // A single empty page is added so the banner still has something to show when
                    // there are no pictures and no video.
                    if (networkImages.isEmpty()) {
                        networkImages.add("");//加入一个空字符串
                    }
                    convenientBanner.setCanLoop(false);
                }

                // Pictures are appended after any video entry, in the order the server sent them.
                for (int i = 0; i < picsList.size(); i++) {
                    String picUrl = picsList.get(i).getAsString();
                    networkImages.add(picUrl);
                }

                // Rebuilds the banner pages from the refilled list.
                setConvenientBanner();

                String pz = GsonJsonUtil.optString(jsonObject.get("pzMall"),"");

                if(!TextUtils.isEmpty(pz)&&pz.equals("1")){
                    // The same-store list is fetched only for pzMall "1", matching the tab that
                    // initTabLayout adds for it.
                    requestOtherProductData();
                }

                String enterpriseDescript = GsonJsonUtil.optString(jsonObject.get("enterpriseDescript"), "");

                // Tabs are built last, after the remark text is set, so the supplier tab only
                // appears when there is description text to show.
                initTabLayout(enterpriseDescript, pz);

                return true;
            }

            @Override
            public boolean processResponseFailed(final String response, final int requestCode) {

                return false;
            }
        }, 0, "GET", true);

    }

    private void requestOtherProductData() {

        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(final int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/product/getSupplierProductList";
            }

            @Override
            public void processParams(final Map<String, Object> params, final int requestCode) {
                params.put("id", productID);
                // Only the first page of up to 20 same-store products is requested.
                params.put("p", 1);
                params.put("pn", 20);
            }

            @Override
            public boolean processResponseSucceed(final String response, final int requestCode) {

                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                JsonArray jsonArray = jsonObject.get("result").getAsJsonArray();

                // A new adapter is built from result as a JSON array each time this reply arrives.
                otherProductAdapter = new OtherProductAdapter(ProductDetailActivity.this, jsonArray);
                productGridRv.setAdapter(otherProductAdapter);

                return true;
            }

            @Override
            public boolean processResponseFailed(final String response, final int requestCode) {

                // A failed reply hides the cart count text and leaves the same-store grid with no
                // adapter.
                countText.setVisibility(View.GONE);

                return false;
            }
        }, 0, "GET", false);

    }

    /**
     * 获取购物车列表数据
     */
    private void requestDataGetShoppingCart() {

        HttpRequestFacade.requestHttp(ProductDetailActivity.this, new IHttpProcess() {
            @Override
            public String processUrl(final int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/order/getCartList/";
            }

            @Override
            public void processParams(final Map<String, Object> params, final int requestCode) {
                params.put("sessionId", MemberUtils.getSessionId(ProductDetailActivity.this));
                params.put("area", MemberUtils.getCityNum(ProductDetailActivity.this));
            }

            @Override
            public boolean processResponseSucceed(final String response, final int requestCode) {

                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                // Cart entries are read from result.children.
                JsonArray cartsList = jsonObject.get("result").getAsJsonObject().get("children").getAsJsonArray();

                // The field keeps the entry count, while the local count below sums quantities for
                // the badge.
                count = cartsList.size();

                if (cartsList.size() > 0) {

                    // 购物车数量
                    int count = 0;

                    // For example, two entries with qty 2 and 3 give the field 2 and a badge of
                    // "5"; a missing qty counts as 0.
                    for (int i = 0; i < cartsList.size(); i++) {
                        JsonObject children = cartsList.get(i).getAsJsonObject();
                        int qty = GsonJsonUtil.optInt(children.get("qty"), 0);
                        count = count + qty;
                    }

                    countText.setVisibility(View.VISIBLE);
                    countText.setText("" + count);

                } else {
                    // An empty cart, or a failed request, hides the badge.
                    countText.setVisibility(View.GONE);
                }

                return true;
            }

            @Override
            public boolean processResponseFailed(final String response, final int requestCode) {

                countText.setVisibility(View.GONE);
                return false;
            }
        }, 0, "GET", false);

    }

    private void requestDataAddToCart() {

        HttpRequestFacade.requestHttp(ProductDetailActivity.this, new IHttpProcess() {
            @Override
            public String processUrl(final int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/order/addToCart/";
            }

            @Override
            public void processParams(final Map<String, Object> params, final int requestCode) {
                // Each tap adds a quantity of one for the current product in the member's session
                // and city.
                String sessionId = MemberUtils.getSessionId(ProductDetailActivity.this);
                // productID 商品ID
                params.put("product_id", productID);
                // 数量
                params.put("qty", "1");
                //sessionId
                params.put("sessionId", sessionId);
                //当前地区
                params.put("area", MemberUtils.getCityNum(ProductDetailActivity.this));
            }

            @Override
            public boolean processResponseSucceed(final String response, final int requestCode) {
                // The cart is fetched again so the badge shows the new total.
                requestDataGetShoppingCart();

                ToastUtil.show(ProductDetailActivity.this, "成功添加，在购物车等您");
                return true;
            }

            @Override
            public boolean processResponseFailed(final String response, final int requestCode) {

                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                // Shows the server's msg, or empty text if msg is absent.
                ToastUtil.show(ProductDetailActivity.this, GsonJsonUtil.optString(jsonObject.get("msg"), ""));
                return false;
            }
        }, 0, "GET", true);

    }

    private void requestDataCollection() {

        HttpRequestFacade.requestHttp(ProductDetailActivity.this, new IHttpProcess() {
            @Override
            public String processUrl(final int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/product/collection/";
            }

            @Override
            public void processParams(final Map<String, Object> params, final int requestCode) {
                // The product, the area from the intent and the member id identify the favourite.
                params.put("pid", productID);
                params.put("area", getIntent().getStringExtra("area"));
                params.put("uid", MemberUtils.getMemberId(ProductDetailActivity.this));
            }

            @Override
            public boolean processResponseSucceed(final String response, final int requestCode) {

                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));

                String msg = GsonJsonUtil.optString(jsonObject.get("msg"),"");

                ToastUtil.show(ProductDetailActivity.this, msg);

                return true;
            }

            @Override
            public boolean processResponseFailed(final String response, final int requestCode) {
                // Undoes the label flip done in onClick, so label and flag match the state before
                // the tap.
                isCollection = !isCollection;
                collection.setText(isCollection ? "已收藏" : "收藏");
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                ToastUtil.show(ProductDetailActivity.this, GsonJsonUtil.optString(jsonObject.get("msg"), ""));
                return false;
            }
        }, 0, "GET", true);
    }

    /**
     * Fetches the service hotline and asks before dialling.
     */
    private void getHotLine() {
        HttpRequestFacade.requestHttp(ProductDetailActivity.this, new IHttpProcess() {
            @Override
            public String processUrl(final int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/regist/getCityTel/";
            }

            @Override
            public void processParams(final Map<String, Object> params, final int requestCode) {
                // Without a session, city "1" is sent; otherwise the member's stored city number
                // is sent.
                if (MemberUtils.getSessionId(ProductDetailActivity.this) == null) {// 没登录
                    params.put("city", "1");
                } else {
                    params.put("city", MemberUtils.getCityNum(ProductDetailActivity.this));
                }
            }

            @Override
            public boolean processResponseSucceed(final String response, final int requestCode) {

                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                JsonObject reObj = jsonObject.get("result").getAsJsonObject();
                final String hotline_str = GsonJsonUtil.optString(reObj.get("hotTel"));

                AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailActivity.this);
                builder.setTitle("确定呼叫服务热线：");
                builder.setMessage(hotline_str);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which on Android needs the CALL_PHONE permission.
                        Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotline_str));
                        startActivity(phoneIntent);
                    }
                }).setNegativeButton("取消", null);
                // The hotline is shown for confirmation; only the confirm button starts the call,
                // and cancel just closes the dialog.
                builder.create().show();

                return true;
            }

            @Override
            public boolean processResponseFailed(final String response, final int requestCode) {
                return false;
            }
        }, 0, "POST", true);
    }

    //记录商品浏览次数
    private void getTotalBrowse() {

        HttpRequestFacade.requestHttp(ProductDetailActivity.this, new IHttpProcess() {
            @Override
            public String processUrl(final int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/product/viewCount/";
            }

            @Override
            public void processParams(final Map<String, Object> params, final int requestCode) {
                // Logs one view of this product with viewType "1"; the replies are not used.
                params.put("pId", productID);
                params.put("viewType", "1");
            }

            @Override
            public boolean processResponseSucceed(final String response, final int requestCode) {
                return true;
            }

            @Override
            public boolean processResponseFailed(final String response, final int requestCode) {
                return false;
            }
        }, 0, "POST", true);

    }

    private void requestGuideData() {

        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(final int requestCode) {
                return GlobalVariableBean.APIRoot + "/appcg/product/shoppingGuideList/";
            }

            @Override
            public void processParams(final Map<String, Object> params, final int requestCode) {
                params.put("area", MemberUtils.getCityNum(ProductDetailActivity.this));
            }

            @Override
            public boolean processResponseSucceed(final String response, final int requestCode) {

                JsonObject jsonObject = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(response));
                // Guide entries are read from result.data.
                JsonArray jsonArray = jsonObject.get("result").getAsJsonObject().get("data").getAsJsonArray();

                // The adapter is built only once, so a reply that arrives after an adapter already
                // exists is dropped.
                if (productDetailGuideAdapter == null) {
                    productDetailGuideAdapter = new ProductDetailGuideAdapter(ProductDetailActivity.this, jsonArray);

                    guideRv.setAdapter(productDetailGuideAdapter);
                }

                return true;
            }

            @Override
            public boolean processResponseFailed(final String response, final int requestCode) {
                return false;
            }
        }, 0, "GET", false);

    }
}
