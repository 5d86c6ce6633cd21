/*
 * Loads each review photo into a grid cell with Glide. Each array element is an object whose
 * "image" member is an object with its own "image" string, the file name. That name is appended to
 * the API root and a fixed upload path to form the URL.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talveto.penzai.R;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ProductCommentPhotoAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    private JsonArray dataArr;
    private Context mContext;

    public ProductCommentPhotoAdapter(Context context, JsonArray jsonArray) {
        this.mContext = context;
        this.dataArr = jsonArray;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductCommentPhotoAdapter.ListViewHolder(mInflater.inflate(R.layout.item_product_comment_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem(((ListViewHolder) holder), position);
    }

    private void bindNoHeadItem(ListViewHolder holder, int position) {
        // Reads element.image here and that object's image field on the next line; getAsJsonObject
        // throws if an element is not a JSON object.
        final JsonObject obj = GsonJsonUtil.optJsonObject(dataArr.get(position).getAsJsonObject().get("image"));
        // Example: a file name "a.jpg" gives APIRoot + "/uploadImage/pfordercomment/a.jpg"; a
        // missing name leaves the URL ending in the path's slash.
        String img_url = GlobalVariableBean.APIRoot + "/uploadImage/pfordercomment/" + GsonJsonUtil.optString(obj.get("image"), "");
        // The placeholder shows while loading and the error drawable shows if loading fails;
        // dontAnimate skips the crossfade when a recycled cell gets a new image.
        Glide.with(mContext).load(img_url)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.default_error)
                .dontAnimate()
                .into(holder.photo);
    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView photo;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            photo = (ImageView) itemView.findViewById(R.id.item_product_comment_photo_iv);
        }
    }
}
