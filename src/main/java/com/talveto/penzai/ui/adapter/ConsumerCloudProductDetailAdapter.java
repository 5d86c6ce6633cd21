/*
 * Shows the cloud-stock products of a consumer order as cards with name, quantity, unit price, a
 * specification row and an image. The caller passes in the bean list, and the adapter keeps that
 * same list object. onCreateViewHolder inflates the card layout, and onBindViewHolder hands each
 * card to bindNoHeadItem to fill it. A tap on a card sends its position to the listener given to
 * setListClick, so that listener must be set before any card can be tapped.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talveto.penzai.R;
import com.talveto.penzai.bean.ConsumerOrderDetailBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.view.ProductPpAttrLinear;
import com.google.gson.JsonArray;

import java.util.List;

public class ConsumerCloudProductDetailAdapter  extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so rows only reflect caller changes once RecyclerView is notified.
     */
    private List<ConsumerOrderDetailBean.ResultBean.CloudProductBean> mList ;
    private IOnListClickListener mListClick;

    public ConsumerCloudProductDetailAdapter(Context context, List<ConsumerOrderDetailBean.ResultBean.CloudProductBean> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(mInflater.inflate(R.layout.item_consumer_order_detail,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem((ListViewHolder) holder,position);

    }

    private void bindNoHeadItem(ListViewHolder holder, int position) {
        // There is no header row, so the adapter position is used directly as the list index.
        ConsumerOrderDetailBean.ResultBean.CloudProductBean bean= mList.get(position);

        holder.productName.setText(bean.getProduct_name());
        holder.productCount.setText("库存数量："+bean.getQty());
        // The price label joins price and unit with a slash, e.g. price 12.5 and unit "kg" give
        // "单价：12.5/kg"; a null unit is printed as the text null by string concatenation.
        holder.productPrice.setText("单价："+bean.getPrice()+"/"+bean.getProduct_unit());

        //规格
        String attrStr = GsonJsonUtil.mGson.toJson(bean.getPpAttr());
        // The ppAttr value is serialized and reparsed so that any shape the bean holds becomes a
        // Gson tree, with an empty JsonArray passed as the fallback.
        JsonArray ppAttrArr = GsonJsonUtil.optJsonArray(GsonJsonUtil.parse(attrStr),new JsonArray());
        // Each specification element is read through the keys "name", "v1", "v2" and "dw".
        ProductPpAttrLinear.setPpAttr(mContext,holder.ppAttrLayout,ppAttrArr,"name","v1","v2","dw");

        // Glide loads the picture asynchronously and shows the placeholder drawable if the load
        // fails.
        Glide.with(mContext).load(bean.getPics()).error(mContext.getResources().getDrawable(R.drawable.placeholder)).into(holder.productImg);

        // The tag is rewritten on every bind, so a recycled card reports the row it currently
        // shows.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(holder.mClick);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView productName;
        LinearLayout ppAttrLayout;
        ImageView productImg;
        TextView productPrice;
        TextView productCount;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            productName=itemView.findViewById(R.id.item_product_name);
            productImg=itemView.findViewById(R.id.product_img);
            productCount=itemView.findViewById(R.id.origin_quantity);
            productPrice=itemView.findViewById(R.id.origin_price);
            ppAttrLayout=itemView.findViewById(R.id.ppAttr_layout);

        }

        /**
         * Each holder builds one listener when it is created; it reads the row index back from the
         * view tag.
         */
        private View.OnClickListener mClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                mListClick.onItemClick(position);
            }
        };
    }
}
