/*
 * Backs a picture picker in which each entry of the caller's path list is shown as a thumbnail
 * with a delete icon. The thumbnails are followed by one add slot while fewer than mMaxSize
 * pictures exist. Clicks are routed through a single listener that reads the position stored in
 * each view's tag and reports a delete, picture or add click to the registered
 * OnListClickListener. moveItem reorders the caller's list in place and tells the RecyclerView
 * about the move.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talveto.penzai.R;
import com.talveto.penzai.base.GlobalVariableBean;

import java.util.List;

public class AddPictureListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Upper bound on shown cells, 5 unless setMaxSize changes it. setMaxSize sends no change
     * notification, so a new limit shows on the next rebind.
     */
    private int mMaxSize = 5;
    private List<String> mList;
    private OnListClickListener mListClick;

    public AddPictureListAdapter(Context context, List<String> list) {
        super();
        this.mContext = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView ivPicture;
        private ImageView ivDelete;


        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.ivPicture = (ImageView) itemView.findViewById(R.id.iv_picture);
            this.ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(mInflater.inflate(R.layout.item_add_picture_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ListViewHolder holder = (ListViewHolder) viewHolder;
        bindNoHeadItem(holder, i);
    }


    private void bindNoHeadItem(final ListViewHolder holder, final int position) {
        if (position < mList.size()) {
            String path = mList.get(position);
            // Paths without http are treated as server-relative and prefixed with APIRoot; full
            // URLs are loaded as they are.
            if (!path.contains("http")) {
                path = GlobalVariableBean.APIRoot + path;
            }
            Glide.with(mContext).load(path).placeholder(R.drawable.placeholder).error(R.drawable.default_error).dontAnimate().into(holder.ivPicture);
            if (TextUtils.isEmpty(path)) {
                holder.ivDelete.setVisibility(View.GONE);
            } else {
                holder.ivDelete.setVisibility(View.VISIBLE);
            }
            holder.ivDelete.setTag(position);
            holder.ivDelete.setOnClickListener(mClick);
            // Setting a background colour replaces any plus drawable that a recycled add-slot cell
            // may still carry.
            holder.ivPicture.setBackgroundColor(0xfff5f5f5);
        } else {
            // the slot after the last picture is the "add" button; a load still pending for a
            // recycled picture cell is cancelled first
            Glide.clear(holder.ivPicture);
            holder.ivPicture.setImageResource(0);
            holder.ivPicture.setBackgroundResource(R.drawable.btn_plus);
            holder.ivDelete.setVisibility(View.GONE);
        }

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        // One extra cell is added for the add slot until the limit is reached. With the default of
        // 5, three paths give 4 cells, five give 5 with no add slot, and seven still give 5.
        return (mList.size() < mMaxSize) ? mList.size() + 1 : mMaxSize;
    }


    public void setMaxSize(int maxSize) {
        this.mMaxSize = maxSize;
    }


    public void setListClick(OnListClickListener listClick) {
        this.mListClick = listClick;
    }

    /**
     * The list itself is changed, so position lookups in later binds and clicks follow the moved
     * order.
     */
    public void moveItem(int fromPosition, int toPosition) {
        String remove = mList.get(fromPosition);
        mList.remove(remove);
        mList.add(toPosition, remove);

        notifyItemMoved(fromPosition, toPosition);
    }


    // tag click types: 0 = delete, 1 = existing picture, 2 = add slot
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_delete) {
                final int tag = (int) v.getTag();
                if (mListClick != null) {
                    mListClick.onTagClick(0, tag);
                }
            } else {
                // Clicks on the whole cell land here. Comparing the tag with the list size tells
                // an existing picture from the add slot; with 3 paths, tag 3 is the add slot.
                if (mListClick != null) {
                    final int tag = (int) v.getTag();
                    if (tag < mList.size()) {
                        mListClick.onTagClick(1, tag);
                    } else {
                        mListClick.onTagClick(2, tag);
                    }
                }
            }

        }

    };

}
