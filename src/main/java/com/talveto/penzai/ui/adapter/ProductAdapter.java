/*
 * Binds a JSON array of products to list rows and opens a product detail screen when a row is
 * tapped. Each row shows an image loaded with Glide if the URL ends in jpg, png or jpeg, and a
 * default picture otherwise. It also shows the name, location, price per unit and an attribute
 * string. setData replaces the array and appendData grows it in place; neither notifies the
 * RecyclerView, so the caller must refresh it after either.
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

public class ProductAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    private JsonArray dataArr;
    private Context mContext;

    public ProductAdapter(Context context, JsonArray jsonArray) {
        this.mContext = context;
        this.dataArr = jsonArray;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(JsonArray jsonArray){
        this.dataArr = jsonArray;
    }

    public void appendData(JsonArray jsonArray){
        // addAll adds into the array object held here, which is the one passed to the constructor
        // or setData, so the caller's array grows as well.
        this.dataArr.addAll(jsonArray);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductAdapter.ListViewHolder(mInflater.inflate(R.layout.item_penzai_main, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem(((ListViewHolder) holder), position);
    }

    private void bindNoHeadItem(ListViewHolder holder, int position) {
        final JsonObject obj = dataArr.get(position).getAsJsonObject();
        String img_url = GsonJsonUtil.optString(obj.get("pics"),
                "http://test.example/uploads/");
        // The format is the lowercased text after the last dot: "a/b.JPG" gives "jpg". With no dot
        // the whole URL is used. The default URL used when pics is absent has no such ending, so
        // it falls to the default image.
        String[] pics = img_url.split("\\.");
        String icon_format = "";
        for (int i = 0; i < pics.length; i++) {
            icon_format = pics[pics.length - 1].toLowerCase();
        }

        if (icon_format.equals("jpg") || icon_format.equals("png") || icon_format.equals("jpeg")) {
            // thumbnail(0.2f) shows a copy at a fifth of the size while the full image loads.
            Glide.with(mContext).load(img_url).thumbnail(0.2f).into(holder.itemImage);
        } else {
            // Setting the resource here also replaces an image left over in a recycled holder.
            holder.itemImage.setImageResource(R.mipmap.ic_default_adimage);
        }

        String price = GsonJsonUtil.optString(obj.get("price"), "");
        String price_category = GsonJsonUtil.optString(obj.get("supplier_location"), "");
        GsonJsonUtil.optString(obj.get("IsCloudWarehouse"), "");

        holder.itemPriceCategory.setText(price_category);
        holder.itemName.setText(GsonJsonUtil.optString(obj.get("NAME"), ""));
        // Example: price "12" and unit "kg" show as "￥12/kg".
        holder.itemPrice.setText("￥" + price + "/" + GsonJsonUtil.optString(obj.get("unit")));
        // ASCII colons and commas become full-width ones, e.g. "size:L,color:red" shows as
        // "size：L，color：red".
        String description = (GsonJsonUtil.optString(obj.get("ppAttr"))).replace(":", "：").replace(",", "，");
        holder.itemDescription.setText(description);

        // The listener captures this row's obj, so each rebind replaces it with the new item's id
        // and area.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        TextView itemName, itemPrice, itemDescription, itemPriceCategory;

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
