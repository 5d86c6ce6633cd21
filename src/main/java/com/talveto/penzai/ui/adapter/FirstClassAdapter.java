/*
 * Shows a list of class names taken from a JSON array and reports which row was tapped. The caller
 * supplies the array and keeps ownership of it; getItemCount reads its size on each call.
 * onCreateViewHolder inflates the row layout, and bindNoHeadItem writes the "name" field into it.
 * A row tap passes the position to the listener from setListClick, which must be set before the
 * first tap.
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

public class FirstClassAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private JsonArray dataArr ;
    private IOnListClickListener mListClick;

    public FirstClassAdapter(Context context, JsonArray dataArr) {
        this.mContext = context;
        this.dataArr = dataArr;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(mInflater.inflate(R.layout.item_product_class,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem((ListViewHolder) holder,position);
    }

    private void bindNoHeadItem(ListViewHolder holder, int position) {
        // Each element must be a JSON object, or getAsJsonObject throws.
        JsonObject obj = dataArr.get(position).getAsJsonObject();
        // A missing "name" shows as an empty string instead of failing.
        holder.className.setText(GsonJsonUtil.optString(obj.get("name"),""));

        // The position tag is rewritten on every bind, so the shared listener reads the row index
        // a recycled view currently holds.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView className;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            className=itemView.findViewById(R.id.item_class_name);
        }
    }

    /**
     * A single listener instance serves every row and uses the view tag to tell the rows apart.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
          mListClick.onItemClick(position);
        }
    };
}
