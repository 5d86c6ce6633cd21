/*
 * Builds the form for creating or editing one product and submits it to the server as a single
 * JSON string. init picks the mode from the "productId" extra: a new product starts from an empty
 * EditProductBean and loads the attribute rows for its class, while an existing product loads its
 * details and fills the fields and three lists. Attribute rows, pictures and remark entries live
 * in lists owned by the activity, which their adapters display and edit. A picked photo goes
 * through onActivityResult, compression and upload before its server path joins a list. On
 * confirm, addProductJson copies the form and lists into editProductBean, and a successful save or
 * delete posts a refresh event and closes the screen.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.talveto.penzai.PenzaiApplication;
import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.bean.EditProductBean;
import com.talveto.penzai.bean.ProductPhotoBean;
import com.talveto.penzai.bean.ProductPpAttrBean;
import com.talveto.penzai.bean.ProductRemarkObjBean;
import com.talveto.penzai.event.RefreshEventBusMessage;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.ui.adapter.AddPictureListAdapter;
import com.talveto.penzai.ui.adapter.MyItemTouchHelper;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.talveto.penzai.ui.adapter.PpAttrAdapter;
import com.talveto.penzai.ui.adapter.RemarkAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 添加产品
 */

public class EditProductActivity extends BaseActivity {

    /**
     * Cap on product pictures. The picker is offered only the slots that remain, so with 4
     * pictures already in the grid it allows 5 more.
     */
    private static final int PICTURE_MAX_SIZE = 9;
    /**
     * Cap on remark entries, counting text remarks and image remarks together.
     */
    private static final int REMARK_MAX_SIZE = 9;
    /**
     * True when the "productId" extra is null or empty. It is set once in init and decides between
     * a blank form and loading an existing product.
     */
    private boolean isNewProduct;
    private TextView productClassNameTv;
    private EditText productNameEdt;
    private EditText productCountEdt;
    private EditText productPriceEdt;
    private EditText productNumEdt;
    private RecyclerView ppAttrRv;
    private RecyclerView remarkRv;
    private RecyclerView rvPhotoList;
    private CheckBox showQuantityCb;
    /**
     * Starts true, so a new product is saved with open_same_city "1" unless the switch is toggled.
     * A loaded product overwrites it from the server's flag.
     */
    private boolean isDelivery = true;
    /**
     * For an existing product this stays null until the detail request succeeds, which is why the
     * quantity toggle and the confirm button check it first.
     */
    private EditProductBean editProductBean;
    /**
     * This can be the same list object as PenzaiApplication.ppAttrList, both when init takes over
     * a copied list and after the copy button hands this list over. Edits here therefore also
     * change the shared list.
     */
    private List<ProductPpAttrBean> ppAttrList;
    private PpAttrAdapter ppAttrAdapter;
    /**
     * Last number given to an attribute row. It is set to the count the server returned, raised by
     * addPpattr, and never lowered on delete. With 3 loaded rows, deleting row 2 and then adding a
     * row numbers the new row 4.
     */
    private int ppAttrNum = 0;
    private AddPictureListAdapter mPictureAdapter;
    /**
     * Picture paths in display order; the first one is sent as the cover in pics when saving.
     */
    private List<String> mPictureList;
    private List<ProductRemarkObjBean> remarkList;
    private RemarkAdapter remarkAdapter;
    private List<ProductPhotoBean> photoBeanList = new ArrayList<>();
    private PopupWindow popupWindow;
    private TextView copySameProductTv;
    private TextView deleteProductTv;
    private Switch switchDelivery;
    private TextView deliveryExplainTv;
    private String productId;
    /**
     * Set to "pic" or "remark" when a picker opens and read as each upload answers, so uploaded
     * images are routed by the most recent picker launch.
     */
    private String uploadPicType = "";

    /**
     * Removes an attribute row at once, without asking, so the row is missing from the next saved
     * JSON.
     */
    private OnListClickListener mDeletePpattr = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            super.onItemClick(position);
            ppAttrList.remove(position);
            ppAttrAdapter.notifyDataSetChanged();
        }
    };

    private OnListClickListener mRemarkClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            super.onItemClick(position);
            // A remark with neither image nor title is removed without asking; any other remark
            // needs confirmation first. Every remark built on this screen gets a ConBean, so
            // getCon is non-null for those rows.
            if (TextUtils.isEmpty(remarkList.get(position).getCon().getImg()) && TextUtils.isEmpty(remarkList.get(position).getCon().getTitle())) {
                remarkList.remove(position);
                remarkAdapter.notifyDataSetChanged();
            } else {
                // The confirm listener captures position, so it removes whichever row is at that
                // index when the user confirms.
                showPopup(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remarkList.remove(position);
                        remarkAdapter.notifyDataSetChanged();
                        popupWindow.dismiss();
                    }
                });
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.add_ppattr).setOnClickListener(this);
        findViewById(R.id.add_remark_txt).setOnClickListener(this);
        findViewById(R.id.add_remark_pic).setOnClickListener(this);
        findViewById(R.id.show_quantity_layout).setOnClickListener(this);

        // Kept in a field because both the detail request and the delete request send it.
        productId = getIntent().getStringExtra("productId");
        productClassNameTv = (TextView) findViewById(R.id.product_class_name);
        productNameEdt = (EditText) findViewById(R.id.product_name);
        productCountEdt = (EditText) findViewById(R.id.product_count);
        productPriceEdt = (EditText) findViewById(R.id.product_price);
        productNumEdt = (EditText) findViewById(R.id.product_num);
        copySameProductTv = (TextView) findViewById(R.id.copy_same_product_tv);
        deleteProductTv = (TextView) findViewById(R.id.delete_product_tv);
        showQuantityCb = (CheckBox) findViewById(R.id.show_quantity_cb);
        switchDelivery = (Switch) findViewById(R.id.switch_delivery);
        deliveryExplainTv = (TextView) findViewById(R.id.delivery_explain_tv);

        copySameProductTv.setOnClickListener(this);
        deleteProductTv.setOnClickListener(this);
        switchDelivery.setOnClickListener(this);

        ppAttrRv = (RecyclerView) findViewById(R.id.ppAttr_rv);
        ppAttrRv.setLayoutManager(new LinearLayoutManager(this));
        ppAttrRv.setFocusable(false);
        ppAttrRv.setNestedScrollingEnabled(false);
        ppAttrRv.setHasFixedSize(true);

        // A copied list is used only when one was stored and isCopy is set; otherwise the form
        // starts with an empty list. The stored list object itself is reused, not copied.
        if (PenzaiApplication.ppAttrList != null && PenzaiApplication.isCopy) {
            ppAttrList = PenzaiApplication.ppAttrList;
        } else {
            ppAttrList = new ArrayList<>();
        }
        ppAttrAdapter = new PpAttrAdapter(this, ppAttrList);
        ppAttrAdapter.setListClick(mDeletePpattr);
        ppAttrRv.setAdapter(ppAttrAdapter);

        remarkRv = (RecyclerView) findViewById(R.id.remark_rv);
        remarkRv.setLayoutManager(new LinearLayoutManager(this));
        remarkRv.setFocusable(false);
        remarkRv.setNestedScrollingEnabled(false);
        remarkRv.setHasFixedSize(true);

        remarkList = new ArrayList<>();
        remarkAdapter = new RemarkAdapter(this, remarkList);
        remarkAdapter.setListClick(mRemarkClick);
        remarkRv.setAdapter(remarkAdapter);
        MyItemTouchHelper.initItemTouchHelper(remarkRv, remarkAdapter, remarkList);

        mPictureList = new ArrayList<>();
        mPictureAdapter = new AddPictureListAdapter(this, mPictureList);
        mPictureAdapter.setMaxSize(PICTURE_MAX_SIZE);
        mPictureAdapter.setListClick(mListClick);
        rvPhotoList = (RecyclerView) findViewById(R.id.rv_photo_list);
        // Pictures show in a three-column grid, so the maximum of 9 fills three rows.
        rvPhotoList.setLayoutManager(new GridLayoutManager(this, 3));
        rvPhotoList.setFocusable(false);
        rvPhotoList.setNestedScrollingEnabled(false);
        rvPhotoList.setHasFixedSize(true);
        rvPhotoList.setAdapter(mPictureAdapter);

        // A missing extra and an empty string both count as a new product.
        isNewProduct = TextUtils.isEmpty(getIntent().getStringExtra("productId"));
        if (isNewProduct) {
            copySameProductTv.setVisibility(View.GONE);
            deleteProductTv.setVisibility(View.GONE);
            // The category label is built from two display-name extras. The class id itself is
            // read separately from "classId" when requesting attributes and when saving.
            String className = "产品分类：" + getIntent().getStringExtra("firstName") + "》" + getIntent().getStringExtra("secondName");
            productClassNameTv.setText(className);
            editProductBean = new EditProductBean();
            // These empty lists let addProductJson clear and refill the attribute and remark lists
            // on a new product without a null check.
            editProductBean.setImg(new ArrayList<String>());
            editProductBean.setPpAttr(new ArrayList<EditProductBean.PpAttrBean>());
            editProductBean.setRemark_obj(new ArrayList<ProductRemarkObjBean>());
            // For a new product the attribute rows come from the class template. If a copied list
            // was taken over above, these rows are appended after the copied ones.
            requestPpAttr();
        } else {
            // For an existing product the fields stay blank and editProductBean stays null until
            // this request answers.
            requestProductDetail(productId);
        }

    }

    private OnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onTagClick(int tagType, int position) {
            // Tag 0 deletes the picture at position and tag 2 opens the picker; any other tag does
            // nothing.
            switch (tagType) {
                case 0: //deleteTag
                    mPictureList.remove(position);
                    mPictureAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    uploadPicType = "pic";
                    // Only the free slots are offered: with a maximum of 9 and 7 pictures, the
                    // picker allows 2.
                    int selectCount = PICTURE_MAX_SIZE - mPictureList.size();
                    PhotoPicker.builder()
                            .setPhotoCount(selectCount)
                            .setShowCamera(true)
                            .setShowGif(false)
                            .setPreviewEnabled(false)
                            .start(EditProductActivity.this, PhotoPicker.REQUEST_CODE);
                    break;
            }
        }
    };


    private void requestProductDetail(String productId) {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int urlId) {
                return GlobalVariableBean.APIRoot + "/appcg/Product/getUserProducDetail";
            }

            @Override
            public boolean processResponseSucceed(String result, int urlId) {
                JsonObject object = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                // A missing or non-object "result" becomes an empty object, so each field read
                // below falls back to its default.
                JsonObject jsonObject = GsonJsonUtil.optJsonObject(object.get("result"), new JsonObject());

                // Replaces the bean outright with the server's data, so its lists are whatever the
                // JSON held rather than the empty lists a new product starts with.
                editProductBean = GsonJsonUtil.mGson.fromJson(jsonObject.toString(), EditProductBean.class);
                // "0" hides the quantity; any other value shows it.
                if (editProductBean.getOriginQuantityShow().equals("0")) {
                    showQuantityCb.setChecked(false);
                } else {
                    showQuantityCb.setChecked(true);
                }
                productClassNameTv.setText("产品所属分组：" + GsonJsonUtil.optString(jsonObject.get("productClassName"), ""));
                productNameEdt.setText(GsonJsonUtil.optString(jsonObject.get("name"), ""));
                productCountEdt.setText(GsonJsonUtil.optString(jsonObject.get("originQuantity"), ""));
                productPriceEdt.setText(GsonJsonUtil.optString(jsonObject.get("originPrice"), ""));
                productNumEdt.setText(GsonJsonUtil.optString(jsonObject.get("indexOrder"), ""));

                // A missing flag reads as "0", which turns delivery off; any other value turns it
                // on. The label text follows the same value.
                String open_same_city = GsonJsonUtil.optString(jsonObject.get("open_same_city"), "0");
                isDelivery = !open_same_city.equals("0");
                switchDelivery.setChecked(isDelivery);
                if (isDelivery) {
                    deliveryExplainTv.setText("在线支付后可以配送上门（例如花束）");
                } else {
                    deliveryExplainTv.setText("在线支付后不可以配送上门（例如花束）");
                }


                // Rows are appended to ppAttrList and numbered from 1 in server order. ppAttrNum
                // is set to the count so rows added later continue after them. A row without an
                // "id" keeps the bean's default id.
                JsonArray ppAttrArray = GsonJsonUtil.optJsonArray(jsonObject.get("ppAttr"), new JsonArray());
                ppAttrNum = ppAttrArray.size();
                for (int i = 0; i < ppAttrArray.size(); i++) {
                    JsonObject attrObject = ppAttrArray.get(i).getAsJsonObject();
                    ProductPpAttrBean ppAttrBean = new ProductPpAttrBean();
                    if (attrObject.has("id")) {
                        ppAttrBean.setId(GsonJsonUtil.optInt(attrObject.get("id")));
                    }
                    ppAttrBean.setNum(i + 1);
                    ppAttrBean.setKey(GsonJsonUtil.optString(attrObject.get("name"), ""));
                    ppAttrBean.setValue(GsonJsonUtil.optString(attrObject.get("value1"), ""));
                    ppAttrList.add(ppAttrBean);
                }
                ppAttrAdapter.notifyDataSetChanged();

                JsonArray imgArray = GsonJsonUtil.optJsonArray(jsonObject.get("img"), new JsonArray());
                for (int i = 0; i < imgArray.size(); i++) {
                    String imgPath = imgArray.get(i).getAsString();
                    if (!TextUtils.isEmpty(imgPath)) {
                        // Each non-empty path loses a fixed-length prefix: 26 characters when
                        // APIRoot contains "test" and 25 otherwise. The shortened string is what
                        // goes into mPictureList and is sent back on save.
                        if (GlobalVariableBean.APIRoot.contains("test")) {
                            mPictureList.add(imgPath.substring(26, imgPath.length()));
                        } else {
                            mPictureList.add(imgPath.substring(25, imgPath.length()));
                        }
                    }
                }
                mPictureAdapter.notifyDataSetChanged();

                // Each remark is rebuilt field by field. A missing "con" gives a blank image and
                // title, which lets the user delete that row without confirmation.
                JsonArray remarkObjArray = GsonJsonUtil.optJsonArray(jsonObject.get("remark_obj"), new JsonArray());
                for (int i = 0; i < remarkObjArray.size(); i++) {
                    JsonObject remarkObject = remarkObjArray.get(i).getAsJsonObject();
                    JsonObject conObject = GsonJsonUtil.optJsonObject(remarkObject.get("con"), new JsonObject());

                    ProductRemarkObjBean remarkBean = new ProductRemarkObjBean();
                    remarkBean.setType(GsonJsonUtil.optString(remarkObject.get("type"), ""));

                    ProductRemarkObjBean.ConBean conBean = new ProductRemarkObjBean.ConBean();
                    conBean.setImg(GsonJsonUtil.optString(conObject.get("img"), ""));
                    conBean.setTitle(GsonJsonUtil.optString(conObject.get("title"), ""));

                    remarkBean.setCon(conBean);
                    remarkList.add(remarkBean);
                }
                remarkAdapter.notifyDataSetChanged();

                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int urlId) {
                // If loading fails, editProductBean stays null and confirm refuses to save.
                ToastUtil.show(EditProductActivity.this, "保存失败！");
                return false;
            }

            @Override
            public void processParams(Map<String, Object> paramsMap, int urlId) {
                // The product is requested by its id together with the session and member ids.
                paramsMap.put("sessionId", MemberUtils.getSessionId(EditProductActivity.this));
                paramsMap.put("id", productId);
                paramsMap.put("pid", MemberUtils.getMemberId(EditProductActivity.this));
            }
        });
    }

    private void requestPpAttr() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int urlId) {
                return GlobalVariableBean.APIRoot + "/appcg/Product/classAttr";
            }

            @Override
            public boolean processResponseSucceed(String result, int urlId) {
                JsonObject object = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                // Unlike the detail call, "result" here is read as the attribute array itself. A
                // missing or non-array value gives zero rows and sets ppAttrNum to 0.
                JsonArray jsonArray = GsonJsonUtil.optJsonArray(object.get("result"), new JsonArray());

                ppAttrNum = jsonArray.size();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject attrObject = jsonArray.get(i).getAsJsonObject();
                    ProductPpAttrBean ppAttrBean = new ProductPpAttrBean();
                    if (attrObject.has("id")) {
                        ppAttrBean.setId(GsonJsonUtil.optInt(attrObject.get("id")));
                    }
                    ppAttrBean.setNum(i + 1);
                    ppAttrBean.setKey(GsonJsonUtil.optString(attrObject.get("name"), ""));
                    ppAttrBean.setValue(GsonJsonUtil.optString(attrObject.get("value1"), ""));
                    ppAttrList.add(ppAttrBean);
                }
                ppAttrAdapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int urlId) {
                ToastUtil.show(EditProductActivity.this, "保存失败！");
                return false;
            }

            @Override
            public void processParams(Map<String, Object> paramsMap, int urlId) {
                // The same "classId" extra is written into the saved product by addProductJson.
                paramsMap.put("class_id", getIntent().getStringExtra("classId"));
            }
        });
    }

    private void requestSaveProduct() {
        // This request goes through HttpRequestFacade with method "POST", while the detail,
        // attribute and delete calls use the inherited requestHttp.
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int urlId) {
                return GlobalVariableBean.APIRoot + "/appcg/Product/saveProduct";
            }

            @Override
            public boolean processResponseSucceed(String result, int urlId) {
                ToastUtil.show(EditProductActivity.this, "保存成功！");

                // The refresh event is posted before finish so that screens listening for it can
                // reload their product lists.
                RefreshEventBusMessage msg = new RefreshEventBusMessage(true);
                EventBus.getDefault().post(msg);
                finish();
                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int urlId) {
                ToastUtil.show(EditProductActivity.this, "保存失败！");
                return false;
            }

            @Override
            public void processParams(Map<String, Object> paramsMap, int urlId) {
                // The form is turned into JSON only here, when parameters are gathered, so it
                // reflects the field values at the moment of sending.
                paramsMap.put("producJosn", addProductJson());
                paramsMap.put("pid", MemberUtils.getMemberId(EditProductActivity.this));
                paramsMap.put("sessionId", MemberUtils.getSessionId(EditProductActivity.this));
            }
        }, 0, "POST", true);

    }

    /**
     * ids goes out as "idarray". From the delete button it is this product's id alone, sent
     * without a confirmation step.
     */
    private void requestDeleteProducts(final String ids) {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int urlId) {
                return GlobalVariableBean.APIRoot + "/appcg/Product/deleteProduct";
            }

            @Override
            public boolean processResponseSucceed(String result, int urlId) {
                RefreshEventBusMessage msg = new RefreshEventBusMessage(true);
                EventBus.getDefault().post(msg);
                ToastUtil.show(EditProductActivity.this, "删除成功");
                finish();
                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int urlId) {
                ToastUtil.show(EditProductActivity.this, "请求失败，请重试");
                return false;
            }

            @Override
            public void processParams(Map<String, Object> paramsMap, int urlId) {
                paramsMap.put("pid", MemberUtils.getMemberId(EditProductActivity.this));
                paramsMap.put("sessionId", MemberUtils.getSessionId(EditProductActivity.this));
                paramsMap.put("idarray", ids);
            }
        });
    }

    private void requestUploadPhotos(final File compressedFile) {
        //上传图片
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int urlId) {
                return GlobalVariableBean.APIRoot + "/appcg/Product/uploadProductpostFile";
            }

            @Override
            public boolean processResponseSucceed(String result, int urlId) {
                // The uploaded image path is read from element 1 of result.data, not from element
                // 0.
                int urlIndex = 1;
                JsonObject object = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                JsonArray arrayData = object.get("result").getAsJsonObject().get("data").getAsJsonArray();

                // "pic" adds the path to the picture grid and "remark" adds an image remark. For
                // any other value, including the initial empty string, the uploaded path is
                // dropped.
                if (!TextUtils.isEmpty(uploadPicType) && uploadPicType.equals("pic")) {
                    mPictureList.add(GsonJsonUtil.optString(arrayData.get(urlIndex).getAsJsonObject().get("img"), ""));
                    mPictureAdapter.notifyDataSetChanged();
                } else if (!TextUtils.isEmpty(uploadPicType) && uploadPicType.equals("remark")) {
                    ProductRemarkObjBean remarkBean = new ProductRemarkObjBean();
                    ProductRemarkObjBean.ConBean conBean = new ProductRemarkObjBean.ConBean();
                    conBean.setImg(GsonJsonUtil.optString(arrayData.get(urlIndex).getAsJsonObject().get("img"), ""));
                    remarkBean.setCon(conBean);
                    remarkBean.setType("img");
                    remarkList.add(remarkBean);
                    remarkAdapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int urlId) {
                ToastUtil.show(EditProductActivity.this, "上传失败，请重试！");
                return false;
            }

            @Override
            public void processParams(Map<String, Object> paramsMap, int urlId) {
                // The compressed file is sent under "img"; the upload request is made with method
                // "POST_FILE".
                paramsMap.put("img", compressedFile);
            }
        }, 0, "POST_FILE", true);
    }


    /**
     * Copies the form into editProductBean and returns it as JSON. It needs a non-null bean, which
     * onClick checks before saving. Text fields are trimmed, and remark is always sent as an empty
     * string.
     */
    private String addProductJson() {
        String classId = getIntent().getStringExtra("classId");
        editProductBean.setName(productNameEdt.getText().toString().trim());
        editProductBean.setOriginQuantity(productCountEdt.getText().toString().trim());
        editProductBean.setOriginPrice(productPriceEdt.getText().toString().trim());
        editProductBean.setIndexOrder(productNumEdt.getText().toString().trim());
        editProductBean.setRemark("");
        if (isDelivery) {
            editProductBean.setOpen_same_city("1");
        } else {
            editProductBean.setOpen_same_city("0");
        }
        // When editing without a "classId" extra, the class the server returned is kept.
        editProductBean.setProductclass(TextUtils.isEmpty(classId) ? editProductBean.getProductclass() : classId);

        // The bean's own list is cleared and refilled, so saving twice does not double the
        // attribute rows.
        List<EditProductBean.PpAttrBean> ppAttrBeanList = editProductBean.getPpAttr();
        ppAttrBeanList.clear();

        for (int i = 0; i < ppAttrList.size(); i++) {
            EditProductBean.PpAttrBean attrBean = new EditProductBean.PpAttrBean();
            // An id of 0 marks a row added on this screen; only rows that came from the server
            // pass an id on.
            if (ppAttrList.get(i).getId() != 0) {
                attrBean.setId(ppAttrList.get(i).getId());
            }
            attrBean.setName(ppAttrList.get(i).getKey());
            attrBean.setValue1(ppAttrList.get(i).getValue());
            attrBean.setValue2("");
            attrBean.setSelect_value("");
            ppAttrBeanList.add(attrBean);
        }
        editProductBean.setPpAttr(ppAttrBeanList);

        // With no pictures, pics and img keep their previous values. Confirm blocks that case
        // before saving.
        if (mPictureList.size() > 0) {
            editProductBean.setPics(mPictureList.get(0));
            editProductBean.setImg(mPictureList);
        }

        // The list is cleared first, so removing every remark saves an empty list instead of the
        // previously saved entries.
        editProductBean.getRemark_obj().clear();
        if (remarkList.size() > 0) {
            // The bean gets a copy, so a second save does not clear the adapter's list.
            editProductBean.setRemark_obj(new ArrayList<>(remarkList));
        }
        return GsonJsonUtil.mGson.toJson(editProductBean);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_product;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.confirm:
                // The checks run in order: a name, at least one picture, then a loaded bean. The
                // first check that fails shows a toast and stops the save.
                if (TextUtils.isEmpty(productNameEdt.getText().toString().trim())) {
                    ToastUtil.show(this, "请输入产品名称！");
                    return;
                }
                if (mPictureList.size() == 0) {
                    ToastUtil.show(this, "请上传产品图片！");
                    return;
                }
                // An existing product whose details failed to load has no bean to save.
                if (editProductBean == null) {
                    ToastUtil.show(this, "保存失败！");
                    return;
                }
                requestSaveProduct();
                break;
            case R.id.add_ppattr:
                addPpattr();
                break;
            case R.id.add_remark_txt:
                // Adds a blank text remark with an empty ConBean. Because it has no image or
                // title, the delete click removes it without confirmation.
                if (remarkList.size() < REMARK_MAX_SIZE) {
                    ProductRemarkObjBean remarkObjBean = new ProductRemarkObjBean();
                    ProductRemarkObjBean.ConBean conBean = new ProductRemarkObjBean.ConBean();

                    remarkObjBean.setCon(conBean);
                    remarkObjBean.setType("txt");
                    remarkList.add(remarkObjBean);
                    remarkAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(this, "最多上传9个说明！");
                }
                break;
            case R.id.add_remark_pic:
                if (remarkList.size() < REMARK_MAX_SIZE) {
                    // The picker is limited to the free remark slots: with 6 remarks it allows 3
                    // photos.
                    int maxCount = REMARK_MAX_SIZE - remarkList.size();
                    uploadPicType = "remark";
                    PhotoPicker.builder()
                            .setPhotoCount(maxCount)
                            .setShowCamera(true)
                            .setShowGif(false)
                            .setPreviewEnabled(false)
                            .start(EditProductActivity.this, PhotoPicker.REQUEST_CODE);
                } else {
                    ToastUtil.show(this, "最多上传9个说明！");
                }
                break;
            case R.id.show_quantity_layout:
                // Ignored until the bean exists, which keeps the checkbox and the saved flag in
                // step.
                if (editProductBean == null) {
                    break;
                }
                if (showQuantityCb.isChecked()) {
                    showQuantityCb.setChecked(false);
                    editProductBean.setOriginQuantityShow("0");
                } else {
                    showQuantityCb.setChecked(true);
                    // "1" shows the quantity and "0" hides it, the same values the detail response
                    // is read with.
                    editProductBean.setOriginQuantityShow("1");
                }
                break;
            case R.id.copy_same_product_tv:
                Intent intent = new Intent(this, FirstClassActivity.class);
                // Attributes are handed over only when there are any, and then only through the
                // static fields. A later instance of this activity picks them up in init.
                if (ppAttrList.size() > 0) {
                    PenzaiApplication.ppAttrList = ppAttrList;
                    PenzaiApplication.isCopy = true;
                }
                startActivity(intent);
                break;
            case R.id.delete_product_tv:
                // Deletes the shown product immediately, without a confirmation popup.
                requestDeleteProducts(productId);
                break;
            case R.id.switch_delivery:
                // The field is flipped to mirror the Switch, which changes its own checked state
                // when clicked. The label text follows the new value.
                isDelivery = !isDelivery;
                if (isDelivery) {
                    deliveryExplainTv.setText("在线支付后可以配送上门（例如花束）");
                } else {
                    deliveryExplainTv.setText("在线支付后不可以配送上门（例如花束）");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any picker result with data is handled. Each selected path is compressed and uploaded on
        // its own, so picking 3 photos makes 3 uploads.
        if (requestCode == PhotoPicker.REQUEST_CODE && data != null) {
            ArrayList<String> list = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (list != null) {
                for (String s : list) {
                    compressPicture(s);
                }
            }
        }
    }

    /**
     * Adds a blank attribute row numbered one past ppAttrNum. The counter keeps rising even after
     * rows are deleted.
     */
    private void addPpattr() {
        ppAttrNum++;
        ProductPpAttrBean ppAttrBean = new ProductPpAttrBean();
        ppAttrBean.setNum(ppAttrNum);
        ppAttrList.add(ppAttrBean);
        ppAttrAdapter.notifyDataSetChanged();
    }


    /**
     * Builds a new full-screen popup on every call and stores it in popupWindow, so the caller's
     * confirm listener can dismiss it. The title and message text are fixed, and Cancel only
     * dismisses.
     */
    private void showPopup(View.OnClickListener onClickListener) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_confirm_cancel, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // The popup is anchored to the first child of the content view and centred vertically.
        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.CENTER_VERTICAL, 0, 0);

        tvTitle.setText("提示");
        tvMessage.setText("确定删除？");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tvConfirm.setOnClickListener(onClickListener);
    }

    /**
     * Luban writes the compressed copy into the app's files directory. On success that file is
     * uploaded; on failure a toast is shown and the photo is skipped.
     */
    private void compressPicture(String picturePath) {
        Luban.with(this).
                load(picturePath)//传入要压缩的图片
                .setTargetDir(getFilesDir().getPath())//设置压缩过后的图片路径
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        requestUploadPhotos(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(EditProductActivity.this, "图片处理失败，请重试");
                    }
                }).launch();    //启动压缩
    }
}
