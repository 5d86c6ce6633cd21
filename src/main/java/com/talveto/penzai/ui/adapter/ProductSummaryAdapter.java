/*
 * Lists groups of product names, each under a heading, with the names of a group in a three-column
 * grid run by ItemProductSummaryNameAdapter. Each element of mapList is one group, keyed by its
 * heading. Tapping a name puts it in the result Intent as "productIndex", sets RESULT_OK on the
 * ProductSummaryActivity that owns the list, and finishes that activity. getAssort builds the list
 * of headings, shortening two of them to one character.
 */
package com.talveto.penzai.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.ui.activity.ProductSummaryActivity;
import com.talveto.penzai.ui.fragment.ProductFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductSummaryAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Map<String, List<String>>> mapList;

    public ProductSummaryAdapter(Context context, List<Map<String, List<String>>> mapList) {
        this.mContext = context;
        this.mapList = mapList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Filled by sort, and null until sort or getAssort first runs; each call replaces it with a
     * new list.
     */
    public List<String> firstList;

    public List<String> getAssort() {
        sort();
        return firstList;
    }

    /**
     * Collects every key of every map in list order; "其它" becomes "其" and "全部" becomes "全".
     * Example: [{"A": …}, {"全部": …}] gives ["A", "全"]. A null mapList gives an empty list.
     */
    public void sort() {
        firstList = new ArrayList<>();
        if (mapList == null) {
            return;
        }
        for (Map<String, List<String>> map : mapList) {
            for (final String key : map.keySet()) {
                if (key.equals("其它")) {
                    firstList.add("其");
                } else if (key.equals("全部")) {
                    firstList.add("全");
                } else
                    firstList.add(key);
            }
        }

    }

    /**
     * Holds only the grid adapter made for the most recently bound row.
     */
    private ItemProductSummaryNameAdapter itemProductSummaryNameAdapter;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductSummaryAdapter.ListViewHolder(mInflater.inflate(R.layout.item_product_summary, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem(((ListViewHolder) holder), position);
    }

    private void bindNoHeadItem(ListViewHolder holder, int position) {
        Map<String, List<String>> map = mapList.get(position);
        final List<String> productIndexList = new ArrayList<>();

        // If one map has several keys, the heading ends as the last key iterated, and the grid
        // shows all their names in that order.
        for (String key : map.keySet()) {
            if (key.equals("全部")) {
                // The heading is hidden for "全部" and shown again for other keys, as holders are
                // recycled.
                holder.itemPinYin.setVisibility(View.GONE);
            } else {
                holder.itemPinYin.setVisibility(View.VISIBLE);
            }
            holder.itemPinYin.setText(key);
            List<String> list = map.get(key);
            // A null list for a key makes addAll throw.
            productIndexList.addAll(list);
        }
        itemProductSummaryNameAdapter = new ItemProductSummaryNameAdapter(mContext, productIndexList);
        holder.itemProductIndexRv.setLayoutManager(new GridLayoutManager(mContext, 3));
        holder.itemProductIndexRv.setFocusable(false);
        holder.itemProductIndexRv.setNestedScrollingEnabled(false);
        holder.itemProductIndexRv.setHasFixedSize(true);
        holder.itemProductIndexRv.setAdapter(itemProductSummaryNameAdapter);
        itemProductSummaryNameAdapter
                .setListClick(new OnListClickListener() {
                    @Override
                    public void onItemClick(int postion) {
                        super.onItemClick(postion);
                        // The cast requires the adapter's context to be a ProductSummaryActivity.
                        ProductSummaryActivity activity = (ProductSummaryActivity) mContext;
                        Intent intent = new Intent();
                        intent.setClass(mContext, ProductFragment.class);
                        // productIndexList is final and made per bind, so a tap returns a name
                        // from the row this listener was set on.
                        intent.putExtra("productIndex", productIndexList.get(postion));
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mapList.size();
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        TextView itemPinYin;
        RecyclerView itemProductIndexRv;
        private ListViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemPinYin = (TextView) itemView.findViewById(R.id.item_pinyin);
            itemProductIndexRv = (RecyclerView) itemView.findViewById(R.id.item_product_index_rv);
        }
    }
}
