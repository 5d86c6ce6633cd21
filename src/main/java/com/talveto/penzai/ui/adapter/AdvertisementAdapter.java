/*
 * Lists advertisement entries, each row pairing an advertisement image with a product image, each
 * with its own delete icon, plus up and down arrows. Each bind fills the row from the
 * AdvertisementBean at that position. It also attaches fresh click listeners that report a numeric
 * action code and the row position to the registered IOnListClickListener. The adapter only
 * reports clicks and never changes dataArr itself.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talveto.penzai.R;
import com.talveto.penzai.bean.AdvertisementBean;
import com.talveto.penzai.view.SquareImageView;

import java.util.List;

public class AdvertisementAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * This is the caller's list, read directly; getItemCount follows its size.
     */
    private List<AdvertisementBean> dataArr;
    private IOnListClickListener mListClick;

    public AdvertisementAdapter(Context context, List<AdvertisementBean> list) {
        super();
        this.mContext = context;
        this.dataArr = list;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView adNum;
        private SquareImageView squareImageAd;
        private SquareImageView squareImageAdProduct;
        private ImageView ivDeleteAd;
        private ImageView ivDeleteProduct;
        private ImageView moveUp;
        private ImageView moveDown;


        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.adNum = (TextView) itemView.findViewById(R.id.item_ad_num);
            this.squareImageAd = (SquareImageView) itemView.findViewById(R.id.item_advertisement);
            this.squareImageAdProduct = (SquareImageView) itemView.findViewById(R.id.item_ad_product);
            this.ivDeleteAd = (ImageView) itemView.findViewById(R.id.iv_delete_ad);
            this.ivDeleteProduct = (ImageView) itemView.findViewById(R.id.iv_delete_product);
            this.moveUp = (ImageView) itemView.findViewById(R.id.move_up);
            this.moveDown = (ImageView) itemView.findViewById(R.id.move_down);
        }
    }

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(mInflater.inflate(R.layout.item_advertisement, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ListViewHolder holder = (ListViewHolder) viewHolder;
        bindNoHeadItem(holder, i);
    }


    private void bindNoHeadItem(final ListViewHolder holder, final int position) {
        // Only positions 0, 1 and 2 set the ordinal label; any other position leaves the label
        // untouched.
        switch (position) {
            case 0:
                holder.adNum.setText("第一幅");
                break;
            case 1:
                holder.adNum.setText("第二幅");
                break;
            case 2:
                holder.adNum.setText("第三幅");
                break;
        }

        AdvertisementBean mAdvertisementBean = dataArr.get(position);

        // An image URL counts as set only when it is non-empty and longer than 26 characters. Then
        // the delete icon shows and the URL loads; otherwise the delete icon hides and the plus
        // drawable takes the image's place.
        if (!TextUtils.isEmpty(mAdvertisementBean.getImage_url()) && mAdvertisementBean.getImage_url().length() > 26) {
            holder.ivDeleteAd.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(mAdvertisementBean.getImage_url()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).dontAnimate().into(holder.squareImageAd);
        } else {
            holder.ivDeleteAd.setVisibility(View.GONE);
            Glide.with(mContext).load(R.drawable.btn_plus).placeholder(R.drawable.placeholder).dontAnimate().into(holder.squareImageAd);
        }
        // The product image follows the same length rule and the same fallback as the
        // advertisement image.
        if (!TextUtils.isEmpty(mAdvertisementBean.getProduct_image_url()) && mAdvertisementBean.getProduct_image_url().length() > 26) {
            holder.ivDeleteProduct.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(mAdvertisementBean.getProduct_image_url()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).dontAnimate().into(holder.squareImageAdProduct);
        } else {
            holder.ivDeleteProduct.setVisibility(View.GONE);
            Glide.with(mContext).load(R.drawable.btn_plus).placeholder(R.drawable.placeholder).dontAnimate().into(holder.squareImageAdProduct);
        }

        // Action codes sent with the position: 0 advertisement image, 1 product image, 2 delete
        // advertisement, 3 delete product, 4 move up, 5 move down. The position is captured at
        // bind time, so each listener reports the row it was bound for.
        holder.squareImageAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler checks for a listener, so taps before setListClick do nothing.
                if (mListClick != null) {
                    mListClick.onTagClick(0, position);
                }
            }
        });
        holder.ivDeleteAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListClick != null) {
                    mListClick.onTagClick(2, position);
                }
            }
        });

        holder.squareImageAdProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListClick != null) {
                    mListClick.onTagClick(1, position);
                }
            }
        });

        holder.ivDeleteProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListClick != null) {
                    mListClick.onTagClick(3, position);
                }
            }
        });

        // No bounds check happens here, so the listener gets code 4 for position 0 and code 5 for
        // the last row as well.
        holder.moveUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListClick != null) {
                    mListClick.onTagClick(4, position);
                }
            }
        });

        holder.moveDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListClick != null) {
                    mListClick.onTagClick(5, position);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }


}
