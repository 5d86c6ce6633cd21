/*
 * Shows the shop's own products from a consumer order as cards with name, quantity, unit price, a
 * specification row and an image. The adapter keeps the bean list it receives. onCreateViewHolder
 * inflates the card layout, and bindNoHeadItem fills one card per position. A card tap sends its
 * position to the listener set through setListClick, which must be in place before the first tap.
 * It differs from the cloud-product adapter in how it formats the price and in which keys it reads
 * from the specification data.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class ConsumerMyProductDetailAdapter  extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The list passed to the constructor is held, not copied.
     */
    private List<ConsumerOrderDetailBean.ResultBean.MyProductBean> mList ;
    private IOnListClickListener mListClick;

    public ConsumerMyProductDetailAdapter(Context context, List<ConsumerOrderDetailBean.ResultBean.MyProductBean> list) {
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
        // There is no header row, so the adapter position maps one-to-one onto the list index.
        ConsumerOrderDetailBean.ResultBean.MyProductBean bean= mList.get(position);

        holder.productName.setText(bean.getProduct_name());
        holder.productCount.setText("库存数量："+bean.getQty());

        // The unit suffix is added only when the unit is non-empty. For example, price 8 with unit
        // "kg" shows "单价：8元/kg", and an empty or null unit shows "单价：8元".
        if (!TextUtils.isEmpty(bean.getProduct_unit())){
            holder.productPrice.setText("单价："+bean.getPrice()+"元/"+bean.getProduct_unit());
        }else {
            holder.productPrice.setText("单价："+bean.getPrice()+"元");
        }


        //规格
        String attrStr = GsonJsonUtil.mGson.toJson(bean.getPpAttr());
        // Serializing and reparsing turns the bean's ppAttr into a Gson array for the attribute
        // view, with an empty array as the fallback.
        JsonArray ppAttrArr = GsonJsonUtil.optJsonArray(GsonJsonUtil.parse(attrStr),new JsonArray());
        // The specification uses only the keys "name" and "v", with empty strings passed for the
        // other two keys.
        ProductPpAttrLinear.setPpAttr(mContext,holder.ppAttrLayout,ppAttrArr,"name","v","","");

        // If the image fails to load, the placeholder drawable is shown instead.
        Glide.with(mContext).load(bean.getPics()).error(mContext.getResources().getDrawable(R.drawable.placeholder)).into(holder.productImg);

        // Setting the position tag on every bind keeps recycled cards reporting their current row.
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
         * The listener belongs to each holder and reads the row index from the clicked view's tag.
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
