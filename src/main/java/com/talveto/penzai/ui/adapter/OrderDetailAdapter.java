/*
 * Shows the lines of one order in a RecyclerView, binding each row from a JSON object in the array
 * given at construction. onBindViewHolder passes every row to bindNoHeadItem. That method reads
 * the prices and quantities and picks box or single-unit pricing. It also shows who deleted the
 * line or ordered it for someone else, loads the picture, fills the attribute layout and builds
 * the nested comment list. DateDiff is fixed at construction and shared by all rows; together with
 * a row's quantity and deletion flag it decides whether the comment button shows, and that button
 * opens CommentProductActivity with the line's id.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.ui.activity.CommentProductActivity;
import com.talveto.penzai.view.ProductPpAttrLinear;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderDetailAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private JsonArray dataArr;
    /**
     * Compared against 20 in bindNoHeadItem; the comment button can only appear when this is at
     * most 20.
     */
    private long DateDiff;
    /**
     * Replaced on every bind of a row whose comments are shown, so it refers to the comment
     * adapter of the most recently bound such row.
     */
    private ProductCommentAdapter productCommentAdapter;

    public OrderDetailAdapter(Context context, JsonArray dataArr, long DateDiff) {
        this.mContext = context;
        this.DateDiff = DateDiff;
        this.dataArr = dataArr;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder = new ListViewHolder(mInflater.inflate(R.layout.item_order_detail,
                parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem((ListViewHolder) holder, position);
    }

    /**
     * Every field is read with a default before parsing, so a missing price or qty becomes 0. A
     * qty of 0 sends the row down the branches that show del_qty and the deleter line.
     */
    private void bindNoHeadItem(ListViewHolder holder, final int position) {
        final JsonObject obj = dataArr.get(position).getAsJsonObject();
        String isBox = GsonJsonUtil.optString(obj.get("isBox"), "");
        float price = Float.parseFloat(GsonJsonUtil.optString(obj.get("price"), "0"));
        float boxPrice = Float.parseFloat(GsonJsonUtil.optString(obj.get("boxPrice"), "0"));
        int qty = Integer.parseInt(GsonJsonUtil.optString(obj.get("qty"), "0"));
        int del_qty = Integer.parseInt(GsonJsonUtil.optString(obj.get("del_qty"), "0"));
        // For box rows the unit is set to the fixed box text, so it is never empty there. Only
        // single-unit rows with no unit field reach the placeholder branches below.
        String unit;
        if (isBox.equals("1")) {
            unit = "箱";
        } else {
            unit = GsonJsonUtil.optString(obj.get("unit"), "");
        }
        String pic = GsonJsonUtil.optString(obj.get("pics"), "");
        String isDel = GsonJsonUtil.optString(obj.get("isDel"), "false");
        // check whether the picture is legal
        String[] pic_arr = pic.split("\\.");
        // After the loop, pic_extension holds the lowercased text after the last dot; for example
        // "a/b.JPG" gives "jpg", and a pics value with no dot gives the whole string.
        String pic_extension = "";
        for (int i = 0; i < pic_arr.length; i++) {
            pic_extension = pic_arr[pic_arr.length - 1].toLowerCase();
        }

        String product_id = GsonJsonUtil.optString(obj.get("product_id"), "");

        holder.productName.setText(GsonJsonUtil.optString(obj.get("name"), ""));
        // For single-unit rows, a line counts as live only when qty is nonzero and isDel is not
        // "true". Live rows show qty, and all other rows show del_qty plus the deleter.
        if (!isBox.equals("1")) {
            holder.itemPriceCategory.setText("到货价");
            holder.itemPriceCategory.setBackgroundResource(R.color.price_background_orange);
            if (qty != 0 && !isDel.equals("true")) {
                // With no unit the price cannot be stated per unit, so both price fields get the
                // "￥待定" placeholder while the quantity is still shown.
                if (unit.equals("")) {
                    holder.productQuantity.setText("，数量：" + qty + unit);
                    holder.productSum.setText("￥待定");
                    holder.itemPrice.setText("￥待定");
                } else {
                    holder.productQuantity.setText("，数量：" + qty + unit);
                    // Example: qty 3 and price 12.5 give a sum of "￥37.50" and an item price of
                    // "￥12.50/" followed by the unit.
                    holder.productSum.setText("￥" + String.format("%.2f", qty * price));
                    holder.itemPrice.setText("￥" + String.format("%.2f", price) + "/" + unit);
                }
                holder.delUser.setVisibility(View.GONE);
                holder.productDelete.setVisibility(View.GONE);
            } else {
                if (unit.equals("")) {
                    holder.productQuantity.setText("，数量：" + del_qty + unit);
                    holder.productSum.setText("￥待定");
                    holder.itemPrice.setText("￥待定");
                } else {
                    holder.productQuantity.setText("，数量：" + del_qty + unit);
                    holder.productSum.setText("￥" + String.format("%.2f", del_qty * price));
                    holder.itemPrice.setText("￥" + String.format("%.2f", price) + "/" + unit);
                }
                holder.delUser.setVisibility(View.VISIBLE);
                holder.productDelete.setVisibility(View.VISIBLE);
                // The deleter line shows del_user, then del_time with its last three characters
                // cut off, so "10:30:15" is shown as "10:30".
                holder.delUser.setText("删除者：" + GsonJsonUtil.optString(obj.get("del_user"), "") + "，" +
                        GsonJsonUtil.optString(obj.get("del_time"), "").substring(0, GsonJsonUtil.optString(obj.get("del_time"), "").length() - 3));
            }
        } else {
            // For box rows the live check uses qty alone; deletion is handled by the isDel block
            // further down, which overwrites what this branch sets.
            holder.itemPriceCategory.setText("到货价");
            holder.itemPriceCategory.setBackgroundResource(R.color.price_background_orange);
            if (qty != 0) {
                if (unit.equals("")) {
                    holder.productQuantity.setText("，数量：" + qty + unit);
                    holder.productSum.setText("￥待定");
                    holder.itemPrice.setText("￥待定");
                } else {
                    holder.productQuantity.setText("，数量：" + qty + unit);
                    // Example: qty 2 and boxPrice 60 give "￥120.00". The item price shows the box
                    // price per box, followed in brackets by the unformatted single price over the
                    // raw unit field, such as "【￥2.5/…】".
                    holder.productSum.setText("￥" + String.format("%.2f", qty * boxPrice));
                    holder.itemPrice.setText("￥" + String.format("%.2f", boxPrice) + "/" + unit + "【￥" + price + "/" + GsonJsonUtil.optString(obj.get("unit"), "") + "】");
                }
                holder.delUser.setVisibility(View.GONE);
                holder.productDelete.setVisibility(View.GONE);
            } else {
                if (unit.equals("")) {
                    holder.productQuantity.setText("，数量：" + del_qty + unit);
                    holder.productSum.setText("￥待定");
                    holder.itemPrice.setText("￥待定");
                } else {
                    holder.productQuantity.setText("，数量：" + del_qty + unit);
                    holder.productSum.setText("￥" + String.format("%.2f", del_qty * boxPrice));
                    holder.itemPrice.setText("￥" + String.format("%.2f", boxPrice) + "/" + unit + "【￥" + price + "/" + GsonJsonUtil.optString(obj.get("unit"), "") + "】");
                }
                holder.delUser.setVisibility(View.VISIBLE);
                holder.productDelete.setVisibility(View.VISIBLE);
                holder.delUser.setText("删除者：" + GsonJsonUtil.optString(obj.get("del_user"), "") + "，" +
                        GsonJsonUtil.optString(obj.get("del_time"), "").substring(0, GsonJsonUtil.optString(obj.get("del_time"), "").length() - 3));
            }
            // This block runs after the qty branch. A deleted box row with nonzero qty therefore
            // ends up with del_qty figures and a visible deleter line, just like a row with qty 0.
            if (isDel.equals("true")) {
                if (unit.equals("")) {
                    holder.productQuantity.setText("，数量：" + del_qty + unit);
                    holder.productSum.setText("￥待定");
                    holder.itemPrice.setText("￥待定");
                } else {
                    holder.productQuantity.setText("，数量：" + del_qty + unit);
                    holder.productSum.setText("￥" + String.format("%.2f", del_qty * boxPrice));
                    holder.itemPrice.setText("￥" + String.format("%.2f", boxPrice) + "/" + unit + "【￥" + price + "/" + GsonJsonUtil.optString(obj.get("unit"), "") + "】");
                }
                holder.delUser.setText("删除者：" + GsonJsonUtil.optString(obj.get("del_user"), "") + "，" +
                        GsonJsonUtil.optString(obj.get("del_time"), "").substring(0, GsonJsonUtil.optString(obj.get("del_time"), "").length() - 3));
                holder.delUser.setVisibility(View.VISIBLE);
                holder.productDelete.setVisibility(View.VISIBLE);
            }
        }


        // Only jpg, png and jpeg addresses are loaded through ImageLoader. Setting the image in
        // both branches keeps a recycled row from keeping the previous row's picture.
        if (pic_extension.equals("jpg") || pic_extension.equals("png") || pic_extension.equals("jpeg")) {
            ImageLoader.getInstance().displayImage(pic, holder.productImg);
        } else {
            holder.productImg.setImageResource(R.mipmap.ic_default_adimage);
        }

        /**
         * 产品属性部分
         */
        JsonArray ppAttr_arr = obj.get("ppAttr").getAsJsonArray();
        // ppAttr must be present as an array; the four key names tell ProductPpAttrLinear which
        // fields of each attribute object to read.
        ProductPpAttrLinear.setPpAttr(mContext, holder.ppAttrLayout, ppAttr_arr, "name", "v1", "v2", "dw");

        /**
         * 代下单部分
         */
        if (!GsonJsonUtil.optString(obj.get("ext_user"), "").equals("")) {
            // Shown only when ext_user is non-empty; the line shows ext_username and ext_time,
            // trimmed the same way as del_time.
            holder.extUser.setVisibility(View.VISIBLE);
            holder.extUser.setText("代下单：" + GsonJsonUtil.optString(obj.get("ext_username"), "") + "，" +
                    GsonJsonUtil.optString(obj.get("ext_time"), "").substring(0, GsonJsonUtil.optString(obj.get("ext_time"), "").length() - 3));
        } else {
            holder.extUser.setVisibility(View.GONE);
        }

        /**
         * 评论部分
         */
        if (DateDiff <= 20 && qty != 0 && !isDel.equals("true")) {
            // Visible only when DateDiff is at most 20, qty is nonzero and the line is not
            // deleted; for example, a DateDiff of 21 hides the button for every row.
            holder.commentBtn.setVisibility(View.VISIBLE);
        } else {
            holder.commentBtn.setVisibility(View.GONE);
        }
        // The listener is set on every bind whatever the button's visibility. It captures this
        // row's obj, so a tap sends this row's id under "itemId".
        holder.commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentProductActivity.class);
                intent.putExtra("itemId", GsonJsonUtil.optString(obj.get("id"), ""));
                mContext.startActivity(intent);
            }
        });
        // The nested list is set up again on each bind. With nested scrolling off, it does not
        // scroll on its own inside the outer list.
        holder.commentList.setLayoutManager(new LinearLayoutManager(mContext));
        holder.commentList.setFocusable(false);
        holder.commentList.setNestedScrollingEnabled(false);
        holder.commentList.setHasFixedSize(true);
        JsonArray comment = obj.get("comment").getAsJsonArray();
        // Comments are listed only when the array is non-empty and the line is not deleted. isDel
        // is read again here with an empty default, which gives the same result as the earlier
        // read.
        if (comment.size()>0&&!GsonJsonUtil.optString(obj.get("isDel"),"").equals("true")){
            holder.commentList.setVisibility(View.VISIBLE);
            productCommentAdapter = new ProductCommentAdapter(mContext, comment);
            holder.commentList.setAdapter(productCommentAdapter);
        }else {
            holder.commentList.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count reads dataArr directly, so it always matches the array held by the adapter.
        return dataArr.size();
    }

    /**
     * Looks up each child view once when the holder is created, so binding a row does no view
     * searching.
     */
    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView productName, productQuantity, productSum, extUser, delUser, itemPrice;
        TextView itemPriceCategory;
        ImageView productImg, productDelete;
        LinearLayout ppAttrLayout;
        Button commentBtn;
        RecyclerView commentList;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            productName = (TextView) itemView.findViewById(R.id.item_product_name);
            productQuantity = (TextView) itemView.findViewById(R.id.item_price_and_quantity);
            productSum = (TextView) itemView.findViewById(R.id.item_sum);
            productImg = (ImageView) itemView.findViewById(R.id.product_img);
            productDelete = (ImageView) itemView.findViewById(R.id.item_product_delete);
            extUser = (TextView) itemView.findViewById(R.id.item_product_ext_user);
            delUser = (TextView) itemView.findViewById(R.id.item_product_del_user);
            ppAttrLayout = (LinearLayout) itemView.findViewById(R.id.item_product_layout_property);
            itemPriceCategory = (TextView) itemView.findViewById(R.id.item_price_category);
            itemPrice = (TextView) itemView.findViewById(R.id.item_price);
            commentBtn = (Button) itemView.findViewById(R.id.comment_btn);
            commentList = (RecyclerView) itemView.findViewById(R.id.item_product_comment_list);
        }
    }

}
