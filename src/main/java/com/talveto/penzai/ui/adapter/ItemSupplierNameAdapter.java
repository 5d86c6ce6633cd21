/*
 * Shows a list of string maps as RecyclerView rows, each row displaying only the map's "brand"
 * value. onCreateViewHolder inflates item_supplier_name and onBindViewHolder fills the text and
 * tags the row view with its position. One shared click listener reads that tag back and reports
 * the position to the listener given through setListClick, so setListClick has to be called before
 * any row can be tapped.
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
import java.util.Map;

public class ItemSupplierNameAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Row data read by position; each map must hold a "brand" entry for its row to show a name.
     */
    private List<Map<String,String>> mList;
    private IOnListClickListener mListClick;
    private LayoutInflater mInflater;

    public ItemSupplierNameAdapter(Context context, List<Map<String,String>> list) {
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ListViewHolder holder = null;

            holder = new ListViewHolder(mInflater.inflate(R.layout.item_supplier_name, viewGroup, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem((ListViewHolder) holder, position);
    }

    private void bindNoHeadItem(final ListViewHolder holder, final int position) {
        final Map<String,String> map = mList.get(position);

        // A map with no "brand" key gives null here, which leaves the row's text empty.
        holder.itemSupplierName.setText(map.get("brand"));

        // The tag is rewritten on every bind because RecyclerView reuses row views for other
        // positions; a stale tag would report the wrong row.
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

            itemSupplierName  = (TextView)itemView.findViewById(R.id.item_supplier_name);
        }
    }

    /**
     * One listener for all rows; it turns the Integer tag set in bindNoHeadItem back into the
     * position passed to onItemClick(int).
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            mListClick.onItemClick(tag);
        }
    };
}
