/*
 * Builds the home tab: it inflates the layout, wires navigation clicks, and fills a recommendation
 * grid, a newest-products grid and a scrolling notice banner from server responses. A null session
 * id means logged out; most buttons then switch to tab 3, and the notice banner, title and
 * newest-products section are hidden. For members whose type is not "1", a product-list request
 * returns a group list that becomes both the city popup's choices and the current area. For type
 * "1" members, the stored city number is the area. The area is kept in a field, pushed to
 * MainActivity and passed to the screens opened from here, and update() must run only after init
 * has looked up the views it changes.
 */
package com.talveto.penzai.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseFragment;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.ui.activity.CombinationPlantActivity;
import com.talveto.penzai.ui.activity.MainActivity;
import com.talveto.penzai.ui.activity.MyCollectionActivity;
import com.talveto.penzai.ui.activity.NoticeDetailActivity;
import com.talveto.penzai.ui.activity.NoticeListActivity;
import com.talveto.penzai.ui.activity.ProductDetailActivity;
import com.talveto.penzai.ui.activity.ProductSummaryActivity;
import com.talveto.penzai.ui.activity.SearchProductListActivity;
import com.talveto.penzai.ui.activity.SelectSupplierActivity;
import com.talveto.penzai.view.NoScrollGridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.superluo.textbannerlibrary.ITextBannerItemClickListener;
import com.superluo.textbannerlibrary.TextBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every handler casts getActivity() to MainActivity, so this fragment only works while hosted by
 * that activity.
 */
public class MainFragment extends BaseFragment implements OnClickListener {

    private LinearLayout newProductLayout;
    private LinearLayout head_title_layout;

    /**
     * Banner of notice titles; its animation starts in onResume and stops in onStop.
     */
    private TextBannerView textNotice;
    /**
     * mSearchEdt is a plain TextView used as a tap target that opens the search screen, not as an
     * input field.
     */
    private TextView mTitle, mSearchEdt;
    private ArrayAdapter<String> arrayAdapter;
    private ListView mTypeLv;
    private NoScrollGridView recommendGridView, newProductGridView;
    private RecommendAdapter recommendAdapter;
    private NewProductAdapter newProductAdapter;
    /**
     * Rebuilt by initSelectPopup on every tap of the title bar, so it always lists the current
     * cityNameArr.
     */
    private PopupWindow typeSelectPopup;

    /**
     * Current city number, set from member data, from the first group of the city response, or by
     * a popup pick; it is sent as the "area" extra to most launched screens.
     */
    private String area;
    /**
     * Cached by update(); onClick and RecommendAdapter clicks test this copy, so a login or logout
     * is seen here only after update() runs again.
     */
    private String sessionId;

    /**
     * Parallel to cityNumArr: the same index holds one group's name and id, because both lists are
     * cleared and filled together from groupList, which lets a popup position map straight to a
     * city number.
     */
    private List<String> cityNameArr = new ArrayList<String>();
    private List<String> cityNumArr = new ArrayList<String>();
    /**
     * Codes for requestData(int): Request_Recommend picks the recommendation endpoint, and any
     * other value picks the product list.
     */
    private static final int Request_Recommend = 1;
    public static final int Request_New_Product = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_new, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        view.findViewById(R.id.main_all_product_layout).setOnClickListener(this);
        view.findViewById(R.id.main_product_index_layout).setOnClickListener(this);
        view.findViewById(R.id.main_supplier).setOnClickListener(this);
        view.findViewById(R.id.main_video_layout).setOnClickListener(this);
        view.findViewById(R.id.main_my_collection).setOnClickListener(this);
        head_title_layout = (LinearLayout) view.findViewById(R.id.head_title_layout);
        newProductLayout = (LinearLayout) view.findViewById(R.id.new_product_layout);
        textNotice = (TextBannerView) view.findViewById(R.id.main_notice);
        ((Button) view.findViewById(R.id.about_layout)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.search_confirm)).setOnClickListener(this);
        mTitle = (TextView) view.findViewById(R.id.head_title);
        mSearchEdt = (TextView) view.findViewById(R.id.main_search_edt);
        mSearchEdt.setOnClickListener(this);

        recommendGridView = (NoScrollGridView) view.findViewById(R.id.recommend_gridView);
        newProductGridView = (NoScrollGridView) view.findViewById(R.id.new_product_gridView);

        // Runs after every findViewById above, because update() changes the visibility and text of
        // those views.
        update();
        requestData(Request_Recommend);
        requestNoticeList();
        // The newest-products request sends the session id, so it is made only when one exists.
        if (MemberUtils.getSessionId(getActivity()) != null)
            requestData(Request_New_Product);
    }

    /**
     * Re-reads the session id and resets the sections to match it; for members it also starts the
     * requests that set the area, so it can be called again to refresh after the session changes.
     */
    public void update() {
        sessionId = MemberUtils.getSessionId(getActivity());
        if (sessionId == null) {
            textNotice.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
            newProductLayout.setVisibility(View.GONE);
        } else {
            newProductLayout.setVisibility(View.VISIBLE);
            // 会员类型不为 1：获取城市列表
            if (!MemberUtils.getMemberType(getActivity()).equals("1")) {
                area = MemberUtils.getCityNum(getActivity());
                // This response makes the first returned group the area, here and in MainActivity,
                // in place of the member city set on the next line.
                requestData("1", "0", area, "0", "0", "获取城市");
                ((MainActivity) getActivity()).setArea(area);
                mTitle.setVisibility(View.VISIBLE);
                // The listener set here stays on the title bar until a later update() for a type
                // "1" member clears it.
                head_title_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //创建城市选择弹窗
                        initSelectPopup();
                        // initSelectPopup has just built a new popup, so the isShowing check only
                        // matters if that build is changed to reuse an existing one.
                        if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
                            //在指定view下显示，x,y表示相对于当前view的偏移
                            typeSelectPopup.showAsDropDown(head_title_layout, 0, 10);
                        }
                    }
                });
            } else {
                // Logistics values "1" and "2" ask the product list for the two plant categories
                // named in each type label, both for the stored city.
                requestData("1", "0", MemberUtils.getCityNum(getActivity()), "1", "0", "获取大中绿植产品数量");
                requestData("1", "0", MemberUtils.getCityNum(getActivity()), "2", "0", "获取小盆栽产品数量");
                mTitle.setVisibility(View.GONE);
                // Clears any chooser listener left from an earlier update() for a non-"1" member,
                // so tapping the title opens no popup.
                head_title_layout.setOnClickListener(null);
                // Takes the part of the stored city name before the first comma, so "A,B" shows as
                // "A"; a name with no comma is shown whole.
                mTitle.setText(MemberUtils.getCityName(getActivity()).split(",")[0]);
                area = MemberUtils.getCityNum(getActivity());
                ((MainActivity) getActivity()).setArea(area);
                // 获取购物车列表
                requestDataGetShoppingCart(area);
                requestNoticeList();
            }
        }
    }

    /**
     * Each call makes a new ListView and ArrayAdapter over cityNameArr and a new popup. It also
     * dims the activity window right away, and the popup's dismiss listener undoes the dimming, so
     * the popup must be shown after each build.
     */
    private void initSelectPopup() {
        mTypeLv = new ListView(getActivity());
        arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_popupwindow, cityNameArr);
        mTypeLv.setAdapter(arrayAdapter);
        //listView点击事件
        mTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes both parallel lists, so the name shown and the area
                // stored always belong to one group.
                String cityName = cityNameArr.get(position);
                mTitle.setText(cityName);
                area = cityNumArr.get(position);
                MainActivity activity = (MainActivity) getActivity();
                // The area is pushed to MainActivity first; the product fragment's list and the
                // two category requests that follow are then made for the new city.
                activity.setArea(area);
                //请求产品列表，刷新产品列表界面
                ((ProductFragment) activity.getProductFragment()).requestData("1", "0", area, "0", "0");
                // 大中绿植
                requestData("1", "0", area, "1", "0", "获取大中绿植产品数量");
                // 小盆栽
                requestData("1", "0", area, "2", "0", "获取小盆栽产品数量");
                // Dismissing fires the dismiss listener, which restores the window alpha to 1.
                typeSelectPopup.dismiss();
            }
        });
        // Width is a fixed 200 pixels and height wraps the list; focusable true lets touches
        // outside the popup and the back key dismiss it.
        typeSelectPopup = new PopupWindow(mTypeLv, 200, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //自定义背景
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.popup_window_bg_corner);
        typeSelectPopup.setBackgroundDrawable(drawable);
        //点击弹窗外其他部分关闭弹窗 + 屏幕背景昏暗
        //Window上对象。getWindow()，返回当前activity的Window对象。
        //getAttributes是Window的对象属性。
        WindowManager.LayoutParams lp_alpha = getActivity().getWindow().getAttributes();
        // Alpha 0.3 dims the whole activity window behind the popup; it is set at build time, just
        // before the popup is shown.
        lp_alpha.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp_alpha);

        typeSelectPopup.setFocusable(true);       //获得焦点
        typeSelectPopup.setOutsideTouchable(true);
        typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置透明度 1
                WindowManager.LayoutParams lp_alpha = getActivity().getWindow().getAttributes();
                lp_alpha.alpha = 1f;
                getActivity().getWindow().setAttributes(lp_alpha);
                typeSelectPopup.dismiss();
            }
        });
    }

    /**
     * Routes each clickable id. Logged-out users go to tab 3 for every id except the video layout,
     * which opens CombinationPlantActivity with no session check and so may pass a null area.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_layout:
                if (sessionId != null)
                    ((MainActivity) getActivity()).changeTab(1);
                else
                    ((MainActivity) getActivity()).changeTab(3);
                break;
            case R.id.search_confirm:
                if (sessionId != null) {
                    Intent intent = new Intent(getActivity(), SearchProductListActivity.class);
                    intent.putExtra("area", area);
                    startActivity(intent);

                } else
                    ((MainActivity) getActivity()).changeTab(3);
                break;
            case R.id.main_my_collection:
                if (sessionId != null) {
                    Intent intent = new Intent(getActivity(), MyCollectionActivity.class);
                    // Passes the stored member city number rather than the area field, so a city
                    // picked in the popup does not reach the collection screen.
                    intent.putExtra("area", MemberUtils.getCityNum(getActivity()));
                    startActivity(intent);
                } else
                    ((MainActivity) getActivity()).changeTab(3);
                break;
            case R.id.main_supplier:
                if (sessionId != null) {
                    MainActivity activity = (MainActivity) getActivity();
                    Intent intent = new Intent(getActivity(), SelectSupplierActivity.class);
                    intent.putExtra("area", area);
                    // Started through the product fragment so the result is delivered to that
                    // fragment's onActivityResult with its own request code, not to this fragment;
                    // the tab switch then shows the screen that receives it.
                    activity.getProductFragment().startActivityForResult(intent, ProductFragment.Request_Code_Supplier);
                    activity.changeTab(1);
                } else
                    ((MainActivity) getActivity()).changeTab(3);
                break;
            case R.id.main_product_index_layout:
                if (sessionId != null) {
                    MainActivity activity = (MainActivity) getActivity();
                    Intent intent = new Intent(getActivity(), ProductSummaryActivity.class);
                    intent.putExtra("area", area);
                    activity.getProductFragment().startActivityForResult(intent, ProductFragment.Request_Code_Product);
                    activity.changeTab(1);
                } else
                    ((MainActivity) getActivity()).changeTab(3);
                break;
            case R.id.main_all_product_layout:
                if (sessionId != null) {
                    ((MainActivity) getActivity()).changeTab(1);
                } else
                    ((MainActivity) getActivity()).changeTab(3);
                break;
            case R.id.main_video_layout:
                Intent intent = new Intent(getActivity(), CombinationPlantActivity.class);
                intent.putExtra("area", area);
                startActivity(intent);
                break;
            case R.id.main_search_edt:
                if (sessionId != null) {
                    Intent intent1 = new Intent(getActivity(), SearchProductListActivity.class);
                    intent1.putExtra("area", area);
                    startActivity(intent1);
                } else {
                    ((MainActivity) getActivity()).changeTab(3);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 请求推荐列表或最新产品列表
     */
    public void requestData(final int Request_type) {
        // The callback object supplies the URL, the params and the response handling; the flag
        // argument is 0 in every request in this class.
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int asyncFlag) {
                // Any type but Request_Recommend, including Request_New_Product, uses the
                // product list URL.
                if (Request_type == Request_Recommend)
                    return GlobalVariableBean.APIRoot + "/appcg/Newarrival/index/";
                else//最新
                    return GlobalVariableBean.APIRoot + "/appcg/product/productList/";
            }

            @Override
            public boolean processResponseSucceed(String response, int asyncFlag) {
                // The response root is read as an object whose "result" member holds the list
                // data.
                JsonElement rootEle = GsonJsonUtil.parse(response);
                JsonObject root = GsonJsonUtil.optJsonObject(rootEle);
                if (Request_type == Request_Recommend) {//新秀推荐
                    JsonArray recommendArr = root.get("result").getAsJsonArray();

                    // The first response creates the adapter and attaches it to the grid; later
                    // responses swap the array into the same adapter and notify it, so the grid
                    // keeps its adapter.
                    if (recommendAdapter == null) {
                        recommendAdapter = new RecommendAdapter(recommendArr);
                        recommendGridView.setAdapter(recommendAdapter);
                    } else {
                        recommendAdapter.setData(recommendArr);
                        recommendAdapter.notifyDataSetChanged();
                    }
                } else if (Request_type == Request_New_Product) {//最新
                    // Newest products are nested one level deeper than recommendations:
                    // result.data instead of result itself.
                    JsonArray productArr = root.get("result").getAsJsonObject().get("data").getAsJsonArray();
                    if (newProductAdapter == null) {
                        newProductAdapter = new NewProductAdapter(productArr);
                        newProductGridView.setAdapter(newProductAdapter);
                    } else {
                        newProductAdapter.setData(productArr);
                        newProductAdapter.notifyDataSetChanged();
                    }
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int asyncFlag) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int asyncFlag) {
                // Only the newest-products request sends params; the recommendation URL is called
                // with none. It asks for page "p" 1 with "pn" 12 and zero for the "pc", "lt" and
                // "ft" filters.
                if (Request_type == Request_New_Product) {
                    params.put("sessionId", MemberUtils.getSessionId(getActivity()));
                    // Non-"1" members send the selected area, while type "1" members always send
                    // their stored city number.
                    if (!MemberUtils.getMemberType(getActivity()).equals("1"))
                        params.put("area", area);
                    else
                        params.put("area", MemberUtils.getCityNum(getActivity()));
                    params.put("p", "1");
                    params.put("pc", "0");
                    params.put("lt", "0");
                    params.put("ft", "0");
                    params.put("pn", "12");
                }
            }
        }, 0, "GET", true);
    }

    /**
     * Product-list request driven by string arguments, where `type` is only a label that selects
     * the response handling. Only the city label changes any state here; every other label leaves
     * the UI as it is.
     */
    private void requestData(final String page, final String filterId, final String area, final String logistics, final String feature, final String type) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int asyncFlag) {
                return GlobalVariableBean.APIRoot + "/appcg/product/productList/";
            }

            @Override
            public boolean processResponseSucceed(String response, int asyncFlag) {
                JsonElement rootEle = GsonJsonUtil.parse(response);
                JsonObject root = GsonJsonUtil.optJsonObject(rootEle);
                // Unlike the newest-products path, result here is read as an object, so its
                // groupList member can be reached.
                JsonObject result = root.get("result").getAsJsonObject();
                // Matches the exact label passed from update(), so the same label must be used in
                // both places.
                if (type.equals("获取城市")) {
                    JsonArray backData = result.get("groupList").getAsJsonArray();
                    cityNameArr.clear();
                    cityNumArr.clear();
                    for (int i = 0; i < backData.size(); i++) {
                        // Missing name or id members become empty strings, so both lists keep
                        // equal lengths even for incomplete groups.
                        cityNameArr.add(GsonJsonUtil.optString(backData.get(i).getAsJsonObject().get("name"), ""));
                        cityNumArr.add(GsonJsonUtil.optString(backData.get(i).getAsJsonObject().get("id"), ""));
                    }
                    // Only the first group becomes the current city; an empty groupList leaves
                    // the title and area as they are.
                    if (cityNameArr.isEmpty()) {
                        return true;
                    }
                    // For example, groupList [{name:"X", id:"7"}, {name:"Y", id:"9"}] shows "X" as
                    // the title and sets the area field and MainActivity's area to "7".
                    mTitle.setText(cityNameArr.get(0));
                    // MainFragment.this is needed because the method parameter named area hides
                    // the field inside this anonymous class.
                    MainFragment.this.area = cityNumArr.get(0);
                    ((MainActivity) getActivity()).setArea(MainFragment.this.area);
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int asyncFlag) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int asyncFlag) {
                params.put("sessionId", MemberUtils.getSessionId(getActivity()));
                // Here `area` is the method parameter, not the field, so the request sends the
                // area the caller passed in.
                if (!MemberUtils.getMemberType(getActivity()).equals("1"))
                    params.put("area", area);
                else
                    params.put("area", MemberUtils.getCityNum(getActivity()));
                params.put("p", page);
                params.put("pc", filterId);
                params.put("lt", logistics);
                params.put("ft", feature);
            }
        }, 0, "GET", false);
    }

    /**
     * Requests the cart list for the given area together with the session id.
     */
    private void requestDataGetShoppingCart(final String area) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int asyncFlag) {
                return GlobalVariableBean.APIRoot + "/appcg/order/getCartList/";
            }

            @Override
            public boolean processResponseSucceed(String response, int asyncFlag) {
                JsonElement rootEle = GsonJsonUtil.parse(response);
                JsonObject root = GsonJsonUtil.optJsonObject(rootEle);
                // Reads result.children as an array; each entry's "qty" is read as an int, with 0
                // used when it is missing.
                JsonArray backData = root.get("result").getAsJsonObject().get("children").getAsJsonArray();
                if (backData.size() > 0) {
                    for (int i = 0; i < backData.size(); i++) {
                        int num = GsonJsonUtil.optInt(backData.get(i).getAsJsonObject().get("qty"), 0);
                    }
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int asyncFlag) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int asyncFlag) {
                params.put("sessionId", MemberUtils.getSessionId(getActivity()));
                params.put("area", area);
            }
        }, 0, "GET", false);
    }

    private void requestNoticeList() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {

            @Override
            public String processUrl(int index) {
                return GlobalVariableBean.APIRoot + "/appcg/marketinfo/getInfoList/";
            }

            @Override
            public void processParams(Map<String, Object> params, int index) {
                String sessionId = MemberUtils.getSessionId(getActivity());
                // Asks for three notice entries; unlike the other requests, no session id is sent.
                params.put("num", "3");
            }

            @Override
            public boolean processResponseFailed(String response, int index) {
                return false;
            }

            @Override
            public boolean processResponseSucceed(String response, int index) {
                JsonElement rootEle = GsonJsonUtil.parse(response);
                JsonObject root = GsonJsonUtil.optJsonObject(rootEle);
                String show = root.get("showMarketInfo").getAsString();

                // The banner is shown only when showMarketInfo is the string "0"; any other value
                // hides it.
                textNotice.setVisibility(show.equals("0") ? View.VISIBLE : View.GONE);

                // Titles are collected in array order, so a banner position matches the same index
                // in infoArr.
                final JsonArray infoArr = root.get("info").getAsJsonArray();
                final List<String> infoList = new ArrayList<>();
                for (int i = 0; i < infoArr.size(); i++) {
                    String title = GsonJsonUtil.optString(infoArr.get(i).getAsJsonObject().get("title"), "");
                    infoList.add(title);
                }
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_notice);
                // The icon size and gravity are passed straight to the banner library.
                textNotice.setDatasWithDrawableIcon(infoList, drawable, 18, Gravity.LEFT);
                textNotice.setItemOnClickListener(new ITextBannerItemClickListener() {
                    @Override
                    public void onItemClick(String data, int position) {
                        // More than one notice opens the full list. Exactly one opens its detail
                        // page, using the id at the tapped position, which can then only be 0. No
                        // notices opens nothing.
                        if (infoList.size() > 1) {
                            Intent intent = new Intent(getActivity(), NoticeListActivity.class);
                            startActivity(intent);
                        } else if (infoList.size() == 1) {
                            String noticeId = GsonJsonUtil.optString(infoArr.get(position).getAsJsonObject().get("id"), "");
                            Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                            intent.putExtra("noticeId", noticeId);
                            startActivity(intent);
                        }
                    }
                });

                return true;
            }
        }, 0, "GET", false);
    }

    /**
     * Grid adapter over newest products. It holds the JsonArray by reference: setData replaces the
     * array, and appendData adds to whichever array is current.
     */
    private class NewProductAdapter extends BaseAdapter {

        private JsonArray dataArr;
        private LayoutInflater inflater;

        public NewProductAdapter(JsonArray arr) {
            this.dataArr = arr;
            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(JsonArray arr) {
            this.dataArr = arr;
        }

        public void appendData(JsonArray arr) {
            this.dataArr.addAll(arr);
        }

        @Override
        public int getCount() {
            return this.dataArr.size();
        }

        @Override
        public Object getItem(int position) {
            return this.dataArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the "id" strings parsed as longs, so every item's id must be a numeric
            // string or this throws NumberFormatException.
            return Long.parseLong(dataArr.get(position).getAsJsonObject().get("id").getAsString());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;

            // Standard view recycling: a new row caches its child views in a Holder stored as the
            // tag, and a reused row reads them back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_penzai_main, null);
                holder = new Holder();
                holder.itemImage = (ImageView) convertView.findViewById(R.id.item_penzai_iv);
                holder.itemName = (TextView) convertView.findViewById(R.id.item_penzai_name);
                holder.itemPrice = (TextView) convertView.findViewById(R.id.item_penzai_price);
                holder.itemDescription = (TextView) convertView.findViewById(R.id.item_penzai_description);
                holder.itemPriceCategory = (TextView) convertView.findViewById(R.id.item_penzai_price_category);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final JsonObject obj = (JsonObject) getItem(position);

            // A missing "pics" member falls back to a fixed upload path, which then goes through
            // the same extension test as any other URL.
            String imageUrl = GsonJsonUtil.optString(obj.get("pics"), "http://test.cdn.example/uploads/");
            String s[] = imageUrl.split("\\.");
            String end = "";
            for (int i = 0; i < s.length; i++) {
                // The extension is the last dot-separated segment, lowercased: "a/b.PNG" gives
                // "png" and loads, while "a/b.gif" or a URL with no dot shows the default image.
                end = s[s.length - 1].toLowerCase();
            }

            if (end.equals("jpg") || end.equals("png") || end.equals("jpeg"))
                ImageLoader.getInstance().displayImage(imageUrl, holder.itemImage);
            else {
                //图片格式不符时显示默认图片
                holder.itemImage.setImageResource(R.mipmap.ic_default_adimage);
            }

            String price = GsonJsonUtil.optString(obj.get("price"), "");
            // The supplier location is shown in the price-category view.
            String priceCategory = GsonJsonUtil.optString(obj.get("supplier_location"), "");
            String isCloudWarehouse = GsonJsonUtil.optString(obj.get("IsCloudWarehouse"), "");

            holder.itemPriceCategory.setText(priceCategory);
            String name = GsonJsonUtil.optString(obj.get("NAME"), "");
            holder.itemName.setText(name);
            // Builds text such as "￥12/pot" from the price and unit members.
            holder.itemPrice.setText("￥" + price + "/" + GsonJsonUtil.optString(obj.get("unit")));
            // Colons and commas become their full-width forms, so "size:L,color:red" shows as
            // "size：L，color：red".
            String des = GsonJsonUtil.optString(obj.get("ppAttr")).replace(":", "：").replace(",", "，");
            holder.itemDescription.setText(des);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    intent.putExtra("id", GsonJsonUtil.optString(obj.get("id")));
                    // The detail screen gets the item's own "area" member, not the fragment's area
                    // field that RecommendAdapter passes.
                    String areaNum = GsonJsonUtil.optString(obj.get("area"), "");
                    intent.putExtra("area", areaNum);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        private class Holder {
            ImageView itemImage;
            TextView itemName;
            TextView itemPrice;
            TextView itemDescription;
            TextView itemPriceCategory;
        }
    }

    /**
     * Grid adapter over recommendations; it shows only a name and an image, and loads the image
     * URL with no extension check.
     */
    private class RecommendAdapter extends BaseAdapter {

        private JsonArray dataArr;
        private LayoutInflater inflater;

        public RecommendAdapter(JsonArray arr) {
            this.dataArr = arr;
            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(JsonArray arr) {
            this.dataArr = arr;
        }

        public void appendData(JsonArray arr) {
            this.dataArr.addAll(arr);
        }

        @Override
        public int getCount() {
            return this.dataArr.size();
        }

        @Override
        public Object getItem(int position) {
            return this.dataArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return Long.parseLong(dataArr.get(position).getAsJsonObject().get("id").getAsString());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_main_new_products, null);
                holder = new Holder();
                holder.itemImage = (ImageView) convertView.findViewById(R.id.item_penzai_iv);
                holder.itemName = (TextView) convertView.findViewById(R.id.item_penzai_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final JsonObject obj = (JsonObject) getItem(position);
            holder.itemName.setText(GsonJsonUtil.optString(obj.get("name"), ""));
            String imageUrl = GsonJsonUtil.optString(obj.get("image"), "");
            ImageLoader.getInstance().displayImage(imageUrl, holder.itemImage);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the cached session id, so logged-out users are sent to tab 3 instead of
                    // the detail screen.
                    if (sessionId != null) {
                        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                        intent.putExtra("id", GsonJsonUtil.optString(obj.get("id")));
                        intent.putExtra("area", area);
                        startActivity(intent);
                    } else
                        ((MainActivity) getActivity()).changeTab(3);
                }
            });
            return convertView;
        }

        private class Holder {
            ImageView itemImage;
            TextView itemName;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Making the search TextView focusable in touch mode and requesting focus leaves it
        // holding focus whenever the tab resumes.
        mSearchEdt.setFocusable(true);
        mSearchEdt.setFocusableInTouchMode(true);
        mSearchEdt.requestFocus();
        // Only type "1" members refresh the cart on resume, and only with an active session, using
        // the current area field.
        if (sessionId != null)
            if (MemberUtils.getMemberType(getActivity()).equals("1"))
                requestDataGetShoppingCart(area);
        // Paired with stopViewAnimator in onStop, so the banner scrolls only while the fragment is
        // visible.
        textNotice.startViewAnimator();
    }

    @Override
    public void onStop() {
        super.onStop();
        textNotice.stopViewAnimator();
    }
}
