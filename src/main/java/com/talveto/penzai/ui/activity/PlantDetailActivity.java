/*
 * Shows one combined plant, fetched by the id extra in the launching intent. init binds the header
 * views and the grid, then requestData sends one GET. Its success callback fills the banner, the
 * name, the HTML descriptions, the video player and the product grid. Tapping a grid item opens
 * that product's detail screen. Leaving the foreground releases videos, and the back key is
 * offered to the video player before the activity closes.
 */
package com.talveto.penzai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.view.NoScrollGridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class PlantDetailActivity extends BaseActivity{

    private NoScrollGridView mGridView;
    /**
     * Created on the first successful reply and reused afterwards, so later replies swap its data
     * instead of resetting the grid's adapter.
     */
    private MyAdapter myAdapter;
    private JZVideoPlayerStandard jzVideoPlayerStandard;
    private ImageView bannerIv;
    private TextView plantName;
    private TextView plantDescription;
    private TextView plantDesignerDescription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plant_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ImageView backIv = (ImageView) findViewById(R.id.navBack);
        backIv.setOnClickListener(this);
        bannerIv = (ImageView) findViewById(R.id.banner_iv);
        plantName = (TextView) findViewById(R.id.plant_name);
        plantDescription = (TextView) findViewById(R.id.plant_descript);
        plantDesignerDescription = (TextView) findViewById(R.id.plant_designerdescript);

        mGridView = (NoScrollGridView) findViewById(R.id.plant_gridView);

        jzVideoPlayerStandard = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);

        // The request is sent only after every view it fills has been looked up, because the reply
        // callback writes into these fields.
        requestData();
    }

    private void requestData() {
        final int requestType = 0;
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int index) {
                return GlobalVariableBean.APIRoot + "/appcg/Combinedplant/getInfo/";
            }

            @Override
            public void processParams(Map<String, Object> params, int index) {
                // The plant id comes from the launching intent's string extra; the screen has no
                // other source for it.
                params.put("id",getIntent().getStringExtra("id"));

            }

            @Override
            public boolean processResponseSucceed(String response, int index) {
                JsonElement json = GsonJsonUtil.parse(response);
                JsonObject object = GsonJsonUtil.optJsonObject(json);
                // The reply must carry a result object holding a productList array; these calls
                // throw when either is absent or of another JSON type.
                JsonObject result = object.get("result").getAsJsonObject();
                JsonArray array = result.get("productList").getAsJsonArray();

                if (myAdapter == null) {
                    myAdapter = new MyAdapter(array);
                    mGridView.setAdapter(myAdapter);
                }else {
                    myAdapter.setData(array);
                    myAdapter.notifyDataSetChanged();
                }

                // The banner URL is the API root, then the upload folder, then the image field, so
                // an image value of "a.jpg" ends in /uploadImage/combinedplant/a.jpg; a missing
                // field leaves only the folder path.
                String imageUrl = GlobalVariableBean.APIRoot +"/uploadImage/combinedplant/"+ GsonJsonUtil.optString(result.get("image"),"");
                ImageLoader.getInstance().displayImage(imageUrl,
                        bannerIv);

                String pName = GsonJsonUtil.optString(result.get("name"),"");
                plantName.setText(pName);

                // Both description fields hold HTML markup, which is rendered into styled text
                // rather than shown raw.
                plantDescription.setText(Html.fromHtml(GsonJsonUtil.optString(result.get("descript"),"")));
                plantDesignerDescription.setText(Html.fromHtml(GsonJsonUtil.optString(result.get("designerdescript"),"")));

                // The video URL is loaded in normal (non-fullscreen) window mode, with the plant
                // name as its title.
                jzVideoPlayerStandard.setUp(GsonJsonUtil.optString(result.get("url"),""),JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL,pName);

                return true;
            }

            @Override
            public boolean processResponseFailed(String response, int index) {
                return false;
            }
        },requestType,"GET",true);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.navBack:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // backPress reports whether the video player used the key itself, for instance to leave
        // full screen; only when it did not does the activity handle the back press.
        if (JZVideoPlayer.backPress()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases all videos, so playback does not continue once the screen is covered
        // or left.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Adapter over a JSON array of product objects, each read for id, pics, name, price, unit and
     * a ppAttr array.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private JsonArray dataArr;

        public MyAdapter(JsonArray array) {
            dataArr = array;
            inflater= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Replaces the array reference only; the caller must follow with notifyDataSetChanged, as
         * the reply handler does.
         */
        public void setData(JsonArray data){
            dataArr = data;
        }

        public void appendData(JsonArray array){
            dataArr.addAll(array);
        }

        @Override
        public int getCount() {
            return dataArr.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The product's id field is parsed to a long, so a non-numeric id throws
            // NumberFormatException.
            return Long.parseLong(dataArr.get(position).getAsJsonObject().get("id").getAsString());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            // Rows are recycled: a row is inflated and its child views cached in a Holder tag only
            // when no reusable view is offered.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_plant_detail,null);
                holder = new Holder();
                holder.itemImage = (ImageView) convertView.findViewById(R.id.item_penzai_iv);
                holder.itemName = (TextView) convertView.findViewById(R.id.item_penzai_name);
                holder.itemPrice = (TextView) convertView.findViewById(R.id.item_penzai_price);
                holder.itemDescription = (TextView) convertView.findViewById(R.id.item_penzai_description);
                holder.itemPriceCategory = (TextView) convertView.findViewById(R.id.item_penzai_price_category);
                convertView.setTag(holder);
            }else {
                holder = (Holder) convertView.getTag();
            }

            final JsonObject obj = (JsonObject) getItem(position);
            String url =GsonJsonUtil.optString(obj.get("pics"),"");
            ImageLoader.getInstance().displayImage(url,holder.itemImage);

            String price = GsonJsonUtil.optString(obj.get("price"),"");
            holder.itemName.setText(GsonJsonUtil.optString(obj.get("name"),""));
            // The price-category label is hidden on every row of this grid.
            holder.itemPriceCategory.setVisibility(View.GONE);
            // Price and unit form one label; for example, price 88 and unit pot give "￥88/pot".
            holder.itemPrice.setText("￥"+price+"/"+GsonJsonUtil.optString(obj.get("unit")));

            JsonArray array = obj.get("ppAttr").getAsJsonArray();
            String descript = "";
            // Each attribute becomes name：value, with a full-width comma between entries but none
            // after the last. Attributes height/30cm and pot/clay give "height：30cm，pot：clay", and
            // an empty array leaves the text empty.
            for (int i = 0 ; i<array.size();i++){
                JsonObject ppAttrobj = array.get(i).getAsJsonObject();
                if (i != array.size() - 1){
                    descript += GsonJsonUtil.optString(ppAttrobj.get("name"),"") + "："+GsonJsonUtil.optString(ppAttrobj.get("v"),"")+"，";
                }else {
                    descript += GsonJsonUtil.optString(ppAttrobj.get("name"),"") + "："+GsonJsonUtil.optString(ppAttrobj.get("v"),"");
                }
            }
            holder.itemDescription.setText(descript);

            // A fresh listener is set on every bind, so a recycled row opens the product it now
            // shows rather than the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PlantDetailActivity.this,ProductDetailActivity.class);
                    intent.putExtra("id",GsonJsonUtil.optString(obj.get("id")));
                    intent.putExtra("area",getIntent().getStringExtra("area"));
                    startActivity(intent);
                }
            });

            return convertView;
        }

        private class Holder{
            ImageView itemImage;
            TextView itemName;
            TextView itemPrice;
            TextView itemPriceCategory;
            TextView itemDescription;
        }
    }


}
