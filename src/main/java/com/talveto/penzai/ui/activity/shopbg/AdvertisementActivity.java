/*
 * Edits a fixed set of three advertisement slots, each with an optional uploaded image and an
 * optional linked product, plus a pin-to-top checkbox. On start the three blank slots are filled
 * by index from the saved list on the server, and the checkbox is set from is_top. Each slot
 * action first records its row in clickPosition, and later async results land in the slot that
 * index names when they arrive. Those results are the uploaded image path and the product posted
 * over EventBus by AdChooseProductsActivity. An image goes from picker to square crop to
 * compression to upload; confirm sends all three slots in their current order, with the is_top
 * flag.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.base.event.BindEventBus;
import com.talveto.penzai.bean.AdListBean;
import com.talveto.penzai.bean.AdvertisementBean;
import com.talveto.penzai.bean.UserProductBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.ui.adapter.AdvertisementAdapter;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yanzhenjie.durban.Controller;
import com.yanzhenjie.durban.Durban;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/***
 * 广告宣传页面
 */
@BindEventBus
public class AdvertisementActivity extends BaseActivity {

    private RecyclerView rvAdvertisement;
    private List<AdvertisementBean> adList;
    private AdvertisementAdapter advertisementAdapter;
    private CheckBox adCheck;
    /**
     * Row of the last slot action; the upload response and the product event both read it, so it
     * must still name the intended slot when they arrive.
     */
    private int clickPosition;

    /**
     * Distinguishes the crop result from PhotoPicker.REQUEST_CODE in onActivityResult.
     */
    private static final int REQUEST_CROP_IMAGE = 200;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_advertisement;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView nav_back = (ImageView) findViewById(R.id.navBack);
        nav_back.setOnClickListener(this);

        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);

        LinearLayout ad_check_layout = (LinearLayout) findViewById(R.id.ad_check_layout);
        ad_check_layout.setOnClickListener(this);

        adList = new ArrayList<>();
        // There are always three slots, even before data loads, which matches the move-down bound
        // of index 2 and the serial numbers 1 to 3 sent on save.
        for (int i = 0; i < 3; i++) {
            AdvertisementBean advertisementBean = new AdvertisementBean();
            adList.add(advertisementBean);
        }

        adCheck = (CheckBox) findViewById(R.id.ad_check);

        rvAdvertisement = (RecyclerView) findViewById(R.id.advertisement_rv);
        rvAdvertisement.setLayoutManager(new LinearLayoutManager(this));
        rvAdvertisement.setFocusable(false);
        rvAdvertisement.setNestedScrollingEnabled(false);
        rvAdvertisement.setHasFixedSize(true);
        advertisementAdapter = new AdvertisementAdapter(this, adList);
        advertisementAdapter.setListClick(mListClick);
        rvAdvertisement.setAdapter(advertisementAdapter);

        requestData();
    }

    private void requestData() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int actionId) {
                return GlobalVariableBean.APIRoot + "/appcg/user/getCentraAd";
            }

            @Override
            public boolean processResponseSucceed(@NonNull String result, int actionId) {
                JsonElement jsonElement = GsonJsonUtil.parse(result);
                JsonObject res = GsonJsonUtil.optJsonObject(jsonElement);
                // "result" must be an object. A missing "list" falls back to an empty array, which
                // leaves every slot blank, and a missing is_top becomes "", which unchecks the
                // box.
                JsonObject jsonObject = res.get("result").getAsJsonObject();

                String isTop = GsonJsonUtil.optString(jsonObject.get("is_top"), "");
                if (isTop.equals("1")) {
                    adCheck.setChecked(true);
                } else {
                    adCheck.setChecked(false);
                }

                JsonArray dataArr = GsonJsonUtil.optJsonArray(jsonObject.get("list"), new JsonArray());
                for (int i = 0; i < dataArr.size(); i++) {
                    AdvertisementBean advertisementBean = GsonJsonUtil.mGson.fromJson(dataArr.get(i), AdvertisementBean.class);
                    // Server entries replace slots by index, so entry 0 fills the first slot;
                    // slots past the array's length keep their blank beans.
                    adList.set(i, advertisementBean);
                    advertisementAdapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public void processParams(Map<String, Object> map, int actionId) {
                map.put("sessionId", MemberUtils.getSessionId(AdvertisementActivity.this));
            }

            @Override
            public boolean processResponseFailed(@NonNull String result, int actionId) {
                return false;
            }
        });
    }

    private OnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onTagClick(int tag, int position) {
            clickPosition = position;

            if (tag == 0) {//上传广告图
                // Only one photo can be picked, and camera capture is offered; the result returns
                // through onActivityResult with PhotoPicker.REQUEST_CODE.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(false)
                        .setPreviewEnabled(false)
                        .start(AdvertisementActivity.this, PhotoPicker.REQUEST_CODE);

            } else if (tag == 1) {//选择产品
                // Started without extras or a request code; the chosen product comes back through
                // onEventMainThread(ProductBean) and goes into slot clickPosition.
                Intent intent = new Intent(AdvertisementActivity.this, AdChooseProductsActivity.class);
                startActivity(intent);

            } else if (tag == 2) {//删除广告图
                AdvertisementBean advertisementBean = adList.get(clickPosition);
                // Nothing happens when the slot has no image URL; otherwise both the display URL
                // and the saved path are blanked, so the save sends an empty image.
                if (!TextUtils.isEmpty(advertisementBean.getImage_url())) {
                    advertisementBean.setImage_url("");
                    advertisementBean.setImage_path("");
                    adList.set(clickPosition, advertisementBean);
                    advertisementAdapter.notifyDataSetChanged();
                }
            } else if (tag == 3) {//删除产品图
                AdvertisementBean advertisementBean = adList.get(clickPosition);
                // Keyed on product_id: clearing blanks both the id and the thumbnail URL, so the
                // save sends an empty product_id.
                if (!TextUtils.isEmpty(advertisementBean.getProduct_id())) {
                    advertisementBean.setProduct_id("");
                    advertisementBean.setProduct_image_url("");
                    adList.set(clickPosition, advertisementBean);
                    advertisementAdapter.notifyDataSetChanged();
                }

            } else if (tag == 4) {//上移
                // A swap moves the whole bean, image and product together. Example: moving row 1
                // up swaps rows 0 and 1, so their serial numbers swap on save.
                if (clickPosition == 0) {
                    ToastUtil.show(AdvertisementActivity.this, "已经是第一幅！");
                } else {
                    Collections.swap(adList, clickPosition, clickPosition - 1);
                }
                advertisementAdapter.notifyDataSetChanged();

            } else if (tag == 5) {//下移
                // Index 2 is the last of the three fixed slots.
                if (clickPosition == 2) {
                    ToastUtil.show(AdvertisementActivity.this, "已经是最后一幅！");
                } else {
                    Collections.swap(adList, clickPosition, clickPosition + 1);
                }
                advertisementAdapter.notifyDataSetChanged();
            }
        }
    };

    /***
     * 图片裁剪
     * @param path
     */
    private void cropImage(String path) {
        // Crops to a 1:1 image no larger than 1000×1000, saved as JPEG at quality 90; the result
        // comes back with REQUEST_CROP_IMAGE.
        Durban.with(this)
                .inputImagePaths(path)
                .maxWidthHeight(1000, 1000)
                .aspectRatio(1, 1)
                .compressFormat(Durban.COMPRESS_JPEG)
                .compressQuality(90)
                .gesture(Durban.GESTURE_ALL)
                .controller(
                        Controller.newBuilder()
                                .enable(false)
                                .rotation(true)
                                .rotationTitle(true)
                                .scale(true)
                                .scaleTitle(true)
                                .build())
                .requestCode(REQUEST_CROP_IMAGE)
                .start();
    }

    /***
     * 压缩图片
     * @param imgPath
     */
    private void compressPicture(String imgPath) {
        // The compressed copy is written to the app's private files directory and uploaded only on
        // success; on error a retry message is shown and nothing is uploaded.
        Luban.with(this)
                .load(imgPath)
                .setTargetDir(getFilesDir().getPath())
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
                        ToastUtil.show(AdvertisementActivity.this, "图片处理失败，请重试");
                    }
                }).launch();
    }

    /***
     * 上传图片
     * @param file
     */
    private void requestUploadPhotos(File file) {
        // Uses HttpRequestFacade with the "POST_FILE" mode instead of the activity's requestHttp,
        // sending the File under the "img" key.
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int actionId) {
                return GlobalVariableBean.APIRoot + "/app/product/uploadImage";
            }

            @Override
            public boolean processResponseSucceed(@NonNull String result, int actionId) {
                JsonElement jsonElement = GsonJsonUtil.parse(result);
                JsonObject res = GsonJsonUtil.optJsonObject(jsonElement);
                // Only the first element of the result array is read; its image field is a path
                // that gets appended to APIRoot.
                JsonArray jsonArray = res.get("result").getAsJsonArray();
                JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();

                String img = GsonJsonUtil.optString(jsonObject.get("image"), "");
                AdvertisementBean advertisementBean = adList.get(clickPosition);
                // image_path keeps the returned path that addAdJson sends on save, while image_url
                // prefixes APIRoot for display.
                advertisementBean.setImage_path(img);
                advertisementBean.setImage_url(GlobalVariableBean.APIRoot + img);
                adList.set(clickPosition, advertisementBean);
                advertisementAdapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean processResponseFailed(@NonNull String result, int actionId) {
                ToastUtil.show(AdvertisementActivity.this, "上传失败，请重试！");
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int actionId) {
                params.put("img", file);
            }
        }, 0, "POST_FILE", true);
    }

    private void requestSaveAd() {
        requestHttp(new IHttpProcess() {

            @Override
            public String processUrl(int actionId) {
                return GlobalVariableBean.APIRoot + "/appcg/user/addCentralAd";
            }

            @Override
            public boolean processResponseSucceed(@NonNull String result, int actionId) {
                ToastUtil.show(AdvertisementActivity.this, "保存成功！");
                finish();
                return true;
            }

            @Override
            public boolean processResponseFailed(@NonNull String result, int actionId) {
                ToastUtil.show(AdvertisementActivity.this, "保存失败！");
                return false;
            }

            @Override
            public void processParams(Map<String, Object> map, int actionId) {
                // list is the JSON string from addAdJson; is_top is "1" or "0", taken from the
                // checkbox when the parameters are built.
                map.put("list", addAdJson());
                map.put("sessionId", MemberUtils.getSessionId(AdvertisementActivity.this));
                if (adCheck.isChecked()) {
                    map.put("is_top", "1");
                } else {
                    map.put("is_top", "0");
                }
            }
        });
    }

    /**
     * Builds a JSON array with one entry per slot, in the current list order, with serial_num
     * counting from 1. A missing image or product becomes an empty string rather than being left
     * out. Example: after the second slot is moved up, its content is sent with serial_num 1.
     */
    private String addAdJson() {
        List<AdListBean> list = new ArrayList<>();
        int i = 1;
        for (AdvertisementBean advertisementBean : adList) {
            AdListBean adListBean = new AdListBean();
            if (!TextUtils.isEmpty(advertisementBean.getImage_path())) {
                adListBean.setImage(advertisementBean.getImage_path());
            } else {
                adListBean.setImage("");
            }

            if (!TextUtils.isEmpty(advertisementBean.getProduct_id())) {
                adListBean.setProduct_id(advertisementBean.getProduct_id());
            } else {
                adListBean.setProduct_id("");
            }

            adListBean.setSerial_num(i);
            list.add(adListBean);
            i++;
        }

        return GsonJsonUtil.mGson.toJson(list);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.confirm:
                requestSaveAd();
                break;
            case R.id.ad_check_layout:
                // The whole row toggles the checkbox, so a tap anywhere on the row flips the
                // pin-to-top flag.
                if (adCheck.isChecked()) {
                    adCheck.setChecked(false);
                } else {
                    adCheck.setChecked(true);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserProductBean.ResultBean.ProductBean productBean) {
        // Stores the product's id, and its pics value as the thumbnail URL, in the slot recorded
        // in clickPosition.
        if (productBean != null) {
            AdvertisementBean advertisementBean = adList.get(clickPosition);
            advertisementBean.setProduct_id(productBean.getId());
            advertisementBean.setProduct_image_url(productBean.getPics());
            adList.set(clickPosition, advertisementBean);
            advertisementAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PhotoPicker.REQUEST_CODE) {
            if (data != null) {
                // Each selected photo is sent to cropping; with a photo count of 1 this is at most
                // one crop.
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photos != null) {
                    for (String img : photos) {
                        cropImage(img);
                    }
                }
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            // 得到截图的结果；退出裁剪时没有 intent
            if (data != null) {
                // Each crop output is compressed and then uploaded into the current slot.
                List<String> crops = Durban.parseResult(data);
                for (String img : crops) {
                    compressPicture(img);
                }
            }
        }
    }
}
