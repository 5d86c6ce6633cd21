/*
 * Defines the click callbacks the list adapters report to: a row tapped by position, a sub-view
 * tapped within a row, a whole entity returned, and a dialog view clicked.
 */
package com.talveto.penzai.ui.adapter;

import android.support.annotation.IntDef;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IOnListClickListener {
    /**
     * 详情入口
     * @param position 第几个
     */
    void onItemClick(int position);


    /**
     * These are the allowed values of the itemView argument of onTagClick, counted from 0.
     */
    int ITEM_TAG0=0;
    int ITEM_TAG1=1;
    int ITEM_TAG2=2;
    int ITEM_TAG3=3;
    int ITEM_TAG4=4;
    int ITEM_TAG5=5;

    @IntDef({ITEM_TAG0, ITEM_TAG1, ITEM_TAG2, ITEM_TAG3,ITEM_TAG4,ITEM_TAG5})
    @Retention(RetentionPolicy.SOURCE) @interface ItemView {}

    /**
     * 第几个view被点击了
     * @param itemView
     * @param position
     * (itemView从0开始)
     */
    void onTagClick(int itemView, int position);

    /**
     * 通用反回实体类的接口
     * @param object
     */
    void onItemClick(Object object);

    /**
     * dialog控件被点击
     * @param view
     */
    void onDialogClick(View view);
}
