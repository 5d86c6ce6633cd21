/*
 * Shows a JSON array of products with their price make-up as RecyclerView rows. Each row shows an
 * image, a name, the added price plus any shop markup, and an attribute strip. The data handling,
 * image check, position tagging and click path are the same as in ManagePlatformProductAdapter:
 * setData and appendData leave notifying the RecyclerView to the caller, and a tap hands the row's
 * JsonObject to the listener from setListClick. The difference is the price line, which either
 * shows a single figure or a sum worked out in BigDecimal.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talveto.penzai.R;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.view.SmallPpAttrLinear;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

public class ManagePriceAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Each element must be a JsonObject with "pics", numeric "addedPrice" and "shop_markup_price"
     * values, "productName" and a "ppAttr" array.
     */
    private JsonArray dataArr;
    private IOnListClickListener mListClick;
    private LayoutInflater mInflater;

    public ManagePriceAdapter(Context context, JsonArray dataArr) {
        mContext = context;
        this.dataArr = dataArr;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    public void setData(JsonArray array) {
        this.dataArr = array;
    }

    public void appendData(JsonArray array) {
        // Grows the array object currently held, which may be the caller's own array.
        this.dataArr.addAll(array);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ListViewHolder holder = null;

        holder = new ListViewHolder(mInflater.inflate(R.layout.item_manage_price, viewGroup, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindNoHeadItem((ListViewHolder) viewHolder, position);
    }

    private void bindNoHeadItem(final ListViewHolder holder, final int position) {
        final JsonObject object = dataArr.get(position).getAsJsonObject();

        String pic_string = GsonJsonUtil.optString(object.get("pics"),"http://images.example/uploads/");
        // the file extension is the part after the last dot
        String tags[] = pic_string.split("\\.");
        String last_tag = "";
        // Each pass stores the same lowercased last piece of the split. For example, "x/y.Jpeg"
        // gives "jpeg".
        for(int i = 0;i < tags.length;i++) {
            last_tag = tags[tags.length - 1].toLowerCase();
        }
        // Only jpg, png and jpeg endings are loaded by Glide with a 20% thumbnail first; every
        // other ending gets the default image.
        if(last_tag.equals("jpg") || last_tag.equals("png") || last_tag.equals("jpeg")) {
            Glide.with(mContext)       // activity,fragment 后的生命周期跟随着activity,fragment
                    .load(pic_string)
                    .thumbnail(0.2f)
                    .into(holder.itemImage);
        }else {
            holder.itemImage.setImageResource(R.mipmap.ic_default_adimage);
        }
        // Both prices must parse as floats; an empty or missing value throws
        // NumberFormatException.
        float addedPrice = Float.parseFloat(GsonJsonUtil.optString(object.get("addedPrice"),""));
        float shopMarkupPrice = Float.parseFloat(GsonJsonUtil.optString(object.get("shop_markup_price"),""));
        holder.itemName.setText(GsonJsonUtil.optString(object.get("productName"),""));
        // When the markup is zero only the added price shows, for example "￥8.0".
        if(shopMarkupPrice == 0) {
            holder.itemPrice.setText("￥" + addedPrice);
        }else {
            // The total is built from each float's printed string, so 10.5 and 2.3 add as decimals
            // to 12.8 and not to a float near it. The row then shows "￥10.5 + 2.3 = ￥12.8".
            holder.itemPrice.setText("￥" + addedPrice + " + " + shopMarkupPrice + " = ￥" + new BigDecimal(String.valueOf(addedPrice)).add(new BigDecimal(String.valueOf(shopMarkupPrice))));
        }

        JsonArray ppAttr = object.get("ppAttr").getAsJsonArray();
        SmallPpAttrLinear.setPpAttr(mContext,holder.itemProperty,ppAttr,"name","v1","v2","dw");

        // A fresh tag on each bind keeps a recycled view pointing at its current position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }

    static class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView itemImage;
        TextView itemName;
        TextView itemPrice;
        TextView itemDescription;
        LinearLayout itemProperty;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            itemImage  = (ImageView) itemView.findViewById(R.id.item_penzai_iv);
            itemName  = (TextView)itemView.findViewById(R.id.item_penzai_name);
            itemPrice  = (TextView)itemView.findViewById(R.id.item_penzai_price);
            itemDescription  = (TextView)itemView.findViewById(R.id.item_penzai_description);
            itemProperty  = (LinearLayout)itemView.findViewById(R.id.product_layout_property);
        }
    }

    /**
     * Reads the position tag back and passes that row's JsonObject to onItemClick(Object).
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            mListClick.onItemClick(dataArr.get(tag).getAsJsonObject());
        }
    };
}
