package com.talveto.penzai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.talveto.penzai.R;
import com.talveto.penzai.base.AZBaseAdapter;
import com.talveto.penzai.tools.UnitUtil;

/**
 * Draws a letter title above the first item of each letter group of an AZBaseAdapter list, and
 * keeps the current group's title pinned at the top; the next title pushes it out.
 */
public class AZTitleDecoration extends RecyclerView.ItemDecoration {

    /**
     * 标题的样式
     */
    public static class TitleAttributes {
        /**
         * All sizes are in pixels, converted once here: a 24dp title, 14sp text and a 16dp indent
         * from the left edge.
         */
        int mTitleHeight;
        int mTextSize;
        int mTextPadding;
        int mTextColor;
        int mBackgroundColor;

        public TitleAttributes(Context context) {
            mTitleHeight = UnitUtil.transformDipToPx(24);
            mTextSize = UnitUtil.transformSpToPx(14);
            mTextPadding = UnitUtil.transformDipToPx(16);
            mTextColor = ContextCompat.getColor(context, R.color.gray_color_font);
            mBackgroundColor = ContextCompat.getColor(context, R.color.light_gray);
        }
    }

    private final TitleAttributes mAttributes;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint();

    public AZTitleDecoration(TitleAttributes attributes) {
        mAttributes = attributes;
        mTextPaint.setTextSize(attributes.mTextSize);
        mTextPaint.setColor(attributes.mTextColor);
        mBackgroundPaint.setColor(attributes.mBackgroundColor);
    }

    /**
     * Letter of the item at position, or null when the list is not an AZBaseAdapter list.
     */
    private String getLetter(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Positions outside the list give null. This makes isGroupStart(position + 1) false past
        // the last item, so callers need no bounds check.
        if (!(adapter instanceof AZBaseAdapter) || position < 0 || position >= adapter.getItemCount()) {
            return null;
        }
        return ((AZBaseAdapter) adapter).getSortLetters(position);
    }

    /**
     * An item starts a group when it is the first one or its letter differs from the one before.
     */
    private boolean isGroupStart(RecyclerView parent, int position) {
        String letter = getLetter(parent, position);
        if (letter == null) {
            return false;
        }
        // Position 0 always starts a group. A null letter before this one counts as a change.
        return position == 0 || !TextUtils.equals(letter, getLetter(parent, position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isGroupStart(parent, position)) {
            // The top offset leaves a gap above the item exactly one title high; onDraw paints the
            // title into that gap.
            outRect.set(0, mAttributes.mTitleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !isGroupStart(parent, position)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The title ends at the top of the item's margin box, filling the gap that
            // getItemOffsets reserved.
            int bottom = child.getTop() - params.topMargin;
            drawTitle(c, parent, bottom - mAttributes.mTitleHeight, getLetter(parent, position));
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no children on screen there is nothing to pin.
        if (parent.getChildCount() == 0) {
            return;
        }
        // Child 0 is the topmost view on screen. Its letter is the pinned title, whether or not
        // the item starts a group.
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        String letter = getLetter(parent, position);
        if (letter == null) {
            return;
        }
        int top = parent.getPaddingTop();
        // When the first visible item is the last of its group, the title below pushes the pinned
        // one up as the item scrolls out.
        if (isGroupStart(parent, position + 1) && first.getBottom() < top + mAttributes.mTitleHeight) {
            // Example: a 48px title, top padding 0, and the first item's bottom at 30. The pinned
            // title is drawn from -18 to 30, ending exactly where the next title begins.
            top = first.getBottom() - mAttributes.mTitleHeight;
        }
        // This is drawn over the children, so the pinned title covers the items scrolling beneath
        // it.
        drawTitle(c, parent, top, letter);
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, String letter) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        c.drawRect(left, top, right, top + mAttributes.mTitleHeight, mBackgroundPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative. Subtracting half of ascent plus descent puts the middle of the
        // glyphs on the middle of the title.
        float baseline = top + mAttributes.mTitleHeight / 2f - (fm.ascent + fm.descent) / 2;
        c.drawText(letter, left + mAttributes.mTextPadding, baseline, mTextPaint);
    }
}
