/*
 * Shows second-level category names as a selectable list. Entries whose bean reports selection get
 * orange text and underline, and all others are plain gray. Each row stores its position in the
 * view tag, and one shared listener passes that position to the registered IOnListClickListener's
 * onItemClick.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.bean.SecondClassBean;

import java.util.List;

public class AllSecondClassAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<SecondClassBean.ResultBean> mList;
    private IOnListClickListener mListClick;

    public AllSecondClassAdapter(Context context, List<SecondClassBean.ResultBean> list) {
        super();
        this.mContext = context;
        this.mList = list;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView className;
        /**
         * Divider under the name, coloured to match the selection state.
         */
        View itemLine;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.className = (TextView) itemView.findViewById(R.id.item_class_name);
            this.itemLine = itemView.findViewById(R.id.item_line);
        }
    }

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(mInflater.inflate(R.layout.item_manage_product_class, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ListViewHolder holder = (ListViewHolder) viewHolder;
        bindNoHeadItem(holder, i);
    }


    private void bindNoHeadItem(final ListViewHolder holder, final int position) {
        SecondClassBean.ResultBean resultBean = mList.get(position);
        holder.className.setText(resultBean.getName());
        // Both branches set both colours, so a recycled row never keeps the highlight of the row
        // it last showed. Any number of beans may be flagged, and each of them is highlighted.
        if (resultBean.isSelect()) {
            holder.className.setTextColor(mContext.getResources().getColor(R.color.orange));
            holder.itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
        } else {
            holder.className.setTextColor(mContext.getResources().getColor(R.color.gray_color_font));
            holder.itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
        }
        // The tag holds the position at bind time, which the shared mClick reads back.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * setListClick must be called before any row can be clicked, because this handler calls the
     * listener without a null check.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int tag = (int) v.getTag();
            mListClick.onItemClick(tag);
        }
    };

}
