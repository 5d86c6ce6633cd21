/*
 * Lists shopping-guide entries by title and opens each entry's "url" in WebViewActivity when
 * tapped. setData swaps the array and appendData adds to it in place; neither notifies the
 * RecyclerView, so the caller refreshes it.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.ui.activity.WebViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ProductDetailGuideAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    private JsonArray dataArr;
    private Context mContext;

    public ProductDetailGuideAdapter(Context context, JsonArray jsonArray) {
        this.mContext = context;
        this.dataArr = jsonArray;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(JsonArray jsonArray) {
        this.dataArr = jsonArray;
    }

    public void appendData(JsonArray jsonArray) {
        // addAll grows the array object held here, which is the caller's own array from the
        // constructor or setData.
        this.dataArr.addAll(jsonArray);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductDetailGuideAdapter.ListViewHolder(mInflater.inflate(R.layout.item_shopping_guide, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem(((ListViewHolder) holder), position);
    }

    private void bindNoHeadItem(ListViewHolder holder, int position) {
        // getAsJsonObject throws if an element is not a JSON object; a missing title shows as
        // empty text.
        final JsonObject obj = dataArr.get(position).getAsJsonObject();
        holder.mTitle.setText(GsonJsonUtil.optString(obj.get("title"), ""));
        // A new listener is set on each bind and captures this row's obj, so a recycled holder
        // opens the URL of the item now bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is passed as the "url" extra for WebViewActivity to load.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", GsonJsonUtil.optString(obj.get("url")));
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
        TextView mTitle;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            mTitle = (TextView) itemView.findViewById(R.id.item_shopping_guide_title);
        }
    }
}
