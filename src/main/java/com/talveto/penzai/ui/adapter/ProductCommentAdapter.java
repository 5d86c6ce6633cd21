/*
 * Binds a JSON array of product reviews to rows that show a labelled score, the remark and a
 * shortened date. When the review has photos, the row also shows a three-column grid of them. Each
 * such row gets its own ProductCommentPhotoAdapter built from that review's commentImages array,
 * and rows without photos hide the grid.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ProductCommentAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    private JsonArray dataArr;
    private Context mContext;
    /**
     * Holds only the photo adapter built most recently; each bound row still keeps its own adapter
     * in its grid.
     */
    private ProductCommentPhotoAdapter productCommentPhotoAdapter;


    public ProductCommentAdapter(Context context, JsonArray jsonArray) {
        this.mContext = context;
        this.dataArr = jsonArray;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductCommentAdapter.ListViewHolder(mInflater.inflate(R.layout.item_product_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem(((ListViewHolder) holder), position);
    }

    private void bindNoHeadItem(ListViewHolder holder, int position) {
        final JsonObject obj = dataArr.get(position).getAsJsonObject();

        // The score follows a fixed label, e.g. a score of "5" gives "质量评价：5".
        holder.score.setText("质量评价：" + GsonJsonUtil.optString(obj.get("score"), ""));
        holder.remark.setText(GsonJsonUtil.optString(obj.get("remark"), ""));
        // Keeps the first 16 characters of the date, e.g. "2020-01-02 03:04:05" becomes
        // "2020-01-02 03:04"; shorter or missing dates show whole.
        String createDate = GsonJsonUtil.optString(obj.get("createDate"), "");
        holder.createDate.setText(createDate.substring(0, Math.min(16, createDate.length())));
        // Throws if "commentImages" is absent, since get returns null. When it is not an array,
        // the grid is hidden as for an empty one.
        if(obj.get("commentImages").isJsonArray()){
            JsonArray commentImageArr = obj.get("commentImages").getAsJsonArray();
            if (commentImageArr.size() > 0) {
                // The grid's layout manager and settings are set on every bind, since the holder
                // may be recycled from a row that hid the grid.
                holder.photoGv.setLayoutManager(new GridLayoutManager(mContext, 3));
                holder.photoGv.setFocusable(false);
                // Nested scrolling is off so the outer list handles scrolling over the photo grid.
                holder.photoGv.setNestedScrollingEnabled(false);
                holder.photoGv.setHasFixedSize(true);
                // VISIBLE must be set again because a recycled holder may still carry GONE from a
                // review without photos.
                holder.photoGv.setVisibility(View.VISIBLE);
                productCommentPhotoAdapter = new ProductCommentPhotoAdapter(mContext, commentImageArr);
                holder.photoGv.setAdapter(productCommentPhotoAdapter);
            } else {
                // Hiding the grid also stops a recycled holder from showing the previous review's
                // photos.
                holder.photoGv.setVisibility(View.GONE);
            }
        } else {
            holder.photoGv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }


    private class ListViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView score, remark, createDate;
        RecyclerView photoGv;

        /**
         * The views are looked up once per inflated row and kept here, so binds reuse them without
         * calling findViewById again.
         */
        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            score = (TextView) itemView.findViewById(R.id.item_product_comment_score);
            remark = (TextView) itemView.findViewById(R.id.item_product_comment_remark);
            createDate = (TextView) itemView.findViewById(R.id.item_product_comment_date);
            photoGv = (RecyclerView) itemView.findViewById(R.id.item_product_comment_photo_gv);
        }
    }
}
