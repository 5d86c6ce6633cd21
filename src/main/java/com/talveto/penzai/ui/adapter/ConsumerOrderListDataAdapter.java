/*
 * Draws the entries of one order group, each as a summary line plus lines for own-product and
 * cloud-product totals. It also shows or hides a take-product marker. The parent list creates this
 * adapter and supplies the JSON array. A row tap sends the entry's index to the listener set
 * through setListClick.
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

public class ConsumerOrderListDataAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private JsonArray dataArr ;
    private IOnListClickListener mListClick;

    public ConsumerOrderListDataAdapter(Context context, JsonArray dataArr) {
        this.mContext = context;
        this.dataArr = dataArr;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(mInflater.inflate(R.layout.item_consumer_order_data,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem((ListViewHolder) holder,position);
    }

    private void bindNoHeadItem(ListViewHolder holder, int position) {

        JsonObject obj = dataArr.get(position).getAsJsonObject();
        // Every missing field falls back to a default: a fixed date for the time, "0" for sex and
        // empty strings for the rest.
        String orderTime = GsonJsonUtil.optString(obj.get("ordertime"),"2019-01-01");
        String address = GsonJsonUtil.optString(obj.get("consigneeAdds"),"");
        String consignee = GsonJsonUtil.optString(obj.get("placeOrder"),"");
        // Only the value "1" maps to 男. Any other value, including a missing field that defaults
        // to "0", maps to 女.
        String sex = GsonJsonUtil.optString(obj.get("placeSex"),"0").equals("1")?"男":"女";
        String costTotal = GsonJsonUtil.optString(obj.get("total_fee"),"");
        String myProductCostTotal = GsonJsonUtil.optString(obj.get("myTotal_fee"),"");
        String takeProductWay = GsonJsonUtil.optString(obj.get("takeProductWay"),"");
        String cloudProductCostTotal = GsonJsonUtil.optString(obj.get("cloudTotal_fee"),"");
        String deductCostTotal = GsonJsonUtil.optString(obj.get("deductTotal_fee"),"");

        // The summary joins fields with two spaces, e.g. "2019-05-02  addr  Li  男  30元"; with
        // empty fields only the separators and "元" remain.
        holder.orderTime.setText(orderTime+"  "+address+"  "+consignee+"  "+sex+"  "+costTotal+"元");
        holder.myTotalFee.setText("本店自营产品："+myProductCostTotal+"元");
        // The marker is shown only when takeProductWay is exactly "1"; otherwise it is removed
        // from layout.
        holder.takeProductWay.setVisibility(takeProductWay.equals("1")?View.VISIBLE:View.GONE);
        // The cloud total and the profit share appear together on one line.
        holder.cloudTotalFee.setText("本市云仓产品："+cloudProductCostTotal+"元  利润分成："+deductCostTotal+"元");




        // The tag is refreshed on every bind so that recycled rows report their current index.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView orderTime;
        TextView myTotalFee;
        TextView takeProductWay;
        TextView cloudTotalFee;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            orderTime=itemView.findViewById(R.id.item_order_data_time);
            myTotalFee=itemView.findViewById(R.id.my_total_fee);
            takeProductWay=itemView.findViewById(R.id.take_product_way);
            cloudTotalFee=itemView.findViewById(R.id.cloud_total_fee);
        }
    }

    /**
     * One listener is shared by all rows and reads the index from the tapped view's tag.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            mListClick.onItemClick(position);
        }
    };
}
