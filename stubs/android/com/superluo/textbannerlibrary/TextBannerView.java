// Stands in for TextBannerView: one line of text at a time, moving on every 3 seconds.
package com.superluo.textbannerlibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * A text ticker. The lines rotate only between startViewAnimator and stopViewAnimator, and only
 * when there is more than one.
 */
public class TextBannerView extends FrameLayout {

    private static final int INTERVAL = 3000;

    private final ViewFlipper mViewFlipper;
    private final List<String> mDatas = new ArrayList<>();
    private ITextBannerItemClickListener mListener;
    private boolean mStarted;

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewFlipper = new ViewFlipper(context);
        mViewFlipper.setFlipInterval(INTERVAL);
        // Lines fade in and out here. TextBannerView slides each line in and out in a set
        // direction, bottom to top by default.
        mViewFlipper.setInAnimation(context, android.R.anim.fade_in);
        mViewFlipper.setOutAnimation(context, android.R.anim.fade_out);
        addView(mViewFlipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && !mDatas.isEmpty()) {
                    int position = mViewFlipper.getDisplayedChild();
                    mListener.onItemClick(mDatas.get(position), position);
                }
            }
        });
    }

    /**
     * Replaces the lines. Each one shows the icon, sizeDp square, on the side given by gravity
     * (Gravity.LEFT, TOP, RIGHT or BOTTOM).
     */
    public void setDatasWithDrawableIcon(List<String> datas, Drawable icon, int sizeDp, int gravity) {
        mDatas.clear();
        mDatas.addAll(datas);
        mViewFlipper.removeAllViews();
        int size = (int) (sizeDp * getResources().getDisplayMetrics().density + 0.5f);
        if (icon != null) {
            icon.setBounds(0, 0, size, size);
        }
        for (String data : mDatas) {
            TextView textView = new TextView(getContext());
            textView.setText(data);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setCompoundDrawablePadding(size / 3);
            textView.setCompoundDrawables(gravity == Gravity.LEFT ? icon : null, gravity == Gravity.TOP ? icon : null,
                    gravity == Gravity.RIGHT ? icon : null, gravity == Gravity.BOTTOM ? icon : null);
            mViewFlipper.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        updateFlipping();
    }

    public void setItemOnClickListener(ITextBannerItemClickListener listener) {
        mListener = listener;
    }

    public void startViewAnimator() {
        mStarted = true;
        updateFlipping();
    }

    public void stopViewAnimator() {
        mStarted = false;
        updateFlipping();
    }

    private void updateFlipping() {
        if (mStarted && mDatas.size() > 1) {
            mViewFlipper.startFlipping();
        } else {
            mViewFlipper.stopFlipping();
        }
    }
}
