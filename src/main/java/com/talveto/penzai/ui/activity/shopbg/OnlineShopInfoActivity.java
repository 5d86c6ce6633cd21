/*
 * Edits an online shop's profile: a logo, a WeChat QR code, up to nine shop pictures, a
 * description and contact fields. init builds the picture grid and loads the current profile into
 * onlineShopInfoBean and the views. Picking an image sets upLoadPhotoType, then PhotoPicker
 * returns paths to onActivityResult. Logo and QR code paths go through a square crop and shop
 * pictures skip it; each path is then compressed with Luban and uploaded on its own, and
 * upLoadPhotoType decides where the returned path lands. Confirm copies the form into
 * onlineShopInfoBean, shortens the image addresses and posts the whole result object as JSON.
 */
package com.talveto.penzai.ui.activity.shopbg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.bean.OnlineShopInfoBean;
import com.talveto.penzai.bean.ProductPhotoBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.ui.adapter.AddPictureListAdapter;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yanzhenjie.durban.Controller;
import com.yanzhenjie.durban.Durban;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 网店信息
 */
public class OnlineShopInfoActivity extends BaseActivity {

    /**
     * Also given to the adapter through setMaxSize, and used to cap how many photos the picker may
     * return.
     */
    private static final int PICTURE_MAX_SIZE = 9;  //店铺图片最大允许上传的数量
    private static final int UPLOAD_LOGO = 1;       //上传LOGO图片
    private static final int UPLOAD_IMAGE = 2;      //上传店铺图片
    private static final int UPLOAD_QRCODE = 3;     //上传微信二维码图片
    private static final int REQUEST_CROP_IMAGE = 200;  // 裁剪之后的额外的请求码

    /**
     * Set just before a picker opens and read twice later: when the picker results arrive, and
     * again when each upload succeeds. Starting a different kind of pick while uploads are still
     * running therefore changes where those uploads land.
     */
    private int upLoadPhotoType;                    //上传图片的区分类

    private ImageView shopLogo;
    private EditText shopDepiction, shopContact, shopPhone, shopMobile1,
            shopMobile2, shopEmail, shopWeb;
    private ImageView ivDelete, ivDeleteQrcode;

    /**
     * Null until the first fetch succeeds, and confirm refuses to save while it is null. Uploads,
     * the delete buttons and addShopInfoJson all write into its result object in place.
     */
    private OnlineShopInfoBean onlineShopInfoBean;  //网店信息数据

    private List<ProductPhotoBean> photoBeanList = new ArrayList<>();   //店铺图片传送集合

    private ImageView shopWxQrcode;
    /**
     * Addresses of the shop pictures, either as loaded from the fetch or as returned by an upload.
     * The adapter shows this same list, so each change is followed by notifyDataSetChanged.
     */
    private List<String> mPictureList;      //展现的图片集合
    private AddPictureListAdapter mPictureAdapter;
    private RecyclerView rvPhotoList;

    /**
     * 照片删除与添加回调监听
     */
    private OnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onTagClick(int functionType, int btnTag) {
            switch (functionType) {
                case 0:     //删除图片
                    mPictureList.remove(btnTag);
                    mPictureAdapter.notifyDataSetChanged();
                    break;
                case 2:     //添加图片
                    upLoadPhotoType = UPLOAD_IMAGE;
                    // Only the free slots may be picked. With 6 pictures shown, the picker allows
                    // 9 - 6 = 3 more.
                    int maxGalleryCount = PICTURE_MAX_SIZE - mPictureList.size();
                    PhotoPicker.builder()
                            .setPhotoCount(maxGalleryCount)
                            .setShowCamera(true)
                            .setShowGif(false)
                            .setPreviewEnabled(false)
                            .start(OnlineShopInfoActivity.this, PhotoPicker.REQUEST_CODE);
                    break;
                default:
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView navBack = (ImageView) findViewById(R.id.navBack);
        navBack.setOnClickListener(this);
        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);

        shopLogo = (ImageView) findViewById(R.id.shop_logo);
        shopLogo.setOnClickListener(this);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(this);

        shopDepiction = (EditText) findViewById(R.id.shop_depiction);
        shopContact = (EditText) findViewById(R.id.shop_contact);
        shopPhone = (EditText) findViewById(R.id.shop_telephone);
        shopMobile1 = (EditText) findViewById(R.id.shop_mobile1);
        shopMobile2 = (EditText) findViewById(R.id.shop_mobile2);
        shopEmail = (EditText) findViewById(R.id.shop_email);

        shopWxQrcode = (ImageView) findViewById(R.id.shop_wx_qrcode);
        shopWxQrcode.setOnClickListener(this);
        ivDeleteQrcode = (ImageView) findViewById(R.id.iv_delete_qrcode);
        ivDeleteQrcode.setOnClickListener(this);
        shopWeb = (EditText) findViewById(R.id.shop_web);

        // The list is created before the adapter, so the adapter and the fetch share one instance.
        // The fetch fills it with addAll rather than replacing it.
        mPictureList = new ArrayList<>();
        mPictureAdapter = new AddPictureListAdapter(OnlineShopInfoActivity.this, mPictureList);
        mPictureAdapter.setMaxSize(PICTURE_MAX_SIZE);
        mPictureAdapter.setListClick(mListClick);

        rvPhotoList = (RecyclerView) findViewById(R.id.rv_photo_list);
        // Three-column grid. Nested scrolling is off, so the grid moves with the enclosing page
        // instead of scrolling on its own.
        rvPhotoList.setLayoutManager(new GridLayoutManager(OnlineShopInfoActivity.this, 3));
        rvPhotoList.setFocusable(false);
        rvPhotoList.setNestedScrollingEnabled(false);
        rvPhotoList.setHasFixedSize(true);
        rvPhotoList.setAdapter(mPictureAdapter);

        requestData();
    }

    /**
     * Fetches the profile for the current member id and parses the whole reply into
     * OnlineShopInfoBean. Each delete button is shown only when its image address is non-empty.
     * Glide shows the placeholder when an address fails to load. The stored pictures are appended
     * to mPictureList.
     */
    private void requestData() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int flag) {
                return GlobalVariableBean.APIRoot + "/appcg/user/getOnlinestore";
            }

            @Override
            public boolean processResponseSucceed(String result, int flag) {
                onlineShopInfoBean = GsonJsonUtil.mGson.fromJson(result, OnlineShopInfoBean.class);
                if (TextUtils.isEmpty(onlineShopInfoBean.getResult().getLogo())) {
                    ivDelete.setVisibility(View.GONE);
                } else {
                    ivDelete.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(onlineShopInfoBean.getResult().getWxcpics())) {
                    ivDeleteQrcode.setVisibility(View.GONE);
                } else {
                    ivDeleteQrcode.setVisibility(View.VISIBLE);
                }

                Glide.with(OnlineShopInfoActivity.this)
                        .load(onlineShopInfoBean.getResult().getLogo())
                        .error(getResources().getDrawable(R.drawable.placeholder))
                        .into(shopLogo);

                shopDepiction.setText(onlineShopInfoBean.getResult().getRemark());

                shopContact.setText(onlineShopInfoBean.getResult().getContact());
                shopPhone.setText(onlineShopInfoBean.getResult().getTelephone());
                shopMobile1.setText(onlineShopInfoBean.getResult().getMobile1());
                shopMobile2.setText(onlineShopInfoBean.getResult().getMobile2());
                shopEmail.setText(onlineShopInfoBean.getResult().getEmail());

                Glide.with(OnlineShopInfoActivity.this)
                        .load(onlineShopInfoBean.getResult().getWxcpics())
                        .error(getResources().getDrawable(R.drawable.placeholder))
                        .into(shopWxQrcode);

                shopWeb.setText(onlineShopInfoBean.getResult().getWebsiteUrl());

                mPictureList.addAll(onlineShopInfoBean.getResult().getImg());
                mPictureAdapter.notifyDataSetChanged();

                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int flag) {
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int flag) {
                params.put("pid", MemberUtils.getMemberId(OnlineShopInfoActivity.this));
            }
        });
    }

    /**
     * Posts the profile as "producJosn" along with the member id. addShopInfoJson runs inside
     * processParams, so the JSON holds the form as it stands when the request collects its
     * parameters. Success closes the screen; failure shows a toast and keeps it open.
     */
    private void requestSaveProduct() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int flag) {
                return GlobalVariableBean.APIRoot + "/appcg/user/saveOnlinestore";
            }

            @Override
            public boolean processResponseSucceed(String result, int flag) {
                ToastUtil.show(OnlineShopInfoActivity.this, "保存成功！");

                finish();

                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int flag) {
                ToastUtil.show(OnlineShopInfoActivity.this, "保存失败！");

                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int flag) {
                String shopJson = addShopInfoJson();
                params.put("producJosn", shopJson);
                params.put("pid", MemberUtils.getMemberId(OnlineShopInfoActivity.this));
            }
        });
    }

    /**
     * Copies the trimmed form text into the fetched result object, rewrites the image addresses
     * and serializes that object with Gson. The object is changed in place, so it keeps the edits
     * even when the save fails.
     */
    private String addShopInfoJson() {

        OnlineShopInfoBean.ResultBean resultBeanResult = onlineShopInfoBean.getResult();

        resultBeanResult.setRemark(shopDepiction.getText().toString().trim());

        //联系信息
        resultBeanResult.setContact(shopContact.getText().toString().trim());
        resultBeanResult.setTelephone(shopPhone.getText().toString().trim());
        resultBeanResult.setMobile1(shopMobile1.getText().toString().trim());
        resultBeanResult.setMobile2(shopMobile2.getText().toString().trim());
        resultBeanResult.setEmail(shopEmail.getText().toString().trim());

        //网址
        resultBeanResult.setWebsiteUrl(shopWeb.getText().toString().trim());

        //全部去除地址
        if (!TextUtils.isEmpty(resultBeanResult.getLogo()) && resultBeanResult.getLogo().contains(GlobalVariableBean.APIRoot)) {
            // An address that contains APIRoot loses its first 26 characters when APIRoot contains
            // "test", and its first 25 otherwise. An empty address, or one without APIRoot, is
            // sent unchanged.
            if (GlobalVariableBean.APIRoot.contains("test")) {
                resultBeanResult.setLogo(resultBeanResult.getLogo().substring(26));
            } else {
                resultBeanResult.setLogo(resultBeanResult.getLogo().substring(25));
            }
        }
        //微信二维码地址
        if (!TextUtils.isEmpty(resultBeanResult.getWxcpics()) && resultBeanResult.getWxcpics().contains(GlobalVariableBean.APIRoot)) {
            // Same rule as for the logo.
            if (GlobalVariableBean.APIRoot.contains("test")) {
                resultBeanResult.setWxcpics(resultBeanResult.getWxcpics().substring(26));
            } else {
                resultBeanResult.setWxcpics(resultBeanResult.getWxcpics().substring(25));
            }
        }
        //图片地址
        List<String> images = new ArrayList<>();
        // Builds a new list instead of editing mPictureList. The grid keeps the addresses it
        // shows, while the sent list holds the shortened ones.
        for (String item : mPictureList) {
            if (item.contains(GlobalVariableBean.APIRoot)) {
                if (GlobalVariableBean.APIRoot.contains("test")) {
                    images.add(item.substring(26));
                } else {
                    images.add(item.substring(25));
                }
            } else {
                images.add(item);
            }
        }
        resultBeanResult.setImg(images);

        return GsonJsonUtil.mGson.toJson(resultBeanResult);
    }

    /**
     * Sends the compressed file as the "img" parameter through HttpRequestFacade in "POST_FILE"
     * mode. The reply's result.data array is read at index 1, and that element's "img" value is
     * the stored path, or "" when it is missing.
     */
    private void requestUploadPhotos(File file) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {

            @Override
            public String processUrl(int flag) {
                return GlobalVariableBean.APIRoot + "/appcg/Product/uploadProductpostFile";
            }

            @Override
            public boolean processResponseSucceed(String result, int flag) {
                JsonObject mJson = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                JsonObject resultJsonObj = mJson.get("result").getAsJsonObject();
                JsonArray dataJsonArray = resultJsonObj.get("data").getAsJsonArray();
                String photoUrl = GsonJsonUtil.optString(dataJsonArray.get(1).getAsJsonObject().get("img"), "");
                // The path goes wherever upLoadPhotoType points when the reply arrives. The logo
                // and QR code replace the bean's value and are displayed by prefixing APIRoot. A
                // shop picture is appended to the grid exactly as returned.
                if (upLoadPhotoType == UPLOAD_LOGO) {
                    onlineShopInfoBean.getResult().setLogo(photoUrl);

                    Glide.with(OnlineShopInfoActivity.this)
                            .load(GlobalVariableBean.APIRoot + onlineShopInfoBean.getResult().getLogo())
                            .error(getResources().getDrawable(R.drawable.placeholder))
                            .into(shopLogo);

                } else if (upLoadPhotoType == UPLOAD_IMAGE) {
                    mPictureList.add(photoUrl);
                    mPictureAdapter.notifyDataSetChanged();

                } else if (upLoadPhotoType == UPLOAD_QRCODE) {
                    onlineShopInfoBean.getResult().setWxcpics(photoUrl);
                    Glide.with(OnlineShopInfoActivity.this)
                            .load(GlobalVariableBean.APIRoot + onlineShopInfoBean.getResult().getWxcpics())
                            .error(getResources().getDrawable(R.drawable.placeholder))
                            .into(shopWxQrcode);
                }

                return true;
            }

            @Override
            public boolean processResponseFailed(String result, int flag) {
                ToastUtil.show(OnlineShopInfoActivity.this, "上传失败，请重试！");
                return false;
            }

            @Override
            public void processParams(Map<String, Object> params, int flag) {
                params.put("img", file);
            }
        }, 0, "POST_FILE", true);
    }

    /**
     * Compresses one image into the app's private files directory and uploads the resulting file
     * on success. A failure only shows a toast, and that image is skipped. Several picked pictures
     * therefore give several separate compressions and uploads.
     */
    private void compressPicture(String imgPath) {
        Luban.with(OnlineShopInfoActivity.this)
                .load(imgPath)
                .setTargetDir(getFilesDir().getPath()) //设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        requestUploadPhotos(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(OnlineShopInfoActivity.this, "图片处理失败，请重试");
                    }
                }).launch();    //启动压缩
    }

    /**
     * Used only for the logo and the QR code, so both always come out square.
     */
    private void cropImage(String inputPath) {
        // 图片裁切
        Durban.with(OnlineShopInfoActivity.this)
                .inputImagePaths(inputPath)                                         // 要裁剪的图片地址（支持元素为文件地址、Uri、资源ID的集合）
                .maxWidthHeight(1000, 1000)                                         // 裁切框的最大宽高（单位像素）
                .aspectRatio(1, 1)                             // 宽高比（裁切框的宽高比，0表示自由裁切不设置比例）
                .compressFormat(Durban.COMPRESS_JPEG)                               // 压缩格式
                .compressQuality(90)                                                // 压缩质量（范围 0～100）
                .gesture(Durban.GESTURE_ALL)                                        // 裁切界面手势
                .controller(Controller.newBuilder()
                        .enable(false)                                              // 是否启用裁切控制器（设置是否启用裁切工具栏功能）
                        .rotation(true)                                             // 是否启用旋转按钮（设置是否显示旋转功能按钮）
                        .rotationTitle(true)                                        // 旋转按钮下是否显示标题
                        .scale(true)                                                // 是否启用缩放按钮（设置是否显示缩放功能按钮）
                        .scaleTitle(true)                                           // 缩放按钮下是否显示标题
                        .build()
                )
                .requestCode(REQUEST_CROP_IMAGE)                                    // 裁剪图片请求码
                .start();                                                           // 启动
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                // A save needs the loaded shop, the first mobile number and a logo. Other fields
                // may be left empty.
                if (TextUtils.isEmpty(shopMobile1.getText().toString())) {
                    ToastUtil.show(this, "请填写手机号码！");
                    return;
                }
                if (onlineShopInfoBean == null) {
                    ToastUtil.show(this, "保存失败！");
                    return;
                }
                if (TextUtils.isEmpty(onlineShopInfoBean.getResult().getLogo())) {
                    ToastUtil.show(this, "请上传本店LOGO！");
                    return;
                }
                //保存
                requestSaveProduct();
                break;
            case R.id.iv_delete:
                // Clearing the logo only empties the address and shows the plus image. The change
                // reaches the server on the next save, and confirm refuses to save until a new
                // logo has been uploaded.
                onlineShopInfoBean.getResult().setLogo("");

                Glide.with(OnlineShopInfoActivity.this)
                        .load(R.drawable.btn_plus)
                        .error(getResources().getDrawable(R.drawable.placeholder))
                        .into(shopLogo);

                break;
            case R.id.shop_logo:
                // The logo and the QR code each allow one photo from the picker; its upload
                // replaces any earlier value.
                upLoadPhotoType = UPLOAD_LOGO;
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(false)
                        .setPreviewEnabled(false)
                        .start(OnlineShopInfoActivity.this, PhotoPicker.REQUEST_CODE);
                break;

            case R.id.iv_delete_qrcode:
                // An empty QR code address can still be saved, since confirm only checks the logo.
                onlineShopInfoBean.getResult().setWxcpics("");

                Glide.with(OnlineShopInfoActivity.this)
                        .load(R.drawable.btn_plus)
                        .error(getResources().getDrawable(R.drawable.placeholder))
                        .into(shopWxQrcode);
                break;
            case R.id.shop_wx_qrcode:
                upLoadPhotoType = UPLOAD_QRCODE;
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(false)
                        .setPreviewEnabled(false)
                        .start(OnlineShopInfoActivity.this, PhotoPicker.REQUEST_CODE);
                break;
            case R.id.navBack:
                finish();
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PhotoPicker.REQUEST_CODE:
                // Either the intent or its list may be null, hence both checks. Logo and QR code
                // paths go to the cropper first, while shop pictures go straight to compression.
                if (data != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    if (photos != null) {
                        for (String photo : photos) {
                            if (upLoadPhotoType == UPLOAD_LOGO) {
                                cropImage(photo);
                            } else if (upLoadPhotoType == UPLOAD_IMAGE) {
                                compressPicture(photo);
                            } else if (upLoadPhotoType == UPLOAD_QRCODE) {
                                cropImage(photo);
                            }
                        }
                    }
                }
                break;
            case REQUEST_CROP_IMAGE:
                // Cropped results return under REQUEST_CROP_IMAGE and are then compressed and
                // uploaded. upLoadPhotoType still decides whether they fill the logo or the QR
                // code.
                // Backing out of the cropper returns no intent, and nothing is uploaded.
                if (data != null) {
                    List<String> list = Durban.parseResult(data);
                    // Each cropped path is compressed and uploaded separately.
                    for (String path : list) {
                        compressPicture(path);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_shop_info;
    }
}
