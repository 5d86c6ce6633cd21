package com.talveto.penzai.base;

import android.support.v7.widget.RecyclerView;

import com.talveto.penzai.bean.AZItemEntity;

import java.util.List;

/**
 * RecyclerView adapter over items that carry sort letters, for lists grouped by initial letter.
 * Subclasses create and bind the rows from mDataList.
 */
public abstract class AZBaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Kept as passed, not copied, so changes to the list show once the adapter is notified.
     */
    protected List<AZItemEntity<T>> mDataList;

    public AZBaseAdapter(List<AZItemEntity<T>> dataList) {
        mDataList = dataList;
    }

    /**
     * 字母首次出现的位置，没有时返回 -1
     */
    public int getSortLettersFirstPosition(String letters) {
        for (int i = 0; i < mDataList.size(); i++) {
            // letters must not be null; items whose sort letters are null never match.
            if (letters.equals(mDataList.get(i).getSortLetters())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 指定位置的字母，用于绘制分组标题
     */
    public String getSortLetters(int position) {
        // position must be within the list, or get throws.
        return mDataList.get(position).getSortLetters();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
