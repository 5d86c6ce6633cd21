/*
 * Shows a list of combined plants fetched from the Combinedplant getInfoList endpoint under a
 * fixed header view. The JSON result array is kept directly as the adapter's data, and each row
 * loads its image from the uploadImage/combinedplant folder and shows the name. Tapping a row
 * opens PlantDetailActivity with that item's id and the area extra this activity was started with.
 */
package com.talveto.penzai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 *        组合植物
 */
public class CombinationPlantActivity extends BaseActivity{
    private ListView mListView;
    /**
     * Null until the first successful reply; whether it is set decides if a reply creates the
     * adapter or refills it.
     */
    private  MyAdapter myAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_combination_plant;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((ImageView)findViewById(R.id.navBack)).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.plant_listView);

        View headerView = LayoutInflater.from(this).inflate(R.layout.combination_plant_list_head,null);
        // The header is added before any adapter is set, which older ListView versions require; it
        // takes list position 0, but positions passed to getView still count from the first plant.
        mListView.addHeaderView(headerView);
        requestData();

    }
    private void requestData() {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int action) {
                return GlobalVariableBean.APIRoot + "/appcg/Combinedplant/getInfoList/";
            }

            @Override
            public void processParams(Map<String, Object> params, int action) {

            }

            @Override
            public boolean processResponseSucceed(String jsonData, int action) {
                JsonElement json = GsonJsonUtil.parse(jsonData);
                 // Expects result to be an array; getView reads each element as an object.
                 JsonArray data = GsonJsonUtil.optJsonObject(json).get("result").getAsJsonArray();
                if(myAdapter == null){
                    myAdapter = new MyAdapter(data);
                    mListView.setAdapter(myAdapter);
                }else {
                    // Later replies swap in the new array and redraw through notifyDataSetChanged
                    // instead of setting a new adapter.
                    myAdapter.setData(data);
                    myAdapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public boolean processResponseFailed(String jsonData, int action) {
                return false;
            }
        }, 0, "GET", true);
    }

    private class MyAdapter extends BaseAdapter{

        /**
         * The JsonArray from the reply itself, so appendData grows that same array in place.
         */
        private JsonArray dataArr;
        private LayoutInflater inflater;

        public MyAdapter(JsonArray data) {
            this.dataArr = data;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public void setData(JsonArray data){
            this.dataArr = data;
        }
        //追加数据
        public void appendData(JsonArray data){
            this.dataArr.addAll(data);
        }
        @Override
        public int getCount() {
            return dataArr.size();
        }

        @Override
        public Object getItem(int i) {
            return dataArr.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, e.g. position 3 gives 3L.
            return Long.parseLong(i+"");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            // Keeps the row's two views in the row's tag so a recycled row skips findViewById.
            class Holder {
                ImageView planetImageView;
                TextView plantName;
            }

            Holder holder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_plant,null);
                holder = new Holder();
                holder.planetImageView = (ImageView)convertView.findViewById(R.id.item_plant_iv);
                holder.plantName = (TextView)convertView.findViewById(R.id.item_plant_name);
                convertView.setTag(holder);
            }else {
                holder = (Holder)convertView.getTag();
            }

            // Each element must be a JSON object for this cast to succeed.
            final JsonObject obj = (JsonObject) getItem(position);

            String url = GlobalVariableBean.APIRoot+"/uploadImage/combinedplant/"
                    + GsonJsonUtil.optString(obj.get("image"),"");
            ImageLoader.getInstance().displayImage(url,holder.planetImageView);

            holder.plantName.setText(GsonJsonUtil.optString(obj.get("name"),""));
            // The listener is set again on every bind because a recycled row must open the item it
            // now shows, captured here as obj.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(CombinationPlantActivity.this , PlantDetailActivity.class);
                    intent.putExtra("id",GsonJsonUtil.optString(obj.get("id"),""));
                    // Forwards the area extra unchanged; getStringExtra gives null if the caller
                    // set none.
                    intent.putExtra("area",getIntent().getStringExtra("area"));   //城市id
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewid = view.getId();
        if (viewid == R.id.navBack) {
            finish();
        }
    }
}
