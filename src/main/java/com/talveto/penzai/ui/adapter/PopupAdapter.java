/*
 * Shows a list of names from a JSON array and reports taps back by position. Each bound text view
 * stores its position in its tag and shares the single mClick listener. That listener forwards the
 * position to the IOnListClickListener given through setListClick. setData and appendData change
 * the array that getItemCount reads.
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

public class PopupAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private JsonArray dataArr;
    private IOnListClickListener mListClick;

    public PopupAdapter(Context context, JsonArray dataArr) {
        this.mContext = context;
        this.dataArr = dataArr;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListClick(IOnListClickListener onListClick) {
        this.mListClick = onListClick;
    }

    /**
     * Replaces the held array reference; this method does not notify the adapter.
     */
    public void setData(JsonArray dataArr) {
        this.dataArr = dataArr;
    }

    /**
     * Adds into the held array itself, so any outside reference to that array sees the new items
     * too.
     */
    public void appendData(JsonArray moreArr) {
        this.dataArr.addAll(moreArr);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder = new ListViewHolder(mInflater.inflate(R.layout.item_popupwindow,
                parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem((ListViewHolder) holder, position);
    }

    /**
     * One listener serves every row and reads the position from the view's tag. setListClick must
     * have been called before the first tap, because mListClick is called without a check.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            mListClick.onItemClick(position);
        }
    };

    private void bindNoHeadItem(ListViewHolder holder, final int position) {
        final JsonObject obj = dataArr.get(position).getAsJsonObject();
        holder.itemPopupTv.setText(GsonJsonUtil.optString(obj.get("name"),""));
        // The tag is rewritten on every bind, so a recycled view reports the position it is
        // showing now.
        holder.itemPopupTv.setTag(position);
        holder.itemPopupTv.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }

    static class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView itemPopupTv;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemPopupTv = (TextView) itemView.findViewById(R.id.item_popup_tv);
        }
    }
}
