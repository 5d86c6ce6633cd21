/*
 * Shows product index names, with the selected one in orange and the rest in gray. isClicks holds
 * one flag per element and starts with index 0 selected. A tap moves the selection and passes its
 * position to the listener from setListClick. The array is set only in the constructor, where the
 * flags are sized to it.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 产品分类导航adapter
 */
public class ProductIndexAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    private JsonArray mJsonArray;
    private Context mContext;
    private List<Boolean> isClicks;

    private IOnListClickListener mListClick;

    public void setListClick(IOnListClickListener Click) {
        this.mListClick = Click;
    }

    public ProductIndexAdapter(Context context, JsonArray jsonArray) {
        this.mContext = context;
        isClicks = new ArrayList<Boolean>();
        for (int i = 0; i < jsonArray.size(); i++) {
            isClicks.add(false);
        }
        // An empty array throws here, since set(0, …) needs at least one element.
        isClicks.set(0, true);
        this.mJsonArray = jsonArray;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductIndexAdapter.ListViewHolder(mInflater.inflate(R.layout.item_index_name, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem(((ListViewHolder) holder), position);
    }

    private void bindNoHeadItem(ListViewHolder holder, int position) {
        final JsonObject obj = mJsonArray.get(position).getAsJsonObject();
        String name = GsonJsonUtil.optString(obj.get("name"), "");
        holder.itemIndexName.setText(name);
        // The tag gives mClick, which all rows share, the position of the tapped row.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
        // Colours are chosen from the flags on every bind, so a recycled holder never keeps the
        // last row's highlight.
        if (isClicks.get(position)) {
            holder.itemIndexName.setTextColor(mContext.getResources().getColor(R.color.orange));
        } else {
            holder.itemIndexName.setTextColor(mContext.getResources().getColor(R.color.gray_color_font));
        }
    }

    @Override
    public int getItemCount() {
        return mJsonArray.size();
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        TextView itemIndexName;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemIndexName = (TextView) itemView.findViewById(R.id.item_index_name);
        }
    }


    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the flags change here; the highlight updates when rows are bound again, as the
            // RecyclerView is not notified.
            int position = (int) v.getTag();
            for (int i = 0; i < isClicks.size(); i++) {
                isClicks.set(i, false);
            }
            isClicks.set(position, true);
            // setListClick must be called first, since mListClick is used without a check.
            mListClick.onItemClick(position);
        }
    };
}
