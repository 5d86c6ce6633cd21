package com.talveto.penzai.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * Letter index bar whose letters bulge out to the left around the finger, like a wave. Drawing and
 * touch tracking are AssortView's; this class adds the wave and its own listener shape.
 */
public class AZWaveSideBarView extends AssortView {

    public interface OnLetterChangeListener {
        void onLetterChange(String letter);
    }

    public AZWaveSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置索引字母，需有序且不重复
     */
    public void initLetters(List<String> letters) {
        // The list itself is stored and it also resets the selection.
        setAssort(letters);
    }

    public void setOnLetterChangeListener(final OnLetterChangeListener listener) {
        setOnTouchAssortListener(new OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String s) {
                listener.onLetterChange(s);
            }

            @Override
            public void onTouchAssortUP() {
            }
        });
    }

    /**
     * The letter level with the finger moves furthest; the move falls off smoothly over three
     * letters above and below. It never moves a letter out of the view.
     */
    @Override
    protected float getLabelOffset(int i) {
        // AssortView sets mTouchY to -1 while nothing is touched, so no letter moves then.
        if (mTouchY < 0) {
            return 0;
        }
        float itemHeight = getItemHeight();
        // The wave reaches three label heights above and below the finger.
        float radius = itemHeight * 3;
        float distance = Math.abs(getListTop() + itemHeight * (i + 0.5f) - mTouchY);
        if (radius <= 0 || distance >= radius) {
            return 0;
        }
        // The move is capped at three text sizes. It is also capped so that at least one text size
        // stays between the label and the left edge; a bar too narrow for that gives 0.
        float maxWave = Math.max(0, Math.min(mTextSize * 3, getLabelX() - mTextSize));
        // The cosine falls from 1 to -1 over the radius. The factor is 1 at the finger, 0.5 at
        // half the radius and 0 at the radius.
        return (float) (maxWave * (1 + Math.cos(Math.PI * distance / radius)) / 2);
    }
}
