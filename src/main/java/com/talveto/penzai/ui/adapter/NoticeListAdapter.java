/*
 * Shows a JSON array of notices as RecyclerView rows, each showing only the notice's "title".
 * Binding tags each row with its position, and one shared click listener reports that position to
 * the listener given through setListClick. That listener must be set before rows are tapped. The
 * caller then looks the notice up by index in its own array.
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

public class NoticeListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Each element must be a JsonObject; only its "title" member is read.
     */
    private JsonArray dataArr;
    private IOnListClickListener mListClick;
    private LayoutInflater mInflater;

    public NoticeListAdapter(Context context, JsonArray dataArr) {
        mContext = context;
        this.dataArr = dataArr;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ListViewHolder holder = null;

        holder = new ListViewHolder(mInflater.inflate(R.layout.item_notice, viewGroup, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindNoHeadItem((ListViewHolder) viewHolder, position);
    }

    private void bindNoHeadItem(final ListViewHolder holder, final int position) {
        final JsonObject object = dataArr.get(position).getAsJsonObject();

        // The empty string is passed as the fallback for a missing title.
        holder.noticeTitle.setText(GsonJsonUtil.optString(object.get("title"),""));

        // Re-tagged on every bind since row views are recycled across positions.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView noticeTitle;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            noticeTitle = (TextView) itemView.findViewById(R.id.notice_title);
        }
    }

    /**
     * Passes the position as an int, not the JsonObject, to onItemClick(int).
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            mListClick.onItemClick(tag);
        }
    };
}
