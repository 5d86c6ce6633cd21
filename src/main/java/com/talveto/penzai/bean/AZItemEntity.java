/*
 * Generic pair of a value of any type and a sort-letter string, each set independently and null
 * until set.
 */
package com.talveto.penzai.bean;

public class AZItemEntity<T> {
    private T mValue;
    private String mSortLetters;  //显示数据拼音的首字母
    public T getValue() {
        return mValue;
    }
    public void setValue(T value) {
        this.mValue = value;
    }
    public String getSortLetters() {
        return mSortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.mSortLetters = sortLetters;
    }
}
