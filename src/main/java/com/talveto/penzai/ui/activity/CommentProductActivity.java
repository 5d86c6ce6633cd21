/*
 * Lets the user rate an item, write a remark and attach up to PICTURE_MAX_SIZE photos, then
 * submits the comment in two requests. The rating bar writes productScore, and the picker result
 * fills mPictureList, which the grid adapter shows. On confirm, each picked photo is shrunk to a
 * JPEG in the cache folder and the files are posted as a multipart upload. The URLs the server
 * returns are collected in photoBeanList. Only after that upload succeeds is the comment form
 * posted, with those URLs as a JSON list. The activity closes when the save succeeds.
 */
package com.talveto.penzai.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.bean.ProductPhotoBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.HttpRequestPostString;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.httputils.IHttpStrProcess;
import com.talveto.penzai.tools.Common;
import com.talveto.penzai.tools.EncodeUtils;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.ui.adapter.AddPictureListAdapter;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.talveto.penzai.view.MyRatingBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

public class CommentProductActivity extends BaseActivity {
    private MyRatingBar productStar;//开始的个数
    /**
     * Sent as the "score" field through String.valueOf, so the starting value 3 goes out as "3.0"
     * unless the user changes the stars.
     */
    private float productScore = 3;//传入的服务器的值
    private EditText commentEdt;//评论的文案
    private static final int PICTURE_MAX_SIZE = 3;
    private RecyclerView rvPhotoList;
    /**
     * Paths of the picked photos, in the order they were added; after every change to it the
     * adapter is told to redraw.
     */
    private List<String> mPictureList;
    private AddPictureListAdapter mPictureAdapter;
    /**
     * Filled only by the upload response and read when the comment string is built, so the upload
     * must finish before the save request runs.
     */
    private List<ProductPhotoBean> photoBeanList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_product;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ImageView back = (ImageView) findViewById(R.id.navBack);
        back.setOnClickListener(this);

        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        commentEdt = (EditText) findViewById(R.id.comment_edt);
        productStar = (MyRatingBar) findViewById(R.id.rb_product_star);
        /**
         * 设置是否能用
         */
        productStar.setClickable(true);
        /**
         * 设置开始星星的个数
         */
        productStar.setStar(productScore);
        /**
         * 监听评价结果
         */
        productStar.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                    // Keeps the latest star count; only this value is sent, never one read back
                    // from the bar at submit time.
                    productScore = ratingCount;
            }
        });


        //照片集合
        mPictureList = new ArrayList<>();
        mPictureAdapter = new AddPictureListAdapter(this, mPictureList);
        // The same limit also sets how many more photos the picker may return in mListClick.
        mPictureAdapter.setMaxSize(PICTURE_MAX_SIZE);

        mPictureAdapter.setListClick(mListClick);
        rvPhotoList = (RecyclerView) findViewById(R.id.rv_photo_list);

        //设置网格装置adpter只要传上去
        rvPhotoList.setLayoutManager(new GridLayoutManager(this, 3));
        rvPhotoList.setFocusable(false);
        rvPhotoList.setNestedScrollingEnabled(false);
        rvPhotoList.setHasFixedSize(true);
        rvPhotoList.setAdapter(mPictureAdapter);
    }

    /**
     * Runs on every confirm, even with no photos picked, so the save step always waits for an
     * upload reply first.
     */
    private void DoUploadPhoto() {
        // The URLs of an earlier upload whose comment was not saved are not sent again.
        photoBeanList.clear();
        doRequestHttpRequestFacade(uploadPhotoParams());
    }

    //参数
    public Map<String, Object> uploadPhotoParams() {
        // Builds the multipart fields: session, fixed model and tag names, city number, and one
        // File per usable photo.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("sessionId", MemberUtils.getSessionId(this));
        paramMap.put("model", "PfOrderCommentimage");
        paramMap.put("area", MemberUtils.getCityNum(this));
        paramMap.put("tag", "testphoto");
        // Counts only files actually written, so keys stay consecutive: if the second of three
        // photos fails to decode, the fields are images1 and images2.
        int num = 1;
        for (int i = 0; i < mPictureList.size(); i++) {

            Log.d("f", mPictureList.get(i));
                String str = mPictureList.get(i);
                if (str != null && !str.equals("")) {
                    // Returns null when the file can't be decoded; such a file is left out.
                    byte[] bb = getSmallBitmap(str);
                    if (bb == null) {
                        continue;
                    }
                    // The smaller JPEG goes to a copy in the cache folder, so the picked file
                    // itself stays as it is.
                    File file = new File(getCacheDir(), "comment" + num + ".jpg");
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(bb);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A photo whose file is absent after the write is left out of the upload.
                    if (file.exists()) {
                        paramMap.put("images" + num, file);
                        num++;
                    }
                }
        }
        return paramMap;
    }

    /**
     * Shrinks a picture in two decode passes: the first reads only its size, the second decodes it
     * at the reduced scale; the bitmap is then re-encoded as a low-quality JPEG.
     */
    public static byte[] getSmallBitmap(String filePath) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, decodeFile fills outWidth and outHeight without building pixels,
        // which calculateInSampleSize needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize

        options.inSampleSize = calculateInSampleSize(options, 720, 1280);

        // Decode bitmap with inSampleSize set

        options.inJustDecodeBounds = false;
        // A null here means the file is missing or not an image, and the caller skips it.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream baos = null;
        byte[] bitmapBytes = null;
        try {

            baos = new ByteArrayOutputStream();

            // Quality 30 keeps the bytes small at a visible cost in sharpness.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);

            bitmapBytes = baos.toByteArray();
        } finally {
            if (null != baos) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmapBytes;
    }

    /**
     * Picks the larger of the rounded height and width ratios, so that neither side is much bigger
     * than the target. Example: a 3000×4000 photo against 720×1280 gives a height ratio of
     * round(3.125) = 3 and a width ratio of round(4.17) = 4, so 4 is used. A picture within both
     * limits keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {

        final int height = options.outHeight;

        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);

            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;

        }

        return inSampleSize;

    }

    /**
     * Posts the photo files, and on success copies each returned "url" into photoBeanList, then
     * starts the comment save.
     */
    private void doRequestHttpRequestFacade(final Map<String, Object> paramMap) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int actionId) {
                return GlobalVariableBean.APIRoot + "/appcg/order/uploadfile/";
            }

            @Override
            public void processParams(Map<String, Object> params, int actionId) {
                // The map is built before the request starts, so the files are already written by
                // the time the facade asks for its fields.
                params.putAll(paramMap);
            }

            @Override
            public boolean processResponseSucceed(String result, int actionId) throws Exception {
                JsonObject json = GsonJsonUtil.parse(result).getAsJsonObject();
                JsonObject op = json.get("result").getAsJsonObject();
                try {
                    // If "data" is not an array, getAsJsonArray throws IllegalStateException; it
                    // is caught, no URLs are added, and the comment is still saved without images.
                    JsonArray data = op.get("data").getAsJsonArray();
                    for (int i = 0; i < data.size(); i++) {
                        JsonObject photo = data.get(i).getAsJsonObject();
                        ProductPhotoBean productPhotoBean = new ProductPhotoBean();
                        productPhotoBean.image = GsonJsonUtil.optString(photo.get("url"),"");
                        photoBeanList.add(productPhotoBean);
                    }
                } catch (IllegalStateException ignored) {
                }
                // Called from the success callback so that the save only starts once photoBeanList
                // holds the returned URLs.
                requestHttpPostStr();
                return true;

            }

            @Override
            public boolean processResponseFailed(String result, int actionId) throws Exception {
                // On a failed upload the comment is not saved; the user sees a toast and can
                // confirm again.
                ToastUtil.show(CommentProductActivity.this, "上传失败");
                return false;
            }
        }, 0, "POST_FILE", true);
    }

    //发出申请
    private void requestHttpPostStr() {
        // Posts the comment as a form-encoded string body rather than a parameter map.
        HttpRequestPostString.requestHttpPostStr(this,
                new IHttpStrProcess() {
                    @Override
                    public String processUrl(int actionId) {
                        return GlobalVariableBean.APIRoot + "/appcg/order/saveProductComment/";
                    }

                    @Override
                    public void processPostStrs(StringBuffer postStr, int actionId) {
                        String sessionId = "sessionId=" + MemberUtils.getSessionId(CommentProductActivity.this);
                        String params = addProductParams();
                        // addProductParams starts with "&", so the body reads
                        // "sessionId=…&itemId=…&score=…".
                        String sbParams = sessionId + params;
                        Log.d("sbParams",sbParams);
                        postStr.append(sbParams);
                    }

                    @Override
                    public boolean processResponseSucceed(String result, int actionId) throws Exception {
                        // The page closes only after the server accepts the comment.
                        finish();
                        return false;
                    }

                    @Override
                    public boolean processResponseFailed(final String result, int actionId) throws Exception {
                        JsonObject object = GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(result));
                        // Shows the server's "msg" text, or an empty toast when the failure body
                        // has none.
                        ToastUtil.show(CommentProductActivity.this, GsonJsonUtil.optString(object.get("msg"),""));
                        return false;
                    }
                });
    }


    /**
     * Builds the form fields of the comment. The typed remark is URL-encoded, so an "&" or "="
     * in it stays part of the remark.
     */
    private String addProductParams() {
        String sbStr = "";
        // Taken from the intent extra "itemId" that the caller must supply; a missing extra is
        // sent as the text "null".
        sbStr = "&itemId=" + getIntent().getStringExtra("itemId");
        sbStr = sbStr + "&score=" + String.valueOf(productScore);
        sbStr = sbStr + "&area=" + MemberUtils.getCityNum(this);
        sbStr = sbStr + "&remark=" + EncodeUtils.StrToEncode(commentEdt.getText().toString());
        // setPhotoList is called twice here, and each call rebuilds the string from photoBeanList.
        if (setPhotoList() != null){
            sbStr = sbStr + "&images=" + setPhotoList();
        }
        return sbStr;

    }

    private String setPhotoList() {
        // A bare "]" after building means no non-empty URL was collected, so the images field is
        // left out.
        if (setPhotoJsonArray().equals("]")){
            return null;
        }else{
            Log.d("PhotoList",setPhotoJsonArray());
            return EncodeUtils.setProductPhotoList(setPhotoJsonArray());
        }
    }

    /**
     * Joins one {"image": url} object per collected URL, each followed by a comma; entries with an
     * empty URL are skipped.
     */
    private String setPhotoJsonArray() {
        String jsonArray = "[";
        JsonObject jsonObject;
        ProductPhotoBean productPhotoBean;
        for (int i = 0; i < photoBeanList.size(); i++) {
            jsonObject = new JsonObject();
            productPhotoBean = photoBeanList.get(i);
            if (!"".equals(productPhotoBean.image)) {
                jsonObject.addProperty("image", productPhotoBean.image);
                 jsonArray = jsonArray + jsonObject.toString() + ",";
            }
        }

        // Common.subLastString is applied to the joined text before the closing bracket is added.
        return Common.subLastString(jsonArray) + "]";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.confirm:
                // Confirm does no check on the remark or the photos; it always starts the upload.
                DoUploadPhoto();
                break;
        }
    }

    /**
     * Handles the grid's item taps: type 0 removes the photo at that position, and type 2 opens
     * the photo picker.
     */
    private OnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onTagClick(int viewType, int position) {
            // 0: 删除图片, 2: 添加图片
            if (viewType == 0) {
                mPictureList.remove(position);
                mPictureAdapter.notifyDataSetChanged();
            } else if (viewType == 2) {
                // Lets the picker return only the free slots; with one photo already chosen, count
                // is 3 − 1 = 2.
                int count = PICTURE_MAX_SIZE - mPictureList.size();
                PhotoPicker.builder()
                .setPhotoCount(count)
                .setShowCamera(true)
                .setShowGif(false)
                .setPreviewEnabled(false)
                        .start(CommentProductActivity.this, PhotoPicker.REQUEST_CODE);

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results that carry data are used; the new paths are appended after the
        // photos already chosen.
        if (requestCode == PhotoPicker.REQUEST_CODE && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            if (photos != null) {
                for (String string : photos) {
                    mPictureList.add(string);
                    mPictureAdapter.notifyDataSetChanged();
                }
            }
        }

    }

}
