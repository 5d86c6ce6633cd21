/*
 * Shows a list of product beans in a RecyclerView, one row each, with a numbered name, stock, unit
 * price, attribute rows, a picture and an optional check icon. onCreateViewHolder inflates a row
 * into a ListViewHolder, and onBindViewHolder fills it through bindNoHeadItem, which also stores
 * the row position as the item view's tag. A tap on the row reads that tag, toggles the bean's
 * check state when the check icon is shown, redraws the icon and reports the position to the
 * listener set with setListClick. Beans are read and changed in the list the caller passed in.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import com.talveto.penzai.bean.UserProductBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.view.ProductPpAttrLinear;
import com.google.gson.JsonArray;

import java.util.List;

public class UserProductAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so check toggles write back into the caller's beans and getItemCount
     * follows the list's current size.
     */
    private List<UserProductBean.ResultBean.ProductBean> mList;
    private IOnListClickListener mListClick;



    public UserProductAdapter(Context context, List<UserProductBean.ResultBean.ProductBean> list) {
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick= listClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(mInflater.inflate(R.layout.item_user_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ListViewHolder.
        bindNoHeadItem(((ListViewHolder) holder), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class ListViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        TextView productName;
        ImageView productImg,ivCheck;
        TextView productCount;
        TextView productPrice;
        LinearLayout ppAttrLayout;


        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            productName = (TextView) itemView.findViewById(R.id.item_product_name);
            productImg = (ImageView) itemView.findViewById(R.id.product_img);
            productCount = (TextView) itemView.findViewById(R.id.origin_quantity);
            productPrice = (TextView) itemView.findViewById(R.id.origin_price);
            ppAttrLayout = (LinearLayout) itemView.findViewById(R.id.ppAttr_layout);
            ivCheck = (ImageView) itemView.findViewById(R.id.iv_check);

        }

        /**
         * One listener per holder that reads the position from the tag set in bindNoHeadItem, so a
         * recycled holder reports the row it currently shows.
         */
        private View.OnClickListener mClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position =(int) v.getTag();
                UserProductBean.ResultBean.ProductBean productBean = mList.get(position);
                if (productBean.isShowCheck()) {
                    // The icon is redrawn here directly instead of rebinding the row; the new
                    // state is kept in the bean, so a later bind shows the same icon.
                    productBean.setCheck(!productBean.isCheck());
                    checkStatus(productBean);
                }

                // Runs on every tap, whether or not a check toggle happened.
                mListClick.onItemClick(position);
            }
        };

        private void checkStatus(UserProductBean.ResultBean.ProductBean productBean){
            if(productBean.isCheck()){
                ivCheck.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.ic_check));
            }else {
                ivCheck.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.ic_unchek));
            }
        }

    }

    private void bindNoHeadItem(ListViewHolder holder, int position){
        UserProductBean.ResultBean.ProductBean productBean = mList.get(position);
        String unit = productBean.getUnit();
        // An empty or null unit falls back to 元, so the price line reads like 单价：12.5/元.
        if(TextUtils.isEmpty(unit))
            unit="元";
        // Prefixes the 1-based row number, so position 2 with the name Rose shows "3  Rose".
        holder.productName.setText((position+1)+"  "+productBean.getName());
        holder.productCount.setText("库存："+productBean.getOriginQuantity());
        holder.productPrice.setText("单价："+productBean.getOriginPrice()+"/"+unit);
        // The attribute object is serialized to JSON and parsed again so it can be handed on as a
        // JsonArray, with an empty JsonArray given as the fallback.
        String strPpAttr = GsonJsonUtil.mGson.toJson(productBean.getPpAttr());
        JsonArray ppAttrArray = GsonJsonUtil.optJsonArray(GsonJsonUtil.parse(strPpAttr),new JsonArray());
        ProductPpAttrLinear.setPpAttr(mContext,holder.ppAttrLayout,ppAttrArray,"name",
                "v1","","");
        Glide.with(mContext).load(productBean.getPics()).error(mContext.getResources().getDrawable(R.drawable.placeholder)).into(holder.productImg);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(holder.mClick);
        // Visibility is set in both branches because a recycled holder may still show the icon
        // from an earlier row.
        if(productBean.isShowCheck()){
            holder.ivCheck.setVisibility(View.VISIBLE);
            holder.checkStatus(productBean);
        }else {
            holder.ivCheck.setVisibility(View.GONE);
        }

    }
}
