/*
 * Binds a Gson array of product objects into product cards showing image, name, price with unit,
 * supplier location and attributes. A tap on a card opens ProductDetailActivity with the product's
 * id and area. setData swaps in another array and appendData adds to the current one; neither
 * notifies the RecyclerView.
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

import com.bumptech.glide.Glide;
import com.talveto.penzai.R;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.ui.activity.ProductDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class SearchProductListResultAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private JsonArray dataArr;
    private LayoutInflater mInflater;

    public SearchProductListResultAdapter(Context mContext, JsonArray jsonArray) {
        this.mContext = mContext;
        this.dataArr = jsonArray;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(JsonArray jsonArray){
        this.dataArr = jsonArray;
    }

    public void appendData(JsonArray jsonArray){
        // Adds in place to the array object currently held, so the array passed to the constructor
        // or setData grows as well.
        this.dataArr.addAll(jsonArray);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(mInflater.inflate(R.layout.item_penzai_main, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem(((ListViewHolder) holder), position);
    }

    /**
     * item绑定
     */
    private void bindNoHeadItem(ListViewHolder holder, final int position) {
        final JsonObject obj = dataArr.get(position).getAsJsonObject();
        // A missing pics value falls back to the given default string.
        String pics = GsonJsonUtil.optString(obj.get("pics"), "http://uploads.test.example/uploads/");
        // flag ends up as the lowercased text after the last dot: "a/b.JPG" gives "jpg". A value
        // with no dot gives the whole string, which shows the default image.
        String[] suffix = pics.split("\\.");
        String flag = "";
        for (int i = 0; i < suffix.length; i++) {
            flag = suffix[suffix.length - 1].toLowerCase();
        }
        if (flag.equals("jpg") || flag.equals("png") || flag.equals("jpeg")) {
            Glide.with(mContext)
                    .load(pics)
                    .thumbnail(0.2f)
                    .into(holder.itemImage);
        } else {
            holder.itemImage.setImageResource(R.mipmap.ic_default_adimage);
        }
        String price = GsonJsonUtil.optString(obj.get("price"), "");
        String supplier_location = GsonJsonUtil.optString(obj.get("supplier_location"), "");
        GsonJsonUtil.optString(obj.get("IsCloudWarehouse"), "");
        holder.itemPriceCategory.setText(supplier_location);
        holder.itemName.setText(GsonJsonUtil.optString(obj.get("NAME"), ""));
        // Price "12" with unit "pot" shows "￥12/pot".
        holder.itemPrice.setText("￥" + price + "/" + GsonJsonUtil.optString(obj.get("unit")));

        // Swaps ASCII colons and commas for full-width ones: "h:30,w:20" becomes "h：30，w：20".
        String ppAttr = GsonJsonUtil.optString(obj.get("ppAttr"))
                .replace(":", "：").replace(",", "，");
        holder.itemDescription.setText(ppAttr);
        // The listener captures obj, so the tap uses the object bound at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                intent.putExtra("id", GsonJsonUtil.optString(obj.get("id")));
                intent.putExtra("area", GsonJsonUtil.optString(obj.get("area"), ""));
                mContext.startActivity(intent);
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
            itemImage = (ImageView) itemView.findViewById(R.id.item_penzai_iv);
            itemName = (TextView) itemView.findViewById(R.id.item_penzai_name);
            itemPrice = (TextView) itemView.findViewById(R.id.item_penzai_price);
            itemDescription = (TextView) itemView.findViewById(R.id.item_penzai_description);
            itemPriceCategory = (TextView) itemView.findViewById(R.id.item_penzai_price_category);
        }
    }
}
