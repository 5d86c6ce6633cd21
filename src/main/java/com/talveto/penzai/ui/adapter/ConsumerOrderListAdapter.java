/*
 * Lists consumer orders in groups. Each outer row shows a date and a total, and holds a nested
 * list of order entries drawn by ConsumerOrderListDataAdapter. Every bind builds a fresh inner
 * adapter from the row's "data" array. That adapter's click handler opens
 * ConsumerOrderDetailActivity for the tapped entry. A tap on the outer row itself sends the outer
 * position to the listener set with setListClick.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.ui.activity.shopbg.ConsumerOrderDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ConsumerOrderListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private JsonArray dataArr ;
    private IOnListClickListener mListClick;

    public ConsumerOrderListAdapter(Context context, JsonArray dataArr) {
        this.mContext = context;
        this.dataArr = dataArr;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(mInflater.inflate(R.layout.item_consumer_order,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem((ListViewHolder) holder,position);
    }

    private void bindNoHeadItem(ListViewHolder holder, int position) {

        JsonObject obj = dataArr.get(position).getAsJsonObject();
        // Missing fields fall back to fixed defaults, so a row with neither field shows
        // "2019-01-01    合计：00.00元".
        String orderDate = GsonJsonUtil.optString(obj.get("orderTime"),"2019-01-01");
        String costTotal = GsonJsonUtil.optString(obj.get("total_fee"),"00.00");

        holder.orderDate.setText(orderDate+"    合计："+costTotal+"元");

        // "data" must be present and be an array, or getAsJsonArray throws. A new inner adapter is
        // built on each bind, so a recycled row never keeps another order's entries.
        holder.consumerOrderListDataAdapter=new ConsumerOrderListDataAdapter(mContext,obj.get("data").getAsJsonArray());

        // The position this listener receives is the index inside the inner list, not the outer
        // row position.
        holder.consumerOrderListDataAdapter.setListClick(new OnListClickListener(){

            @Override
            public void onItemClick(int position) {
                super.onItemClick(position);
                Intent intent=new Intent(mContext, ConsumerOrderDetailActivity.class);
                // obj is captured from this bind, so the "id" comes from the tapped entry of this
                // order group, or is an empty string if the entry has no "id".
                intent.putExtra("id",GsonJsonUtil.optString(obj.get("data").getAsJsonArray().get(position).getAsJsonObject().get("id"),""));
                mContext.startActivity(intent);

            }
        });

        holder.orderDataRv.setAdapter(holder.consumerOrderListDataAdapter);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);

    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView orderDate;
        RecyclerView orderDataRv;
        ConsumerOrderListDataAdapter consumerOrderListDataAdapter;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            orderDate=itemView.findViewById(R.id.item_order_date);
            orderDataRv=itemView.findViewById(R.id.item_order_data_rv);
            // The inner list scrolls inside the outer one. Turning off nested scrolling and focus
            // lets the outer list keep the scroll gestures and stops focus from jumping into an
            // inner row.
            orderDataRv.setLayoutManager(new LinearLayoutManager(mContext));
            orderDataRv.setFocusable(false);
            orderDataRv.setNestedScrollingEnabled(false);
            // This tells RecyclerView that the inner list's own size does not change when its
            // items change.
            orderDataRv.setHasFixedSize(true);

        }
    }

    /**
     * One listener is shared by all outer rows; the row index comes from the view tag set in
     * bindNoHeadItem.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
          mListClick.onItemClick(position);
        }
    };
}
