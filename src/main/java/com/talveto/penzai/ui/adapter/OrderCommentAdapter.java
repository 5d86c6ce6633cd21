/*
 * Shows a JSON array of order comments as rows, each showing the "remark" text and a shortened
 * "createDate". Rows have no click handling. The adapter has no setData or appendData, so it
 * always reads the array given to its constructor; changes made to that array elsewhere show only
 * after the RecyclerView is notified.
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

public class OrderCommentAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Each element must be a JsonObject with "remark" and "createDate" members.
     */
    private JsonArray dataArr;
    private LayoutInflater mInflater;

    public OrderCommentAdapter(Context context, JsonArray dataArr) {
        mContext = context;
        this.dataArr = dataArr;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ListViewHolder holder;

        holder = new ListViewHolder(mInflater.inflate(R.layout.item_order_comment, viewGroup, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindNoHeadItem((ListViewHolder) viewHolder, position);
    }

    private void bindNoHeadItem(final ListViewHolder holder, final int position) {
        final JsonObject object = dataArr.get(position).getAsJsonObject();

        // The empty string is passed as the fallback for a missing remark.
        holder.remark.setText(GsonJsonUtil.optString(object.get("remark"),""));
        // Keeps the first 16 characters, so "2020-01-02 13:45:10" becomes "2020-01-02 13:45"; a
        // shorter date, such as one without its time, shows whole.
        String createDate = GsonJsonUtil.optString(object.get("createDate"),"");
        holder.createDate.setText(createDate.substring(0, Math.min(16, createDate.length())));
    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }

    /**
     * Holds the two text views found once per inflated row, so binding does not repeat
     * findViewById.
     */
    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView remark;
        TextView createDate;

        private ListViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            remark  = (TextView)itemView.findViewById(R.id.item_comment);
            createDate  = (TextView)itemView.findViewById(R.id.item_comment_date);
        }
    }
}
