/*
 * Shows a plain list of strings, one text row each, and reports which row was tapped. The caller's
 * list is kept as given; getItemCount and bindNoHeadItem read it on each call. onCreateViewHolder
 * inflates the row layout, and each bind writes one string and tags the row with its position. A
 * tap sends that position to the listener set by setListClick.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveto.penzai.R;

import java.util.List;

public class ItemProductSummaryNameAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mList ;
    private IOnListClickListener mListClick;

    public ItemProductSummaryNameAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(mInflater.inflate(R.layout.item_supplier_name,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem((ListViewHolder) holder,position);
    }

    private void bindNoHeadItem(ListViewHolder holder, int position) {
        // The adapter position is the list index, since there is no header row.
        String name= mList.get(position);

        holder.itemSupplierName.setText(name);

        // The position tag is rewritten on each bind, so a recycled row reports the index it
        // currently shows.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView itemSupplierName;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemSupplierName=itemView.findViewById(R.id.item_supplier_name);
        }
    }

    /**
     * A single listener is shared by all rows and gets the tapped index from the view tag.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            mListClick.onItemClick(position);
        }
    };
}
