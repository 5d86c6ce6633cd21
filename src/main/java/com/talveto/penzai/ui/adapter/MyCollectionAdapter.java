/*
 * Shows a JSON array of collected products as rows with an image, a name, a price per unit and
 * attribute text, and opens ProductDetailActivity when a row is tapped. Unlike the sibling
 * adapters it takes no click listener. Each bind sets its own handler, which keeps that row's
 * JsonObject, so a tap opens the item that was bound without looking up a position. setData and
 * appendData change the data without notifying the RecyclerView. Images come from Universal Image
 * Loader's shared instance, which must be initialised before the first bind.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.ui.activity.ProductDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyCollectionAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Every element must be a JsonObject; it supplies "pics", "price", "name", "unit", "ppAttr",
     * "id" and "area".
     */
    private JsonArray dataArr;
    private LayoutInflater mInflater;

    public MyCollectionAdapter(Context context, JsonArray dataArr) {
        mContext = context;
        this.dataArr = dataArr;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(JsonArray array) {
        this.dataArr = array;
    }

    public void appendData(JsonArray array) {
        // Adds into the array currently held rather than a copy.
        this.dataArr.addAll(array);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ListViewHolder holder = null;

        holder = new ListViewHolder(mInflater.inflate(R.layout.item_penzai_main, viewGroup, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem((ListViewHolder) holder, position);
    }

    private void bindNoHeadItem(final ListViewHolder holder, final int position) {
        final JsonObject obj = dataArr.get(position).getAsJsonObject();

        String pic_string = GsonJsonUtil.optString(obj.get("pics"));
        // Universal Image Loader loads the image asynchronously into the ImageView and handles
        // requests for recycled views.
        ImageLoader.getInstance().displayImage(pic_string,holder.itemImage);
        String price = GsonJsonUtil.optString(obj.get("price"),"");
        holder.itemName.setText(GsonJsonUtil.optString(obj.get("name")));
        // A price "30" with unit "pot" shows as "￥30/pot".
        holder.itemPrice.setText("￥" + price + "/" + GsonJsonUtil.optString(obj.get("unit")));

        // Swaps ASCII colons and commas for their full-width forms, so "size:large,age:5" becomes
        // "size：large，age：5".
        String description = GsonJsonUtil.optString(obj.get("ppAttr")).replace(":","：").replace(",","，");

        holder.itemDescription.setText(description);
        // A new listener is made on every bind so it holds this row's obj; a recycled view gets
        // the listener for its new item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pro_detail = new Intent(mContext, ProductDetailActivity.class);
                // The detail screen receives the item's id and area as string extras under the
                // keys "id" and "area".
                pro_detail.putExtra("id", GsonJsonUtil.optString(obj.get("id")));
                pro_detail.putExtra("area",GsonJsonUtil.optString(obj.get("area"),""));
                mContext.startActivity(pro_detail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView itemImage;
        TextView itemName;
        TextView itemPrice;
        TextView itemDescription;
        TextView itemPriceCategory;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            itemImage  = (ImageView) itemView.findViewById(R.id.item_penzai_iv);
            itemName  = (TextView)itemView.findViewById(R.id.item_penzai_name);
            itemPrice  = (TextView)itemView.findViewById(R.id.item_penzai_price);
            itemDescription  = (TextView)itemView.findViewById(R.id.item_penzai_description);
            itemPriceCategory  = (TextView)itemView.findViewById(R.id.item_penzai_price_category);
        }
    }
}
