/*
 * Shows city entries from AZItemEntity wrappers, the display data being held by the AZBaseAdapter
 * superclass. Each row writes the wrapped entity's name into a text view. A tap on that text view
 * sends the row position to the listener set through setListClick.
 */
package com.talveto.penzai.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.AZBaseAdapter;
import com.talveto.penzai.bean.AZItemEntity;
import com.talveto.penzai.bean.CityBean;

import java.util.List;

/**
 * The generic arguments tie the base class to CityBean.CitysEntity values and to ItemHolder rows.
 */
public class ItemAdapter extends AZBaseAdapter<CityBean.CitysEntity, ItemAdapter.ItemHolder> {
    private IOnListClickListener mListClick;

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    public ItemAdapter(List<AZItemEntity<CityBean.CitysEntity>> list) {
        super(list);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        // The name comes from the wrapped value, not from the wrapper.
        holder.mTextName.setText(mDataList.get(position).getValue().getName());

        // A new listener is made on each bind and attached to the text view only. It captures the
        // position given to this bind.
        holder.mTextName .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListClick.onItemClick(position);
            }
        });
    }

    /**
     * Because the class is static, the holder keeps no reference to the adapter and only caches
     * the name view.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView mTextName;

        ItemHolder(View itemView) {
            super(itemView);

            mTextName = (TextView) itemView.findViewById(R.id.text_item_name);

        }

    }
}
