/*
 * Draws a row of five stars that all share one path, and lets the user pick a rating by touch. The
 * constructor builds the star outline once. onMeasure sizes the view to exactly five stars with
 * gaps, plus padding. onDraw fills the stars up to the rounded rating in the highlight colour and
 * the rest in grey. onTouchEvent maps the finger's x to a star number, stores it through setStar
 * and tells the listener.
 */
package com.talveto.penzai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talveto.penzai.R;
import com.talveto.penzai.tools.UnitUtil;

/**
 * A row of five stars. While clickable, touching or sliding over the row sets the rating to the
 * star under the finger (1 to 5) and reports it.
 */
public class MyRatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STAR_COUNT = 5;
    private final int mStarSize;
    private final int mStarGap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    private float mStar;
    private OnRatingChangeListener mListener;

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStarSize = UnitUtil.transformDipToPx(28);
        mStarGap = UnitUtil.transformDipToPx(8);
        // Five-pointed star in a box of mStarSize, outer and inner points alternating.
        float r = mStarSize / 2f;
        for (int i = 0; i < 10; i++) {
            // Ten points 36° apart, starting straight up at -π/2. Even i are the outer tips at
            // radius r and odd i are the inner notches at 0.4r; i = 0 gives (r, 0), the top tip.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : r * 0.4f;
            float x = (float) (r + radius * Math.cos(angle));
            float y = (float) (r + radius * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    /**
     * 设置星星的个数
     */
    public void setStar(float star) {
        // Clamped to 0..5, so a rating of 7 draws five stars and -1 draws none. The float is kept
        // as given and onDraw rounds it.
        mStar = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + STAR_COUNT * mStarSize + (STAR_COUNT - 1) * mStarGap;
        int height = getPaddingTop() + getPaddingBottom() + mStarSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int on = ContextCompat.getColor(getContext(), R.color.orange);
        int off = ContextCompat.getColor(getContext(), R.color.light_gray);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Star i is lit while i is below the rounded rating: 3.5 rounds to 4 and lights stars
            // 0 to 3.
            mPaint.setColor(i < Math.round(mStar) ? on : off);
            canvas.save();
            canvas.translate(getPaddingLeft() + i * (mStarSize + mStarGap), getPaddingTop());
            canvas.drawPath(mStarPath, mPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A bar that is not clickable only displays the rating and leaves the touch to its parent.
        if (!isClickable()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Each star and the gap after it form one slot of mStarSize + mStarGap. An x inside
            // the first slot gives 1, and a touch left of the padding or past the last star is
            // clamped to 1 or 5.
            int star = (int) ((event.getX() - getPaddingLeft()) / (mStarSize + mStarGap)) + 1;
            star = Math.max(1, Math.min(STAR_COUNT, star));
            // Only a change notifies the listener, so sliding inside one star reports it once.
            if (star != mStar) {
                setStar(star);
                if (mListener != null) {
                    mListener.onRatingChange(star);
                }
            }
        }
        // Consuming DOWN is what lets the view receive the MOVE events of the same gesture.
        return true;
    }
}
