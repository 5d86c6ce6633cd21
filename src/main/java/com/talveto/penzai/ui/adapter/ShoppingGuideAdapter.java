/*
 * Shows one title row per object in a Gson array and reports a tapped row's position to the
 * listener set through setListClick.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ShoppingGuideAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private JsonArray mJsonArray;
    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;
    public void setListClick(IOnListClickListener listClick){
        this.mListClick = listClick;
    }
    public ShoppingGuideAdapter(Context context, JsonArray jsonArray) {
        this.mContext = context;
        this.mJsonArray = jsonArray;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * One listener serves every row and reads the position from the tag set at bind; setListClick
     * must run before any row is tapped.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = (int) v.getTag();
            mListClick.onItemClick(i);
        }
    };
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(mInflater.inflate(R.layout.item_shopping_guide, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem(((ListViewHolder) holder), position);
    }

    private void bindNoHeadItem(ListViewHolder holder, int position) {
        JsonObject obj = mJsonArray.get(position).getAsJsonObject();
        // A missing title shows as empty text.
        holder.mTitle.setText(GsonJsonUtil.optString(obj.get("title"),""));
        // The tag is the position at bind time, and the click listener reads it back.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }
    @Override
    public int getItemCount() {
        return mJsonArray.size();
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
