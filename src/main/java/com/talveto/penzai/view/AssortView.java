package com.talveto.penzai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talveto.penzai.R;
import com.talveto.penzai.tools.UnitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical index bar: draws the given one-character labels from top to bottom, reports the label
 * under the finger while it is pressed or moved, and reports the release.
 */
public class AssortView extends View {

    /**
     * 索引触摸监听
     */
    public interface OnTouchAssortListener {
        /**
         * Called when the finger reaches another label.
         */
        void onTouchAssortListener(String s);

        /**
         * Called when the finger is lifted or the touch is cancelled.
         */
        void onTouchAssortUP();
    }

    /**
     * No labels until setAssort, so the touch and draw code see an empty list rather than null.
     */
    protected List<String> mAssort = new ArrayList<>();
    /**
     * Index of the label under the finger; -1 while nothing is touched.
     */
    protected int mSelected = -1;
    /**
     * Finger position on the y axis; -1 while nothing is touched.
     */
    protected float mTouchY = -1;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final int mTextSize;
    private final int mMaxItemHeight;
    private OnTouchAssortListener mListener;

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = UnitUtil.transformSpToPx(12);
        // A short list is not stretched over the whole height; each label keeps at most 20dp.
        mMaxItemHeight = UnitUtil.transformDipToPx(20);
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置索引
     */
    public void setAssort(List<String> assort) {
        // The caller's list is kept as is, not copied. Changing it later changes the bar at its
        // next draw.
        mAssort = assort;
        mSelected = -1;
        invalidate();
    }

    public void setOnTouchAssortListener(OnTouchAssortListener listener) {
        mListener = listener;
    }

    protected float getItemHeight() {
        // With no labels the height is 0, which keeps the division below from running with a size
        // of 0.
        if (mAssort.isEmpty()) {
            return 0;
        }
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: 520px for 26 labels gives 20px each. If 20dp is smaller, each label gets 20dp
        // instead.
        return Math.min(height / mAssort.size(), mMaxItemHeight);
    }

    /**
     * Top of the first label; the labels sit in the middle of the bar.
     */
    protected float getListTop() {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 600px bar with 10 labels of 40px each. The list starts 100px below the top
        // padding.
        return getPaddingTop() + (height - getItemHeight() * mAssort.size()) / 2;
    }

    /**
     * Centre of the labels on the x axis.
     */
    protected float getLabelX() {
        // Labels are centre-aligned, so this point sits one text size in from the right padding.
        return getWidth() - getPaddingRight() - mTextSize;
    }

    /**
     * How far label i moves to the left of its place; the plain bar does not move it.
     */
    protected float getLabelOffset(int i) {
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        float top = getListTop();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // This is the baseline inside one label row: the glyphs' middle sits on the row's middle.
        float baseline = itemHeight / 2 - (fm.ascent + fm.descent) / 2;
        int normal = ContextCompat.getColor(getContext(), R.color.gray_color_font);
        int selected = ContextCompat.getColor(getContext(), R.color.orange);
        for (int i = 0; i < mAssort.size(); i++) {
            mPaint.setColor(i == mSelected ? selected : normal);
            mPaint.setFakeBoldText(i == mSelected);
            canvas.drawText(mAssort.get(i), getLabelX() - getLabelOffset(i), top + itemHeight * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no labels the touch is left to View and not consumed.
        if (mAssort.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mTouchY = event.getY();
                // A touch above the list gives a negative index and a touch below gives one past
                // the end. The clamp maps both to the first or last label.
                int index = (int) ((mTouchY - getListTop()) / getItemHeight());
                index = Math.max(0, Math.min(mAssort.size() - 1, index));
                // The listener hears a label only once, not on every move inside it.
                if (index != mSelected) {
                    mSelected = index;
                    if (mListener != null) {
                        mListener.onTouchAssortListener(mAssort.get(index));
                    }
                }
                // The bar redraws on every move, not only on a label change, because the wave
                // follows mTouchY.
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both values go back to -1, so the highlight and the wave disappear on release.
                mTouchY = -1;
                mSelected = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onTouchAssortUP();
                }
                return true;
            default:
                // Other actions are consumed too, so the bar keeps the gesture.
                return true;
        }
    }
}
