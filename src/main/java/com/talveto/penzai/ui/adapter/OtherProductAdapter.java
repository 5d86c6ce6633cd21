/*
 * Lists products from a JSON array as cards. Each card has an image loaded through Glide, a name,
 * a location label, a price per unit and an attribute line; tapping a card opens
 * ProductDetailActivity for that product. The array can be replaced with setData or extended with
 * appendData, and getItemCount always reads whichever array is current.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talveto.penzai.R;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.ui.activity.ProductDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class OtherProductAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private JsonArray dataArr;

    /**
     * Replaces the held array reference. Neither this method nor appendData calls a notify method,
     * so the list is not redrawn from here.
     */
    public void setData(JsonArray dataArr) {
        this.dataArr = dataArr;
    }

    /**
     * Adds into the held array itself, so the array that was passed to the constructor or to
     * setData grows too.
     */
    public void appendData(JsonArray moreArr) {
        this.dataArr.addAll(moreArr);
    }

    public OtherProductAdapter(Context context, JsonArray dataArr) {
        this.mContext = context;
        this.dataArr = dataArr;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder = new ListViewHolder(mInflater.inflate(R.layout.item_penzai_main,
                parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem((ListViewHolder) holder, position);
    }

    private void bindNoHeadItem(ListViewHolder holder, final int position) {
        final JsonObject obj = dataArr.get(position).getAsJsonObject();

        // A missing pics value falls back to a fixed base address. thumbnail(0.2f) shows a preview
        // at 20% size until the full image loads.
        String pics = GsonJsonUtil.optString(obj.get("pics"), "http://test.shop.example/uploads/");
        Glide.with(mContext).load(pics)
                .thumbnail(0.2f)
                .into(holder.itemImage);

        String spotprice = GsonJsonUtil.optString(obj.get("spotprice"), "");
        String name = GsonJsonUtil.optString(obj.get("NAME"), "");
        String name_cus = GsonJsonUtil.optString(obj.get("name"), "");
        // Prefers the lowercase "name" field and falls back to "NAME" when "name" is missing or
        // empty.
        if (!TextUtils.isEmpty(name_cus)) {
            holder.itemName.setText(name_cus);
        } else {
            holder.itemName.setText(name);
        }
        holder.itemPriceCategory.setText(GsonJsonUtil.optString(obj.get("supplier_location"), ""));
        // Example: spotprice "8" and unit "kg" show "￥8/kg". An empty spotprice still leaves the
        // currency sign and slash.
        holder.itemPrice.setText("￥" + spotprice + "/" + GsonJsonUtil.optString(obj.get("unit")));
        // The attribute value is shown as its raw string, without any formatting.
        String ppAttr = GsonJsonUtil.optString(obj.get("ppAttr"));
        holder.itemDescription.setText(ppAttr);

        // The listener captures this row's obj. It sends the product id and the city number from
        // MemberUtils, which is read at click time rather than at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                intent.putExtra("id", GsonJsonUtil.optString(obj.get("id")));
                intent.putExtra("area", MemberUtils.getCityNum(mContext));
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
        TextView itemName, itemPrice, itemDescription;
        TextView itemPriceCategory;
        ImageView itemImage;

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
